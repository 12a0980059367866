/*
 * Serves a Get SDR request. The constructor decodes the reservation, record ID, offset and byte
 * count from the request bytes. execute looks the record up on the SDR device, builds a header
 * plus body, and returns the next-record ID followed by the requested window of that data. The
 * reservation is checked only for reads that start at a nonzero offset.
 */
package info.melrelor.recs3.ipmi.commands;

import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;
import info.melrelor.recs3.ipmi.sdr.ISDRDevice;

import java.util.Arrays;

/**
 * Command to read an SDR record.
 */
public class GetSdrCommand implements IIpmiCommand {
    /**
     * A byte count of 0xFF means return everything from the offset onward, with no truncation.
     */
    private static final int READ_ALL = 0xFF;
    private final ISDRDevice mSDR;

    private final int mReservation;
    private final int mRecordId;
    private final int mRecordOffset;
    private final int mBytesToRead;

    /**
     * Constructor.
     *
     * @param sdr SDR device
     * @param request request data
     */
    public GetSdrCommand(ISDRDevice sdr, byte[] request) {
        mSDR = sdr;
        // Two-byte fields arrive least significant byte first; for example, bytes 0x34 then 0x12
        // give 0x1234.
        mReservation = ((request[1] & 0xFF) << 8) | (request[0] & 0xFF);
        mRecordId = ((request[3] & 0xFF) << 8) | (request[2] & 0xFF);
        // Both fields are unsigned single bytes from 0 to 255, masked so that 0xFF does not become
        // -1.
        mRecordOffset = request[4] & 0xFF;
        mBytesToRead = request[5] & 0xFF;
    }

    /**
     * Check reservation ID and read the specified SDR record.
     *
     * @param msg the request packet
     * @return response packet
     */
    @Override
    public IpmiResponse execute(IpmiRequest msg) {
        IpmiError cc = IpmiError.IPMI_NO_ERROR;
        ISDRDevice.SdrRecord rec = null;

        // Only offset reads need a valid reservation; a read from offset zero skips the check
        // entirely.
        if (mRecordOffset > 0) {
            if (mSDR.checkReservation(mReservation)) {
                if (mRecordId == ISDRDevice.FIRST_RECORD) {
                    rec = mSDR.getFirstRecord();
                } else if (mRecordId == ISDRDevice.LAST_RECORD) {
                    rec = mSDR.getLastRecord();
                } else {
                    rec = mSDR.getRecord(mRecordId);
                }
            } else {
                // rec stays null here, so the code below keeps this reservation error instead of
                // replacing it with not-present.
                cc = IpmiError.IPMI_INVALID_RESERVATION_CC;
            }
        } else {
            if (mRecordId == ISDRDevice.FIRST_RECORD) {
                rec = mSDR.getFirstRecord();
            } else if (mRecordId == ISDRDevice.LAST_RECORD) {
                rec = mSDR.getLastRecord();
            } else {
                rec = mSDR.getRecord(mRecordId);
            }
        }

        byte[] data;

        // An unknown record and a failed reservation both answer with just two zero bytes as the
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
            byte[] recData = rec.sdr.getData();

            // Layout: next ID (2 bytes), record ID (2), version, type, body length, then the body;
            // request offsets count from the record ID byte.
            data = new byte[7 + recData.length];
            data[0] = (byte)(rec.nextRecordId & 0xff);
            data[1] = (byte)((rec.nextRecordId >> 8) & 0xff);
            data[2] = (byte)(rec.recordId & 0xff);
            data[3] = (byte)((rec.recordId >> 8) & 0xff);
            data[4] = rec.sdr.getVersion();
            data[5] = rec.sdr.getType();
            data[6] = (byte)recData.length;
            System.arraycopy(recData, 0, data, 7, recData.length);

            if (mRecordOffset > 0) {
                // Example: a 10-byte body gives 17 bytes; offset 3 gives newLen 12, so bytes 5..16
                // move to index 2 and 14 bytes remain. Offsets past the end clamp, leaving only
                // the next ID.
                int offset = Math.min(mRecordOffset, data.length - 2);
                int newLen = data.length - offset - 2; // keep the two bytes for "nextRecordId"
                System.arraycopy(data, 2 + offset, data, 2, newLen);
                data = Arrays.copyOf(data, 2 + newLen);
            }

            if (mBytesToRead != READ_ALL) {
                // Keeps the next ID plus the requested count, so 5 yields 7 bytes; a count larger
                // than what remains returns all of it.
                data = Arrays.copyOf(data, Math.min(data.length, 2 + mBytesToRead));
            }
        }

        return msg.respond(cc.value, data);
    }
}
