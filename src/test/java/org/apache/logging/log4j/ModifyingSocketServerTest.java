package org.apache.logging.log4j;

import static org.junit.Assert.assertFalse;

import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * The TOR master's log server, which remote masters' socket appenders connect to.
 */
public class ModifyingSocketServerTest {

	@Test(timeout = 10000)
	public void shutdownEndsWithAClientConnected() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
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
}
