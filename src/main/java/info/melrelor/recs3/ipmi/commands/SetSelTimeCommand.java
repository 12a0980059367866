package info.melrelor.recs3.ipmi.commands;

import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.ISELDevice;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;

/**
 * IPMI set SEL time command.
 * This command specifies the current timestamp to the SEL.
 */
public class SetSelTimeCommand implements IIpmiCommand {
    private final ISELDevice mSEL;
    private final long mTimestamp;
    
    /**
     * Constructor.
     * @param sel The SEL device for the session.
     * @param request The IPMI request payload.
     */
    public SetSelTimeCommand(ISELDevice sel, byte[] request) {
        mSEL = sel;
        mTimestamp = (request[0] & 0xFF) << 0 | (request[1] & 0xFF) << 8
                | (request[2] & 0xFF) << 16 | (long) (request[3] & 0xFF) << 24;
    }
    
    @Override
    public IpmiResponse execute(IpmiRequest msg) {
        mSEL.setCurrentTimestamp(mTimestamp);
        return msg.respondError(IpmiError.IPMI_NO_ERROR);
    }
    
}
