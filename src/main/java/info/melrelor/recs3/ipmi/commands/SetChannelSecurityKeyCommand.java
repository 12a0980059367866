/*
 * Handles the set channel security key request by decoding the operation from byte 1, the key id
 * from byte 2 and any key bytes from byte 3 on. Execute then stores or returns the BMC key through
 * the management controller, which does the encryption and persistence.
 */
package info.melrelor.recs3.ipmi.commands;

import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.model.IManagementController;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;

import java.security.GeneralSecurityException;
import java.util.Arrays;

/**
 * IPMI set channel security key command.
 * This command sets or gets the channel security key(s) for the channel.
 */
public class SetChannelSecurityKeyCommand implements IIpmiCommand {
    private final IManagementController mController;
    private final int mOperation;
    private final int mKeyId;
    private final byte[] mKey;
    
    /**
     * Constructor.
     * @param controller The management controller.
     * @param request The IPMI request payload.
     */
    public SetChannelSecurityKeyCommand(IManagementController controller,
            byte[] request) {
        mController = controller;
        // Only the low two bits select the operation: 0b00 reads, 0b01 writes, and the other two
        // values are rejected in execute.
        mOperation = request[1] & 0x03;
        // The byte is sign-extended, so ids 0x80 to 0xFF become negative and fall through to the
        // invalid data field reply.
        mKeyId = request[2];
        if(request.length > 3) {
            // A 23-byte request yields a 20-byte key, the only length a write accepts.
            mKey = Arrays.copyOfRange(request, 3, request.length);
        } else {
            mKey = null;
        }
    }
    
    @Override
    public IpmiResponse execute(IpmiRequest msg) {
        if(mKeyId == 0) {
            return msg.respondError(IpmiError.IPMI_COMMAND_SPECIFIC_80);
        } else if(mKeyId == 1) { // BMC Key
            if(mOperation == 0b01) { // Write
                // A write needs exactly 20 key bytes: fewer or none gives completion code 0x81,
                // more gives 0x82.
                if(mKey == null || mKey.length < 20) {
                    return msg.respondError(IpmiError.IPMI_COMMAND_SPECIFIC_81);
                }
                if(mKey.length > 20) {
                    return msg.respondError(IpmiError.IPMI_COMMAND_SPECIFIC_82);
                }
                try {
                    mController.setBmcKey(mKey);
                    final byte[] data = new byte[1];
                    data[0] = 0x00;
                    return msg.respond(IpmiError.IPMI_NO_ERROR.value, data);
                } catch (GeneralSecurityException e) {
                    return msg.respondError(IpmiError.IPMI_UNKNOWN_ERR_CC);
                }
            } else if(mOperation == 0b00) { // Read
                byte[] bmcKey = mController.getBmcKey();
                // With no stored key, or a decrypt failure that yields an empty array, the reply
                // carries 20 zero bytes, so a read answers 21 data bytes.
                if(bmcKey.length == 0) {
                    bmcKey = new byte[20];
                }
                
                byte[] data = new byte[1 + bmcKey.length];
                data[0] = 0x00;
                System.arraycopy(bmcKey, 0, data, 1, bmcKey.length);
                return msg.respond(IpmiError.IPMI_NO_ERROR.value, data);
            } else { // Invalid, reserved
                return msg.respondError(IpmiError.IPMI_INVALID_DATA_FIELD_CC);
            }
        } else {
            return msg.respondError(IpmiError.IPMI_INVALID_DATA_FIELD_CC);
        }
    }
    
}
