package info.melrelor.recs3.user;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Salted PBKDF2 password hashes, stored as
 * <code>sha1:&lt;iterations&gt;:&lt;hash bytes&gt;:&lt;salt base64&gt;:&lt;hash base64&gt;</code>.
 */
public final class PasswordStorage {

	private static final String ALGORITHM = "PBKDF2WithHmacSHA1";
	private static final int SALT_BYTES = 24;
	private static final int HASH_BYTES = 18;
	private static final int ITERATIONS = 64000;

	private static final SecureRandom mRandom = new SecureRandom();

	/**
	 * The hash can not be computed on this Java runtime, or it uses an unknown algorithm.
	 */
	public static class CannotPerformOperationException extends Exception {
		private static final long serialVersionUID = 1L;

		public CannotPerformOperationException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * A stored hash is not of the form this class writes.
	 */
	public static class InvalidHashException extends Exception {
		private static final long serialVersionUID = 1L;

		public InvalidHashException(String message) {
			super(message);
		}
	}

	private PasswordStorage() {
	}

	/**
	 * @return a new hash of the password with a fresh random salt.
	 */
	public static String createHash(String password) throws CannotPerformOperationException {
		byte[] salt = new byte[SALT_BYTES];
		mRandom.nextBytes(salt);
		byte[] hash = pbkdf2(password, salt, ITERATIONS, HASH_BYTES);
		Base64.Encoder b64 = Base64.getEncoder();
		return "sha1:" + ITERATIONS + ":" + HASH_BYTES + ":" + b64.encodeToString(salt) + ":" + b64.encodeToString(hash);
	}

	/**
	 * @return <code>true</code> if the password is the one the hash was made from.
	 */
	public static boolean verifyPassword(String password, String correctHash)
			throws CannotPerformOperationException, InvalidHashException {
		String[] parts = correctHash.split(":");
		if (parts.length != 5) {
			throw new InvalidHashException("A hash has 5 fields, not " + parts.length);
		}
		if (!"sha1".equals(parts[0])) {
			throw new CannotPerformOperationException("Unsupported hash type " + parts[0], null);
		}
		int iterations;
		int hashBytes;
		byte[] salt;
		byte[] hash;
		try {
			iterations = Integer.parseInt(parts[1]);
			hashBytes = Integer.parseInt(parts[2]);
			salt = Base64.getDecoder().decode(parts[3]);
			hash = Base64.getDecoder().decode(parts[4]);
		} catch (IllegalArgumentException e) {
			throw new InvalidHashException("Unreadable hash field: " + e.getMessage());
		}
		if (iterations < 1 || hash.length != hashBytes) {
			throw new InvalidHashException("Hash fields do not agree");
		}
		return MessageDigest.isEqual(hash, pbkdf2(password, salt, iterations, hash.length));
	}

	private static byte[] pbkdf2(String password, byte[] salt, int iterations, int bytes)
			throws CannotPerformOperationException {
		try {
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, iterations, bytes * 8);
			return SecretKeyFactory.getInstance(ALGORITHM).generateSecret(spec).getEncoded();
		} catch (GeneralSecurityException e) {
			throw new CannotPerformOperationException("Could not compute " + ALGORITHM, e);
		}
	}
}
