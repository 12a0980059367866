/*
 * Holds the discovery data for one backplane in public fields: whether a next backplane follows,
 * which baseboard slots are occupied, its firmware version and its PCB revision.
 */
package info.melrelor.recs3.management;

import info.melrelor.recs3.utils.firmware.Version;

/**
 * POJO for queing initial Backplane discover events.
 */
public class BackplaneInitData {

	public boolean		nextBackplanePresent;
	public boolean[]	baseboardsPresent;
	public Version		version;
	public int			pcbRevision;

	public BackplaneInitData(boolean nextBackplanePresent, boolean baseboardsPresent, Version version, int pcbRevision) {
		this.nextBackplanePresent = nextBackplanePresent;
		// The single-flag constructor always builds eight slots, each set to the same value, so
		// true marks all eight as occupied.
		this.baseboardsPresent = new boolean[8];
		for (int i = 0; i < 8; i++)
			this.baseboardsPresent[i] = baseboardsPresent;
		this.version = version;
		this.pcbRevision = pcbRevision;
	}

	public BackplaneInitData(boolean nextBackplanePresent, boolean[] baseboardsPresent, Version version, int pcbRevision) {
		this.nextBackplanePresent = nextBackplanePresent;
		// Stores the caller's array itself, so its length sets the slot count and later changes to
		// it show here.
		this.baseboardsPresent = baseboardsPresent;
		this.version = version;
		this.pcbRevision = pcbRevision;
	}
}
