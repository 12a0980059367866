/*
 * Keeps an in-memory System Event Log and builds the IPMI storage commands that read and change
 * it. getCommand returns a command object bound to this log, and those commands call back into the
 * record, reservation and time methods. Record ids are list positions starting at 0. Times are
 * Unix seconds, and a single offset lets Set SEL Time shift the reported clock without touching
 * the system clock. Adding a record cancels any reservation.
 */
package info.melrelor.recs3.ipmi;

import info.melrelor.recs3.ipmi.commands.AddSelEntryCommand;
import info.melrelor.recs3.ipmi.commands.ClearSelCommand;
import info.melrelor.recs3.ipmi.commands.GetSelEntryCommand;
import info.melrelor.recs3.ipmi.commands.GetSelInfoCommand;
import info.melrelor.recs3.ipmi.commands.GetSelTimeCommand;
import info.melrelor.recs3.ipmi.commands.ReserveSelCommand;
import info.melrelor.recs3.ipmi.commands.SetSelTimeCommand;
import info.melrelor.recs3.ipmi.model.IIpmiSubdevice;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EventLogSubdevice implements ISELDevice, IIpmiSubdevice
{
    private final List<SelEventRecord> mSel;
    /**
     * Zero means no reservation; reserve sets a new 16-bit value and addSel puts it back to 0.
     */
    private int mReservationId;
    private long mLastAddTimestamp;
    private long mLastEraseTimestamp;
    /**
     * Seconds subtracted from system time by every timestamp getter; it stays zero until
     * setCurrentTimestamp is called.
     */
    private long mTimestampOffset;

    private final static Logger mLog = LogManager.getLogger();

    public EventLogSubdevice()
    {
        mSel = new LinkedList<>();
        mReservationId = 0;
        mTimestampOffset = 0;
        // Both last-change times start at construction and are stored as raw system seconds.
        mLastAddTimestamp = System.currentTimeMillis() / 1000L;
        mLastEraseTimestamp = System.currentTimeMillis() / 1000L;
    }

    @Override
    public int getRecordCount()
    {
        return mSel.size();
    }

    @Override
    public SelRecord getFirstRecord()
    {
        return getRecord(0);
    }

    @Override
    public SelRecord getLastRecord()
    {
        // On an empty log this asks for -1, which getRecord rejects, so the result is null.
        return getRecord(mSel.size() - 1);
    }

    @Override
    public SelRecord getRecord(int recordId)
    {
        // Valid ids run from 0 to size-1; for example, with 3 records id 3 fails because 3 < 4.
        if (recordId < 0 || mSel.size() < recordId + 1)
        {
            return null;
        }

        // The last record's next id is LAST_RECORD, and every other record points to recordId + 1;
        // for example, id 1 of 3 links to 2.
        int nextRecordId = LAST_RECORD;

        if (mSel.size() > recordId + 1)
        {
            nextRecordId = recordId + 1;
        }

        return new SelRecord(recordId, nextRecordId, mSel.get(recordId));
    }

    @Override
    public long getLastAddTimestamp()
    {
        return mLastAddTimestamp - mTimestampOffset;
    }

    @Override
    public long getLastEraseTimestamp()
    {
        return mLastEraseTimestamp - mTimestampOffset;
    }

    @Override
    public long getCurrentTimestamp()
    {
        return (System.currentTimeMillis() / 1000) - mTimestampOffset;
    }

    @Override
    public void setCurrentTimestamp(long timestamp)
    {
        // Storing a difference keeps the clock running: if system time is 1000 and 400 is set, the
        // offset becomes 600, and ten seconds later getCurrentTimestamp returns 410.
        mTimestampOffset = (System.currentTimeMillis() / 1000) - timestamp;
    }

    @Override
    public int reserve()
    {
        // Seeded with the current millisecond, so two reservations made within the same
        // millisecond get the same id.
        Random r = new Random(System.currentTimeMillis());
        // Masking keeps the id within 0..65535.
        mReservationId = r.nextInt() & 0xffff;
        return mReservationId;
    }

    @Override
    public boolean isReserved()
    {
        return mReservationId != 0;
    }

    @Override
    public boolean checkReservation(int reservationId)
    {
        // This is plain equality, so passing 0 matches while nothing is reserved.
        return reservationId == mReservationId;
    }

    @Override
    public IIpmiCommand getCommand(int netFn, int command, byte[] data)
    {
        if (netFn == IIpmiCommand.IpmiNetFn.IPMI_STORAGE_NETFN.value)
        {
            if (command == IIpmiCommand.IpmiCommand.IPMI_GET_SEL_INFO_CMD.value)
            {
                mLog.debug("Handling IPMI_GET_SEL_INFO_CMD");
                return new GetSelInfoCommand(this);
            }
            else if (command == IIpmiCommand.IpmiCommand.IPMI_RESERVE_SEL_CMD.value)
            {
                mLog.debug("Handling IPMI_RESERVE_SEL_CMD");
                return new ReserveSelCommand(this);
            }
            else if (command == IIpmiCommand.IpmiCommand.IPMI_CLEAR_SEL_CMD.value)
            {
                mLog.debug("Handling IPMI_CLEAR_SEL_CMD");
                return new ClearSelCommand(this, data);
            }
            else if (command == IIpmiCommand.IpmiCommand.IPMI_GET_SEL_TIME_CMD.value)
            {
                mLog.debug("Handling IPMI_GET_SEL_TIME_CMD");
                return new GetSelTimeCommand(this);
            }
            else if (command == IIpmiCommand.IpmiCommand.IPMI_SET_SEL_TIME_CMD.value)
            {
                mLog.debug("Handling IPMI_SET_SEL_TIME_CMD");
                return new SetSelTimeCommand(this, data);
            }
            else if (command == IIpmiCommand.IpmiCommand.IPMI_GET_SEL_ENTRY_CMD.value)
            {
                mLog.debug("Handling IPMI_GET_SEL_ENTRY_CMD");
                return new GetSelEntryCommand(this, data);
            }
            else if (command == IIpmiCommand.IpmiCommand.IPMI_ADD_SEL_ENTRY_CMD.value)
            {
                mLog.debug("Handling IPMI_ADD_SEL_ENTRY_CMD");
                return new AddSelEntryCommand(this, data);
            }
        }

        return null;
    }

    @Override
    public SubdeviceType getType()
    {
        return SubdeviceType.SEL;
    }

    @Override
    public void addSel(SelEventRecord sel)
    {
        mSel.add(sel);
        // stored as system time; the getter applies the offset
        mLastAddTimestamp = System.currentTimeMillis() / 1000L;
        // Cancels the current reservation, so a later checkReservation with the old nonzero id
        // fails.
        mReservationId = 0;
    }

    @Override
    public void clear()
    {
        // Clearing leaves the reservation and the time offset unchanged.
        mLastEraseTimestamp = System.currentTimeMillis() / 1000L;
        mSel.clear();
    }
}
