/*
 * Runs ChassisControlCommand on a parsed soft-shutdown request against a Node built as a dynamic
 * proxy. The proxy logs each call with its arguments, reports the daemon active and returns null
 * for everything else. The command must finish with completion code 0 after exactly two calls: the
 * daemon check, then executeDaemonCommand with "shutdown" and an empty string.
 */
package info.melrelor.recs3.ipmi.commands;

import static org.junit.Assert.assertEquals;

import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.model.Node;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Chassis Control bridged to a node (ipmitool ... chassis power soft).
 */
public class ChassisControlCommandTest {

	@Test
	public void softShutdownOfNodeWithDaemonSucceeds() {
		List<String> calls = new ArrayList<>();
		Node node = (Node) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Node.class }, (proxy, method, args) -> {
			calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
			return "isDeaemonActive".equals(method.getName()) ? Boolean.TRUE : null;
		});
		// Chassis Control (netFn 0, cmd 2) with "soft shutdown" (5), checksums included
		IpmiRequest request = IpmiRequest.parse(new byte[] { 0x20, 0x00, (byte) 0xE0, (byte) 0x81, 0x04, 0x02, 0x05, 0x74 }, 0);

		assertEquals(0, new ChassisControlCommand(node, request.getData()).execute(request).getCompletionCode());
		assertEquals(Arrays.asList("isDeaemonActive", "executeDaemonCommand[shutdown, ]"), calls);
	}
}
