package info.melrelor.recs3.ipmi.commands;

import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;
import info.melrelor.recs3.user.IpmiUserFilter;
import info.melrelor.recs3.user.User;

/**
 * Command to get capabilities of a user.
 */
public class GetUserAccessCommand implements IIpmiCommand {
    private final int mUserId;

    /**
     * Constructor.
     *
     * @param request request data
     */
    public GetUserAccessCommand(byte[] request) {
        mUserId = request[1] & 0x3F;
    }

    /**
     * Fetch user from filter and send response packet.
     *
     * @param msg the request packet
     * @return response packet
     */
    @Override
    public IpmiResponse execute(IpmiRequest msg) {
        User user = IpmiUserFilter.getUser(mUserId);

        int userCnt = IpmiUserFilter.getUsers().size() & 0x3f;

        byte[] data = new byte[]{
            (byte)userCnt, // Maximum number of user IDs
            (byte)(userCnt // Number of enabled user IDs
                | ((user != null && user.hasIpmiPassword()) ? 0x40 : 0x80)
            ),
            (byte)0x00, // Number of fixed user IDs

            (byte)((user != null && user.hasIpmiPassword()) ?
                (user.getIpmiPrivilegeLimit().value | 0x30) : 0x0f)

        };

        return msg.respond(IpmiError.IPMI_NO_ERROR.value, data);
    }
}
