package info.melrelor.recs3.ipmi.commands;

import info.melrelor.recs3.ipmi.BridgeSubdevice;
import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.protocol.IpmiMessage;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * IPMI send message command.
 * This command is sent to a bridge to indicate that the bridged request
 * should be dispatched to the subdevices.
 */
public class SendMessageCommand implements IIpmiCommand {
    private static final Logger mLog = LogManager.getLogger();
    private final BridgeSubdevice mBridge;
    private final int mChannelNumber;
    private final IpmiRequest mRequest;
    
    /**
     * Constructor.
     * @param bridge The bridge that routes the request.
     * @param data The IPMI command data.
     */
    public SendMessageCommand(BridgeSubdevice bridge, byte[] data) {
        mBridge = bridge;
        mChannelNumber = data[0] & 0x0F;
        final int trackingMode = (data[0] & 0xC0) >> 6;
        mLog.debug("Received send message command to channel number "
                + mChannelNumber + ", trackingMode=" + trackingMode);
        mRequest = IpmiRequest.parse(data, 1);
    }
    
    @Override
    public IpmiResponse execute(IpmiRequest msg) {
        IpmiMessage wrappedRequest;
        try {
            wrappedRequest = msg.wrap(mRequest);
            IpmiResponse resp = null;
            if(wrappedRequest instanceof IpmiRequest) {
                resp = mBridge.route(mChannelNumber, (IpmiRequest) wrappedRequest);
            }
            
            if(resp == null) {
                return msg.respondError(IpmiError.IPMI_NO_ERROR);
            }
            
            msg.respondError(IpmiError.IPMI_NO_ERROR).send();
            return resp;
        } catch (CloneNotSupportedException e) {
            mLog.error("Could not clone request: " + e.toString());
            return msg.respondError(IpmiError.IPMI_NO_ERROR);
        }
    }

}
