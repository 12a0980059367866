package info.melrelor.recs3.ipmi.commands;

import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;
import info.melrelor.recs3.ipmi.sdr.ISDRDevice;

/**
 * Command to get SDR overeall info.
 */
public class GetSdrRepositoryInfoCommand implements IIpmiCommand {
    private static final byte SDR_VERSION = 0x51;
    private static final int FREE_SPACE = 0xFFFE;
    private final ISDRDevice mSDR;

    /**
     * Constructor.
     *
     * @param sdr SDR device to get data from
     */
    public GetSdrRepositoryInfoCommand(ISDRDevice sdr) {
        mSDR = sdr;
    }

    /**
     * Fetch data from SDR repository and send response packet.
     *
     * @param msg the request packet
     * @return response packet
     */
    @Override
    public IpmiResponse execute(IpmiRequest msg) {
        long lastAdd = mSDR.getLastAddTimestamp();
        long lastErase = mSDR.getLastEraseTimestamp();

        byte[] data = new byte[]{
            SDR_VERSION,
            (byte)(mSDR.getRecordCount() & 0xff),
            (byte)((mSDR.getRecordCount() >> 8) & 0xff),
            (byte)(FREE_SPACE & 0xff),
            (byte)((FREE_SPACE >> 8) & 0xff),
            (byte)((lastAdd >> 0) & 0xff),
            (byte)((lastAdd >> 8) & 0xff),
            (byte)((lastAdd >> 16) & 0xff),
            (byte)((lastAdd >> 24) & 0xff),
            (byte)((lastErase >> 0) & 0xff),
            (byte)((lastErase >> 8) & 0xff),
            (byte)((lastErase >> 16) & 0xff),
            (byte)((lastErase >> 24) & 0xff),
            (byte)(0x02 // Operations supported (2^X):
                // 1 - Partial Add SDR
                // 2 - Delete SDR
                // 3 - Clear SDR
                // 5 - Reserve SDR
                // 6 - Get SDR Repository Allocation Info
                | 0x20
            )
        };

        return msg.respond(IpmiError.IPMI_NO_ERROR.value, data);
    }
}
