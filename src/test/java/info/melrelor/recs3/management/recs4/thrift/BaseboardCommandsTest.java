/*
 * Round-trips two Thrift records through generated code with no network. The Client writes a
 * request into one memory buffer; the Processor reads it, calls a proxy Iface that returns fixed
 * records, and writes the reply into the other buffer, which the Client reads back. Calls must go
 * send, process, recv in turn, because recv reads only what process has written. Equality with the
 * originals shows that every field, including maps, lists, negative doubles and enums, survives
 * the binary protocol.
 */
package info.melrelor.recs3.management.recs4.thrift;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TMemoryBuffer;
import org.junit.Test;

/**
 * A monitoring record and an initialization record sent by a board's processor and read by the
 * client DenebManagement uses, over the binary protocol.
 */
public class BaseboardCommandsTest {

	@Test
	public void recordsRoundTripThroughProcessorAndClient() throws Exception {
		Map<Byte, Byte> powerState = new HashMap<>();
		powerState.put((byte) 0, (byte) 1);
		Map<Byte, Double> nodeCurrent = new HashMap<>();
		nodeCurrent.put((byte) 0, 2.5);
		final BaseboardMonitoringData mon = new BaseboardMonitoringData(powerState, nodeCurrent, Arrays.asList(12.0),
				Arrays.asList(3.1, 0.4), Arrays.asList(31.0, -2.0), 0x8001);
		final BaseboardInitializationData init = new BaseboardInitializationData((byte) 4, (byte) 0, (byte) 1, (byte) 3, "b",
				BaseboardType.APL, (byte) 2, Collections.singletonMap((byte) 1, ModuleType.MOD_APL_GEN));

		BaseboardCommands.Iface board = (BaseboardCommands.Iface) java.lang.reflect.Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { BaseboardCommands.Iface.class },
				(proxy, method, args) -> method.getName().equals("GetMonitoringData") ? mon : init);
		BaseboardCommands.Processor<BaseboardCommands.Iface> processor = new BaseboardCommands.Processor<>(board);

		TMemoryBuffer request = new TMemoryBuffer(256);
		TMemoryBuffer reply = new TMemoryBuffer(256);
		// Thrift's Client takes the input protocol first, so it reads replies from reply and
		// writes requests to request.
		BaseboardCommands.Client client = new BaseboardCommands.Client(new TBinaryProtocol(reply), new TBinaryProtocol(request));

		client.send_GetMonitoringData();
		processor.process(new TBinaryProtocol(request), new TBinaryProtocol(reply));
		assertEquals(mon, client.recv_GetMonitoringData());

		client.send_GetInitializationData();
		processor.process(new TBinaryProtocol(request), new TBinaryProtocol(reply));
		BaseboardInitializationData got = client.recv_GetInitializationData();
		assertEquals(init, got);
		assertEquals(ModuleType.MOD_APL_GEN, got.modulesPresent.get((byte) 1));
	}
}
