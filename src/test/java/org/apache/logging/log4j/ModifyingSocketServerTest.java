/*
 * Runs a ModifyingSocketServer in its own thread on a free port and connects a loopback client
 * that writes Java-serialized objects. One test checks that shutdown ends the server thread while
 * an idle client is still connected, and that it leaves the caller uninterrupted. The other checks
 * that only the serialized log event reaches log, with the sender's address added to its logger
 * name.
 */
package org.apache.logging.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import info.melrelor.recs3.tor_master.NotALogEvent;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;
import org.apache.logging.log4j.message.SimpleMessage;
import org.junit.Test;

/**
 * The TOR master's log server, which remote masters' socket appenders connect to.
 */
public class ModifyingSocketServerTest {

	/**
	 * Binding port 0 lets the system pick an unused port; closing the socket frees that number for
	 * the server.
	 */
	private static int freePort() throws IOException {
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	@Test(timeout = 10000)
	public void shutdownEndsWithAClientConnected() throws Exception {
		int port = freePort();
		ModifyingSocketServer server = new ModifyingSocketServer(port);
		Thread thread = new Thread(server, "LogServer");
		thread.start();
		try (Socket client = new Socket(InetAddress.getLoopbackAddress(), port);
				ObjectOutputStream out = new ObjectOutputStream(client.getOutputStream())) {
			out.flush();
			// the handler reads the stream header, then waits for events
			Thread.sleep(500);
			server.shutdown();
			thread.join();
			assertFalse("shutdown interrupted its caller", Thread.currentThread().isInterrupted());
		}
	}

	@Test(timeout = 10000)
	public void logEventIsLoggedAndOtherObjectIsNotBuilt() throws Exception {
		int port = freePort();
		List<LogEvent> logged = new CopyOnWriteArrayList<>();
		// Overriding log collects what the server would log, so the test can count and inspect it.
		ModifyingSocketServer server = new ModifyingSocketServer(port) {
			@Override
			public void log(LogEvent event) {
				logged.add(event);
			}
		};
		Thread thread = new Thread(server, "LogServer");
		thread.start();
		try (Socket client = new Socket(InetAddress.getLoopbackAddress(), port);
				ObjectOutputStream out = new ObjectOutputStream(client.getOutputStream())) {
			out.writeObject(new Log4jLogEvent("info.melrelor.recs3.RCUMaster", null, null, Level.ERROR, new SimpleMessage("read failed"), new IOException("timeout")));
			out.writeObject(new NotALogEvent());
			out.flush();
			// the handler closes the connection (with a reset) once it stops reading
			try {
				client.getInputStream().read();
			} catch (SocketException reset) {
				// closed
			}
		} finally {
			server.shutdown();
			thread.join();
		}
		assertEquals(1, logged.size());
		// The expected name shows the server prefixing the sender's address, here the loopback
		// address.
		assertEquals("(REMOTE 127.0.0.1) info.melrelor.recs3.RCUMaster", logged.get(0).getLoggerName());
		// The object written after the event must not be instantiated by the server, which leaves
		// its static flag false.
		assertFalse(NotALogEvent.sBuilt);
	}
}
