/*
 * Decodes an IPMI request that arrived inside an RMCP session header and keeps its origin so the
 * reply can be routed back. parse reads the session sequence and ID, an optional 16-byte auth
 * code, a one-byte length and the IPMI message. It checks the message against its session when the
 * ID names one, then hands the inner bytes to IpmiRequest.parse and copies the result into a new
 * RmcpRequest. respond is overridden so every reply becomes an RmcpResponse carrying the server,
 * source address and session. parse does not fill in the session, so setSession must be called
 * before respond for the reply to capture it.
 */
package info.melrelor.recs3.ipmi.protocol;

import info.melrelor.recs3.ipmi.RmcpServer;
import info.melrelor.recs3.ipmi.Session;
import info.melrelor.recs3.ipmi.rmcpp.AuthManager;

import java.net.InetAddress;
import java.util.Arrays;

public class RmcpRequest extends IpmiRequest {
    private final RmcpServer mServer;
    private final InetAddress mSourceIp;
    private final int mSourcePort;
    private final long mSequence;
    private final long mSid;
    private final AuthManager.IpmiAuthType mAuthType;
    /**
     * This is null when the auth type is none, and getRmcpAuthCode then returns an empty array.
     */
    private final byte[] mRmcpAuthCode;
    /**
     * This is the only mutable field. It stays null after parse, and RmcpResponse reads it once,
     * when it is constructed.
     */
    private Session mSession;

    protected RmcpRequest(RmcpServer server, InetAddress sourceIp, int sourcePort,
                          long sequence, long sid, AuthManager.IpmiAuthType authType,
                          byte[] rmcpAuthCode, IpmiRequest request) {
        super(request.getResponderAddress(), request.getResponderLun(),
                request.getRequesterAddress(), request.getRequesterLun(),
                request.getRequesterSequence(), request.getNetworkFunction(),
                request.getCommand(), request.getData(),
                request.getRawPacket());
        mServer = server;
        mSourceIp = sourceIp;
        mSourcePort = sourcePort;
        mSequence = sequence;
        mSid = sid;
        mAuthType = authType;
        mRmcpAuthCode = rmcpAuthCode;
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

    public long getSequence() {
        return mSequence;
    }

    public long getSid() {
        return mSid;
    }

    public AuthManager.IpmiAuthType getAuthType() {
        return mAuthType;
    }

    public byte[] getRmcpAuthCode() {
        if (mRmcpAuthCode == null) {
            return new byte[0];
        }
        return mRmcpAuthCode.clone();
    }

    public Session getSession() {
        return mSession;
    }

    public void setSession(Session session) {
        mSession = session;
    }

    /**
     * Creates a new IpmiResponse object to respond to this request.
     *
     * @param completionCode The completion code for the entire
     *                       message.
     * @param data           The data that this command responds with.
     * @return The RmcpResponse
     */
    @Override
    public IpmiResponse respond(int completionCode, byte[] data) {
        return new RmcpResponse(this, completionCode, data);
    }

    public static RmcpRequest parse(RmcpServer server, InetAddress sourceIp, int sourcePort,
                                    AuthManager.IpmiAuthType authType,
                                    byte[] data, int offset)
            throws IllegalArgumentException {
        int off = offset;

        // Nine bytes is the unauthenticated minimum: a 4-byte sequence, a 4-byte session ID and
        // the length byte.
        if (data.length - off < 9) {
            throw new IllegalArgumentException("Message too short");
        }

        long sequence = getUInt32(data, off + 0);
        long sid = getUInt32(data, off + 4);
        byte[] rmcpAuthCode = null;

        if (authType.equals(AuthManager.IpmiAuthType.IPMI_AUTHTYPE_NONE)) {
            off += 8;
        } else {
            // With authentication, the 16-byte auth code sits between the session ID and the
            // length byte. That requires 25 bytes and moves the length byte to offset 24.
            if (data.length - off < 25) {
                throw new IllegalArgumentException("Message too short");
            }

            rmcpAuthCode = Arrays.copyOfRange(data, off + 8, off + 8 + 16);
            off += 24;
        }

        // The length byte must not claim more bytes than follow it. For example, 30 bytes with off
        // 8 leave 21, so a length of 21 passes and 22 fails.
        if (data.length - off - 1 < (data[off + 0] & 0xff)) {
            throw new IllegalArgumentException("Length field invalid");
        }

        byte[] ipmiData = Arrays.copyOfRange(data, off + 1, off + (data[off] & 0xff) + 1);

        // Session checks run only for a nonzero, even session ID; IDs that are zero or odd are
        // parsed without any session lookup.
        if ((sid > 0) && ((sid & 1) == 0)) {
            Session session = server.getSessionManager().getSession(sid);

            if (session == null) {
                throw new IllegalArgumentException("Normal session message failure: Invalid SID");
            }
            if (session.isRmcpPlus()) {
                throw new IllegalArgumentException("Normal session message failure: RMCP msg on RMCP+ session");
            }
            // The auth code is checked over the session ID bytes, the IPMI message and the
            // sequence bytes, in that order, the same order RmcpResponse uses when it generates
            // one.
            if ((session.getAuthData().getAuthCode() != null) &&
                    !session.getAuthData().getAuthCode().check(Arrays.asList(Arrays.copyOfRange(data, offset + 4, offset + 8),
                            ipmiData, Arrays.copyOfRange(data, offset, offset + 4)), rmcpAuthCode, 0)) {
                throw new IllegalArgumentException("Normal session message failure: AuthCode failure");
            }

            // Sequences within 8 of the last received value are accepted and repeats are rejected,
            // while the stored value only moves forward. With 100 stored, 105 is accepted and
            // stored, 95 is accepted but 100 stays, and 109 is refused.
            long diff = sequence - session.getRecvSequence();
            if ((diff < -8) || (diff > 8))
                throw new IllegalArgumentException("Normal session message failure: SEQ out of range " +
                        "(expected " + session.getRecvSequence() + " +/-8, got " +
                        sequence);
            if (!session.markSequenceReceived(sequence, true))
                throw new IllegalArgumentException("Normal session message failure: SEQ " + sequence + " received before");

            if (sequence > session.getRecvSequence()) {
                session.setRecvSequence(sequence);
            }
        }

        // The inner message is parsed from a copy that starts at index 0, so its raw packet holds
        // only the IPMI bytes, without the session header.
        IpmiRequest ipmi = IpmiRequest.parse(ipmiData, 0);
        return new RmcpRequest(server, sourceIp, sourcePort,
                sequence, sid, authType, rmcpAuthCode, ipmi);
    }
}
