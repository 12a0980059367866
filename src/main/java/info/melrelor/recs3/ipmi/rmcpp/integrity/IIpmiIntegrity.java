package info.melrelor.recs3.ipmi.rmcpp.integrity;

import info.melrelor.recs3.ipmi.Session;

import java.security.InvalidKeyException;

/**
 * init must return true before add is used; false means the MAC could not be set up.
 */
public interface IIpmiIntegrity {
    boolean init(Session session);
    /**
     * Adds Integrity data into buffer after the data starting at pos
     *
     * @param session session the message belongs to
     * @param buffer buffer to add signature to
     * @param pos start of the message in the buffer
     * @param data_len length of the message data
     * @param data_size space available for data and signature
     * @return length of the data including the signature
     */
    int add(Session session, byte[] buffer, int pos, int data_len, int data_size) throws ArrayIndexOutOfBoundsException, InvalidKeyException;
}
