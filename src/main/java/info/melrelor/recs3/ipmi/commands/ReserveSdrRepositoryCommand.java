package info.melrelor.recs3.ipmi.commands;

import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;
import info.melrelor.recs3.ipmi.sdr.ISDRDevice;

/**
 * IPMI reserve SDR repository command.
 * This command returns a new reservation ID.
 */
public class ReserveSdrRepositoryCommand implements IIpmiCommand {
    private final ISDRDevice mSDR;

    /**
     * Constructor.
     * @param sdr The SDR device for the session.
     */
    public ReserveSdrRepositoryCommand(ISDRDevice sdr) {
        this.mSDR = sdr;
    }
    
    @Override
    public IpmiResponse execute(IpmiRequest msg) {
        final int reservationId = mSDR.reserve();
        final byte[] data = { (byte) (reservationId & 0xFF), (byte) ((reservationId >> 8) & 0xFF) };
        return msg.respond(IpmiError.IPMI_NO_ERROR.value, data);
    }

}
