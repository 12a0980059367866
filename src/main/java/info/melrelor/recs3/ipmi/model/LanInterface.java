/*
 * Exposes a management controller over UDP using RMCP. The constructor wires the IPMI LAN protocol
 * and ASF ping handlers into one server, and adds RMCP+ session payload handlers for open session,
 * RAKP 1 and RAKP 3 to the LAN protocol. Start and shutdown hand off to the server.
 */
package info.melrelor.recs3.ipmi.model;

import info.melrelor.recs3.ipmi.AsfPingProtocol;
import info.melrelor.recs3.ipmi.IpmiLanProtocol;
import info.melrelor.recs3.ipmi.RmcpServer;
import info.melrelor.recs3.ipmi.rmcpp.OpenSessionPayloadHandler;
import info.melrelor.recs3.ipmi.rmcpp.Rakp1PayloadHandler;
import info.melrelor.recs3.ipmi.rmcpp.Rakp3PayloadHandler;
import info.melrelor.recs3.utils.Config;

import java.net.SocketException;

/**
 * Network messaging service that exposes IPMI over LAN.
 */
public class LanInterface implements IIpmiMessageInterface {
    /**
     * Default port, used when the configuration sets no ipmiPort value.
     */
    private static final int IPMI_PORT = 623;
    private final RmcpServer mServer;
    
    public LanInterface(int channelNumber, IManagementController controller) {
        mServer = new RmcpServer(Config.getPropertyInt("ipmiPort", IPMI_PORT));
        // The channel number is passed to the LAN protocol together with the controller that
        // handles the requests it decodes.
        final IpmiLanProtocol proto = new IpmiLanProtocol(channelNumber, controller);
        mServer.addProtocolHandler(proto);
        mServer.addProtocolHandler(new AsfPingProtocol(controller));
        
        // Add the payload type handlers for LAN.
        proto.addRmcppPayloadHandler(new OpenSessionPayloadHandler());
        // The RAKP handlers carry on the session setup that the open session handler begins.
        proto.addRmcppPayloadHandler(new Rakp1PayloadHandler());
        proto.addRmcppPayloadHandler(new Rakp3PayloadHandler());
    }
    
    /**
     * Starts the network messaging interface.
     * @throws SocketException If startup failed.
     */
    public void start() throws SocketException {
        // Socket errors here reach ChassisController.start and its caller.
        mServer.startup();
    }

    @Override
    public void shutdown() {
        mServer.shutdown();
    }
}
