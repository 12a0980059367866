/*
 * Starts a thread on construction that accepts TCP clients on port 23, one at a time. Text from
 * the client is decoded as UTF-8 per chunk and handed to every registered SerialConsoleListener.
 * As a listener itself, dataReceived writes text back to the current client. shutdown closes the
 * client and the server socket to unblock that thread, then joins it.
 */
package info.melrelor.recs3.comm;

import info.melrelor.recs3.model.util.SerialConsoleListener;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.event.EventListenerList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SerialTelnetServer implements Runnable, SerialConsoleListener {
	/**
	 * Port 23 is the standard telnet port; on Unix-like systems, binding a port below 1024 usually
	 * needs elevated privileges.
	 */
	public static final int TELNET_LISTEN_PORT = 23;
	
	private final EventListenerList mListeners;
	private final Thread mThread;
	
	private ServerSocket mServerSocket;
	/**
	 * Holds the most recently accepted client; dataReceived and shutdown read it from other
	 * threads.
	 */
	private Socket mConnection = null;
	
	private boolean mShutdown;
	
	private final static Logger mLog = LogManager.getLogger();

	public SerialTelnetServer(){
		mListeners = new EventListenerList();
		mShutdown = false;
		mThread = new Thread(this, "SerialTelnetServer");
		mThread.start();
	}
	
	@Override
	public void run() {
		mServerSocket = null;
		try {
			mServerSocket = new ServerSocket(TELNET_LISTEN_PORT);
			mLog.info("Listening for connection on port " + TELNET_LISTEN_PORT + "...");
			// Only one client is served at a time: the next accept happens only after the current
			// client's read loop has ended.
			while (true) {
				mConnection = mServerSocket.accept();
				mLog.info("Connected with " + mConnection.getInetAddress());
				// Closing this stream also closes the client socket when the client ends.
				try (BufferedInputStream in = new BufferedInputStream(mConnection.getInputStream())) {
					byte[] dataBuffer = new byte[1024];
					// isConnected stays true once a socket has connected, so in practice the loop
					// ends on end of stream (-1), an IOException, or shutdown; a read of 0 bytes
					// is skipped.
					do {
						int read = in.read(dataBuffer);
						if (read > 0) {
							appendToSerialConsole(new String(dataBuffer, 0, read, "UTF-8"));
						} else if (read == -1) {
							mLog.info(mConnection.getInetAddress().getHostAddress() + " disconnected");
							break;
						}
						
					} while (mConnection.isConnected() && !mShutdown);
				} catch (IOException e) {
					// A read error ends only this client, and the loop goes back to accept.
					mLog.error("Could not accept incomming connection: "+ e.getMessage());
				}
				if (mShutdown) {
					break;
				}
			}
		} catch (IOException e) {
			// Also reached when shutdown closes the server socket while accept is blocked, which
			// ends the thread.
			mLog.error("Could not create listening socket: " + e.getMessage());
		}
		
		if (mServerSocket != null) {
			try {
				mServerSocket.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * Closing the client socket ends a blocked read and closing the server socket ends a blocked
	 * accept, so join can return; an interrupt while joining is restored on the calling thread.
	 */
	public void shutdown() {
		mShutdown = true;
		if (mConnection != null) {
			try {
				mConnection.close();
			} catch (IOException e) {
			}
		}
		if (mServerSocket != null) {
			try {
				mServerSocket.close();
			} catch (IOException e) {
			}
		}
		try {
			mThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public void addSerialConsoleListener(final SerialConsoleListener listener) {
		mListeners.add(SerialConsoleListener.class, listener);
	}

	public void removeSerialConsoleListener(final SerialConsoleListener listener) {
		mListeners.remove(SerialConsoleListener.class, listener);
	}

	/**
	 * Runs on the server thread and calls each listener in turn with the same chunk.
	 */
	private void appendToSerialConsole(final String data) {
		if (mListeners.getListenerCount(SerialConsoleListener.class) > 0) {
			for (final SerialConsoleListener l : mListeners.getListeners(SerialConsoleListener.class)) {
				l.dataReceived(data);
			}
		}
	}

	@Override
	public void dataReceived(String data) {
		// Data is dropped when no client has connected or shutdown has started; each message is
		// encoded as UTF-8 and flushed on its own.
		if (mConnection != null && mConnection.isConnected() && !mShutdown) {
			try {
				OutputStream s = mConnection.getOutputStream();
				s.write(data.getBytes("UTF-8"));
				s.flush();
			} catch (IOException e) {
				mLog.error("Could not send message: " + e.getMessage());
			}
		}		
	}
}
