/*
 * Holds the discovery data for one baseboard in public fields: its type, the node type in each
 * slot, its firmware version and its PCB revision.
 */
package info.melrelor.recs3.management;

import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.utils.firmware.Version;

/**
 * POJO for queing initial Baseboard discover events.
 */
public class BaseboardInitData {

	public Baseboard.BaseboardType	type;
	public Node.NodeType[]			slots;
	public Version					version;
	public int						pcbRevision;

	public BaseboardInitData(Baseboard.BaseboardType type, int slotCount, Node.NodeType commonType, Version version,
			int pcbRevision) {
		this.type = type;
		// One slot per count, each given commonType, so slotCount 1 with CXP_TYPE_1_2 yields a
		// one-element array; a negative count throws NegativeArraySizeException.
		this.slots = new Node.NodeType[slotCount];
		for (int i = 0; i < slotCount; i++)
			this.slots[i] = commonType;
		this.version = version;
		this.pcbRevision = pcbRevision;
	}

	public BaseboardInitData(Baseboard.BaseboardType type, Node.NodeType[] nodes, Version version, int pcbRevision) {
		this.type = type;
		// Keeps the caller's array as is, without copying it.
		this.slots = nodes;
		this.version = version;
		this.pcbRevision = pcbRevision;
	}
}
