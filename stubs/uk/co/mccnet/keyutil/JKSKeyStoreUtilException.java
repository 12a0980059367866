/*
 * Stand-in for uk.co.mccnet.keyutil.JKSKeyStoreUtilException of the keyutil library, which no registry serves.
 */
package uk.co.mccnet.keyutil;

/**
 * A key store could not be created, read, changed or written.
 */
public class JKSKeyStoreUtilException extends Exception {

	private static final long serialVersionUID = -2946207325393580227L;

	/**
	 * @param message What failed
	 * @param cause Why it failed
	 */
	public JKSKeyStoreUtilException(String message, Throwable cause) {
		super(message, cause);
	}
}
