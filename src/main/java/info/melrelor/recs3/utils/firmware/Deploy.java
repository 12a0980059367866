package info.melrelor.recs3.utils.firmware;

import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RECSCluster;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import redstone.xmlrpc.XmlRpcException;
import redstone.xmlrpc.XmlRpcFault;

/**
 * Firmware archives and their deployment to the masters of a cluster.
 * <p>
 * An archive is a ZIP file encrypted as
 * <code>openssl enc -aes-256-cbc -pbkdf2 -iter 10000 -md sha256 -pass file:conf/firmware.key</code> makes it:
 * "Salted__", an 8 byte salt, then AES-256-CBC with key and IV derived by PBKDF2-HMAC-SHA256 from the
 * first line of the key file. Board images (<code>*.hex</code>) are unpacked into
 * {@link Resources#LOCAL_FIRMWARE_FILE_PATH}; every other file must lie in one of the program's folders
 * (<code>bin/</code>, <code>libs/</code>, <code>WebContent/VAADIN/themes/</code>,
 * <code>WebContent/VAADIN/widgetsets/</code>) and replaces the file of the same path.
 */
public final class Deploy {

	/** The key that archives are encrypted with; created with random content when missing. */
	static final String KEY_FILE = "conf/firmware.key";
	private static final String[] FOLDERS = { "bin/", "libs/", "WebContent/VAADIN/themes/", "WebContent/VAADIN/widgetsets/" };
	private static final byte[] MAGIC = "Salted__".getBytes(StandardCharsets.US_ASCII);
	private static final int ITERATIONS = 10000;

	private static final Logger mLog = LogManager.getLogger();

	private Deploy() {
	}

	/**
	 * Decrypts the archive and sums the sizes of the files it holds.
	 * @return the size of the unpacked files in bytes
	 * @throws IllegalAccessError if the file is not a firmware archive encrypted with this master's
	 *         key, or holds a file with no place in the program
	 */
	public static long getExtractedFileSizeCheckEncryption(File archive) throws IOException {
		try {
			return walk(archive, new File(KEY_FILE), new File("."), false);
		} catch (DataFormatException e) {
			throw new IllegalAccessError(e.getMessage());
		}
	}

	/**
	 * Decrypts the archive and unpacks its files into place; nothing is written unless every entry
	 * of the archive is valid.
	 * @throws DataFormatException if the file is not a firmware archive encrypted with this master's
	 *         key, or holds a file with no place in the program
	 */
	public static void decryptUnpackAESFirmwareFiles(File archive) throws IOException, DataFormatException {
		walk(archive, new File(KEY_FILE), new File("."), false);
		long size = walk(archive, new File(KEY_FILE), new File("."), true);
		mLog.info("Unpacked " + size + " bytes of firmware files from " + archive);
	}

	/**
	 * Lets every other master of the cluster fetch the firmware archive from the host.
	 */
	public static void distributeFirmwareFile(Master host, RECSCluster cluster) {
		String hostAddress = host.getIPAddress().getHostAddress();
		for (Master m : otherMasters(host, cluster)) {
			try {
				if (!m.downloadFirmwareFile(hostAddress))
					mLog.error(m.getName() + " could not fetch the firmware archive from " + hostAddress);
			} catch (XmlRpcFault | XmlRpcException e) {
				mLog.error("Could not let " + m.getName() + " fetch the firmware archive: " + e.getMessage());
			}
		}
	}

	/**
	 * Lets every other master of the cluster install the archive it fetched.
	 * @param doNotUpdateFirmware true to update the programs only and leave the boards' firmware
	 */
	public static void updateAllRemoteFirmware(Master host, RECSCluster cluster, boolean doNotUpdateFirmware) {
		for (Master m : otherMasters(host, cluster)) {
			try {
				m.updateLocalFirmware(doNotUpdateFirmware);
			} catch (XmlRpcFault | XmlRpcException e) {
				mLog.error("Could not update the firmware of " + m.getName() + ": " + e.getMessage());
			}
		}
	}

	/**
	 * One master for each address other than the host's, an RCU before the others: an embedded
	 * RPU runs in its RCU's process and shares its files.
	 */
	private static Collection<Master> otherMasters(Master host, RECSCluster cluster) {
		Map<InetAddress, Master> byAddress = new LinkedHashMap<>();
		for (Master m : cluster.getMasters()) {
			InetAddress address = m.getIPAddress();
			if (!address.equals(host.getIPAddress()) && (!byAddress.containsKey(address) || m instanceof RCU))
				byAddress.put(address, m);
		}
		return byAddress.values();
	}

	/**
	 * Decrypts the archive and goes through its files, unpacking them below baseDir if asked to.
	 * @return the size of the files in bytes
	 */
	static long walk(File archive, File keyFile, File baseDir, boolean unpack) throws IOException, DataFormatException {
		try (InputStream in = new BufferedInputStream(new FileInputStream(archive))) {
			byte[] head = new byte[16];
			if (in.read(head) != head.length || !Arrays.equals(Arrays.copyOf(head, MAGIC.length), MAGIC))
				throw new DataFormatException(archive + " is not an encrypted firmware archive");
			ZipInputStream zip = new ZipInputStream(new CipherInputStream(in, cipher(readKey(keyFile), Arrays.copyOfRange(head, 8, 16))));
			long size = 0;
			int entries = 0;
			byte[] buffer = new byte[8192];
			for (ZipEntry entry; (entry = zip.getNextEntry()) != null; entries++) {
				if (entry.isDirectory())
					continue;
				File target = target(baseDir, entry.getName());
				if (unpack) {
					target.getParentFile().mkdirs();
					size += Files.copy(zip, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} else {
					for (int n; (n = zip.read(buffer)) > 0;)
						size += n;
				}
			}
			if (entries == 0)
				throw new DataFormatException(archive + " holds no files or is encrypted with another key");
			return size;
		} catch (ZipException e) {
			throw new DataFormatException(archive + " is encrypted with another key or damaged: " + e.getMessage());
		} catch (IOException e) {
			if (e.getCause() instanceof GeneralSecurityException)
				throw new DataFormatException(archive + " is encrypted with another key or damaged: " + e.getMessage());
			throw e;
		}
	}

	/** Where an archive entry is unpacked to. */
	private static File target(File baseDir, String name) throws DataFormatException {
		if (!name.startsWith("/") && !Arrays.asList(name.split("/")).contains("..")) {
			if (name.endsWith(".hex"))
				return new File(baseDir, Resources.LOCAL_FIRMWARE_FILE_PATH + new File(name).getName());
			for (String folder : FOLDERS) {
				if (name.startsWith(folder))
					return new File(baseDir, name);
			}
		}
		throw new DataFormatException("The firmware archive holds " + name + ", which has no place in the program");
	}

	private static Cipher cipher(char[] key, byte[] salt) throws IOException {
		try {
			byte[] keyAndIv = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
					.generateSecret(new PBEKeySpec(key, salt, ITERATIONS, 48 * 8)).getEncoded();
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyAndIv, 0, 32, "AES"), new IvParameterSpec(keyAndIv, 32, 16));
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new IOException("AES decryption not available", e);
		}
	}

	/** The first line of the key file, which is created with a random key when missing. */
	private static char[] readKey(File keyFile) throws IOException {
		if (!keyFile.exists()) {
			byte[] random = new byte[32];
			new SecureRandom().nextBytes(random);
			StringBuilder hex = new StringBuilder();
			for (byte b : random)
				hex.append(String.format("%02x", b));
			Files.write(keyFile.toPath(), (hex + "\n").getBytes(StandardCharsets.US_ASCII));
			mLog.warn("Created a new firmware key in " + keyFile + "; firmware archives must be encrypted with it");
		}
		return Files.readAllLines(keyFile.toPath(), StandardCharsets.US_ASCII).get(0).toCharArray();
	}
}
