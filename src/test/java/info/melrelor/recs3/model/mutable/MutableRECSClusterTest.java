/*
 * Checks that removing masters from a MutableRECSCluster drops their sensors from the cluster-wide
 * power and CPU-module aggregates as well as from the master list.
 */
package info.melrelor.recs3.model.mutable;

import static org.junit.Assert.assertEquals;

import info.melrelor.recs3.model.util.SensorValueAggregate;

import java.net.InetAddress;

import org.junit.Test;

/**
 * The TOR master's cluster, whose totals follow the masters it holds.
 */
public class MutableRECSClusterTest {

	@Test
	public void removedMastersLeaveTheTotals() throws Exception {
		MutableRECSCluster cluster = new MutableRECSCluster();
		MutableRCU first = new MutableRCU("rcu1", InetAddress.getByName("10.0.0.1"));
		MutableRCU second = new MutableRCU("rcu2", InetAddress.getByName("10.0.0.2"));
		cluster.addMaster(first);
		cluster.addMaster(second);

		// Both removal overloads are used: one takes the master object, and the other finds the
		// second RCU only by its address 10.0.0.2.
		cluster.removeMaster(first);
		cluster.removeMaster(InetAddress.getByName("10.0.0.2"));

		assertEquals(0, cluster.getMasters().size());
		assertEquals(0, ((SensorValueAggregate) cluster.getPowerUsage()).getSensors().size());
		assertEquals(0, ((SensorValueAggregate) cluster.getCPUModulesCount()).getSensors().size());
	}
}
