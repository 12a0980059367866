/*
 * Exchanges device messages over a serial port using the gnu.io library. Incoming data arrives on
 * the port's event thread in serialEvent, which appends it to a shared string buffer and records
 * when the buffer ends with one of the awaited terminators. The calling thread polls that buffer
 * in 100 ms steps, in waitForTerminator or receiveBytes, until the terminator or the needed length
 * appears or the timeout expires. sendData empties the buffer before each write, so a reply
 * consists only of what arrived after the latest send. The address argument is never used,
 * synchronize and both reset methods do nothing, and getLastSynchronized returns 0.
 */
package info.melrelor.recs3.comm;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.TooManyListenersException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SerialCommunicator extends AbstractCommunicator implements SerialPortEventListener {

	/**
	 * 19200 baud is used with 8 data bits, 1 stop bit and no parity, as set in the constructor.
	 */
	private static final int BAUDRATE = 19200;
	/**
	 * TIMEOUT, in milliseconds, is used both as the wait to take ownership of the port and as the
	 * receive wait, which means at most 10 polling steps of 100 ms.
	 */
	private static final int TIMEOUT = 1000;

	private final SerialPort mSerialPort;
	private OutputStream mOutStream;
	private BufferedReader mInBufferedReader;
	/**
	 * These are the terminators currently awaited. mWaitForTerminatorFound holds the index of the
	 * one matched, or -1 while none has matched.
	 */
	private String[] mWaitForTerminators = new String[0];
	private int mWaitForTerminatorFound;
	private String mReceiveMessageBuffer;

	private final static Logger mLog = LogManager.getLogger();

	public SerialCommunicator(String comPortName) throws NoSuchPortException, PortInUseException {
		CommPortIdentifier cpi = CommPortIdentifier.getPortIdentifier(comPortName);
		mSerialPort = (SerialPort) cpi.open("RECS_Master", TIMEOUT);

		try {
			mSerialPort.setSerialPortParams(BAUDRATE, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);

			mOutStream = mSerialPort.getOutputStream();
			InputStream inStream = mSerialPort.getInputStream();
			mSerialPort.addEventListener(this);
			mSerialPort.notifyOnDataAvailable(true);

			// ISO-8859-1 maps each byte to exactly one char from 0 to 255, so getBytes with the
			// same charset later gives back the original bytes.
			InputStreamReader isr = new InputStreamReader(inStream, "ISO-8859-1");
			mInBufferedReader = new BufferedReader(isr);
		} catch (UnsupportedCommOperationException e) {
			mLog.catching(Level.ERROR, e);
			mSerialPort.close();
			throw new NoSuchPortException("Could not set up port " + comPortName + ": " + e, e);
		} catch (IOException e) {
			mLog.catching(Level.ERROR, e);
			mSerialPort.close();
			throw new NoSuchPortException("Could not set up port " + comPortName + ": " + e, e);
		} catch (TooManyListenersException e) {
			mLog.catching(Level.ERROR, e);
			mSerialPort.close();
			throw new NoSuchPortException("Could not set up port " + comPortName + ": " + e, e);
		}

		mReceiveMessageBuffer = "";
	}

	@Override
	public void shutdown() {
		if (mSerialPort != null) {
			mSerialPort.close();
		}
	}

	@Override
	protected void sendData(int address, byte[] data) throws ReceiveTimeoutException {
		if (mLog.isTraceEnabled()) {
			mLog.trace("Sending: " + Arrays.toString(data));
		}

		try {
			// The buffer is cleared before writing so that leftovers from an earlier exchange
			// cannot count as this reply.
			mReceiveMessageBuffer = "";
			mOutStream.write(data);
		} catch (IOException e) {
			mLog.catching(Level.ERROR, e);
			throw new ReceiveTimeoutException(e);
		}
	}

	@Override
	protected byte[] sendReceiveData(int address, byte[] data) throws ReceiveTimeoutException {
		sendData(address, data);
		// This waits for the terminator "xxx". The returned bytes are the whole buffer since the
		// send, terminator included, and an empty result means no terminator arrived.
		byte[] ret = receiveMessage("xxx", TIMEOUT);
		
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
	 * The buffer is checked first in case the terminator arrived before the terminators were
	 * registered. The loop always sleeps at least once, so even an immediate match takes 100 ms.
	 * With timeout 1000, at most 10 steps run, and the result is the matched index or -1.
	 */
	private int waitForTerminator(String[] terminators, int timeout) {
		int time = 0;
		mWaitForTerminators = terminators;
		mWaitForTerminatorFound = -1;
		for (int j = 0; j < terminators.length; j++) {
			if (mReceiveMessageBuffer.endsWith(terminators[j])) {
				mWaitForTerminatorFound = j;
				break;
			}
		}

		do {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				mLog.catching(Level.DEBUG, e);
			}

			time += 100;
		} while (mWaitForTerminatorFound < 0 && time < timeout);
		return mWaitForTerminatorFound;
	}

	private byte[] receiveMessage(String terminator, int timeout) {
		if (waitForTerminator(terminator, timeout) > -1) {
			try {
				// This returns everything in the buffer, not just the part up to the terminator.
				return mReceiveMessageBuffer.getBytes("ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				mLog.catching(e);
				return new byte[0];
			}
		} else {
			return new byte[0];
		}
	}

	/**
	 * Polling stops once the buffer holds at least bytecount chars, and exactly the first
	 * bytecount are returned. For example, with bytecount 4 and 6 chars received, the last 2 are
	 * dropped; with fewer than bytecount chars at timeout, an empty array is returned.
	 */
	private byte[] receiveBytes(int bytecount, int timeout) {
		int time = 0;
		while (mReceiveMessageBuffer.length() < bytecount && time < timeout) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				mLog.catching(Level.DEBUG, e);
			}
			time += 100;
		}
		String received = mReceiveMessageBuffer;
		if (received.length() < bytecount) {
			return new byte[0];
		}
		try {
			return received.substring(0, bytecount).getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			mLog.catching(e);
			return new byte[0];
		}
	}

	@Override
	public void serialEvent(SerialPortEvent event) {
		if (event.getEventType() == SerialPortEvent.DATA_AVAILABLE) {
			try {
				char[] buffer = new char[100];

				// Data is read in chunks of up to 100 chars while the reader reports data ready.
				// The terminators are checked after every char, and the loop breaks at the first
				// index that matches.
				while (mInBufferedReader.ready()) {
					int cnt = mInBufferedReader.read(buffer);

					for (int i = 0; i < cnt; i++) {
						mReceiveMessageBuffer += buffer[i];
						for (int j = 0; j < mWaitForTerminators.length; j++) {
							if (mReceiveMessageBuffer.endsWith(mWaitForTerminators[j])) {
								mWaitForTerminatorFound = j;
								break;
							}
						}
					}
				}
			} catch (IOException e) {
				mLog.catching(Level.WARN, e);
			}
		}
	}

	public static List<String> getAvailablePorts() {

		List<String> ports = new ArrayList<String>();
		Enumeration<CommPortIdentifier> enumComm = CommPortIdentifier.getPortIdentifiers();

		while (enumComm.hasMoreElements()) {
			CommPortIdentifier serialPortId = enumComm.nextElement();

			// Only ports of serial type are listed, by name, ready to pass to the constructor.
			if (serialPortId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				ports.add(serialPortId.getName());
			}
		}

		return ports;
	}

	@Override
	protected void synchronize() {}

	@Override
	public void resetBoard(int address) {}

	@Override
	public void resetAll() {}

	@Override
	public byte[] sendReceiveDataRaw(int address, byte[] data, int bytecount) throws ReceiveTimeoutException {
		sendData(address, data);
		byte[] ret = receiveBytes(bytecount, TIMEOUT);
		
		// A reply shorter than bytecount, which receiveBytes returns as an empty array, is
		// reported as a timeout.
		if (ret.length < bytecount) {
			throw new ReceiveTimeoutException();
		}
		
		return ret;
	}

	@Override
	public long getLastSynchronized() {
		return 0;
	}
}
