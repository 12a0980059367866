package info.melrelor.recs3.user;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.util.security.Credential;
import org.eclipse.jetty.util.security.Password;

public class Pbkdf2Credential extends Credential {

    private static final long serialVersionUID = 1435597188138128982L;
    private final String mHash;

    private static final Logger mLog = LogManager.getLogger();

    /**
     * Creates a PBKDF2 credential for the hashed password.
     *
     * @param hash
     *            The Hashed password to convert
     */
    public Pbkdf2Credential(String hash) {
        mHash = hash;
    }

    /**
     * Check if a credential object is the same as this credential and return
     * true if they are. If the credential passed is the password that was
     * hashed then we hash it and then check if the hashes match.
     *
     * @param credentials
     *            Object to check against this instance
     * @return True if this & credentials are the same
     */
    @Override
    public boolean check(Object credentials) {
        try {
            if (credentials instanceof char[]) {
                credentials = new String((char[]) credentials);
            }
            if (credentials instanceof Password || credentials instanceof String) {
                // Verify the plain password against the stored hash
                return PasswordStorage.verifyPassword(credentials.toString(), mHash);
            } else if (credentials instanceof Credential) {
                // Let the other credential check against this one
                return ((Credential) credentials).check(this);
            } else {
                mLog.warn("Can't check " + credentials.getClass() + " against PBKDF2");
                return false;
            }

        } catch (PasswordStorage.CannotPerformOperationException e) {
            mLog.warn(e);
            return false;
        } catch (PasswordStorage.InvalidHashException e) {
            mLog.warn(e);
            return false;
        }
    }

}
