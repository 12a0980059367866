/*
 * Checks PasswordStorage. A new hash starts with 'sha1:', accepts its exact password only, and
 * differs from a second hash of the same password. The administrator hash shipped in
 * conf/users.default verifies with 'admin', and a shortened hash string raises
 * InvalidHashException.
 */
package info.melrelor.recs3.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

/**
 * The password hashes of the users file.
 */
public class PasswordStorageTest {

	@Test
	public void hashAcceptsItsPasswordOnly() throws Exception {
		String hash = PasswordStorage.createHash("s3cret");
		assertTrue(hash.startsWith("sha1:"));
		assertTrue(PasswordStorage.verifyPassword("s3cret", hash));
		// A trailing blank is enough to fail verification.
		assertFalse(PasswordStorage.verifyPassword("s3cret ", hash));
		assertFalse(PasswordStorage.createHash("s3cret").equals(hash));
	}

	@Test
	public void shippedAdministratorHashMatchesTheReadme() throws Exception {
		String line = new String(Files.readAllBytes(Paths.get("conf", "users.default")), StandardCharsets.UTF_8);
		// The hash is the third '|'-separated field of the file's content.
		assertTrue(PasswordStorage.verifyPassword("admin", line.split("\\|")[2]));
	}

	@Test(expected = PasswordStorage.InvalidHashException.class)
	public void rejectsACutHash() throws Exception {
		PasswordStorage.verifyPassword("s3cret", "sha1:64000:18:c2FsdA==");
	}
}
