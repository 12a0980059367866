package info.melrelor.recs3.utils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.util.security.Credential;

/**
 * The key material of a master, kept in files under conf/ and made with fresh random material
 * when a file is missing:
 * <ul>
 * <li>conf/rpc.secret: the password of the virtual user {@value #RPC_USER} that the masters use
 * to call each other; all masters of one box must hold the same file.</li>
 * <li>conf/ipmi.key: the AES key that encrypts the stored IPMI passwords and BMC key.</li>
 * <li>conf/daemon.key: the RSA private key (PEM, PKCS#8) that signs commands to node daemons.</li>
 * </ul>
 */
public final class KeyLoader {

	private static final Logger mLog = LogManager.getLogger();

	/** The user name the masters use to call each other. */
	public static final String RPC_USER = "RECS_Master";

	private static final Path RPC_SECRET_FILE = Paths.get("conf", "rpc.secret");
	private static final Path IPMI_KEY_FILE = Paths.get("conf", "ipmi.key");
	private static final Path DAEMON_KEY_FILE = Paths.get("conf", "daemon.key");

	private static final String PEM_BEGIN = "-----BEGIN PRIVATE KEY-----";
	private static final String PEM_END = "-----END PRIVATE KEY-----";

	private static final SecureRandom mRandom = new SecureRandom();

	private static String mRpcSecret;
	private static byte[] mIpmiPwKey;
	private static String mDaemonKey;

	private KeyLoader() {
	}

	/**
	 * @return the 128-bit AES key for IPMI passwords, the same after every restart.
	 */
	public static synchronized byte[] getIpmiPwKey() {
		if (mIpmiPwKey == null) {
			byte[] key = new byte[16];
			mRandom.nextBytes(key);
			mIpmiPwKey = Base64.getDecoder().decode(readOrCreate(IPMI_KEY_FILE, Base64.getEncoder().encodeToString(key)));
		}
		return mIpmiPwKey.clone();
	}

	/**
	 * @return the base64 PKCS#8 encoding of the 1024-bit RSA key that signs daemon commands.
	 */
	public static synchronized String getDaemonKey() {
		if (mDaemonKey == null) {
			String pem = readOrCreate(DAEMON_KEY_FILE, null);
			mDaemonKey = pem.replace(PEM_BEGIN, "").replace(PEM_END, "").replaceAll("\\s", "");
		}
		return mDaemonKey;
	}

	/**
	 * @return the credential of the virtual user {@value #RPC_USER}.
	 */
	public static Credential getRpcCredential() {
		return Credential.getCredential(getRpcSecret());
	}

	/**
	 * @return base64 of "{@value #RPC_USER}:secret", the value of a Basic authorization header.
	 */
	public static String getRpcAuthString() {
		return Base64.getEncoder().encodeToString((RPC_USER + ":" + getRpcSecret()).getBytes(StandardCharsets.UTF_8));
	}

	private static synchronized String getRpcSecret() {
		if (mRpcSecret == null) {
			byte[] secret = new byte[24];
			mRandom.nextBytes(secret);
			mRpcSecret = readOrCreate(RPC_SECRET_FILE, Base64.getUrlEncoder().encodeToString(secret));
		}
		return mRpcSecret;
	}

	/**
	 * @param fresh the content for a missing file; <code>null</code> for a new RSA key.
	 * @return the trimmed content of the file.
	 */
	private static String readOrCreate(Path file, String fresh) {
		try {
			if (!Files.exists(file)) {
				String content = fresh != null ? fresh : newDaemonKey();
				Files.write(file, (content + "\n").getBytes(StandardCharsets.UTF_8));
				mLog.info("Created new key file " + file);
			}
			return new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			throw new UncheckedIOException("Could not read or create key file " + file, e);
		}
	}

	private static String newDaemonKey() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024, mRandom);
			String b64 = Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII))
					.encodeToString(generator.generateKeyPair().getPrivate().getEncoded());
			return PEM_BEGIN + "\n" + b64 + "\n" + PEM_END;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("RSA is not available", e);
		}
	}
}
