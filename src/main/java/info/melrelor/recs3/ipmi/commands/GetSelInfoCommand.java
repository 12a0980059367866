package info.melrelor.recs3.ipmi.commands;

import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.ISELDevice;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;

/**
 * Command to get basic SEL repository data.
 */
public class GetSelInfoCommand implements IIpmiCommand {
    private static final byte SEL_VERSION = 0x51;
    private static final int FREE_SPACE = 0xFFFF;
    private final ISELDevice mSEL;

    /**
     * Constructor.
     *
     * @param sel SEL device.
     */
    public GetSelInfoCommand(ISELDevice sel) {
        mSEL = sel;
    }

    /**
     * Fetch data from SEL device and send response.
     *
     * @param msg the request packet
     * @return response packet
     */
    @Override
    public IpmiResponse execute(IpmiRequest msg) {
        long lastAdd = mSEL.getLastAddTimestamp();
        long lastErase = mSEL.getLastEraseTimestamp();

        byte[] data = new byte[]{
            SEL_VERSION,
            (byte)(mSEL.getRecordCount() & 0xff),
            (byte)((mSEL.getRecordCount() >> 8) & 0xff),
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
                // 1 - Partial Add SEL Entry
                // 2 - Delete SEL Entry
                // 3 - Clear SEL
                // 5 - Reserve SEL
                // 6 - Get SEL Allocation Info
            )
        };

        return msg.respond(IpmiError.IPMI_NO_ERROR.value, data);
    }
}
