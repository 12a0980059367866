/*
 * Checks that a MutableRCU mirror rebuilds a source RCU from one update() call. The mirror is
 * connected through connectLocal to a dynamic proxy implementing IRCUCommands, and that proxy
 * answers with the XStream XML of an RCU built in the test. The same proxy factory also yields a
 * remote that refuses every call, and that failure must reach the caller of update() as an
 * XmlRpcException.
 */
package info.melrelor.recs3.model.mutable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import info.melrelor.recs3.RECSMaster;
import info.melrelor.recs3.RPC.IRCUCommands;
import info.melrelor.recs3.management.BaseboardInitData;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.utils.firmware.Version;

import java.lang.reflect.Proxy;
import java.net.ConnectException;
import java.net.InetAddress;

import org.junit.Test;

import redstone.xmlrpc.XmlRpcException;

/**
 * The TOR master's mirror of a remote RCU, fed with the XStream status as MasterHandler writes it.
 */
public class MutableRCUTest {

	/** Answers getSerializedStatus with the status of the given RCU, or fails when it is null. */
	private static IRCUCommands remote(final MutableRCU rcu) {
		// The handler serializes rcu at call time, so the XML includes every change made to rcu
		// after remote() returns.
		return (IRCUCommands) Proxy.newProxyInstance(MutableRCUTest.class.getClassLoader(), new Class[] { IRCUCommands.class },
				(proxy, method, args) -> {
					// With a null rcu, every method fails with a connection-refused
					// XmlRpcException that wraps a ConnectException.
					if (rcu == null)
						throw new XmlRpcException("Connection refused", new ConnectException());
					// Any method other than getSerializedStatus gets Boolean.TRUE.
					return "getSerializedStatus".equals(method.getName()) ? RECSMaster.getNewXStream().toXML(rcu) : Boolean.TRUE;
				});
	}

	@Test
	public void remoteRcuWithoutBackplanesAndFans() {
		MutableRCU rcu = new MutableRCU("rcu", InetAddress.getLoopbackAddress());
		rcu.connectLocal(remote(rcu), null);
		rcu.setType(RCU.RcuType.ANTARES);
		// One CXP baseboard at slot 2, from which the mirror is expected to report two nodes.
		rcu.addBaseboard(2, new BaseboardInitData(Baseboard.BaseboardType.CXP, 2, Node.NodeType.CXP_TYPE_6, new Version(3, 0, 0), 0));
		// Node 1 of baseboard 2 becomes the KVM node, which the mirror must find among its own
		// nodes.
		rcu.selectKVM(rcu.getNodeByAddress(2, 1));

		MutableRCU mirror = new MutableRCU("rcu", InetAddress.getLoopbackAddress());
		// The mirror holds nothing until update() pulls the source's XML through the proxy.
		mirror.connectLocal(remote(rcu), null);
		mirror.update();

		assertEquals(2, mirror.getNodes().size());
		assertTrue(mirror.getBackplanes().isEmpty());
		assertTrue(mirror.getFans().isEmpty());
		// Both the resolved node and the raw id must match the source's selection.
		assertEquals(mirror.getNodeByAddress(2, 1), mirror.getKVMNode());
		assertEquals(rcu.getKVMNodeId(), mirror.getKVMNodeId());
	}

	@Test(expected = XmlRpcException.class)
	public void failureOfRemoteRcuReachesCaller() {
		MutableRCU mirror = new MutableRCU("rcu", InetAddress.getLoopbackAddress());
		mirror.connectLocal(remote(null), null);
		mirror.update();
	}
}
