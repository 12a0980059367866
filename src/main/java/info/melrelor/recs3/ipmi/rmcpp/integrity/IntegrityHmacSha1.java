/*
 * Appends a truncated HMAC-SHA1 code, keyed by the session's K1, to an outgoing message. init must
 * succeed before add, because add uses the Mac that init creates.
 */
package info.melrelor.recs3.ipmi.rmcpp.integrity;

import info.melrelor.recs3.ipmi.Session;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IntegrityHmacSha1 implements IIpmiIntegrity {

    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
    private static final int KEY_LENGTH = 20;
    private static final int INTEG_LENGTH = 12;

    /**
     * Null until init succeeds; add dereferences it.
     */
    private Mac mMac;
    private static final Logger mLog = LogManager.getLogger();

    @Override
    public boolean init(Session session) {
        try {
            mMac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
            return true;
        } catch (NoSuchAlgorithmException e) {
            mLog.error("Could not initialize HMAC: " + e.toString());
            // Failure is reported through the return value and a log entry instead of an
            // exception.
            return false;
        }
    }

    @Override
    public int add(Session session, byte[] buffer, int pos, int data_len, int data_size) throws ArrayIndexOutOfBoundsException, InvalidKeyException {
        // Requires room for a full 20-byte MAC past the data, although only 12 bytes are written.
        if ((data_len + KEY_LENGTH) > data_size) {
            throw new ArrayIndexOutOfBoundsException("No room for integrity signature");
        }

        SecretKeySpec signingKey = new SecretKeySpec(session.getAuthData().getK1(), HMAC_SHA1_ALGORITHM);
        mMac.init(signingKey);
        // The first 4 bytes at pos are left out of the MAC; with pos 0 and data_len 32, bytes 4-31
        // are authenticated.
        byte[] hmac = mMac.doFinal(Arrays.copyOfRange(buffer, pos + 4, pos + data_len));
        // Continuing that example, the code fills bytes 32-43 and 44 is returned.
        System.arraycopy(hmac, 0, buffer, pos + data_len, INTEG_LENGTH);
        return data_len + INTEG_LENGTH;
    }

}
