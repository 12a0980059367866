/*
 * Checks Deploy on encrypted firmware archives kept as Base64 constants. walk decrypts an archive
 * with a key file and returns the total extracted size. It writes files only when its last
 * argument is true, placing the board image under the local firmware path and other entries at
 * their own relative path. A plain zip is refused as unencrypted. An archive under another key, or
 * one with an entry outside the accepted paths, raises DataFormatException and leaves the base
 * folder empty.
 */
package info.melrelor.recs3.utils.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import info.melrelor.recs3.tor_master.webinterface.utils.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Firmware archives made with zip and openssl enc as the README says, with the key "test-key".
 */
public class DeployTest {

	/** bin/info.txt (12 bytes) and firmware/RcuBackplane_rev2.hex (32 bytes). */
	private static final String GOOD = "U2FsdGVkX1/IWgW/cBxiGNmVeuwgwwtL3C5CbSrp1dxm829suZuO5WzK4m4AO8HTHiAM9KNwvjcrFlllnVBLPKzCR0/coABLWanc"
			+ "pcl5BXO8JEo+pd6k3P+olDSJ9/vWTxtcsQIfFlR1mMuv6QPM6XJmB7CSOpE5i2jLHZ0D7O6nmg82XrWZXOn71IgI/Ak4p5XssjeQ"
			+ "bBuaCViUy599/fNAnu8U0zANPeFiQIJcdPjHRlmUlP1mgKXvjsPmV67lT5QI/09sz+KXxXrNaUQudO3DkjQ2rYS6Gw0aOe0QHqpc"
			+ "GHSbg1ZMrvXYJp7xY/IvxeZdUVg1l0/2h+byTJu3AmNLbVGzPl3h9R2SuKzOYVQTEN+C5lFY+OZR7sUAahemzr/kB2Ko8YE5cvP5"
			+ "jjt4j3Vygmh2bDcBqSZgLGfdemw=";
	/** bin/info.txt and conf/users.conf. */
	private static final String FOREIGN_FILE = "U2FsdGVkX1+qrcNveNOab2aUWbAEr5GaDVMg4whjM8IG3BLCg6DJCaGFdjrPlPxN4oHb4gbBE4Sf+AZ1wuJkcllKu6FpHluHd6MR"
			+ "dcJe5wxjkv1p7rvQb4LztC5w+BxLHHfWr72dU9Wogdys/jaWnyWFlgGVickyZlCJ++dqw00vqMkWD1b+0K7wceiL7koIuIEXO2VP"
			+ "qgQ8S3eKyqwJ8KrWXCXQ3kefdh5c8gVHoZ+jmqZg0yfdD0Fqn8bPaPHOYNCLRJhUsfOoxLBhC3aJefHkRSFHj8+uEr824non54fM"
			+ "HUmu5RezbNOo3sDjsbybJD/jb6z+F0XfjC7gvVllEDaKEIez92qsSoO50G60hPM=";

	/**
	 * Fresh folder per test for archives, key files and extraction targets.
	 */
	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/**
	 * Decodes a Base64 constant into a named file, so Deploy reads the archive bytes from disk.
	 */
	private File file(String name, String base64) throws Exception {
		File f = mTmp.newFile(name);
		Files.write(f.toPath(), Base64.getDecoder().decode(base64));
		return f;
	}

	/**
	 * The key file holds the key text and a newline, in US-ASCII.
	 */
	private File key(String key) throws Exception {
		File f = mTmp.newFile();
		Files.write(f.toPath(), (key + "\n").getBytes(StandardCharsets.US_ASCII));
		return f;
	}

	@Test
	public void archiveUnpacksBoardImagesToTheFirmwareFolderAndTheRestInPlace() throws Exception {
		File archive = file("firmware.zip", GOOD);
		File base = mTmp.newFolder();
		// 44 is the two entry sizes, 12 + 32; with false the archive is only checked, and nothing
		// is written.
		assertEquals(44, Deploy.walk(archive, key("test-key"), base, false));
		assertEquals(0, base.list().length);

		// With true the same 44 bytes are extracted: bin/info.txt at its own path, and the .hex
		// file below Resources.LOCAL_FIRMWARE_FILE_PATH.
		assertEquals(44, Deploy.walk(archive, key("test-key"), base, true));
		assertEquals("new program\n", new String(Files.readAllBytes(new File(base, "bin/info.txt").toPath()), StandardCharsets.US_ASCII));
		assertEquals(32, new File(base, Resources.LOCAL_FIRMWARE_FILE_PATH + "RcuBackplane_rev2.hex").length());
	}

	@Test(expected = IllegalAccessError.class)
	public void unencryptedZipIsIllegal() throws Exception {
		File zip = mTmp.newFile("plain.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("bin/info.txt"));
			out.write(1);
		}
		// A zip with one unencrypted one-byte entry is reported through IllegalAccessError, an
		// Error rather than an exception.
		Deploy.getExtractedFileSizeCheckEncryption(zip);
	}

	@Test
	public void archiveOfAnotherKeyOrWithAForeignFileIsRefused() throws Exception {
		File base = mTmp.newFolder();
		try {
			// Wrong key: decryption must fail with DataFormatException even when writing is
			// enabled.
			Deploy.walk(file("firmware.zip", GOOD), key("other-key"), base, true);
			fail("archive of another key accepted");
		} catch (DataFormatException e) {
			// refused
		}
		try {
			// The conf/users.conf entry gets the archive refused even in check-only mode.
			Deploy.walk(file("foreign.zip", FOREIGN_FILE), key("test-key"), base, false);
			fail("conf/users.conf accepted");
		} catch (DataFormatException e) {
			// refused
		}
		// Neither refused archive left anything in the base folder.
		assertEquals(0, base.list().length);
	}
}
