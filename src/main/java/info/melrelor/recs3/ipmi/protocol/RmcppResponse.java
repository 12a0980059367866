package info.melrelor.recs3.ipmi.protocol;

import info.melrelor.recs3.ipmi.Session;
import info.melrelor.recs3.ipmi.rmcpp.AuthManager;
import info.melrelor.recs3.ipmi.rmcpp.IRmcppPayloadHandler.RmcppPayloadType;

import java.util.Arrays;

/**
 * This class represents RMCP+ response packets.
 */
public class RmcppResponse extends RmcpResponse {
    /**
     * RMCP+ payload type written into the session header; 0 selects the IPMI message wrapping and
     * 2 the OEM explicit header layout.
     */
    private final int mPayload;
    private final int mPayloadId;
    private final byte[] mIana;

    /**
     * Bytes reserved in front of the data so headers can be prepended by moving pos backwards
     * instead of shifting the payload.
     */
    private final static int IPMI_LAN_MAX_HEADER_SIZE = 64;
    private final static int IPMI_LAN_MAX_TRAILER_SIZE = 960;

    protected RmcppResponse(RmcppRequest request, int payload, int completionCode, byte[] data) {
        super(request, completionCode, data);
        mPayload = payload;
        mPayloadId = request.getPayloadId(); /* Only used for OEM explicit payloads */
        mIana = request.getIana(); /* Only used for OEM explicit payloads */
    }

    /**
     * Builds the packet from the inside out: data, IPMI wrapping, encryption, integrity padding,
     * headers, then the integrity code. Each build advances a session send sequence number, so
     * calling it twice uses up two numbers.
     */
    @Override
    public byte[] getPacket() throws IllegalArgumentException {
        /* Leave space in front of the data for the headers */
        int d_len, dlen, len = 0, mlen;
        // Header reserve plus 1024 bytes of data plus one spare byte.
        byte[] d = new byte[IPMI_LAN_MAX_HEADER_SIZE+1024+1];
        int pos = IPMI_LAN_MAX_HEADER_SIZE;
        int hdr_left = IPMI_LAN_MAX_HEADER_SIZE;
        int tpos;
        Session sess = getSession();
        long sid;
        int seq;

        dlen = 1024; /* Max data length */

        // Without an attached session, look it up by session ID; if still null the packet goes out
        // with SID and sequence 0 and with no encryption or integrity.
        if(sess == null) {
            sess = getServer().getSessionManager().getSession(getSid());
        }

        d_len = getData().length;
        if (d_len > dlen) {
            throw new IllegalArgumentException("Data too long for packet");
        }
        /* Copy the data into place.  The data is always at the
           beginning of the payload */
        System.arraycopy(getData(), 0, d, pos, d_len);
        len = d_len;

        /* IPMI message payload: replace the data with the basic IPMI packet */
        if (mPayload == RmcppPayloadType.IPMI_MESSAGE.value) {
            // The basic IPMI packet is written starting 6 bytes before the data, so at least 6
            // bytes of header reserve must remain.
            if (hdr_left < 6) {
                throw new IllegalArgumentException("Out of space for header");
            }

            hdr_left -= 6;
            pos -= 6;
            dlen += 6;

            byte[] innerPacket = getBasicIpmiPacket();
            System.arraycopy(innerPacket, 0, d, pos, innerPacket.length);
            // len becomes the length of the basic IPMI packet.
            len += innerPacket.length - d_len;
        }

        // Sessions still in startup send unencrypted even when confidentiality is configured.
        if((sess != null) && !sess.isInStartup() && (sess.getConfidentiality() != null)) {
            try {
                len = sess.getConfidentiality().encrypt(sess, d, pos, hdr_left, len, dlen);
                // After encryption the payload starts 16 bytes earlier, and the length returned by
                // encrypt replaces len.
                hdr_left -= 16;
                pos -= 16;
                dlen += 16;
            } catch(RuntimeException ex) {
                throw new IllegalArgumentException("Message failure: encryption failed: " + ex.toString(), ex);
            } catch(Exception ex) {
                throw new IllegalArgumentException("Message failure: encryption failed: " + ex.toString(), ex);
            }
        }
        // len stays the payload length for the header field; mlen grows with padding, headers and
        // the integrity code.
        mlen = len;

        if(sess != null && !sess.isInStartup() && sess.getIntegrity() != null) {
            /* Space needed for one-byte pad length and ipmi_rmcpp_header::next_header */
            int count = 0;
            // Pads with 0xFF until the payload plus the pad-length and next-header bytes is a
            // multiple of 4, e.g. mlen 13 gets one pad byte and ends at 16.
            while(((mlen + 2) % 4) > 0) {
                if(mlen == dlen) {
                    throw new IllegalArgumentException("Out of space while padding");
                }
                d[pos + mlen] = (byte)0xFF;
                mlen++;
                count++;
            }

            if(mlen == dlen) {
                throw new IllegalArgumentException("Out of space while padding");
            }
            d[pos + mlen] = (byte)(count & 0xFF);
            mlen++;

            if(mlen == dlen) {
                throw new IllegalArgumentException("Out of space while padding");
            }
            d[pos + mlen] = 0x07; /* next header */
            mlen++;
        }

        /* Note that RMCP+ space already includes space for
           ipmi_rmcp_header */
        int s;
        // 16 bytes are 4 RMCP bytes plus authtype, payload type, a 4-byte SID, a 4-byte sequence
        // and a 2-byte length; OEM explicit adds 3 IANA bytes, a reserved byte and a 2-byte
        // payload ID.
        if(mPayload == RmcppPayloadType.OEM_EXPLICIT.value) { /* OEM explicit */
            s = 22; /* rmcpp header size + oem iana + oem payload id */
        } else {
            s = 16; /* rmcpp header size = 16 */
        }

        if(hdr_left < s) {
            throw new IllegalArgumentException("No space left for header");
        }
        pos -= s;
        dlen += s;
        mlen += s;

        /* Write the RMCP Header */
        d[pos + 0] = 0x06; /* version */
        d[pos + 1] = 0x00; /* reserved */
        d[pos + 2] = (byte)0xFF; /* sequence number */
        d[pos + 3] = 0x07; /* class of message -- IPMI */

        /* Write RMCP Session Header */
        d[pos + 4] = (byte)AuthManager.IpmiAuthType.IPMI_AUTHTYPE_RMCP_PLUS.value; /* Authtype */
        d[pos + 5] = (byte)mPayload; /* Payload type */
        // Without a session or during startup, SID and sequence are zero and the authenticated and
        // encrypted flag bits stay clear.
        if((sess == null) || sess.isInStartup()) {
            sid = 0;
            seq = 0;
        } else {
            sid = sess.getRemSid();
            if(sess.getIntegrity() == null) {
                // Unauthenticated and authenticated packets use separate sequence counters.
                seq = sess.getUnauthXmitSeq();
                sess.nextUnauthXmitSeq();
            } else {
                seq = sess.getXmitSeq();
                sess.nextXmitSeq();
                d[pos + 5] |= 0x40; /* Authenticated */
            }
            if(sess.getConfidentiality() != null) {
                d[pos + 5] |= 0x80; /* Encrypted */
            }
        }
        /* For OEM explicit payloads the IANA and payload ID come
           before SID and sequence number */
        tpos = pos + 6;
        if(mPayload == RmcppPayloadType.OEM_EXPLICIT.value) {
            System.arraycopy(mIana, 0, d, tpos, 3); /* insert mIana */
            d[tpos + 3] = 0; /* reserved */
            setUInt16(d, tpos + 4, mPayloadId);
            tpos += 6;
        }
        setUInt32(d, tpos, sid);
        tpos += 4;
        setUInt32(d, tpos, seq);
        tpos += 4;
        // The length field holds len, the payload size before integrity padding.
        setUInt16(d, tpos, len); /* payload length */

        // The integrity code is computed over the finished bytes from pos, so every header field
        // must be written first; mlen then includes the code.
        if(sess != null && !sess.isInStartup() && sess.getIntegrity() != null) {
            try {
                mlen = sess.getIntegrity().add(sess, d, pos, mlen, dlen);
            } catch(RuntimeException ex) {
                throw new IllegalArgumentException("Message failure: integrity failed: " + ex.toString(), ex);
            } catch(Exception ex) {
                throw new IllegalArgumentException("Message failure: integrity failed: " + ex.toString(), ex);
            }
        }
        // Returns only the used span, dropping the unused header reserve and trailing space.
        return Arrays.copyOfRange(d, pos, pos+mlen);
    }
}
