package info.melrelor.recs3.ipmi.rmcpp;

import info.melrelor.recs3.ipmi.authcode.AuthCodeMD5;
import info.melrelor.recs3.ipmi.authcode.IAuthCode;
import info.melrelor.recs3.ipmi.model.IManagementController;
import info.melrelor.recs3.ipmi.rmcpp.authentication.AuthenticationSha1;
import info.melrelor.recs3.ipmi.rmcpp.authentication.IIpmiAuthentication;
import info.melrelor.recs3.ipmi.rmcpp.confidentiality.ConfidentialityAesCbc;
import info.melrelor.recs3.ipmi.rmcpp.confidentiality.IIpmiConfidentiality;
import info.melrelor.recs3.ipmi.rmcpp.integrity.IIpmiIntegrity;
import info.melrelor.recs3.ipmi.rmcpp.integrity.IntegrityHmacSha1;

import java.io.ByteArrayOutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handles the different authentication mechanisms and their configuration.
 */
public final class AuthManager {

    /**
     * Numbers match column 0 of CIPHER_SUITES and the first byte of getCipherAlgos.
     */
    public enum IpmiAuthentication {
        IPMI_AUTH_NONE(0x00),
        IPMI_AUTH_HMAC_SHA1(0x01),
        IPMI_AUTH_HMAC_MD5(0x02),
        IPMI_AUTH_HMAC_SHA256(0x03);

        public final int value;

        IpmiAuthentication(int value) {
            this.value = value;
        }

        /**
         * Each getById here returns null for an unknown number, so callers must check the result.
         */
        public static IpmiAuthentication getById(final int auth) {
            for(IpmiAuthentication v : IpmiAuthentication.values()) {
                if(v.value == auth) {
                    return v;
                }
            }
            return null;
        }
    }

    public enum IpmiIntegrity {
        IPMI_INTEGRITY_NONE(0x00),
        IPMI_INTEGRITY_HMAC_SHA1(0x01),
        IPMI_INTEGRITY_HMAC_MD5(0x02),
        IPMI_INTEGRITY_MD5(0x03),
        IPMI_INTEGRITY_HMAC_SHA256(0x04);

        public final int value;

        IpmiIntegrity(int value) {
            this.value = value;
        }

        public static IpmiIntegrity getById(final int integ) {
            for (IpmiIntegrity v : IpmiIntegrity.values()) {
                if(v.value == integ) {
                    return v;
                }
            }
            return null;
        }
    }

    public enum IpmiConfidentiality {
        IPMI_CONFIDENTIALITY_NONE(0x00),
        IPMI_CONFIDENTIALITY_AES_CBC(0x01),
        IPMI_CONFIDENTIALITY_XRC4_128(0x02),
        IPMI_CONFIDENTIALITY_XRC4_40(0x03);

        public final int value;

        IpmiConfidentiality(int value) {
            this.value = value;
        }

        public static IpmiConfidentiality getById(final int conf) {
            for(IpmiConfidentiality v : IpmiConfidentiality.values()) {
                if(v.value == conf) {
                    return v;
                }
            }
            return null;
        }
    }

    public enum IpmiAuthType {
        IPMI_AUTHTYPE_DEFAULT (0xff),
        IPMI_AUTHTYPE_NONE (0x00),
        IPMI_AUTHTYPE_MD2 (0x01),
        IPMI_AUTHTYPE_MD5 (0x02),
        IPMI_AUTHTYPE_STRAIGHT (0x04),
        IPMI_AUTHTYPE_OEM (0x05),
        IPMI_AUTHTYPE_RMCP_PLUS (0x06);

        public final int value;
        IpmiAuthType(int value) {
            this.value = value;
        }

        public static IpmiAuthType getById(final int authType) {
            for(IpmiAuthType v : IpmiAuthType.values()) {
                if(v.value == authType) {
                    return v;
                }
            }
            return null;
        }

        /**
         * Get the authentication type encoded as bitmask.
         *
         * @return the bitmask
         */
        public int bitMask() {
            // The value is the bit position, e.g. MD5 (2) gives 1 << 2 = 0x04.
            return 1 << value;
        }
    }

    public enum IpmiPrivilege {
        IPMI_PRIVILEGE_RESERVED  (0x00),
        IPMI_PRIVILEGE_CALLBACK  (0x01),
        IPMI_PRIVILEGE_USER      (0x02),
        IPMI_PRIVILEGE_OPERATOR  (0x03),
        IPMI_PRIVILEGE_ADMIN     (0x04),
        IPMI_PRIVILEGE_OEM       (0x05);

        public final int value;
        IpmiPrivilege(int value) {
            this.value = value;
        }

        public static IpmiPrivilege getById(final int priv) {
            for(IpmiPrivilege v : IpmiPrivilege.values()) {
                if(v.value == priv) {
                    return v;
                }
            }
            return null;
        }
    }

    /**
     * IPMI_PRIV_INVALID uses -1 and has no getById lookup.
     */
    public enum IpmiPrivResult {
      IPMI_PRIV_INVALID   (-1),
      IPMI_PRIV_DENIED    (0x00),
      IPMI_PRIV_PERMITTED (0x01),
      IPMI_PRIV_SEND      (0x02),
      IPMI_PRIV_BOOT      (0x03);

        public final int value;

        IpmiPrivResult(int value) {
            this.value = value;
        }
    }

    /**
     * A limit of 4 equals IPMI_PRIVILEGE_ADMIN.
     */
    private static final int LAN_PRIVILEGE_LIMIT = 4;
    /* Allowed authentication types per privilege level, indexed by privilege - 1 */
    private static final int LAN_ALLOWED_AUTHS[] = {
        IpmiAuthType.IPMI_AUTHTYPE_MD5.bitMask(),
        IpmiAuthType.IPMI_AUTHTYPE_MD5.bitMask(),
        IpmiAuthType.IPMI_AUTHTYPE_MD5.bitMask(),
        IpmiAuthType.IPMI_AUTHTYPE_MD5.bitMask(),
    };

    public static final int USER_BITS_REQ = 6;
    /* Cipher suite table, indexed by cipher suite ID. Each row holds:
           <auth_alg>                   - authentication algorithm number
           <integrity_alg>              - integrity algorithm number
           <confidentiality_alg>        - confidentiality algorithm number
           <supported>                  - 1 if the cipher suite is supported */
    private static final int[][] CIPHER_SUITES = {
        { 0, 0, 0, 0},
        { 1, 0, 0, 1},
        { 1, 1, 0, 1},
        { 1, 1, 1, 1},
        { 1, 1, 2, 0},
        { 1, 1, 3, 0},
        { 2, 0, 0, 0},
        { 2, 2, 0, 0},
        { 2, 2, 1, 0},
        { 2, 2, 2, 0},
        { 2, 2, 3, 0},
        { 2, 3, 0, 0},
        { 2, 3, 1, 0},
        { 2, 3, 2, 0},
        { 2, 3, 3, 0}
    };

    private static final Logger mLog = LogManager.getLogger();

    private AuthManager() {
        /* Only static methods. No need to instantiate this class. */
    }

    /**
     * Return the maximum privilege that the given cipher suite allows the session to request.
     * <p>
     * Currently the administrator level is returned for every cipher suite.
     *
     * @param cipherSuite the cipher suite id
     * @return the maximum privilege for the given cipher suite
     */
    public static int getMaxPriviledgeForCipherSuite(int cipherSuite) {
        // Packs ADMIN into both nibbles, 4 | (4 << 4) = 0x44, whatever cipher suite is passed.
        return IpmiPrivilege.IPMI_PRIVILEGE_ADMIN.value | (IpmiPrivilege.IPMI_PRIVILEGE_ADMIN.value << 4);
    }

    /**
     * Get an authentication code object for the given authentication type.
     *
     * @param auth the authentication type
     * @param password user password
     * @return the authentication code object or null if not supported
     */
    public static IAuthCode getAuth(IpmiAuthType auth, byte[] password) {
        // A null auth throws NullPointerException from the switch. The password is zero-padded or
        // cut to exactly 16 bytes.
        switch(auth) {
            case IPMI_AUTHTYPE_DEFAULT:
            case IPMI_AUTHTYPE_MD5:
                return new AuthCodeMD5(Arrays.copyOf(password, 16));
            case IPMI_AUTHTYPE_MD2:
            case IPMI_AUTHTYPE_NONE:
            case IPMI_AUTHTYPE_OEM:
            case IPMI_AUTHTYPE_RMCP_PLUS:
            case IPMI_AUTHTYPE_STRAIGHT:
            default:
                return null;
        }
    }

    /**
     * Get an authentication object.
     *
     * @param auth authentication enum
     * @param controller the management controller to use
     * @return authentication object or null if not implemented/supported
     */
    public static IIpmiAuthentication getAuthentication(IpmiAuthentication auth, IManagementController controller) {
        // Only HMAC-SHA1 is built; if the JVM lacks the HMAC algorithm the error is logged and
        // null is returned, the same as for an unsupported type.
        switch(auth) {
            case IPMI_AUTH_HMAC_SHA1:
                try {
                    return new AuthenticationSha1(controller);
                } catch(NoSuchAlgorithmException nse) {
                    mLog.error("Could not initialize HMAC: " + nse.toString());
                    return null;
                }
            case IPMI_AUTH_HMAC_MD5:
            case IPMI_AUTH_NONE:
            default:
                return null;
        }
    }

    /**
     * Get an integrity object.
     *
     * @param integ integrity enum
     * @return integrity object or null if not implemented/supported
     */
    public static IIpmiIntegrity getIntegrity(IpmiIntegrity integ) {
        // Each call returns a new instance; only HMAC-SHA1 is supported.
        switch(integ) {
            case IPMI_INTEGRITY_HMAC_SHA1:
                return new IntegrityHmacSha1();
            default:
                return null;
        }
    }

    /**
     * Get the confidentiality (encryption) object.
     *
     * @param conf confidentiality enum
     * @return confidentiality (encryption) object or null if not implemented/supported
     */
    public static IIpmiConfidentiality getConfidentiality(IpmiConfidentiality conf) {
        // Each call returns a new instance; only AES-CBC is supported.
        switch(conf) {
            case IPMI_CONFIDENTIALITY_AES_CBC:
                return new ConfidentialityAesCbc();
            default:
                return null;
        }
    }

    /**
     * Check if the cipher suite is recognized and supported.
     *
     * @param auth AuthAlg
     * @param integ IntegAlg
     * @param conf ConfAlg
     * @return true if the triple is recognized and supported
     */
    public static boolean isValidCipherSuite(int auth, int integ, int conf) {
        // Only rows flagged supported match, so the accepted triples are (1,0,0), (1,1,0) and
        // (1,1,1); the all-zero suite is rejected.
        for(int i = 0; i < CIPHER_SUITES.length; i++) {
            if(CIPHER_SUITES[i][0] == auth &&
                CIPHER_SUITES[i][1] == integ &&
                CIPHER_SUITES[i][2] == conf && CIPHER_SUITES[i][3] == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the built in cipher suite records.
     *
     * @return the records in wire format
     */
    public static byte[] getCipherSuiteRecords() {
        // Each supported suite yields 5 bytes: start tag 0xC0, suite ID, auth ID, integrity ID
        // tagged with 0x40 and confidentiality ID tagged with 0x80. Suite 3 gives C0 03 01 41 81,
        // and the three supported suites give 15 bytes.
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        /* Generate cipher suite records */
        for(int i = 0; i < CIPHER_SUITES.length; i++) {
            if(CIPHER_SUITES[i][3] == 1) {
                buf.write(0xC0);
                buf.write(i);
                buf.write(CIPHER_SUITES[i][0]);
                buf.write(CIPHER_SUITES[i][1] | 0x40);
                buf.write(CIPHER_SUITES[i][2] | 0x80);
            }
        }
        return buf.toByteArray();
    }

    /**
     * Get an array of all supported authentication/integrity/confidentiality algorithm IDs
     *
     * @return the array
     */
    public static byte[] getCipherAlgos() {
        // Uses the same tagging as the records, giving 01 41 81.
        return new byte[] {(byte)IpmiAuthentication.IPMI_AUTH_HMAC_SHA1.value,
                    (byte)(IpmiIntegrity.IPMI_INTEGRITY_HMAC_SHA1.value | 0x40),
                    (byte)(IpmiConfidentiality.IPMI_CONFIDENTIALITY_AES_CBC.value | 0x80)};
    }

    /**
     * Every table entry and the fallback are the MD5 mask, so any priv returns 0x04.
     */
    public static int getAllowedAuths(int priv) {
        if(priv > 0 && priv < LAN_ALLOWED_AUTHS.length) {
            return LAN_ALLOWED_AUTHS[priv-1];
        }
        return IpmiAuthType.IPMI_AUTHTYPE_MD5.bitMask();
    }

    /**
     * The maximum privilege level out of which user privilege is set.
     *
     * @return the maximum privilege level
     */
    public static int getPriviledgeLimit() {
        return LAN_PRIVILEGE_LIMIT;
    }
}
