package info.melrelor.recs3.ipmi.protocol;

import info.melrelor.recs3.ipmi.RmcpServer;
import info.melrelor.recs3.ipmi.Session;
import info.melrelor.recs3.ipmi.rmcpp.AuthManager;
import info.melrelor.recs3.ipmi.rmcpp.IRmcppPayloadHandler.RmcppPayloadType;

import java.net.InetAddress;
import java.util.Arrays;

public class RmcppRequest extends RmcpRequest {
    private final int mPayload;
    private final int mPayloadId;
    private final byte[] mIana;

    protected RmcppRequest(RmcpServer server, InetAddress sourceIp, int sourcePort,
                           long sequence, long sid, AuthManager.IpmiAuthType authType,
                           int payload, int payloadId, byte[] iana,
                           IpmiRequest request) {
        super(server, sourceIp, sourcePort, sequence, sid,
                authType, null, request);
        mPayload = payload;
        mPayloadId = payloadId;
        mIana = iana;
    }

    public int getPayload() {
        return mPayload;
    }

    public int getPayloadId() {
        return mPayloadId;
    }

    public byte[] getIana() {
        if (mIana == null) {
            return null;
        }
        return mIana.clone();
    }

    /**
     * Creates a new IpmiResponse object to respond to this request.
     *
     * @param completionCode The completion code for the entire
     *                       message.
     * @param data           The data that this command responds with.
     * @return A new RmcppResponse for the message.
     */
    @Override
    public IpmiResponse respond(int completionCode, byte[] data) {
        return new RmcppResponse(this, mPayload, completionCode, data);
    }

    /**
     * Creates a new IpmiResponse object to respond to this request.
     *
     * @param payload        The payload to send
     * @param completionCode The completion code for the entire
     *                       message.
     * @param data           The data that this command responds with.
     * @return A new RmcppResponse for the message.
     */
    public IpmiResponse respond(int payload, int completionCode, byte[] data) {
        return new RmcppResponse(this, payload, completionCode, data);
    }

    /**
     * Creates a new IpmiResponse object to respond to this request.
     *
     * @param payload          The payload to send
     * @param completionCode   The completion code for the entire
     *                         message.
     * @param data             The data that this command responds with.
     * @param dataLength       The length of the response to send.
     * @return A new RmcppResponse for the message.
     */
    public IpmiResponse respond(int payload, int completionCode, byte[] data, int dataLength) {
        return new RmcppResponse(this, payload, completionCode, Arrays.copyOf(data, dataLength));
    }

    public static RmcppRequest parse(RmcpServer server, InetAddress sourceIp, int sourcePort,
                                     AuthManager.IpmiAuthType authType,
                                     byte[] data, int offset)
            throws IllegalArgumentException {
        int payload, payloadId;
        int off = offset;
        int len;
        long sid, sequence;
        byte[] iana = null, innerData;
        IpmiRequest ipmi;

        if (data.length - off < 11) {
            throw new IllegalArgumentException("Message too short");
        }
        payload = data[off + 0] & 0x3f;
        boolean encrypted = (data[off + 0] & 0x80) != 0;
        boolean authenticated = (data[off + 0] & 0x40) != 0;
        payloadId = 0;
        off++;

        if (payload == RmcppPayloadType.OEM_EXPLICIT.value) {
            if (data.length - off < 17) {
                throw new IllegalArgumentException("Message too short");
            }
            iana = Arrays.copyOfRange(data, off + 1, off + 1 + 3);
            off += 3 + 1;
            payloadId = getUInt16(data, off);
            off += 2;
        }
        sid = getUInt32(data, off);
        off += 4;
        sequence = getUInt32(data, off);
        off += 4;
        len = getUInt16(data, off);
        off += 2;
        if (len > data.length - off) {
            throw new IllegalArgumentException("Length field invalid: " +
                    len + ", " + (data.length - off));
        }
        innerData = Arrays.copyOfRange(data, off, off + len);

        if (sid == 0) {
            // LAN message on SID 0
            if (authenticated || encrypted)
                throw new IllegalArgumentException("LAN msg failure: Got encrypted or authenticated SID 0 msg");
        } else {
            Session session = server.getSessionManager().getSession(sid);
            if (session == null) {
                throw new IllegalArgumentException("Normal session message failure: Invalid SID");
            }
            if (!session.isRmcpPlus()) {
                throw new IllegalArgumentException("Normal session message failure: RMCP+ msg on RMCP session");
            }

            if (encrypted) {
                if (session.getConfidentiality() == null) {
                    throw new IllegalArgumentException("LAN msg failure: No confidentiality set for encrypted message");
                }
                try {
                    innerData = session.getConfidentiality().
                            decrypt(innerData, session);
                } catch (IllegalArgumentException e) {
                    throw new IllegalArgumentException("LAN msg failure: Message decryption failed", e);
                }
            } else if (session.getConfidentiality() != null) {
                throw new IllegalArgumentException("Message failure: Unencrypted msg on encrypted session");
            }

            long seq;
            if (authenticated) {
                seq = session.getRecvSequence();
            } else {
                seq = session.getUnauthRecvSequence();
            }

            long diff = sequence - seq;
            if ((diff < -16) || (diff > 15)) {
                throw new IllegalArgumentException("Normal session message failure: SEQ out of range");
            }
            if (!session.markSequenceReceived(sequence, authenticated)) {
                throw new IllegalArgumentException("Normal session message failure: SEQ " + sequence + " received before");
            }

            if (sequence > seq) {
                seq = sequence;
                if (authenticated) {
                    session.setRecvSequence(seq);
                } else {
                    session.setUnauthRecvSequence(seq);
                }
            }
        }

        if (payload == RmcppPayloadType.IPMI_MESSAGE.value) {
            // IPMI over LAN
            ipmi = IpmiRequest.parse(innerData, 0);
        } else {
            // Other payload types keep the raw data
            ipmi = new IpmiRequest(0, 0,
                    0, 0, 0, 0,
                    0, innerData, innerData);
        }
        return new RmcppRequest(server, sourceIp, sourcePort,
                sequence, sid, authType, payload, payloadId, iana, ipmi);
    }
}
