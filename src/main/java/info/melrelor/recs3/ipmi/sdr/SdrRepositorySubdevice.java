/*
 * Keeps SDRs for IPMI storage commands: fixed records sit in a list, and providers' records are
 * fetched anew on every count or lookup and appended after them. Record ids are plain positions in
 * that combined sequence, starting at 0. A reservation id of 0 means none, and adding fixed
 * records or clearing resets it to 0. getCommand turns storage requests into command objects that
 * call back into this instance.
 */
package info.melrelor.recs3.ipmi.sdr;

import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.commands.AddSdrCommand;
import info.melrelor.recs3.ipmi.commands.ClearSdrRepositoryCommand;
import info.melrelor.recs3.ipmi.commands.GetSdrCommand;
import info.melrelor.recs3.ipmi.commands.GetSdrRepositoryInfoCommand;
import info.melrelor.recs3.ipmi.commands.ReserveSdrRepositoryCommand;
import info.melrelor.recs3.ipmi.model.IIpmiSubdevice;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SdrRepositorySubdevice implements ISDRDevice, IIpmiSubdevice {
	
	private final List<ISdr> mSdr = new LinkedList<ISdr>();
	private final List<ISdrProvider> mSdrProviders = new LinkedList<ISdrProvider>();
	private int mReservationId = 0;
	/**
	 * Both timestamps are in seconds since the epoch and start at construction time.
	 */
	private long mLastAddTimestamp = getCurrentTimestamp();
	private long mLastEraseTimestamp = getCurrentTimestamp();
	
	private static final Logger mLog = LogManager.getLogger();
	
	private long getCurrentTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	public int getRecordCount() {
		return mSdr.size() + getDynamicSdrs().size();
	}

	public long getLastAddTimestamp() {
		return mLastAddTimestamp;
	}

	public long getLastEraseTimestamp() {
		return mLastEraseTimestamp;
	}

	/**
	 * The id is seeded from the clock and masked to 16 bits, so it lies in 0 to 0xffff and
	 * replaces any earlier one.
	 */
	public int reserve() {
		final Random r = new Random(System.currentTimeMillis());
		mReservationId =  r.nextInt() & 0xffff;
		return mReservationId;
	}

	public boolean isReserved() {
		return mReservationId != 0;
	}

	public boolean checkReservation(final int reservation) {
		return reservation == mReservationId;
	}

	public void clear() {
		mLog.info("Clearing SDR");
		mLastEraseTimestamp = getCurrentTimestamp();
		mReservationId = 0;
		mSdr.clear();
		// Providers are dropped too, so the repository is empty afterwards.
		mSdrProviders.clear();
	}

	public SdrRecord getFirstRecord() {
		return getRecord(FIRST_RECORD);
	}

	public SdrRecord getLastRecord() {
		// For an empty repository this asks for id -1, which yields null.
		return getRecord(mSdr.size() + getDynamicSdrs().size() - 1);
	}

	/**
	 * With 3 fixed and 2 provider records, id 3 returns the first provider record with next id 4.
	 * Id 4 returns the last record with next id LAST_RECORD, and ids outside 0 to 4 give null.
	 */
	public SdrRecord getRecord(int id) {
		final List<ISdr> dynamic = getDynamicSdrs();
		
		if (id < 0 || mSdr.size() + dynamic.size() < id + 1) {
			return null;
		}
		
		int nextId = LAST_RECORD;
		
		if (mSdr.size() + dynamic.size() > id + 1) {
			nextId = id + 1;
		}
		
		if (id >= mSdr.size()) {
			return new SdrRecord(id, nextId, dynamic.get(id - mSdr.size()));
		} else {
			return new SdrRecord(id, nextId, mSdr.get(id));
		}
	}

	public void addSdr(ISdr sdr) {
		mSdr.add(sdr);
		mLastAddTimestamp = getCurrentTimestamp();
		mReservationId = 0;
	}

	public void addSdr(List<ISdr> list) {
		mSdr.addAll(list);
		mLastAddTimestamp = getCurrentTimestamp();
		mReservationId = 0;
	}
	
	@Override
	public void addDynamicSdr(ISdrProvider provider) {
		mSdrProviders.add(provider);
	}
	
	/**
	 * Calls each provider in list order and concatenates the results into a new list.
	 */
	private List<ISdr> getDynamicSdrs() {
		final List<ISdr> ret = new LinkedList<ISdr>();
		for (final ISdrProvider p : mSdrProviders) {
			ret.addAll(p.getSdrs());
		}
		return ret;
	}

	/**
	 * Any request outside the storage netFn or the five listed commands yields null.
	 */
	public IIpmiCommand getCommand(int netFn, int command, byte[] data) {
		if (netFn == IIpmiCommand.IpmiNetFn.IPMI_STORAGE_NETFN.value) {
			if (command == IIpmiCommand.IpmiCommand.IPMI_GET_SDR_REPOSITORY_INFO_CMD.value) {
				mLog.debug("Handling IPMI_GET_SDR_REPOSITORY_INFO_CMD");
				return new GetSdrRepositoryInfoCommand(this);
			} else if (command == IIpmiCommand.IpmiCommand.IPMI_RESERVE_SDR_REPOSITORY_CMD.value) {
				mLog.debug("Handling IPMI_RESERVE_SDR_REPOSITORY_CMD");
				return new ReserveSdrRepositoryCommand(this);
			} else if (command == IIpmiCommand.IpmiCommand.IPMI_GET_SDR_CMD.value) {
				mLog.debug("Handling IPMI_GET_SDR_CMD");
				return new GetSdrCommand(this, data);
			} else if (command == IIpmiCommand.IpmiCommand.IPMI_ADD_SDR_CMD.value) {
				mLog.debug("Handling IPMI_ADD_SDR_CMD");
				return new AddSdrCommand(this, data);
			} else if (command == IIpmiCommand.IpmiCommand.IPMI_CLEAR_SDR_REPOSITORY_CMD.value) {
				mLog.debug("Handling IPMI_CLEAR_SDR_REPOSITORY_CMD");
				return new ClearSdrRepositoryCommand(this, data);
			}
		}
		return null;
	}

	public SubdeviceType getType() {
		return SubdeviceType.SDR;
	}

}
