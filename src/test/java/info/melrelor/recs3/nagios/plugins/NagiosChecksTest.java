/*
 * Runs the Nagios check commands end to end on a fixed cluster. setUp registers a DummyTORMaster
 * and fills its first RCU's baseboard 1 with known temperatures, a voltage and a node power. It
 * then loads the plugin classes from the compiled bin folder and the command definitions from
 * conf/jnrpe.ini, and joins both in one CommandInvoker. Each test invokes a command by name with
 * the RCU address, a baseboard number, a selector and two threshold ranges, then checks the
 * returned status and, where given, the exact message.
 */
package info.melrelor.recs3.nagios.plugins;

import static org.junit.Assert.assertEquals;

import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.mutable.MutableBaseboard;
import info.melrelor.recs3.model.mutable.MutableNode;
import info.melrelor.recs3.model.mutable.MutableRCU;
import info.melrelor.recs3.tor_master.DummyTORMaster;
import info.melrelor.recs3.tor_master.webinterface.TORMasterAccessSingleton;

import it.jnrpe.JNRPEBuilder;
import it.jnrpe.ReturnValue;
import it.jnrpe.Status;
import it.jnrpe.commands.CommandInvoker;
import it.jnrpe.commands.CommandRepository;
import it.jnrpe.server.JNRPEConfigurationFactory;
import it.jnrpe.server.plugins.DynaPluginRepository;

import java.io.File;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Nagios checks as check_nrpe reaches them: a command of conf/jnrpe.ini runs its plugin, defined where the
 * NRPE server looks, on the TOR master's cluster.
 */
public class NagiosChecksTest {

	/**
	 * Built once in setUp and shared, so every test sees the same cluster state.
	 */
	private static CommandInvoker mInvoker;
	/**
	 * Textual IP address of the RCU, the first argument of every check.
	 */
	private static String mRcuIp;

	@BeforeClass
	public static void setUp() throws Exception {
		DummyTORMaster tor = new DummyTORMaster();
		TORMasterAccessSingleton.createInstance(tor);
		MutableRCU rcu = (MutableRCU) tor.getCluster().getRCUs().get(0);
		mRcuIp = rcu.getIPAddress().getHostAddress();
		rcu.setType(RCU.RcuType.ANTARES);
		MutableBaseboard bb = rcu.getMutableBaseboard(1);
		// With 47, 30 and 35, the 'max' selector yields the 47 reported by check_temp.
		bb.updateTemperatures(Arrays.asList(47.0, 30.0, 35.0));
		bb.updateVoltages(Arrays.asList(12.0));
		((MutableNode) bb.getNode(1)).updateNodePower(5.0);

		DynaPluginRepository plugins = new DynaPluginRepository();
		// Relative to the working directory, like conf/jnrpe.ini below, so the class needs the
		// compiled plugins under bin.
		plugins.load(new File("bin/info/melrelor/recs3/nagios/"));
		CommandRepository commands = JNRPEConfigurationFactory.createConfiguration("conf/jnrpe.ini").createCommandRepository();
		mInvoker = new CommandInvoker(plugins, commands, true, JNRPEBuilder.forRepositories(plugins, commands).build().getExecutionContext());
	}

	private static ReturnValue check(String command, String... args) {
		return mInvoker.invoke(command, args);
	}

	@Test
	public void temperatureAgainstThresholds() {
		// 47 against 60: and 80: is OK, and against 40: and 45: it is CRITICAL; the message is
		// compared in full, including the trailing space.
		ReturnValue ok = check("check_temp", mRcuIp, "1", "max", "60:", "80:");
		assertEquals(ok.getMessage(), Status.OK, ok.getStatus());
		assertEquals("CHECK_TEMP : OK - Temperature: 47 C|temp=47.000000;60:;80:;10.000000;105.000000 ", ok.getMessage());
		assertEquals(Status.CRITICAL, check("check_temp", mRcuIp, "1", "max", "40:", "45:").getStatus());
	}

	@Test
	public void powerOfNodeAndSum() {
		// The second argument selects node 2 here and 'sum' below; its 60 W value against 50: and
		// 100: gives WARNING, formatted with two decimals.
		ReturnValue node = check("check_power", mRcuIp, "1", "2", "50:", "100:");
		assertEquals(node.getMessage(), Status.WARNING, node.getStatus());
		assertEquals("CHECK_POWER : WARNING - Power consumption: 60.00W|power=60.000000;50:;100:;0.000000;300.000000 ", node.getMessage());
		assertEquals(Status.OK, check("check_power", mRcuIp, "1", "sum", "61:", "100:").getStatus());
	}

	@Test
	public void unknownBaseboardIsNotOk() {
		// Baseboard 9 yields UNKNOWN rather than a threshold status.
		assertEquals(Status.UNKNOWN, check("check_temp", mRcuIp, "9", "max", "60:", "80:").getStatus());
	}
}
