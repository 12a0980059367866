/*
 * Builds an RPU with three supplies rated 800, 800 and 500 W and checks the budget figures derived
 * from their flags. It then feeds that RPU's XStream XML to a remote mirror through a proxy and
 * checks that supplies and budgets are copied. Finally it checks that a remote RPU that has not
 * yet been updated stays out of the cluster's views.
 */
package info.melrelor.recs3.model.mutable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import info.melrelor.recs3.RECSMaster;
import info.melrelor.recs3.RPC.IRPUCommands;
import info.melrelor.recs3.model.RPU;

import java.lang.reflect.Proxy;
import java.net.InetAddress;

import org.junit.Test;

/**
 * The power figures the RPUMaster state machine and the TOR master read, and the RPU status
 * mirrored from a remote RPU.
 */
public class MutableRPUTest {

	private static MutableRPU rpuWithSupplies() {
		MutableRPU rpu = new MutableRPU("rpu", InetAddress.getLoopbackAddress(), false);
		rpu.setType(RPU.RpuType.ANTARES);
		rpu.addPowersupply(1, 800);
		rpu.addPowersupply(2, 800);
		rpu.addPowersupply(3, 500);
		// Supply 1 has both flags; its first two values multiply to the 240 W expected below (12 ×
		// 20).
		rpu.getMutablePowersupplies().get(1).updateStatus(12.0, 20.0, 3000, true, true);
		rpu.getMutablePowersupplies().get(2).updateStatus(12.0, 0.0, 0, false, false);
		// From the counts below, the fourth argument is the on flag and the fifth is power good:
		// supply 3 is on without power good.
		rpu.getMutablePowersupplies().get(3).updateStatus(12.0, 0.0, 0, true, false);
		rpu.setRequiredPowerBudgetInternal(500);
		return rpu;
	}

	@Test
	public void budgetCountsSuppliesOnWithPowerGood() {
		MutableRPU rpu = rpuWithSupplies();
		// Only supply 1 is both on and power good, so the budget is its 800 W, while the maximum
		// sums all ratings: 800 + 800 + 500 = 2100.
		assertEquals(800, rpu.getAvailablePowerBudget());
		assertEquals(2100, rpu.getMaximumPower());
		assertEquals(500, rpu.getRequiredPowerBudget());
		assertTrue(rpu.isPowerBudgetSet());
		// Supplies 1 and 3 are on, giving 2; supply 3's missing power-good flag affects only the
		// budget.
		assertEquals(2.0, rpu.getOnSuppliesCount().getValue(), 0.0);
		assertEquals(240.0, rpu.getPowerUsage().getValue(), 0.001);
		// An RPU whose required budget was never set reports the budget as unset.
		assertFalse(new MutableRPU("rpu", InetAddress.getLoopbackAddress(), false).isPowerBudgetSet());
	}

	@Test
	public void remoteRpuMirrorsSuppliesAndBudgets() throws Exception {
		final String status = RECSMaster.getNewXStream().toXML(rpuWithSupplies());
		MutableRPU mirror = new MutableRPU("rpu", InetAddress.getLoopbackAddress(), true);
		// Every proxy method returns the same XML whatever its name, so update() gets the status
		// whichever command it sends.
		mirror.connectLocal((IRPUCommands) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { IRPUCommands.class },
				(proxy, method, args) -> status));

		mirror.update();

		assertEquals(RPU.RpuType.ANTARES, mirror.getType());
		assertEquals(3, mirror.getPowersupplies().size());
		assertEquals(800, mirror.getAvailablePowerBudget());
		assertEquals(500, mirror.getRequiredPowerBudget());
		assertEquals(1.0, mirror.getPowersupply(1).isOn().getValue(), 0.0);
		assertEquals(0.0, mirror.getPowersupply(2).isOn().getValue(), 0.0);
	}

	@Test
	public void clusterHidesRemoteRpuBeforeItsFirstUpdate() {
		MutableRECSCluster cluster = new MutableRECSCluster();
		cluster.addMaster(new MutableRPU("rpu", InetAddress.getLoopbackAddress(), true));
		// Until its first update, the remote RPU must be absent from the user-visible masters, the
		// RPU list and both getPowersupplies flag combinations.
		assertTrue(cluster.getUserVisibleMasters().isEmpty());
		assertTrue(cluster.getRPUs(true).isEmpty());
		assertTrue(cluster.getPowersupplies(true, false).isEmpty());
		assertTrue(cluster.getPowersupplies(false, true).isEmpty());
	}
}
