/*
 * Round-trips a NetworkConfig through serialize() and the string constructor: the address, netmask
 * and gateway survive unchanged, while a null DNS server comes back as an empty string.
 */
package info.melrelor.recs3.model.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The form in which a network configuration crosses XML-RPC (changeIPaddress, getNetworkConfig).
 */
public class NetworkConfigTest {

	@Test
	public void roundTripWithoutDns() throws Exception {
		NetworkConfig parsed = new NetworkConfig(new NetworkConfig("10.0.0.2", "255.255.255.0", "10.0.0.1", null).serialize());
		assertEquals("10.0.0.2", parsed.getIPAddress());
		assertEquals("255.255.255.0", parsed.getNetmask());
		assertEquals("10.0.0.1", parsed.getGateway());
		assertEquals("", parsed.getDNSServer());
	}
}
