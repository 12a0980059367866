package info.melrelor.recs3.ipmi.rmcpp.confidentiality;

import info.melrelor.recs3.ipmi.Session;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * AES-CBC keyed with the first 16 bytes of K2 and a fresh random IV per message. Padding is bytes
 * 1, 2, 3… followed by a pad-length byte.
 */
public class ConfidentialityAesCbc implements IIpmiConfidentiality {

    private static final Logger mLog = LogManager.getLogger();

    /**
     * @param session session the message belongs to
     * @param buffer the outgoing buffer
     * @param pos the offset of the (yet unencrypted) data in the buffer. The IV header is written right before this position.
     * @param hdr_left remaining bytes in header
     * @param data_len IPMI data in buffer
     * @param data_size space left in buffer
     * @return number of bytes of IV and encrypted data
     */
    @Override
    public int encrypt(Session session, byte[] buffer, int pos, int hdr_left, int data_len, int data_size) throws ArrayIndexOutOfBoundsException, GeneralSecurityException {
        /*
         * IV header
         */
        if (hdr_left < 16) {
            throw new ArrayIndexOutOfBoundsException("Not enough room for IV");
        }

        /*
         * Create copy of initial data, apply padding
         */

        /* Calculate padlen to make length a multiple of 16*/
        int l = data_len;
        // Data plus pad plus length byte becomes a multiple of 16. For data_len 20: padlen 11, l
        // 32. For 15: padlen 0, l 16. For 16: padlen 15, l 32.
        int padlen = 15 - (l % 16);
        l += padlen + 1;

        // data_size bounds the whole padded length counted from pos.
        if (l > data_size) {
            throw new ArrayIndexOutOfBoundsException("Not enough room for padding");
        }

        byte[] d = new byte[l];
        System.arraycopy(buffer, pos, d, 0, data_len);

        /* Add padding */
        int padpos = data_len;
        int padval = 1;

        for (int i = 0; i < padlen; i++) {
            d[padpos] = (byte) padval;
            padpos++;
            padval++;
        }

        d[padpos] = (byte) padlen;

        /* Encryption */
        SecureRandom random = new SecureRandom();
        // The IV goes into the 16 header bytes just before pos.
        byte[] iv = new byte[16];
        random.nextBytes(iv);
        System.arraycopy(iv, 0, buffer, pos - 16, 16);

        SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(session.getAuthData().getK2(), 16), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            byte[] encrypted = cipher.doFinal(d);
            System.arraycopy(encrypted, 0, buffer, pos, encrypted.length);
            // IV plus ciphertext, i.e. 16 + l.
            return 16 + encrypted.length;
        } catch (GeneralSecurityException e) {
            mLog.error("Failed to decrypt message: " + e.toString());
            throw new GeneralSecurityException(e);
        }
    }

    @Override
    public byte[] decrypt(byte[] data, Session session) throws IllegalArgumentException {

        // Minimum is the IV plus one cipher block.
        if (data.length < 32) {
            throw new IllegalArgumentException("Data shorter than 32 bytes");
        }

        // The first 16 bytes are the IV. NoPadding needs the rest to be a multiple of 16, else
        // doFinal fails.
        byte[] d = Arrays.copyOfRange(data, 16, data.length);

        SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(session.getAuthData().getK2(), 16), "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(Arrays.copyOf(data, 16));

        byte[] original;

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
            original = cipher.doFinal(d);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Failed to decrypt message: " + e.toString(), e);
        }

        if (original == null || original.length < 16) {
            throw new IllegalArgumentException("Decrypted orignal too short");
        }

        /* remove padding */
        int outlen = original.length;
        int pad = original.length - 1;
        // The last byte is the pad length, 0 to 15.
        int padlen = original[pad] & 0xff;

        if (padlen >= 16) {
            throw new IllegalArgumentException("Illegal padding (too long)");
        }

        outlen--;
        pad--;

        while (padlen > 0) {
            // Walking backwards the expected values are padlen, padlen-1, …, 1, matching encrypt's
            // ascending order.
            if (original[pad] != padlen) {
                throw new IllegalArgumentException("Illegal padding");
            }

            outlen--;
            pad--;
            padlen--;
        }

        // Strips padlen + 1 bytes: 32 bytes with padlen 11 leave 20.
        return Arrays.copyOf(original, outlen);
    }


}
