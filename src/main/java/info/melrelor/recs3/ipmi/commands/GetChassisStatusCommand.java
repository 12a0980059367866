package info.melrelor.recs3.ipmi.commands;

import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;
import info.melrelor.recs3.model.Node;

/**
 * Command to get the status of the node.
 */
public class GetChassisStatusCommand implements IIpmiCommand {
    private final Node mNode;

    /**
     * Constructor.
     *
     * @param node node to get the status from
     */
    public GetChassisStatusCommand(Node node) {
        mNode = node;
    }

    /**
     * Query the node power state and return its status.
     *
     * @param msg the request packet
     * @return response packet
     */
    @Override
    public IpmiResponse execute(IpmiRequest msg) {
        byte[] data = new byte[]{
            (byte)(0x00 // No bit set
                | (mNode.isOn() ? 0x01 : 0x00)
            ),
            (byte)0x00, // Last power event
            (byte)0x00, // Misc. chassis state
            (byte)0x00  // Front panel button capabilities and disable status
        };

        return msg.respond(IpmiError.IPMI_NO_ERROR.value, data);
    }
}
