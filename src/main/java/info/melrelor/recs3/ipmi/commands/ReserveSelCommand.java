package info.melrelor.recs3.ipmi.commands;

import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.ISELDevice;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;

/**
 * IPMI reserve SEL command.
 * This command responds with a new reservation ID.
 */
public class ReserveSelCommand implements IIpmiCommand {
    private final ISELDevice mSEL;
    
    /**
     * Constructor.
     * @param sel The SEL device for the session.
     */
    public ReserveSelCommand(ISELDevice sel) {
        this.mSEL = sel;
    }
    
    @Override
    public IpmiResponse execute(IpmiRequest msg) {
        final int reservationId = mSEL.reserve();
        final byte[] data = { (byte) (reservationId & 0xFF), (byte) ((reservationId >> 8) & 0xFF) };
        return msg.respond(IpmiError.IPMI_NO_ERROR.value, data);
    }

}
