/*
 * Serves a Get SEL Entry request in the same way as the SDR read. The constructor decodes the
 * reservation, record ID, offset and byte count. execute finds the entry on the SEL device,
 * prefixes the next and current record IDs to its raw data, and cuts out the requested window. The
 * reservation is checked only when the offset is nonzero.
 */
package info.melrelor.recs3.ipmi.commands;

import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.ISELDevice;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;

import java.util.Arrays;

/**
 * Command to fetch data from SEL repository.
 */
public class GetSelEntryCommand implements IIpmiCommand {
    /**
     * A byte count of 0xFF disables truncation and returns all bytes from the offset onward.
     */
    private static final int READ_ALL = 0xFF;
    private final ISELDevice mSEL;

    private final int mReservation;
    private final int mRecordId;
    private final int mRecordOffset;
    private final int mBytesToRead;

    /**
     * Constructor.
     *
     * @param sel SEL device
     * @param request request data
     */
    public GetSelEntryCommand(ISELDevice sel, byte[] request) {
        mSEL = sel;
        // Little-endian two-byte fields; for example, bytes 0x01 then 0x00 give record ID 1.
        mReservation = ((request[1] & 0xFF) << 8) | (request[0] & 0xFF);
        mRecordId = ((request[3] & 0xFF) << 8) | (request[2] & 0xFF);
        // Masked to unsigned values 0 to 255 so that 0xFF compares equal to READ_ALL.
        mRecordOffset = request[4] & 0xFF;
        mBytesToRead = request[5] & 0xFF;
    }

    /**
     * Check reservation id (if there is an offset to consider) and read the specified SEL record.
     *
     * @param msg the request packet
     * @return response packet
     */
    @Override
    public IpmiResponse execute(IpmiRequest msg) {
        IpmiError cc = IpmiError.IPMI_NO_ERROR;
        ISELDevice.SelRecord rec = null;

        // A read from offset zero needs no reservation; partial reads fail with an invalid
        // reservation code if the check fails.
        if (mRecordOffset > 0) {
            if (mSEL.checkReservation(mReservation)) {
                if (mRecordId == ISELDevice.FIRST_RECORD) {
                    rec = mSEL.getFirstRecord();
                } else if (mRecordId == ISELDevice.LAST_RECORD) {
                    rec = mSEL.getLastRecord();
                } else {
                    rec = mSEL.getRecord(mRecordId);
                }
            } else {
                // rec stays null, and the null branch below keeps this code rather than reporting
                // not-present.
                cc = IpmiError.IPMI_INVALID_RESERVATION_CC;
            }
        } else {
            if (mRecordId == ISELDevice.FIRST_RECORD) {
                rec = mSEL.getFirstRecord();
            } else if (mRecordId == ISELDevice.LAST_RECORD) {
                rec = mSEL.getLastRecord();
            } else {
                rec = mSEL.getRecord(mRecordId);
            }
        }

        byte[] data;

        // A missing entry or a rejected reservation returns only two zero bytes in place of the
        // next-record ID.
        if (rec == null) {
            if (cc == IpmiError.IPMI_NO_ERROR) {
                cc = IpmiError.IPMI_NOT_PRESENT_CC;
            }
            data = new byte[]{
                (byte)0x00,
                (byte)0x00
            };
        } else {
            byte[] recData = rec.sel.getData();

            // Layout: next ID (2 bytes), record ID (2), then the raw entry; the offset counts from
            // the record ID byte.
            data = new byte[4 + recData.length];
            data[0] = (byte)(rec.nextRecordId & 0xff);
            data[1] = (byte)((rec.nextRecordId >> 8) & 0xff);
            data[2] = (byte)(rec.recordId & 0xff);
            data[3] = (byte)((rec.recordId >> 8) & 0xff);
            System.arraycopy(recData, 0, data, 4, recData.length);

            if (mRecordOffset > 0) {
                // Example: a 16-byte entry gives 20 bytes; offset 4 gives newLen 14, moving bytes
                // 6..19 to index 2, for 16 bytes total. Oversized offsets clamp to an empty body.
                int offset = Math.min(mRecordOffset, data.length - 2);
                int newLen = data.length - offset - 2; // keep the two bytes for "nextRecordId"
                System.arraycopy(data, 2 + offset, data, 2, newLen);
                data = Arrays.copyOf(data, 2 + newLen);
            }

            if (mBytesToRead != READ_ALL) {
                // Limits the result to the next ID plus the requested count, for example 8 giving
                // 10 bytes; shorter data is left as is.
                data = Arrays.copyOf(data, Math.min(data.length, 2 + mBytesToRead));
            }
        }

        return msg.respond(cc.value, data);
    }
}
