/*
 * Stand-in for uk.co.mccnet.keyutil.PEMFile of the keyutil library, which no registry serves.
 * Reads a PEM with a certificate chain and one private key in PKCS#8 form ("PRIVATE KEY", or
 * "ENCRYPTED PRIVATE KEY" with a password), as openssl writes them.
 */
package uk.co.mccnet.keyutil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * The certificates and the private key of a PEM file.
 */
public class PEMFile {

	private final List<Certificate> mCertificates = new ArrayList<>();

	private byte[] mKey;

	private boolean mKeyEncrypted;

	/**
	 * Reads all PEM blocks of the stream.
	 * @param in The PEM text
	 * @throws IOException If the stream cannot be read or holds no certificate
	 * @throws CertificateException If a certificate cannot be parsed
	 */
	public PEMFile(InputStream in) throws IOException, CertificateException {
		CertificateFactory factory = CertificateFactory.getInstance("X.509");
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.US_ASCII));
		StringBuilder body = null;
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.startsWith("-----BEGIN ")) {
				body = new StringBuilder();
			} else if (line.startsWith("-----END ") && body != null) {
				byte[] der = Base64.getMimeDecoder().decode(body.toString());
				if (line.equals("-----END CERTIFICATE-----")) {
					mCertificates.add(factory.generateCertificate(new ByteArrayInputStream(der)));
				} else if (line.endsWith(" PRIVATE KEY-----")) {
					mKey = der;
					mKeyEncrypted = line.equals("-----END ENCRYPTED PRIVATE KEY-----");
				}
				body = null;
			} else if (body != null && !line.contains(":")) {
				body.append(line);
			}
		}
		if (mCertificates.isEmpty()) {
			throw new IOException("No certificate in PEM file");
		}
	}

	List<Certificate> getCertificates() {
		return mCertificates;
	}

	PrivateKey getPrivateKey(String password) throws GeneralSecurityException, IOException {
		if (mKey == null) {
			throw new IOException("No PKCS#8 private key in PEM file");
		}
		PKCS8EncodedKeySpec spec;
		if (mKeyEncrypted) {
			EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(mKey);
			// For PBES2 (openssl's default) the JDK names the full scheme, e.g. PBEWithHmacSHA256AndAES_256, only here
			String algorithm = "PBES2".equals(info.getAlgName()) ? info.getAlgParameters().toString() : info.getAlgName();
			Cipher cipher = Cipher.getInstance(algorithm);
			cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(algorithm)
					.generateSecret(new PBEKeySpec(password.toCharArray())), info.getAlgParameters());
			spec = info.getKeySpec(cipher);
		} else {
			spec = new PKCS8EncodedKeySpec(mKey);
		}
		String algorithm = mCertificates.get(0).getPublicKey().getAlgorithm();
		return KeyFactory.getInstance(algorithm).generatePrivate(spec);
	}
}
