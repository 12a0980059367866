package info.melrelor.recs3.ipmi.commands;

import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;
import info.melrelor.recs3.user.IpmiUserFilter;
import info.melrelor.recs3.user.User;

import java.io.UnsupportedEncodingException;

/**
 * IPMI get user name command.
 * This command returns the user name for the user.
 */
public class GetUserNameCommand implements IIpmiCommand {
    private final int mUserId;
    
    /**
     * Constructor.
     * @param request The IPMI request payload.
     */
    public GetUserNameCommand(byte[] request) {
        mUserId = request[0] & 0x3F;
    }
    
    @Override
    public IpmiResponse execute(IpmiRequest msg) {
        User user = IpmiUserFilter.getUser(mUserId);
        byte[] data = new byte[16];
        
        String username = "";
        if(user != null && user.hasIpmiPassword()) {
            username = user.getName();
        }
        
        if(username.length() > 16) {
            username = username.substring(0, 16);
        }
        
        try {
            byte[] usernameBytes = username.getBytes("UTF-8");
            // Multi-byte characters may exceed the 16 byte field
            System.arraycopy(usernameBytes, 0, data, 0, Math.min(usernameBytes.length, data.length));
        } catch(UnsupportedEncodingException e) {}
        
        return msg.respond(IpmiError.IPMI_NO_ERROR.value, data);
    }
    
}
