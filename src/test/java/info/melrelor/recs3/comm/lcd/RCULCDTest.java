package info.melrelor.recs3.comm.lcd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import info.melrelor.recs3.model.mutable.MutableRCU;
import info.melrelor.recs3.model.mutable.MutableRPU;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * RCULCD against a minimal LCDd on the port the display uses: it answers hello and records the
 * other commands.
 */
public class RCULCDTest {
	private ServerSocket mServer;
	private final BlockingQueue<String> mCommands = new LinkedBlockingQueue<String>();

	@Before
	public void startLcdd() throws IOException {
		// Fixed port with backlog 1, opened before RCULCD is built so its connect finds a
		// listener; if the port is taken, setup fails.
		mServer = new ServerSocket(13666, 1, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try (Socket s = mServer.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
					OutputStream out = s.getOutputStream();
					String line;
					while ((line = in.readLine()) != null) {
						String reply = line.equals("hello") ? "connect LCDproc 0.5.9 protocol 0.3 lcd wid 16 hgt 2" : "success";
						// The reply is written before the line is queued, so any command drain
						// sees has already been answered.
						out.write((reply + "\n").getBytes("ISO-8859-1"));
						mCommands.add(line);
					}
				} catch (IOException e) {
					// test over
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	@After
	public void stopLcdd() throws IOException {
		if (mServer != null) {
			mServer.close();
		}
	}

	/**
	 * Collects lines until none arrives for 500 ms; an empty list therefore means nothing was sent
	 * in that span, which the RPU check relies on.
	 */
	private List<String> drain() throws InterruptedException {
		List<String> lines = new ArrayList<String>();
		String line;
		while ((line = mCommands.poll(500, TimeUnit.MILLISECONDS)) != null) {
			lines.add(line);
		}
		return lines;
	}

	@Test
	public void showsTheRcuAndSkipsTheEmbeddedRpu() throws Exception {
		MutableRCU rcu = new MutableRCU("rcu", InetAddress.getLoopbackAddress());
		RCULCD lcd = new RCULCD(rcu);
		assertTrue(lcd.isAvailable());
		List<String> setup = drain();
		assertTrue(setup.toString(), setup.contains("widget_set 1 1 3 1 \"RECS|Box RCU\""));

		// The embedded RPU of a DURIN RCU shares the display: its model leaves the screens alone.
		lcd.update(new MutableRPU("rpu", InetAddress.getLoopbackAddress(), true));
		assertEquals(new ArrayList<String>(), drain());

		lcd.update(rcu);
		List<String> update = drain();
		assertTrue(update.toString(), update.contains("widget_set 2 3 1 2 \"0 CPUs install.\""));
		assertTrue(update.toString(), update.contains("widget_set 4 2 8 1 \"---------\""));
	}
}
