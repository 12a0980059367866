package info.melrelor.recs3.model.mutable;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;

import org.junit.Test;

/**
 * The form in which a master announces itself to the others (NetworkDiscoveryService, RECSMaster.deviceDiscovered).
 */
public class MutableMasterTest {

	@Test
	public void announcedMastersParse() {
		InetAddress ip = InetAddress.getLoopbackAddress();
		for (MutableMaster m : new MutableMaster[] { new MutableRCU("rcu", ip), new MutableRPU("rpu", ip, false), new MutableTORServer("tor", ip) }) {
			MutableMaster parsed = MutableMaster.createMasterFromSerialized(m.serialize());
			// same class and address, so the cluster knows it as the same master
			assertEquals(m, parsed);
			assertEquals(m.getName(), parsed.getName());
		}
	}

	@Test(expected = IllegalArgumentException.class)
	public void otherAnnouncementIsRefused() {
		MutableMaster.createMasterFromSerialized("RHX|box|127.0.0.1");
	}
}
