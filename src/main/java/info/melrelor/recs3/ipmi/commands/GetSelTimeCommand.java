package info.melrelor.recs3.ipmi.commands;

import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.ISELDevice;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;

/**
 * Command to get the SEL time.
 */
public class GetSelTimeCommand implements IIpmiCommand {
    private final ISELDevice mSEL;

    /**
     * Constructor.
     *
     * @param sel SEL device to get the time from
     */
    public GetSelTimeCommand(ISELDevice sel) {
        mSEL = sel;
    }

    /**
     * Fetch time from SEL device and send it together with the response packet.
     *
     * @param msg the request packet
     * @return response packet
     */
    @Override
    public IpmiResponse execute(IpmiRequest msg) {
        long time = mSEL.getCurrentTimestamp();

        byte[] data = new byte[]{
            (byte)((time >> 0) & 0xff),
            (byte)((time >> 8) & 0xff),
            (byte)((time >> 16) & 0xff),
            (byte)((time >> 24) & 0xff)
        };

        return msg.respond(IpmiError.IPMI_NO_ERROR.value, data);
    }
}
