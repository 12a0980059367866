/*
 * Stand-in for uk.co.mccnet.keyutil.JKSKeyStoreUtil of the keyutil library, which no registry serves.
 * Only the members the project calls, on java.security.KeyStore (type JKS).
 */
package uk.co.mccnet.keyutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collections;

/**
 * A JKS key store to fill from PEM files and other key stores and to save.
 */
public class JKSKeyStoreUtil {

	private final KeyStore mKeyStore;

	/**
	 * Creates an empty key store.
	 * @throws JKSKeyStoreUtilException If the JKS type is missing
	 */
	public JKSKeyStoreUtil() throws JKSKeyStoreUtilException {
		this(null, null);
	}

	/**
	 * Loads a key store file.
	 * @param file The key store file; null or a missing file give an empty store
	 * @param password The store password
	 * @throws JKSKeyStoreUtilException If the file cannot be read with that password
	 */
	public JKSKeyStoreUtil(File file, String password) throws JKSKeyStoreUtilException {
		try {
			mKeyStore = KeyStore.getInstance("JKS");
			if (file == null || !file.exists()) {
				mKeyStore.load(null, null);
			} else {
				try (InputStream in = new FileInputStream(file)) {
					mKeyStore.load(in, password.toCharArray());
				}
			}
		} catch (GeneralSecurityException | IOException e) {
			throw new JKSKeyStoreUtilException("Could not load key store " + file, e);
		}
	}

	/**
	 * @return the key store
	 */
	public KeyStore getKeyStore() {
		return mKeyStore;
	}

	/**
	 * Adds the certificates of another key store as trusted certificates.
	 * @param other The store to take the certificates from
	 * @throws JKSKeyStoreUtilException If a certificate cannot be read or stored
	 */
	public void importJKSKeyStore(JKSKeyStoreUtil other) throws JKSKeyStoreUtilException {
		try {
			for (String alias : Collections.list(other.mKeyStore.aliases())) {
				Certificate certificate = other.mKeyStore.getCertificate(alias);
				if (certificate != null) {
					mKeyStore.setCertificateEntry(mKeyStore.containsAlias(alias) ? "imported-" + alias : alias, certificate);
				}
			}
		} catch (GeneralSecurityException e) {
			throw new JKSKeyStoreUtilException("Could not import key store", e);
		}
	}

	/**
	 * Adds the private key and certificate chain of a PEM file as the key entry "key".
	 * @param pemFile The PEM file
	 * @param keyPassword The password of an encrypted private key in the PEM file
	 * @param storePassword The password that protects the key entry, as Jetty reads it with the store password
	 * @throws JKSKeyStoreUtilException If the key cannot be read or stored
	 */
	public void importPEMFile(PEMFile pemFile, String keyPassword, String storePassword) throws JKSKeyStoreUtilException {
		try {
			mKeyStore.setKeyEntry("key", pemFile.getPrivateKey(keyPassword), storePassword.toCharArray(),
					pemFile.getCertificates().toArray(new Certificate[0]));
		} catch (GeneralSecurityException | IOException e) {
			throw new JKSKeyStoreUtilException("Could not import the private key of the PEM file: " + e.getMessage(), e);
		}
	}

	/**
	 * Writes the key store to a file.
	 * @param file The file to write
	 * @param password The store password
	 * @throws JKSKeyStoreUtilException If the store cannot be written
	 */
	public void save(File file, String password) throws JKSKeyStoreUtilException {
		try (OutputStream out = new FileOutputStream(file)) {
			mKeyStore.store(out, password.toCharArray());
		} catch (GeneralSecurityException | IOException e) {
			throw new JKSKeyStoreUtilException("Could not save key store " + file, e);
		}
	}
}
