// Stand-in for the LCDproc client library org.boncey.lcdjava (no registry serves it): written from this project's callers.
package org.boncey.lcdjava;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A client connection to an LCDproc server (LCDd) speaking its text protocol: one command a line,
 * answered by "success" or "huh? ...", plus the "listen", "ignore" and "menuevent" lines LCDd
 * sends on its own. Commands are sent without waiting; a reader thread takes every line LCDd
 * sends, logs the errors and passes menu selections to the selected {@link ActionMenuItem}.
 */
public class LCD {
	private static final Logger mLog = LogManager.getLogger();
	private static final Charset CHARSET = Charset.forName("ISO-8859-1");
	private static final int TIMEOUT = 3000; /* ms */

	private final Socket mSocket = new Socket();
	private final BufferedReader mIn;
	private final Writer mOut;
	private final Submenu mRootMenu;
	private final Map<String, ActionMenuItem> mMenuItems = new ConcurrentHashMap<String, ActionMenuItem>();
	private final AtomicInteger mNextScreenId = new AtomicInteger(1);
	private final AtomicInteger mNextMenuId = new AtomicInteger(1);
	private volatile boolean mClosed;

	/**
	 * Connects, says hello and names this client.
	 *
	 * @param host the host LCDd runs on
	 * @param port its port, usually 13666
	 * @param clientName the client name, which also names this client's menu on LCDd
	 * @throws LCDException if LCDd cannot be reached or does not answer the hello
	 */
	public LCD(String host, int port, String clientName) throws LCDException {
		try {
			mSocket.connect(new InetSocketAddress(host, port), TIMEOUT);
			mSocket.setSoTimeout(TIMEOUT);
			mIn = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), CHARSET));
			mOut = new OutputStreamWriter(mSocket.getOutputStream(), CHARSET);
			send("hello");
			String reply = mIn.readLine();
			if (reply == null || !reply.startsWith("connect ")) {
				throw new IOException("no answer to hello: " + reply);
			}
			mLog.info("LCDd: {}", reply);
			mSocket.setSoTimeout(0);
		} catch (IOException e) {
			close();
			throw new LCDException("Could not connect to LCDd at " + host + ":" + port + ": " + e.getMessage());
		}
		mRootMenu = new Submenu(this, null, "", clientName);
		send("client_set -name " + quote(clientName));
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				read();
			}
		}, "LCDproc reader");
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * Builds a screen of this client.
	 *
	 * @param name the screen name LCDd shows in its menu
	 * @param priority the LCDd priority, e.g. "info", "foreground", "alert", "hidden"
	 * @param activate whether to add it to LCDd now; otherwise it is added with its first widget
	 * @return the screen
	 */
	public Screen constructScreen(String name, String priority, boolean activate) {
		Screen screen = new Screen(this, mNextScreenId.getAndIncrement(), name, priority);
		if (activate) {
			screen.activate();
		}
		return screen;
	}

	/**
	 * @return the menu LCDd lists under this client's name; submenus and entries go into it
	 */
	public Submenu getRootMenu() {
		return mRootMenu;
	}

	/**
	 * Sends one command line.
	 *
	 * @return false if the connection is closed
	 */
	synchronized boolean send(String command) {
		if (mClosed) {
			return false;
		}
		try {
			mOut.write(command + "\n");
			mOut.flush();
			return true;
		} catch (IOException e) {
			mLog.error("Lost the connection to LCDd: " + e.getMessage());
			close();
			return false;
		}
	}

	String nextMenuId() {
		return "m" + mNextMenuId.getAndIncrement();
	}

	void addMenuItem(String id, ActionMenuItem item) {
		mMenuItems.put(id, item);
	}

	/**
	 * Quotes a protocol argument, escaping backslashes and double quotes.
	 */
	static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private void read() {
		try {
			String line;
			while ((line = mIn.readLine()) != null) {
				String[] words = line.split(" ");
				if (words[0].equals("huh?")) {
					mLog.warn("LCDd: {}", line);
				} else if (words.length >= 3 && words[0].equals("menuevent") && words[1].equals("select")) {
					ActionMenuItem item = mMenuItems.get(words[2]);
					if (item == null) {
						continue;
					}
					try {
						item.selected();
					} catch (RuntimeException e) {
						mLog.error("Menu action failed", e);
					}
				} else if (!words[0].equals("success")) {
					mLog.debug("LCDd: {}", line);
				}
			}
		} catch (IOException e) {
			mLog.debug("LCDd connection: {}", e.getMessage());
		}
		if (!mClosed) {
			mLog.warn("LCDd closed the connection");
		}
		close();
	}

	private void close() {
		mClosed = true;
		try {
			mSocket.close();
		} catch (IOException e) {
			// nothing left to do
		}
	}
}
