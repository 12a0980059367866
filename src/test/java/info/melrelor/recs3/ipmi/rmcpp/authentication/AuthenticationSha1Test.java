/*
 * Checks that AuthenticationSha1.set2 derives an RMCP+ session's SIK with the BMC key K_G. Setup
 * writes a temporary settings file that points at a temporary users file holding an admin with
 * IPMI password "secret". It points the Config singleton at that settings file and reloads
 * UserManager. restoreFiles points both back at conf/global_user.conf, so later tests don't read
 * the deleted temporary files. The expected SIK is recomputed with javax.crypto and compared byte
 * for byte.
 */
package info.melrelor.recs3.ipmi.rmcpp.authentication;

import static org.junit.Assert.assertArrayEquals;

import info.melrelor.recs3.ipmi.Session;
import info.melrelor.recs3.ipmi.model.ChassisController;
import info.melrelor.recs3.ipmi.rmcpp.AuthManager.IpmiAuthType;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface.UserRole;
import info.melrelor.recs3.user.User;
import info.melrelor.recs3.user.UserManager;
import info.melrelor.recs3.utils.Config;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RAKP2 of an RMCP+ session (ipmitool -I lanplus) on a BMC that has a BMC key K_G set.
 */
public class AuthenticationSha1Test {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Before
	public void userWithIpmiPassword() throws Exception {
		File users = mTemp.newFile("users.conf");
		File settings = mTemp.newFile("global_user.conf");
		Files.write(settings.toPath(), Collections.singletonList("userConfigFile=" + users.getPath()));
		// Set before readUsersFile below, so the reload picks up the temporary files.
		Config.getInstance().setUserFileName(settings.toPath());
		User admin = new User(1, "admin", UserRole.Admin, "x", null);
		admin.setIpmiPassword("secret");
		// The users file holds the user's toString form as its one line.
		Files.write(users.toPath(), Collections.singletonList(admin.toString()));
		UserManager.getInstance().readUsersFile();
	}

	@After
	public void restoreFiles() {
		Config.getInstance().setUserFileName(Paths.get("conf", "global_user.conf"));
		UserManager.getInstance().readUsersFile();
	}

	@Test
	public void sessionKeyIsSignedWithTheWholeTwentyByteBmcKey() throws Exception {
		byte[] kg = "abcdefghijklmnopqrst".getBytes(StandardCharsets.US_ASCII);
		ChassisController bmc = new ChassisController(null);
		bmc.setBmcKey(kg);

		Session session = new Session(1, InetAddress.getLoopbackAddress(), 623, true, IpmiAuthType.IPMI_AUTHTYPE_RMCP_PLUS, 2);
		session.setUserId(2);
		session.getAuthData().generateRandom();
		// All-zero remote random, matched by the 16 zero bytes fed to the HMAC first.
		session.getAuthData().setRemoteRandom(new byte[16]);
		session.getAuthData().setRole(4);
		session.getAuthData().setUsername("admin");
		new AuthenticationSha1(bmc).set2(session, new byte[20], 0);

		// SIK = HMAC-SHA1 keyed with K_G over Rm | Rc | role | name length | name, as ipmitool computes it
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(kg, "HmacSHA1"));
		mac.update(new byte[16]);
		mac.update(session.getAuthData().getRandom());
		// Role 4 as set on the session, then 5, the length of "admin".
		mac.update(new byte[] { 4, 5 });
		assertArrayEquals(mac.doFinal("admin".getBytes(StandardCharsets.US_ASCII)), session.getAuthData().getSik());
	}
}
