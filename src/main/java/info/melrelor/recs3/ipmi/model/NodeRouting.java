/*
 * Maps bridged IPMI addresses on channel 0 to the nodes of one baseboard. It builds a fresh
 * NodeController for each lookup and each SDR listing, so no controller is kept between calls.
 */
package info.melrelor.recs3.ipmi.model;

import info.melrelor.recs3.ipmi.IBridgeRouting;
import info.melrelor.recs3.ipmi.sdr.ISdr;
import info.melrelor.recs3.ipmi.sdr.ISdrProvider;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeRouting implements IBridgeRouting, ISdrProvider {

    private final static Logger mLog = LogManager.getLogger();

    private final Baseboard mBaseboard;

    public NodeRouting(Baseboard baseboard) {
        mBaseboard = baseboard;
    }

    @Override
    public boolean getControllerExists(int channelNumber, int responderAddress) {
        return getNode(channelNumber, responderAddress) != null;
    }

    @Override
    public IManagementController getController(int channelNumber, int responderAddress) {
        Node nde = getNode(channelNumber, responderAddress);
        if (nde != null)
            return new NodeController(nde, responderAddress);
        return null;
    }

    /**
     * Accepted addresses are halved and offset by 56, so 0x70 gives node 0 and 0x7e gives node 7.
     * An odd address such as 0x71 maps to the same node as 0x70.
     */
    private Node getNode(int channelNumber, int responderAddress) {
        if (channelNumber == 0 && responderAddress >= 0x70 && responderAddress <= 0x7e) {
            int ndeId = (responderAddress >> 1) - 56;

            Node n = mBaseboard.getNode(ndeId);
            if (n == null)
                mLog.warn("Requested non-existent node " + (responderAddress - 0x10));

            return n;

        } else
            mLog.warn("Invalid channel number " + channelNumber + " or invalid responder address: 0x" + Integer.toHexString(responderAddress));
        return null;
    }

    @Override
    public List<ISdr> getSdrs() {
        List<ISdr> list = new ArrayList<>();

        for (Map.Entry<Integer, Node> e : mBaseboard.getNodes().entrySet()) {
            // This inverts the lookup: key 2 gives (0x38 + 2) << 1 = 0x74, which getNode turns
            // back into node 2.
            list.add(new NodeController(e.getValue(), (0x38 + e.getKey()) << 1).getSdr());
        }

        return list;
    }

}
