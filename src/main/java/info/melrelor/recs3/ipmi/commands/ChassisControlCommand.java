package info.melrelor.recs3.ipmi.commands;

import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.tor_master.webinterface.TORMasterAccessSingleton;

/**
 * Command to control the powerstate of a node.
 */
public class ChassisControlCommand implements IIpmiCommand {
    private final Node mNode;
    private final int mAction;

    /**
     * Constructor.
     *
     * @param node node to control
     * @param data request data
     */
    public ChassisControlCommand(Node node, byte[] data) {
        mNode = node;
        mAction = data[0] & 0x0F; // Ignore front panel lockout request bits (bits 4-5)
    }

    /**
     * Perform action if possible.
     *
     * @param msg the request packet
     * @return response packet
     */
    @Override
    public IpmiResponse execute(IpmiRequest msg) {
        switch (mAction) {
            case 0: // Power off
                mNode.powerHardOff();
                break;
            case 1: // Power on
                try {
                    TORMasterAccessSingleton.getInstance().getTORMaster().startNode(mNode.getMaster(), mNode);
                } catch (Exception ex) {
                    return msg.respondError(IpmiError.IPMI_UNKNOWN_ERR_CC);
                }
                break;
            case 3: // Reset
                mNode.reset();
                break;
            case 5: // Soft shutdown / Goto S4 or S5 state
                if (mNode.isDeaemonActive()) {
                    mNode.executeDaemonCommand("shutdown", "");
                    break;
                } else {
                    return msg.respondError(IpmiError.IPMI_NOT_SUPPORTED_IN_PRESENT_STATE_CC);
                }

            default: // Not implemented
                return msg.respondError(IpmiError.IPMI_INVALID_CMD_CC);
        }

        return msg.respondError(IpmiError.IPMI_NO_ERROR);
    }
}
