package info.melrelor.recs3.ipmi.commands;

import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;

/**
 * Command to get test results. Not implemented so far.
 */
public class GetSelfTestResultsCommand implements IIpmiCommand {
    /**
     * Get test results. Not implemented so far.
     *
     * @param msg the request packet
     * @return response packet
     */
    @Override
    public IpmiResponse execute(IpmiRequest msg) {
        byte[] data = new byte[]{
            (byte)0x56, // "Not implemented"
            (byte)0x00
        };

        return msg.respond(IpmiError.IPMI_NO_ERROR.value, data);
    }
}
