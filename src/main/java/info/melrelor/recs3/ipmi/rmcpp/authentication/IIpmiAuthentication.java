/*
 * Defines the steps of a session authentication exchange: set2 and set4 append codes to an
 * outgoing buffer and return its new length, and check3 verifies incoming data.
 */
package info.melrelor.recs3.ipmi.rmcpp.authentication;

import info.melrelor.recs3.ipmi.Session;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;

public interface IIpmiAuthentication {

    void init(Session session);

    int set2(Session session, byte[] buffer, int length) throws IndexOutOfBoundsException, InvalidKeyException, UnsupportedEncodingException;

    int check3(Session session, byte[] data) throws IndexOutOfBoundsException, InvalidKeyException, UnsupportedEncodingException;

    int set4(Session session, byte[] buffer, int length) throws IndexOutOfBoundsException, InvalidKeyException;
}
