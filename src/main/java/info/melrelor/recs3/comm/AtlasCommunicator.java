/*
 * Talks to boards through a USB HID adapter looked up by vendor and product id. Every transfer
 * goes through sendBuffer and readBuffer, each of which writes a HID report and then polls
 * waitForTransferComplete. sendMessage and receiveMessage build a framed exchange on top of them:
 * poll the board with 'H' until it answers 'G', then send '>' or '<', and a two-byte big-endian
 * length with the payload. The shared mDevice handle is reopened when it is null or when a write
 * fails.
 */
package info.melrelor.recs3.comm;

import gnu.io.NoSuchPortException;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.hid4java.HidDevice;
import org.hid4java.HidManager;
import org.hid4java.HidServices;

public class AtlasCommunicator extends AbstractCommunicator {
	/**
	 * Number of busy status replies that waitForTransferComplete accepts before it throws
	 * TimeoutException.
	 */
	private static final int XFER_STATUS_RETRIES = 10;

	private static final int ATLAS_USB_VID = 0x16D0;
	private static final int ATLAS_USB_PID = 0x0C23;
	/**
	 * Set by openInterface, which leaves it null when no adapter is found; sendBuffer reopens the
	 * adapter whenever it sees null.
	 */
	private HidDevice mDevice = null;
	/**
	 * Stays 0 until the first synchronize call succeeds; the sync packet sent by the constructor
	 * does not set it.
	 */
	private long mLastSynchronized;

	private static transient Logger mLog = LogManager.getLogger();

	/**
	 * Each id is passed as the report id to the HID write and feature-report calls.
	 */
	private static enum AtlasReports {
		GET_GPIO_REQUEST(3), SET_GPIO_REQUEST(4), DATA_READ_REQUEST(16), DATA_WRITE_READ_REQUEST(
				17), DATA_READ_FORCE_SEND(18), DATA_READ_RESPONSE(19), DATA_WRITE(
				20), TRANSFER_STATUS_REQUEST(21), TRANSFER_STATUS_RESPONSE(22);

		public byte id;

		private AtlasReports(int id) {
			this.id = (byte) id;
		}
	}

	/**
	 * Fails with NoSuchPortException when no adapter is present, or with IOException or
	 * TimeoutException when the first sync packet can't be delivered.
	 */
	public AtlasCommunicator() throws NoSuchPortException, IOException,
			TimeoutException {
		openInterface(false);

		// send an initial sync packet to all boards
		byte[] data = new byte[] { 'S' };
		sendBuffer(0, data);
	}

	/**
	 * Closes any old handle before the lookup, so a failed lookup leaves mDevice null. silent
	 * hides the log lines during the quiet reconnects done by sendBuffer.
	 */
	private void openInterface(boolean silent) throws NoSuchPortException {
		if (mDevice != null) {
			mDevice.close();
		}

		if (!silent)
			mLog.info("Looking for Atlas adapter...");

		HidServices hidServices = HidManager.getHidServices();

		mDevice = hidServices.getHidDevice(ATLAS_USB_VID, ATLAS_USB_PID, null);
		if (mDevice == null) {
			if (!silent) {
				mLog.error("Could not find Atlas adapter!");
			}
			throw new NoSuchPortException();
		}

		if (!silent)
			mLog.info("Found Atlas USB adapter");
	}

	@Override
	public void shutdown() {
		if (mDevice != null) {
			mDevice.close();
		}
	}

	@Override
	protected void sendData(int address, byte[] data)
			throws ReceiveTimeoutException {
		// sendMessage reports -1 or -2 instead of throwing, and that code is carried in the
		// exception.
		int ret = sendMessage(address, data);

		if (ret < 0) {
			throw new ReceiveTimeoutException(ret);
		}
	}

	@Override
	protected byte[] sendReceiveData(int address, byte[] data)
			throws ReceiveTimeoutException {
		byte[] ret;

		int error = sendMessage(address, data);
		if (error < 0) {
			throw new ReceiveTimeoutException(error);
		}

		// Uses the same codes as sendMessage: -1 for an I/O failure, -2 when the adapter or board
		// timed out.
		try {
			ret = receiveMessage(address);
		} catch (IOException e) {
			throw new ReceiveTimeoutException(-1, e);
		} catch (TimeoutException e) {
			throw new ReceiveTimeoutException(-2, e);
		}

		return ret;
	}

	@Override
	public byte[] sendReceiveDataRaw(int address, byte[] data,
			int receiveLength) throws ReceiveTimeoutException {
		byte[] ret;
		// Skips the H/G handshake and the length header: data goes out as one write of at most 61
		// bytes, and exactly receiveLength bytes (0 to 512) are read back.
		try {
			sendBuffer(address, data);
			ret = readBuffer(address, receiveLength);
		} catch (IOException e) {
			throw new ReceiveTimeoutException(e);
		} catch (TimeoutException e) {
			throw new ReceiveTimeoutException(e);
		}
		return ret;
	}

	@Override
	protected void synchronize() throws IOException, TimeoutException {
		byte[] data = new byte[] { 'S' };
		sendBuffer(0, data);
		// The timestamp is taken only after sendBuffer returns, so a failed sync keeps the
		// previous value.
		mLastSynchronized = System.currentTimeMillis();
	}

	@Override
	public void resetBoard(int address) {
		byte[] data = new byte[] { 'R' };
		try {
			sendBuffer(address, data);
		} catch (IOException e) {
			mLog.error("Could not send reset packet: " + e.toString());
		} catch (TimeoutException e) {
			mLog.error("Could not send reset packet: " + e.toString());
		}
	}

	@Override
	public void resetAll() {
		// Address 0 is the same address the sync packets are sent to.
		resetBoard(0);
	}

	@Override
	public long getLastSynchronized() {
		return mLastSynchronized;
	}

	/**
	 * @return 0 on success, -1 on a communication error, -2 if the board did
	 *         not become ready in time
	 */
	private int sendMessage(int address, byte[] buffer) {
		byte[] temp = new byte[1];
		int timeout = 20;

		// Polls with 'H' until the board answers 'G'. The limit is checked before the decrement,
		// so after 20 non-'G' answers the 21st poll returns -2 whatever it reads. Any exception in
		// this method, a TimeoutException included, becomes -1.
		do {
			temp[0] = 'H';
			try {
				sendBuffer(address, temp);
			} catch (IOException e) {
				return -1;
			} catch (TimeoutException e) {
				return -1;
			}
			try {
				temp = readBuffer(address, 1);
			} catch (IOException e) {
				return -1;
			} catch (TimeoutException e) {
				return -1;
			}

			if (timeout <= 0) {
				return -2;
			}

			timeout--;
		} while (temp[0] != 'G');

		// '>' announces a write; the one-byte array returned by readBuffer is reused for it.
		temp[0] = '>';
		try {
			sendBuffer(address, temp);
		} catch (IOException e) {
			return -1;
		} catch (TimeoutException e) {
			return -1;
		}

		// The length goes big-endian, so a 300-byte buffer gives 0x01, 0x2C. The payload goes out
		// in a single sendBuffer call, so a buffer over 61 bytes makes it throw
		// IllegalArgumentException, which these catch blocks don't handle.
		temp = new byte[2];
		temp[0] = (byte) ((buffer.length >> 8) & 0xFF);
		temp[1] = (byte) (buffer.length & 0xFF);
		try {
			sendBuffer(address, temp);
		} catch (IOException e) {
			return -1;
		} catch (TimeoutException e) {
			return -1;
		}

		try {
			sendBuffer(address, buffer);
		} catch (IOException e) {
			return -1;
		} catch (TimeoutException e) {
			return -1;
		}

		return 0;
	}

	private byte[] receiveMessage(int address) throws IOException,
			TimeoutException {
		byte[] temp = new byte[1];
		int timeout = 20;

		// Uses the same handshake as sendMessage, but failures leave as exceptions, and running
		// out of polls throws TimeoutException.
		do {
			temp[0] = 'H';
			sendBuffer(address, temp);
			temp = readBuffer(address, 1);

			if (timeout <= 0) {
				throw new TimeoutException();
			}

			timeout--;
		} while (temp[0] != 'G');

		temp[0] = '<';
		sendBuffer(address, temp);
		temp = readBuffer(address, 2);

		// Big-endian length as in sendMessage, so 0x01 0x2C means 300 bytes; anything over 512 is
		// refused because readBuffer can't read more.
		int length = ((temp[0]) & 0xFF) << 8;
		length += (temp[1] & 0xFF);
		if (length > 512)
			throw new IOException("Answer of " + length + " bytes is longer than 512 bytes");

		return readBuffer(address, length);
	}

	private void sendBuffer(int address, byte[] data) throws IOException,
			TimeoutException {
		// check if the device has been disconnected since the last write
		if (mDevice == null) {
			// A silent reopen; when no adapter is found, mDevice stays null and the check below
			// turns that into IOException.
			try {
				openInterface(true);
			} catch (NoSuchPortException e) {
				// mDevice is checked below, so just ignore this
			}
			if (mDevice == null)
				throw new IOException("No Atlas USB adapter connected");
			else
				mLog.info("Atlas USB adapter reconnected");
		}

		// Construct buffer with address byte
		byte[] request = new byte[63];
		// Report layout: the address shifted left one bit (address 5 becomes 0x0A), the payload
		// length, then up to 61 payload bytes; the rest of the 63 bytes stays zero.
		request[0] = (byte) (address << 1);
		int len = data.length;
		if (len > 61)
			throw new IllegalArgumentException(
					"More than 61 bytes per write not supported");
		request[1] = (byte) (len & 0xFF);
		System.arraycopy(data, 0, request, 2, len);

		// Send buffer
		int written = mDevice.write(request, request.length,
				AtlasReports.DATA_WRITE.id);
		if (written < 0) {
			// send failed - presumably a disconnect, so try to reconnect
			String errorMessage = mDevice.getLastErrorMessage();
			mLog.error("Could not send DATA_WRITE report: " + errorMessage
					+ ", retrying...");

			// Reopens the adapter and retries the write once. No adapter found or a second
			// failed write ends in IOException.
			try {
				openInterface(false);
			} catch (NoSuchPortException e) {
				throw new IOException("Could not send DATA_WRITE report: "
						+ errorMessage, e);
			}
			written = mDevice.write(request, request.length,
					AtlasReports.DATA_WRITE.id);
			if (written < 0)
				throw new IOException("Could not send DATA_WRITE report: "
						+ mDevice.getLastErrorMessage());
		}

		// wait for transfer to complete
		waitForTransferComplete();
	}

	/**
	 * Reads up to 512 bytes of data.
	 */
	private byte[] readBuffer(int address, int length) throws IOException,
			TimeoutException {
		// Unlike sendBuffer, this method does not try to reconnect; a null handle gives
		// IOException.
		if (length < 0 || length > 512)
			throw new IllegalArgumentException(
					"More than 512 bytes per read not supported");

		if (mDevice == null)
			throw new IOException("No Atlas USB adapter connected");

		// Send read request
		byte[] request = new byte[3];
		// The request carries the shifted address and a big-endian length, so 130 bytes are sent
		// as 0x00, 0x82.
		request[0] = (byte) (address << 1);
		request[1] = (byte) ((length >> 8) & 0xFF);
		request[2] = (byte) (length & 0xFF);
		int written = mDevice.write(request, request.length,
				AtlasReports.DATA_READ_REQUEST.id);
		if (written < 0) {
			throw new IOException("Could not send DATA_READ_REQUEST report: "
					+ mDevice.getLastErrorMessage());
		}

		// wait for transfer to complete
		waitForTransferComplete();

		// read response
		byte[] ret = new byte[length];

		int count = 0;
		int read;
		// Collects the answer in chunks of at most 61 bytes; for 130 bytes that is 61, 61 and 8.
		// Each reply holds its byte count at index 2 and its data from index 3.
		while (count < length) {
			int readLen = length - count;
			if (readLen > 61)
				readLen = 61;

			// request more data
			request = new byte[2];
			// The force-send request repeats the total length rather than readLen.
			request[0] = (byte) ((length >> 8) & 0xFF);
			request[1] = (byte) (length & 0xFF);
			written = mDevice.write(request, request.length,
					AtlasReports.DATA_READ_FORCE_SEND.id);
			if (written < 0) {
				throw new IOException(
						"Could not send DATA_READ_FORCE_SEND report: "
								+ mDevice.getLastErrorMessage());
			}

			byte[] reply = new byte[64];
			read = mDevice.read(reply);

			if (read <= 0) {
				throw new IOException(
						"Could not read TRANSFER_STATUS_REPLY report: "
								+ mDevice.getLastErrorMessage());
			}

			read = reply[2] & 0xFF;
			// Copying at most readLen bytes keeps ret in bounds, but count grows by the reported
			// count; if the adapter reports more, count passes length, the surplus is logged and
			// the loop ends.
			System.arraycopy(reply, 3, ret, count, Math.min(read, readLen));

			if (read == 0)
				throw new IOException("Read returned 0");

			count += read;
			if (count > length) {
				mLog.error("long read: " + read + " > " + (length - count + read));
			}
		}

		return ret;
	}

	private void waitForTransferComplete() throws TimeoutException, IOException {
		// Polls the status with no sleep between polls. Status 0x01 means busy and costs one
		// retry; 0x03 is an error whose detail byte 0x00 or 0x01 maps to TimeoutException and any
		// other value to IOException; any other status ends the wait.
		int retries = 0;
		while (retries < XFER_STATUS_RETRIES) {
			// send status request
			byte[] request = new byte[2];
			request[0] = 0x01;
			int written = mDevice.write(request, 2,
					AtlasReports.TRANSFER_STATUS_REQUEST.id);
			if (written < 0) {
				throw new IOException(
						"Could not send TRANSFER_STATUS_REQUEST report: "
								+ mDevice.getLastErrorMessage());
			}

			// get status reply
			byte[] reply = new byte[7];
			int read = mDevice.read(reply);

			if (read <= 0) {
				throw new IOException(
						"Could not read TRANSFER_STATUS_REPLY report: "
								+ mDevice.getLastErrorMessage());
			}

			if (reply[1] == 0x01) {
				retries++;
			} else if (reply[1] == 0x03) {
				// Error
				switch (reply[2]) {
				case 0x00:
				case 0x01:
					throw new TimeoutException(
							"Timeout while communicating with slave");
				default:
					throw new IOException("Could not communicate with slave");
				}
			} else {
				// transfer completed
				break;
			}
		}

		// retries reaches 10 only when all ten polls answered busy.
		if (XFER_STATUS_RETRIES <= retries)
			throw new TimeoutException("Transfer timed out");
	}

	/**
	 * Reads a two-byte feature report and returns its first byte.
	 */
	public byte getGPIORegister() throws IOException {
		if (mDevice == null)
			throw new IOException("No Atlas USB adapter connected");

		byte[] data = new byte[2];
		int read = mDevice.getFeatureReport(data,
				AtlasReports.GET_GPIO_REQUEST.id);
		if (read < 0)
			throw new IOException("Could not send GET_GPIO_REQUEST report: "
					+ mDevice.getLastErrorMessage());

		return data[0];
	}

	public void setGPIORegister(byte values, byte mask) throws IOException {
		if (mDevice == null)
			throw new IOException("No Atlas USB adapter connected");

		byte[] data = new byte[2];
		// values and mask go out as the two bytes of the feature report, in that order.
		data[0] = values;
		data[1] = mask;

		int sent = mDevice.sendFeatureReport(data,
				AtlasReports.SET_GPIO_REQUEST.id);
		if (sent < 0)
			throw new IOException("Could not send SET_GPIO_REQUEST report: "
					+ mDevice.getLastErrorMessage());
	}
}
