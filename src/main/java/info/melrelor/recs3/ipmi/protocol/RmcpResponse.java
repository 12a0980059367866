/*
 * Builds an IPMI reply wrapped in an RMCP session header and sends it to the address the request
 * came from. The constructor copies the server, source address, port, session ID and session from
 * the RmcpRequest. getPacket picks a session, takes the plain IPMI packet from getBasicIpmiPacket
 * and puts the session header in front of it. send passes that packet to the server.
 */
package info.melrelor.recs3.ipmi.protocol;

import info.melrelor.recs3.ipmi.RmcpServer;
import info.melrelor.recs3.ipmi.Session;
import info.melrelor.recs3.ipmi.rmcpp.AuthManager;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * An IpmiMessage to store an RMCP response or event.
 */
public class RmcpResponse extends IpmiResponse {
    private final RmcpServer mServer;
    private final InetAddress mSourceIp;
    private final int mSourcePort;
    private final long mSid;
    private final Session mSession;

    protected RmcpResponse(RmcpRequest request, int completionCode,
                           byte[] data) {
        super(request, completionCode, data);
        mServer = request.getServer();
        mSourceIp = request.getSourceIp();
        mSourcePort = request.getSourcePort();
        mSid = request.getSid();
        mSession = request.getSession();
    }

    public RmcpServer getServer() {
        return mServer;
    }

    public InetAddress getSourceIp() {
        return mSourceIp;
    }

    public int getSourcePort() {
        return mSourcePort;
    }

    public long getSid() {
        return mSid;
    }

    public Session getSession() {
        return mSession;
    }

    /**
     * This gets a packet suitible for sending out. The packet from
     * getBasicIpmiPacket() is wrapped in an RMCP session header.
     */
    @Override
    public byte[] getPacket() {
        // The session is chosen in this order: the request's own session, then a lookup by session
        // ID. Failing those, session ID 0 with no RMCP+ session found gets a fresh session 0
        // without authentication. If none applies, the packet is empty.
        Session sess = getSession();
        if (sess == null) {
            sess = mServer.getSessionManager().getSession(getSid());
        }
        if ((sess == null || !sess.isRmcpPlus()) && getSid() == 0) {
            sess = new Session(0, mSourceIp, mSourcePort,
                    false, AuthManager.IpmiAuthType.IPMI_AUTHTYPE_NONE, 0);
        }
        if (sess == null) {
            return new byte[0];
        }

        byte[] innerPacket = getBasicIpmiPacket();
        // The 14 header bytes are the four fixed leading bytes, the auth type, the 4-byte
        // sequence, the 4-byte session ID and the length byte. For example, a reply with no data
        // has an 8-byte inner packet, giving 22 bytes, or 38 with a 16-byte auth code.
        int messageSize = 14 + innerPacket.length;

        if (!sess.getAuthType().equals(AuthManager.IpmiAuthType.IPMI_AUTHTYPE_NONE)) {
            messageSize += 16;
        }

        // Setup the header
        ByteBuffer buffer = ByteBuffer.allocate(messageSize);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put((byte)0x06);
        buffer.put((byte)0);
        buffer.put((byte)0xff);
        buffer.put((byte)0x07);
        buffer.put((byte)sess.getAuthType().value);
        // The sequence is read before it is advanced so the header and the auth code use the same
        // value. Each getPacket call uses up one sequence number.
        int xmitSeq = sess.getXmitSeq();
        buffer.putInt(xmitSeq);
        sess.nextXmitSeq();
        buffer.putInt((int) sess.getSid());

        if (!sess.getAuthType().equals(AuthManager.IpmiAuthType.IPMI_AUTHTYPE_NONE) && sess.getAuthData().getAuthCode() != null) {
            // AuthCode is generated over SID, the IPMI message and XMIT_SEQ
            byte[] tsid = new byte[4];
            byte[] tseq = new byte[4];
            // Both numbers are written little-endian, as in the header, so the auth code covers
            // the same bytes that RmcpRequest.parse checks.
            IpmiMessage.setUInt32(tsid, 0, sess.getSid());
            IpmiMessage.setUInt32(tseq, 0, xmitSeq);
            List<byte[]> authdata = new ArrayList<>();
            authdata.add(tsid);
            authdata.add(innerPacket);
            authdata.add(tseq);
            byte[] auth = sess.getAuthData().getAuthCode().generate(authdata);

            buffer.put(auth);
        } else if (!sess.getAuthType().equals(AuthManager.IpmiAuthType.IPMI_AUTHTYPE_NONE)) {
            // When authentication is set but the session has no auth code object, 16 zero bytes
            // keep the auth field in place so the layout still matches messageSize.
            buffer.put(new byte[16]);
        }
        // Pack the length fields and the IPMI message
        buffer.put((byte)innerPacket.length);
        buffer.put(innerPacket);

        // Format the IPMI message and return it
        return buffer.array();
    }

    /**
     * For responses, this actually sends it.
     */
    @Override
    public void send() {
        byte[] packet = getPacket();
        // The packet goes back to the request's source address and port.
        mServer.sendPacket(packet, packet.length, mSourceIp, mSourcePort);
    }
}
