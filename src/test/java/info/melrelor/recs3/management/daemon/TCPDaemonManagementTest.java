/*
 * Drives TCPDaemonManagement's connection handling through a real loopback socket. The test builds
 * a description frame and a values frame, hands the accepted server side to TCPDaemonClient by
 * reflection, and writes both frames in one write from the daemon side. A listener stores the
 * sensor given to addDaemonSensor and parses values in updateDaemonSensor, releasing a latch the
 * test waits on for up to 5 seconds. The second test parses one byte as an unsigned and as a
 * signed 8-bit sensor.
 */
package info.melrelor.recs3.management.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import info.melrelor.recs3.model.ISensorValueProvider;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The daemon connection's message loop, fed as a node's daemon feeds it.
 */
public class TCPDaemonManagementTest {

	private static void frame(ByteArrayOutputStream out, int type, byte[] payload) {
		int length = 4 + payload.length;
		// 12-byte header: "RECS", two fixed bytes, the big-endian length counting the payload plus
		// 4, the type and three zero bytes; the 75-byte description gives length 79, sent as 0x00
		// 0x4F.
		out.write(new byte[] { 'R', 'E', 'C', 'S', 1, 0, (byte) (length >> 8), (byte) length, (byte) type, 0, 0, 0 }, 0, 12);
		out.write(payload, 0, payload.length);
	}

	@Test
	public void twoMessagesInOneReadAreBothHandled() throws Exception {
		// The management's own server waits 10 s and binds port 2022; shut it down and serve one
		// connection through its client class on a free port instead.
		TCPDaemonManagement management = new TCPDaemonManagement();
		management.shutdown();
		final DaemonSensor[] sensor = new DaemonSensor[1];
		final CountDownLatch updated = new CountDownLatch(1);
		management.addDaemonSensorsListener(new DaemonSensorsListener() {
			@Override
			public void clearDaemonSensors(DaemonSensorsEvent event) {
			}

			@Override
			public void addDaemonSensor(DaemonSensorsEvent event) {
				sensor[0] = event.getSensor();
			}

			@Override
			public int updateDaemonSensor(DaemonSensorsEvent event) {
				// The byte count that parse reports is handed back to the caller.
				int read = sensor[0].parse(event.getData(), event.getOffset());
				updated.countDown();
				return read;
			}
		}, 1, 0);

		// One U16 sensor described (entry of 70 bytes: length, name, type 2, unit, size 2, 1 value),
		// then its value 0x0123
		byte[] description = new byte[5 + 70];
		description[0] = 1;
		description[1] = 1;
		description[2] = 1;
		description[5] = 70;
		System.arraycopy("Load".getBytes("UTF-8"), 0, description, 6, 4);
		description[5 + 30] = 2;
		description[5 + 33] = 2;
		description[5 + 69] = 1;
		ByteArrayOutputStream frames = new ByteArrayOutputStream();
		frame(frames, 1, description);
		// The last two bytes, 0x01 0x23, are the U16 value; the test expects 0x0123, so it is read
		// big-endian.
		frame(frames, 2, new byte[] { 0, 1, 0, 0x01, 0x23 });

		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
				Socket daemon = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort())) {
			// TCPDaemonClient is an inner class, so its constructor takes the enclosing management
			// first; setAccessible lets the test call it from outside.
			Constructor<?> client = Class.forName(TCPDaemonManagement.class.getName() + "$TCPDaemonClient")
					.getDeclaredConstructor(TCPDaemonManagement.class, Socket.class);
			client.setAccessible(true);
			client.newInstance(management, server.accept());
			daemon.getOutputStream().write(frames.toByteArray());

			assertTrue("the values message was not handled", updated.await(5, TimeUnit.SECONDS));
			assertEquals("Load", sensor[0].getName());
			assertEquals(0x0123, sensor[0].getValue(), 0.0);
		}
	}

	@Test
	public void byteSensorsReadAsTheirType() {
		DaemonSensor u8 = new DaemonSensor("Fan", ISensorValueProvider.Unit.DIMENSIONLESS, DaemonSensor.SensorDataType.TYPE_U8, 1, 1);
		u8.parse(new byte[] { (byte) 0xC8 }, 0);
		assertEquals(200, u8.getValue(), 0.0);
		DaemonSensor s8 = new DaemonSensor("Offset", ISensorValueProvider.Unit.DIMENSIONLESS, DaemonSensor.SensorDataType.TYPE_S8, 1, 1);
		// 0xC8 reads as 200 unsigned and as 200 - 256 = -56 signed.
		s8.parse(new byte[] { (byte) 0xC8 }, 0);
		assertEquals(-56, s8.getValue(), 0.0);
	}
}
