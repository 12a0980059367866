package info.melrelor.recs3.ipmi.rmcpp.confidentiality;

import info.melrelor.recs3.ipmi.Session;

import java.security.GeneralSecurityException;

/**
 * encrypt works in place in the outgoing buffer. decrypt takes an incoming payload and returns the
 * plaintext as a new array.
 */
public interface IIpmiConfidentiality {

    /**
     * Encrypts the data at pos in the buffer in place and writes the IV
     * header right before it.
     *
     * @param session  session the message belongs to
     * @param buffer   the outgoing buffer
     * @param pos      the offset of the (yet unencrypted) data in the buffer. The IV header is
     *                 written before this position.
     * @param hdr_left remaining bytes in header
     * @param data_len IPMI data in buffer
     * @param data_size space left in buffer
     * @return number of bytes of IV and encrypted data
     */
    int encrypt(Session session, byte[] buffer, int pos, int hdr_left, int data_len, int data_size) throws ArrayIndexOutOfBoundsException, GeneralSecurityException;

    /**
     * In ConfidentialityAesCbc the input starts with the 16-byte IV, and bad length or padding
     * raises IllegalArgumentException.
     */
    byte[] decrypt(byte[] data, Session session) throws IllegalArgumentException;
}
