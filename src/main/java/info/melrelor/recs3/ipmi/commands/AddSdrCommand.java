package info.melrelor.recs3.ipmi.commands;

import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;
import info.melrelor.recs3.ipmi.sdr.ISDRDevice;
import info.melrelor.recs3.ipmi.sdr.RawSdr;

/**
 * Command to add an SDR record to the SDR device.
 */
public class AddSdrCommand implements IIpmiCommand {
    private final ISDRDevice mSDR;
    private final byte[] mSdrData;

    /**
     * Constructor.
     *
     * @param sdr SDR device
     * @param request request bytestream
     */
    public AddSdrCommand(ISDRDevice sdr, byte[] request) {
        mSDR = sdr;
        mSdrData = request.clone();
    }

    /**
     * Check SDR device and add SDR if OK.
     *
     * @param msg the request packet
     * @return response packet
     */
    @Override
    public IpmiResponse execute(IpmiRequest msg) {
        mSDR.addSdr(new RawSdr(mSdrData));

        ISDRDevice.SdrRecord rec = mSDR.getLastRecord();

        byte[] data = new byte[]{
            (byte)(rec.recordId & 0xff),
            (byte)((rec.recordId >> 8) & 0xff)
        };

        return msg.respond(IpmiError.IPMI_NO_ERROR.value, data);
    }
}
