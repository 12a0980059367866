/*
 * Interface for a System Event Log subdevice that hands out and checks reservations, adds and
 * clears event records, keeps add, erase and current timestamps, and lets callers walk the records
 * through each SelRecord's next-record id.
 */
package info.melrelor.recs3.ipmi;

import info.melrelor.recs3.ipmi.model.IIpmiSubdevice;

public interface ISELDevice extends IIpmiSubdevice
{
	/**
	 * Pairs one stored event with its own record id and the id of the record after it.
	 */
	class SelRecord {
		public final int recordId;
		public final int nextRecordId;
		public final SelEventRecord sel;

		public SelRecord(int recordId, int nextRecordId, SelEventRecord sel) {
			this.recordId = recordId;
			this.nextRecordId = nextRecordId;
			this.sel = sel;
		}
	}
	
	int FIRST_RECORD = 0x0000;
	int LAST_RECORD = 0xffff;

	int getRecordCount();

	long getCurrentTimestamp();

	void setCurrentTimestamp(long timestamp);

	long getLastAddTimestamp();

	long getLastEraseTimestamp();

	int reserve();

	boolean checkReservation(int reservation);

	boolean isReserved();

	void addSel(SelEventRecord event);

	void clear();

	SelRecord getFirstRecord();

	SelRecord getLastRecord();

	SelRecord getRecord(int recordId);

}
