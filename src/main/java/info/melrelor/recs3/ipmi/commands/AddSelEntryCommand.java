package info.melrelor.recs3.ipmi.commands;

import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.ISELDevice;
import info.melrelor.recs3.ipmi.SelEventRecord;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;

/**
 * Command to add an SEL Record to the SEL device.
 */
public class AddSelEntryCommand implements IIpmiCommand {
    private final ISELDevice mSEL;
    private final byte[] mSelData;

    /**
     * Constructor.
     *
     * @param sel SEL device
     * @param request request bytestream
     */
    public AddSelEntryCommand(ISELDevice sel, byte[] request) {
        mSEL = sel;
        mSelData = request.clone();
    }

    /**
     * Check SEL device and add SEL record if OK.
     *
     * @param msg the request packet
     * @return response packet
     */
    @Override
    public IpmiResponse execute(IpmiRequest msg) {
        mSEL.addSel(new SelEventRecord(mSelData));

        ISELDevice.SelRecord rec = mSEL.getLastRecord();

        byte[] data = new byte[]{
            (byte)(rec.recordId & 0xff),
            (byte)((rec.recordId >> 8) & 0xff)
        };

        return msg.respond(IpmiError.IPMI_NO_ERROR.value, data);
    }
}
