/*
 * Points Config's user file at a temporary file before each test and back to conf/global_user.conf
 * afterwards. Lookups therefore layer this file over the shipped defaults, and writes land in it.
 * The tests cover precedence and fallback, setProperty writing through while keeping comments and
 * line order, and list splitting.
 */
package info.melrelor.recs3.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Settings from conf/global_default.conf and a user file that overrides it.
 */
public class ConfigTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	private File mUserFile;

	@Before
	public void useTemporaryUserFile() throws Exception {
		mUserFile = mTemp.newFile("global_user.conf");
		// 'soon' is no integer, so getPropertyInt falls back to its default for sleepInterval.
		Files.write(mUserFile.toPath(), Arrays.asList("# developer ports", "webServerPort = 8080", "sleepInterval=soon"));
		// Config is a single shared instance, so restoreUserFile must reset this or later tests
		// would read the temporary file.
		Config.getInstance().setUserFileName(mUserFile.toPath());
	}

	@After
	public void restoreUserFile() {
		Config.getInstance().setUserFileName(Paths.get("conf", "global_user.conf"));
	}

	@Test
	public void userValueWinsOverShippedDefault() {
		assertEquals(8080, Config.getPropertyInt("webServerPort", 1));
		// The 8080 comes from the user file; webServerSecurePort is absent there, so its 443 comes
		// from the shipped defaults.
		assertEquals(443, Config.getPropertyInt("webServerSecurePort", 1));
		assertEquals(7, Config.getPropertyInt("sleepInterval", 7));
		assertEquals("fallback", Config.getProperty("noSuchKey", "fallback"));
	}

	@Test
	public void setValueIsStoredAndReadBackAtOnce() throws Exception {
		Config.setProperty("webServerPort", 8081);
		Config.setProperty("enableIPMI", true);
		assertEquals(8081, Config.getPropertyInt("webServerPort", 1));
		assertTrue(Config.getPropertyBool("enableIPMI", false));
		String text = new String(Files.readAllBytes(mUserFile.toPath()), StandardCharsets.UTF_8);
		// The existing line is rewritten in place without blanks around '=', the comment and the
		// unparsable line stay, and the new key is appended last.
		assertEquals("# developer ports\nwebServerPort=8081\nsleepInterval=soon\nenableIPMI=true\n", text);
	}

	@Test
	public void listsSplitAtCommasAndBlanks() {
		// Commas and blanks both separate values; the empty piece from ',,' and the leading blank
		// are dropped.
		Config.setProperty("NagiosAllowedAddresses", " 10.0.0.1, nagios.local,,10.0.0.2 10.0.0.3");
		assertEquals(Arrays.asList("10.0.0.1", "nagios.local", "10.0.0.2", "10.0.0.3"),
				Config.getPropertyList("NagiosAllowedAddresses", "localhost"));
		assertEquals(Collections.singletonList("localhost"), Config.getPropertyList("noSuchKey", "localhost"));
		// No value and a null default give an empty list rather than null.
		assertEquals(Collections.emptyList(), Config.getPropertyList("noSuchKey", null));
	}
}
