package info.melrelor.recs3.ipmi.commands;

import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;
import info.melrelor.recs3.ipmi.sdr.ISDRDevice;

/**
 * Command to clear the SDR repository.
 */
public class ClearSdrRepositoryCommand implements IIpmiCommand {
    private final ISDRDevice mSDR;
    private final int mReservation;
    private final boolean mSignatureOk;
    private final boolean mExecute;

    /**
     * Constructor. This will evaluate the command data immediately.
     *
     * @param sdr SDR device
     * @param request request data
     */
    public ClearSdrRepositoryCommand(ISDRDevice sdr, byte[] request) {
        mSDR = sdr;
        mReservation = ((request[1] & 0xFF) << 8) | (request[0] & 0xFF);

        // Check signature
        if (request[2] == 'C' && request[3] == 'L' && request[4] == 'R') {
            mSignatureOk = true;
        } else {
            mSignatureOk = false;
        }

        mExecute = (request[5] & 0xff) == 0xaa;
    }

    /**
     * Check signature and reservation and clear the repository if requested.
     *
     * @param msg the request packet
     * @return response packet
     */
    @Override
    public IpmiResponse execute(IpmiRequest msg) {
        IpmiError cc = IpmiError.IPMI_NO_ERROR;

        if (mSignatureOk) {
            if (mSDR.checkReservation(mReservation)) {
                if (mExecute) {
                    mSDR.clear();
                }
            } else {
                cc = IpmiError.IPMI_INVALID_RESERVATION_CC;
            }
        } else {
            cc = IpmiError.IPMI_INVALID_CMD_CC;
        }

        byte[] data = new byte[]{
            0x01 // We are erased!
        };

        return msg.respond(cc.value, data);
    }
}
