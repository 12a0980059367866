/*
 * Defines an SDR repository subdevice: record count, add and erase timestamps, reservations,
 * adding fixed records or providers, clearing, and reading records by id.
 */
package info.melrelor.recs3.ipmi.sdr;

import info.melrelor.recs3.ipmi.model.IIpmiSubdevice;

import java.util.List;

public interface ISDRDevice extends IIpmiSubdevice {
	
	public static final int FIRST_RECORD = 0x0000;
	public static final int LAST_RECORD = 0xffff;
	
	public int getRecordCount();
	
	public long getLastAddTimestamp();
	
	public long getLastEraseTimestamp();
	
	public int reserve();
	
	public boolean checkReservation(final int reservation);
	
	public boolean isReserved();
	
	public void addSdr(final ISdr sdr);
	
	public void addSdr(final List<ISdr> list);
	
	public void addDynamicSdr(final ISdrProvider provider);
	
	public void clear();
	
	public SdrRecord getFirstRecord();
	
	public SdrRecord getLastRecord();
	
	public SdrRecord getRecord(final int id);

	/**
	 * Holds one record with its own id and the id to ask for next; the implementation puts
	 * LAST_RECORD there after the final record.
	 */
	public static class SdrRecord {
		public final int recordId;
		public final int nextRecordId;
		public final ISdr sdr;
		
		public SdrRecord(final int recordId, final int nextRecordId, final ISdr sdr) {
			this.recordId = recordId;
			this.nextRecordId = nextRecordId;
			this.sdr = sdr;
		}
	}

}
