/*
 * Implements the HMAC-SHA1 steps of a session key exchange. set2 appends a 20-byte code to an
 * outgoing buffer and derives the session keys SIK, K1 and K2. check3 checks the 20-byte code at
 * the end of an incoming message against the user's password. set4 appends a 12-byte code keyed by
 * the SIK, so it depends on set2 having stored that key first. All three methods share one Mac
 * instance and re-key it before each use; K1 and K2 are only stored on the session here, for
 * integrity and encryption code to read.
 */
package info.melrelor.recs3.ipmi.rmcpp.authentication;

import info.melrelor.recs3.ipmi.Session;
import info.melrelor.recs3.ipmi.model.AbstractManagementController;
import info.melrelor.recs3.ipmi.model.IManagementController;
import info.melrelor.recs3.ipmi.protocol.IpmiMessage;
import info.melrelor.recs3.user.IpmiUserFilter;
import info.melrelor.recs3.user.User;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AuthenticationSha1 implements IIpmiAuthentication {

    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
    /**
     * Full HMAC-SHA1 output length; set2 reserves and writes this many bytes, and check3 compares
     * this many.
     */
    private static final int KEY_LENGTH = 20;
    /**
     * Truncated code length written by set4.
     */
    private static final int INTEG_LENGTH = 12;

    private final IManagementController mController;
    /**
     * Shared by every method; each one calls init with a new key before computing, so calls on one
     * instance depend on that order.
     */
    private final Mac mMac;

    /**
     * Fails at construction with NoSuchAlgorithmException if no provider offers HmacSHA1.
     */
    public AuthenticationSha1(IManagementController controller) throws NoSuchAlgorithmException {
        mController = controller;
        mMac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
    }


    /**
     * No per-session setup is done here.
     */
    @Override
    public void init(Session session) {

    }

    @Override
    public int set2(Session session, byte[] buffer, int length) throws IndexOutOfBoundsException, InvalidKeyException, UnsupportedEncodingException {

        // Precondition: 20 bytes of room after the current data end, or the method fails before
        // touching the buffer.
        if ((length + KEY_LENGTH) > buffer.length) {
            throw new IndexOutOfBoundsException();
        }

        // Scratch input reused for every MAC in this method; first layout: 0-3 remote session id,
        // 4-7 local session id, 8-23 remote random, 24-39 local random, 40-55 GUID, 56 role, 57
        // name length, 58 onward name.
        byte[] idata = new byte[74];

        IpmiMessage.setUInt32(idata, 0, session.getRemSid());
        IpmiMessage.setUInt32(idata, 4, session.getSid());

        System.arraycopy(session.getAuthData().getRemoteRandom(), 0, idata, 8, 16);
        System.arraycopy(session.getAuthData().getRandom(), 0, idata, 8 + 16, 16);

        /* Set index 40..55 to guid */
        byte[] systemGuid = AbstractManagementController.getSystemGuid();

        for (int i = 0; i < 16; i++) {
            idata[40 + i] = systemGuid[i];
        }

        idata[56] = (byte) session.getAuthData().getRole();

        /* Username */
        String username = session.getAuthData().getUsername();
        idata[57] = (byte) username.length();
        System.arraycopy(username.getBytes("UTF-8"), 0, idata, 58, username.length());

        /*
         * Sha1 into buffer
         * The secret key is the user's IPMI password
         */
        User user = IpmiUserFilter.getUser(session.getUserId());
        SecretKeySpec signingKey = new SecretKeySpec(user.getIpmiPassword().getBytes("UTF-8"), HMAC_SHA1_ALGORITHM);
        mMac.init(signingKey);
        // Only the filled prefix is authenticated; a 5-character name gives 58 + 5 = 63 bytes, so
        // trailing zeros are excluded.
        byte[] hmac = mMac.doFinal(Arrays.copyOf(idata, 58 + username.length()));
        // The 20-byte code lands at offset length, matching the room checked above.
        System.arraycopy(hmac, 0, buffer, length, hmac.length);

        /*
         * generate sik_key
         */
        System.arraycopy(session.getAuthData().getRemoteRandom(), 0, idata, 0, 16);
        // With the previous line this rewrites the start of idata as 0-15 remote random, 16-31
        // local random, 32 role, 33 name length, 34 onward name; older bytes beyond are ignored.
        System.arraycopy(session.getAuthData().getRandom(), 0, idata, 16, 16);
        idata[32] = (byte) session.getAuthData().getRole();
        idata[33] = (byte) username.length();
        System.arraycopy(username.getBytes("UTF-8"), 0, idata, 34, username.length());

        /*
         * Create SIK (Session Integrity Key)
         * HMAC-SHA1
         */

        byte[] p;
        // A non-empty BMC key replaces the password as SIK key.
        byte[] bmc_key = mController.getBmcKey();

        if (bmc_key.length > 0) {
            p = bmc_key.clone();
        } else {
            p = user.getIpmiPassword().getBytes("UTF-8");
        }

        signingKey = new SecretKeySpec(p, HMAC_SHA1_ALGORITHM);
        mMac.init(signingKey);
        // SIK input is 34 + name length bytes, e.g. 39 bytes for a 5-character name.
        hmac = mMac.doFinal(Arrays.copyOf(idata, 34 + username.length()));
        session.getAuthData().setSik(hmac);

        /*
         * Create k1 (Integrity Key)
         * HMAC-SHA1
         */

        Arrays.fill(idata, 0, 20, (byte) 1);
        // K1 is the MAC, keyed by SIK, of twenty 0x01 bytes; only the first 20 bytes of idata are
        // used.
        signingKey = new SecretKeySpec(session.getAuthData().getSik(), HMAC_SHA1_ALGORITHM);
        mMac.init(signingKey);
        hmac = mMac.doFinal(Arrays.copyOf(idata, 20));
        session.getAuthData().setK1(hmac);
        /*
         * Create k2 (Encryption Key)
         * HMAC-SHA1
         */

        Arrays.fill(idata, 0, 20, (byte) 2);
        // K2 uses the same SIK key over twenty 0x02 bytes.
        mMac.init(signingKey);
        hmac = mMac.doFinal(Arrays.copyOf(idata, 20));
        session.getAuthData().setK2(hmac);

        // New end of data in the buffer.
        return length + KEY_LENGTH;
    }

    @Override
    public int check3(Session session, byte[] data) throws IndexOutOfBoundsException, UnsupportedEncodingException, InvalidKeyException {

        // Requires at least 8 bytes ahead of the trailing 20-byte code, so data must be at least
        // 28 bytes long.
        if ((data.length - KEY_LENGTH) < 8) {
            throw new IndexOutOfBoundsException();
        }

        // Layout: 0-15 local random, 16-19 remote session id, 20 role, 21 name length, 22 onward
        // name.
        byte[] idata = new byte[38];

        System.arraycopy(session.getAuthData().getRandom(), 0, idata, 0, 16);
        IpmiMessage.setUInt32(idata, 16, session.getRemSid());
        idata[20] = (byte) session.getAuthData().getRole();

        /* Username */
        String username = session.getAuthData().getUsername();
        idata[21] = (byte) username.length();
        System.arraycopy(username.getBytes("UTF-8"), 0, idata, 22, username.length());

        /*
         * Signature
         * The secret key is the user's IPMI password
         */
        User user = IpmiUserFilter.getUser(session.getUserId());
        SecretKeySpec signingKey = new SecretKeySpec(user.getIpmiPassword().getBytes("UTF-8"), HMAC_SHA1_ALGORITHM);
        mMac.init(signingKey);

        byte[] integ = mMac.doFinal(Arrays.copyOf(idata, 22 + username.length()));

        // Start of the received code; for 60 bytes of data, o is 40 and bytes 40-59 are compared.
        int o = data.length - KEY_LENGTH;

        // Constant-time comparison of the 20-byte codes; a mismatch raises InvalidKeyException.
        if (!MessageDigest.isEqual(Arrays.copyOf(integ, KEY_LENGTH), Arrays.copyOfRange(data, o, o + KEY_LENGTH))) {
            throw new InvalidKeyException();
        }

        // Length of the message without its trailing code.
        return data.length - KEY_LENGTH;
    }

    @Override
    public int set4(Session session, byte[] buffer, int length) throws IndexOutOfBoundsException, InvalidKeyException {

        if ((length + KEY_LENGTH) > buffer.length) {
            throw new IndexOutOfBoundsException();
        }

        // All 36 bytes are authenticated: 0-15 remote random, 16-19 local session id, 20-35 GUID.
        byte[] idata = new byte[36];

        System.arraycopy(session.getAuthData().getRemoteRandom(), 0, idata, 0, 16);
        IpmiMessage.setUInt32(idata, 16, session.getSid());

        /* Set index 20..35 to guid */
        byte[] systemGuid = AbstractManagementController.getSystemGuid();

        for (int i = 0; i < 16; i++) {
            idata[20 + i] = systemGuid[i];
        }

        /*
         * SIK as signing key
         */

        SecretKeySpec signingKey = new SecretKeySpec(session.getAuthData().getSik(), HMAC_SHA1_ALGORITHM);
        // Keyed by the SIK that set2 stored, so set2 must run first.
        mMac.init(signingKey);

        byte[] integ = mMac.doFinal(idata);

        // Only the first 12 of the 20 MAC bytes are appended.
        System.arraycopy(integ, 0, buffer, length, INTEG_LENGTH);

        return length + INTEG_LENGTH;
    }

}
