/*
 * Holds one session's authentication state: role, username, a 16-byte local random, the peer's
 * random, an auth code object and the derived SIK, K1 and K2 keys. Each byte-array getter and
 * setter copies the array, so later changes by a caller never reach the stored values, and a
 * remote random or key that was never set reads as an empty array.
 */
package info.melrelor.recs3.ipmi.rmcpp;

import info.melrelor.recs3.ipmi.authcode.IAuthCode;

import java.security.SecureRandom;

/**
 * Container class for authentication data.
 * <p>
 * Stores the server and client "random" data, the authentication code object, and intermediate and final keys.
 */
public class AuthData {
    private int mRole;
    private String mUsername;
    private final byte[] mRandom;
    private byte[] mRemoteRandom;
    private IAuthCode mAuthCode;

    private byte[] mSik;
    private byte[] mK1;
    private byte[] mK2;

    public AuthData() {
        // The array is final and stays all zero until generateRandom fills it in place.
        mRandom = new byte[16];
    }


    public void generateRandom() {
        // Each call creates a new SecureRandom and overwrites all 16 bytes.
        SecureRandom random = new SecureRandom();
        random.nextBytes(mRandom);
    }

    public int getRole() {
        return mRole;
    }

    public void setRole(int role) {
        mRole = role;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public byte[] getRandom() {
        return mRandom.clone();
    }

    public byte[] getRemoteRandom() {
        if(mRemoteRandom == null) {
            // An empty array, not null, means no remote random has been set yet.
            return new byte[0];
        }
        return mRemoteRandom.clone();
    }

    public void setRemoteRandom(byte[] rand) {
        mRemoteRandom = rand.clone();
    }

    public IAuthCode getAuthCode() {
        return mAuthCode;
    }

    public void setAuthCode(IAuthCode authCode) {
        mAuthCode = authCode;
    }

    public byte[] getSik() {
        if(mSik == null) {
            return new byte[0];
        }
        return mSik.clone();
    }

    public void setSik(byte[] sik) {
        // Cloning a null argument throws NullPointerException, here and in the other setters.
        mSik = sik.clone();
    }

    public byte[] getK1() {
        if(mK1 == null) {
            return new byte[0];
        }
        return mK1.clone();
    }

    public void setK1(byte[] k1) {
        mK1 = k1.clone();
    }

    public byte[] getK2() {
        if(mK2 == null) {
            return new byte[0];
        }
        return mK2.clone();
    }

    public void setK2(byte[] k2) {
        mK2 = k2.clone();
    }
}
