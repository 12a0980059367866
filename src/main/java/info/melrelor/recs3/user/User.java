package info.melrelor.recs3.user;

import info.melrelor.recs3.ipmi.rmcpp.AuthManager;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.utils.KeyLoader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.cli2.validation.InvalidArgumentException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.util.security.Credential;

public class User {

    private int mId;
    private String mName;
    private TORMasterWebinterface.UserRole mRole;
    private String mPwHash;
    private String mIpmiPassword;

    private static final Logger mLog = LogManager.getLogger();

    /**
     * Instantiate a new user with the given id, name, role and password.
     *
     * @param id
     * @param name
     * @param role
     * @param pwHash
     * @param ipmiPassword
     */
    public User(int id, String name, TORMasterWebinterface.UserRole role, String pwHash, String ipmiPassword) {
        mId = id;
        mName = name;
        mRole = role;
        mPwHash = pwHash;
        mIpmiPassword = ipmiPassword;
    }

    /**
     * Copy a user object and set id.
     *
     * @param id
     * @param user
     *            another user object to copy.
     */
    public User(int id, User user) {
        this(id, user.mName, user.mRole, user.mPwHash, user.mIpmiPassword);
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public TORMasterWebinterface.UserRole getRole() {
        return mRole;
    }

    public void setRole(TORMasterWebinterface.UserRole role) {
        mRole = role;
    }

    public void updatePassword(String password) throws PasswordStorage.CannotPerformOperationException {
        mPwHash = PasswordStorage.createHash(password);
    }

    /**
     * TOR-Master web interface user role names map to IPMI maximum allowed
     * privilege level.
     *
     * @return the IPMI privilege limit as defined in #IpmiPrivilege.
     */
    public AuthManager.IpmiPrivilege getIpmiPrivilegeLimit() {
        if (mRole == null) {
            return AuthManager.IpmiPrivilege.IPMI_PRIVILEGE_CALLBACK;
        }

        switch (mRole) {
            case Admin:
                return AuthManager.IpmiPrivilege.IPMI_PRIVILEGE_ADMIN;
            case ReadOnly:
                return AuthManager.IpmiPrivilege.IPMI_PRIVILEGE_USER;
            case User:
                return AuthManager.IpmiPrivilege.IPMI_PRIVILEGE_OPERATOR;
            default:
                return AuthManager.IpmiPrivilege.IPMI_PRIVILEGE_CALLBACK;
        }
    }

    /**
     * Parses a user object from a line string.
     *
     * @param line
     * @return the parsed user object.
     * @throws InvalidArgumentException
     *             if the line string can not be parsed.
     */
    public static User parseFromLine(String line) throws InvalidArgumentException {
        String[] parts = line.split("\\|");
        if (parts.length >= 4) {
            String ipmiPass = null;
            if (parts.length >= 5) {
                ipmiPass = parts[4];
            }
            return new User(Integer.parseInt(parts[0]), parts[1],
                    TORMasterWebinterface.UserRole.fromString(parts[3]), parts[2], ipmiPass);
        } else {
            throw new InvalidArgumentException("Line '" + line +
                    "' does not have user and password seperated by colon");
        }
    }

    /**
     * Returns the decrypted IPMI password.
     *
     * @return the decrypted IPMI password or <code>null</code> if the decryption
     *         failed or no password is set.
     */
    public String getIpmiPassword() {
        if (mIpmiPassword != null) {
            try {
                Key key = new SecretKeySpec(KeyLoader.getIpmiPwKey(), "AES");
                Cipher c = Cipher.getInstance("AES");
                c.init(Cipher.DECRYPT_MODE, key);
                byte[] encValue = DatatypeConverter.parseBase64Binary(mIpmiPassword);
                byte[] decValue = c.doFinal(encValue);
                return new String(decValue, "UTF-8");
            } catch (GeneralSecurityException e) {
                mLog.error("Failed to encrypt IPMI password: " + e.toString());
            } catch (IOException e) {
                mLog.error("Failed to encrypt IPMI password: " + e.toString());
            }
        }
        return null;
    }

    /**
     * Encrypt and set the IPMI password.
     *
     * @param password
     * @throws GeneralSecurityException
     * @throws UnsupportedEncodingException
     */
    public void setIpmiPassword(String password) throws GeneralSecurityException,
            UnsupportedEncodingException {
        if (password == null) {
            mIpmiPassword = null;
        } else {
            Key key = new SecretKeySpec(KeyLoader.getIpmiPwKey(), "AES");
            Cipher c = Cipher.getInstance("AES");
            c.init(Cipher.ENCRYPT_MODE, key);
            byte[] encValue = c.doFinal(password.getBytes("UTF-8"));
            mIpmiPassword = DatatypeConverter.printBase64Binary(encValue);
        }
    }

    /**
     * Check if user has a IPMI password.
     *
     * @return <code>true</code> if the user is allowed to use IPMI.
     *         <code>false</code> otherwise.
     */
    public boolean hasIpmiPassword() {
        return mIpmiPassword != null;
    }

    /**
     * Get the Jetty {@link org.eclipse.jetty.util.security.Credential} for this user.
     *
     * @return The Jetty {@link org.eclipse.jetty.util.security.Credential}
     */
    public Credential getCredential() {
        if (mPwHash.startsWith("sha1:")) {
            return new Pbkdf2Credential(mPwHash);
        } else {
            return Credential.getCredential(mPwHash);
        }
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(mId);
        buffer.append("|");
        buffer.append(mName);
        buffer.append("|");
        buffer.append(mPwHash);
        buffer.append("|");
        buffer.append(mRole.toString());
        if (mIpmiPassword != null) {
            buffer.append("|");
            buffer.append(mIpmiPassword);
        }
        return buffer.toString();
    }
}
