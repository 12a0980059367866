/*
 * A communicator that exchanges raw bytes with a single endpoint on TCP port 10001; the address
 * argument is never used. The constructor connects at once and only prints failures, leaving the
 * streams null. In that case sends do nothing and every exchange ends in ReceiveTimeoutException.
 * Both receiving methods write the data, then collect bytes until the text ends with "xxx" or
 * about 1 s of polling has passed. Synchronize and the reset methods do nothing.
 */
package info.melrelor.recs3.comm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SocketCommunicatorXPortRecs2 extends AbstractCommunicator {

	private static final int XPORT_SERIAL_PORT = 10001;
	/**
	 * In milliseconds; waitForTerminator sleeps in 100 ms steps, so at most 10 sleeps.
	 */
	private static final int TIMEOUT = 1000; // 1s

	private Socket mSocket = null;
	private DataInputStream mInStream = null;
	private DataOutputStream mOutStream = null;

	/**
	 * sendData and receiveMessage clear it, and waitForTerminator appends to it.
	 */
	private final StringBuilder mReceiveMessageBuffer;

	private static final Logger mLog = LogManager.getLogger();

	public SocketCommunicatorXPortRecs2(String server) {
		try {
			mLog.info("Connecting to " + server + ":" + XPORT_SERIAL_PORT + "...");
			mSocket = new Socket(server, XPORT_SERIAL_PORT);
			mInStream = new DataInputStream(new BufferedInputStream(mSocket.getInputStream()));
			mOutStream = new DataOutputStream(new BufferedOutputStream(mSocket.getOutputStream()));
			mLog.info("Connected!");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Created after the try, so it exists even when connecting failed.
		mReceiveMessageBuffer = new StringBuilder();
	}

	@Override
	public void shutdown() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	protected void sendData(int address, byte[] data) throws ReceiveTimeoutException {
		if (mOutStream == null) {
			return;
		}

		if (mLog.isTraceEnabled()) {
			mLog.trace("Sending: " + Arrays.toString(data));
		}
		try {
			// Drops leftovers from an earlier reply before the new request goes out.
			mReceiveMessageBuffer.setLength(0); // Clear buffer.
			
			mOutStream.write(data);
			mOutStream.flush();
			
		} catch (IOException e) {
			mLog.error("Sending failed", e);
			// A write failure is reported as ReceiveTimeoutException with the IOException as its
			// cause, so callers handle a single exception type.
			ReceiveTimeoutException ex = new ReceiveTimeoutException();
			ex.initCause(e);
			throw ex;
		}

	}

	@Override
	protected byte[] sendReceiveData(int address, byte[] data)
			throws ReceiveTimeoutException {
		sendData(address, data);
		byte[] ret = receiveMessage("xxx", TIMEOUT);
		// An empty array means no "xxx" arrived within TIMEOUT or there is no input stream.
		if (ret.length == 0) {
			throw new ReceiveTimeoutException();
		}
		return ret;
	}

	private int waitForTerminator(String terminator, int timeout) {
		String[] terminators = new String[1];
		terminators[0] = terminator;
		return waitForTerminator(terminators, timeout);
	}

	/**
	 * Waits for one of the terminating strings within a given timeout.
	 * 
	 * @param terminators
	 *            The terminating strings.
	 * @param timeout
	 *            Milliseconds to wait.
	 * @return Integer number of terminator index if found, -1 otherwise.
	 */
	private int waitForTerminator(String[] terminators, int timeout) {
		int time = 0;
		int waitForTerminatorFound = -1;

		if (mInStream == null) {
			return -1;
		}

		do {
			// read all available bytes
			try {
				// Reads only bytes that are already available, so it never blocks; casting each
				// byte (0 to 255) to char maps it to the same ISO-8859-1 code point, which
				// receiveMessage encodes back unchanged.
				while (mInStream.available() > 0) {
					char val = (char) mInStream.read();
					mReceiveMessageBuffer.append(val);

					// The inner break only leaves this for loop, so the remaining available bytes
					// are still appended after a terminator is found.
					for (int j = 0; j < terminators.length; j++) {
						if (mReceiveMessageBuffer.toString().endsWith(terminators[j])) {
							waitForTerminatorFound = j;
							break;
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Time counts only the sleeps: a timeout of 1000 allows 10 sleeps of 100 ms, plus the
			// time spent reading.
			if (waitForTerminatorFound < 0) { // Terminator wasnt found, so wait
												// a little.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				time += 100;
			}

		} while (waitForTerminatorFound < 0 && time < timeout);

		return waitForTerminatorFound;
	}

	/**
	 * Waits for a message to appear on mInStream.
	 * 
	 * @param terminator
	 *            String with termination character.
	 * @param timeout
	 *            Milliseconds to wait.
	 * @return Returns the message bytes if no timeout occurred, an empty array otherwise.
	 */
	private byte[] receiveMessage(String terminator, int timeout) {
		mReceiveMessageBuffer.setLength(0); // clear buffer
		if (waitForTerminator(terminator, timeout) > -1) {
			try {
				// The returned bytes include the "xxx" terminator and anything read after it.
				return mReceiveMessageBuffer.toString().getBytes("ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				mLog.catching(e);
				return new byte[0];
			}
		} else {
			return new byte[0]; // timeout
		}
	}

	@Override
	protected void synchronize() {
	}

	@Override
	public void resetBoard(final int address) {
	}

	@Override
	public void resetAll() {
	}

	@Override
	public byte[] sendReceiveDataRaw(int address, byte[] data, int bytecount) throws ReceiveTimeoutException {
		
		sendData(address, data);
		// Works exactly like sendReceiveData; bytecount is not used.
		byte[] ret = receiveMessage("xxx", TIMEOUT);
		if (ret.length == 0) {
			throw new ReceiveTimeoutException();
		}
		return ret;
	}

	@Override
	public long getLastSynchronized() {
		return 0;
	}
}
