/*
 * Talks to an Ethernet switch's console over TCP port 12345 as ISO-8859-1 text. connect opens the
 * socket lazily and reads up to the first "Console# " prompt, discarding the greeting.
 * sendGetMessage writes a command, polls up to 10 s for the first data, reads until the prompt
 * appears, and returns the reply without the echoed command and the prompt. A write failure or a
 * silent switch closes the socket, so the next call reconnects.
 */
package info.melrelor.recs3.comm;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SocketCommunicatorEthSwitch{

	private static final int PORT = 12345;
	private static final String DELIMITER = "Console# ";
	private static final int BUFFER_SIZE = 128;
	/**
	 * With 10 ms sleeps, 1000 tries give the 10 s wait for first data; the same count caps the
	 * number of reads in the collecting loop.
	 */
	private static final int MAX_TRIES = 1000; // 10s
	
	private final String mHost;
	private final int mSwitchAddress;
	
	private Socket mSocket;
	private BufferedReader mReader;
	private BufferedWriter mWriter;
	/**
	 * True only once connect has finished, including draining the greeting; closeSocket clears it,
	 * and it does not track the live socket.
	 */
	private boolean mIsConnected;
	
	private static final Logger mLog = LogManager.getLogger();
	
	/**
	 * Does not connect; the first connect or sendGetMessage call opens the socket.
	 */
	public SocketCommunicatorEthSwitch(final int switchAddress, final String host) throws UnknownHostException, IOException {
		mSwitchAddress = switchAddress;
		mHost = host;
		mIsConnected = false;
	}

	public void connect() throws IOException {
		if (mSocket != null) {
			return;
		}
		
		mLog.debug("Connecting to Eth switch " + mSwitchAddress + " (IP " + mHost + ")...");
		mSocket = new Socket(InetAddress.getByName(mHost), PORT);
		try {
			mReader = new BufferedReader(new InputStreamReader(mSocket.getInputStream(), "ISO-8859-1"), BUFFER_SIZE);
			mWriter = new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream(), "ISO-8859-1"), BUFFER_SIZE);

			// mSocket is already set, so this nested call does not reenter connect; an empty
			// message writes nothing and only reads up to the prompt.
			sendGetMessage(""); // Discard first message delimiter plus additional message
		} catch (IOException e) {
			// Resets all stream fields, so a later call starts a fresh connection.
			closeSocket();
			throw e;
		}
		mIsConnected = true;
	}

	private void closeSocket() {
		mIsConnected = false;
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				mLog.debug("Error closing socket to Eth switch " + mSwitchAddress + " (IP " + mHost + ")");
			}
		}
		mSocket = null;
		mReader = null;
		mWriter = null;
	}

	public String sendGetMessage(String message) throws IOException {
		if (mSocket == null || mReader == null || mWriter == null || !mSocket.isConnected()) {
			connect();
		}
		
		StringBuffer strBuffer = new StringBuffer();
		int tries = 0;
		if (!message.isEmpty()) {
			mLog.trace("Sending \'" + message + "\' to Eth switch " + mSwitchAddress + " (IP " + mHost + ")");
			try {
				mWriter.write(message);
				mWriter.flush();
			} catch (IOException e) {
				closeSocket();
				throw e;
			}
		}
		
		// Polls ready() every 10 ms; an interrupt is reported as an IOException.
		while (tries < MAX_TRIES && !mReader.ready()) {
			try {
				Thread.sleep(10);
				tries++;
			} catch (InterruptedException e) {
				throw new IOException("Error waiting for data from Eth switch " + mSwitchAddress + " (IP " + mHost + ")");
			}
		}
				
		// After 1000 polls, about 10 s without data, the socket is dropped so the next call
		// reconnects.
		if (tries == MAX_TRIES) {
			closeSocket();
			throw new IOException("Got no data from Eth switch " + mSwitchAddress + " (IP " + mHost + ")");
		}	
		
		tries = 0;
		char[] buffer = new char[BUFFER_SIZE];
		int length = 0;
		// Each read may block, and after 1000 reads without the prompt the text collected so far
		// is returned.
		while (tries < MAX_TRIES && !strBuffer.toString().contains(DELIMITER)) {
			length = mReader.read(buffer);
			if (length > 0) {
				strBuffer.append(Arrays.copyOf(buffer, length));
				buffer = new char[BUFFER_SIZE];
			}
			tries++;
		}
		
		// Strip the echoed command literally, not as a regular expression
		mLog.trace("Received data from Eth switch " + mSwitchAddress + " (IP " + mHost + "):\n" + 
				strBuffer.toString().replaceFirst(Pattern.quote(message), "").replaceFirst(DELIMITER, ""));
		
		// Only the first match of each is removed: for "show mac", the reply "show mac\r\nport
		// 1\r\nConsole# " becomes "\r\nport 1\r\n".
		return strBuffer.toString().replaceFirst(Pattern.quote(message), "").replaceFirst(DELIMITER, "");
	}

	public boolean isConnected(){
		return mIsConnected;
	}
}
