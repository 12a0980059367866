/*
 * Sends and receives device messages over an I2C bus through static I2CConnector calls. Every
 * addressed operation first compares the target with the cached last address and calls setAddress
 * only when it differs. A negative return code from a connector call is turned into a
 * ReceiveTimeoutException that carries the code. A broadcast synchronize is sent at construction
 * and on each synchronize call, and its time is recorded.
 */
package info.melrelor.recs3.comm;

import info.melrelor.recs3.i2c.I2CConnector;

import java.util.Arrays;

public class I2CCommunicator extends AbstractCommunicator {
	
	/**
	 * This is the fixed size of the reply buffer in sendReceiveData; the result is trimmed to the
	 * count the connector reports.
	 */
	private final static int BUFFERSIZE = 1024; //TODO define buffersize
	private long mLastSynchronized;
	private int mLastAddress;

	public I2CCommunicator(String devicesConfigPath) {
		I2CConnector.initializePort(devicesConfigPath, 50, 150);

		// Bus 0 is selected and a broadcast synchronize is sent before any device call; the time
		// of that synchronize is kept.
		I2CConnector.setBus(0);
		I2CConnector.broadcastSynchronize();
		mLastSynchronized = System.currentTimeMillis();
		// -1 never equals a device address, so the first addressed call always selects its target.
		mLastAddress = -1;
	}

	@Override
	public void shutdown() {}

	@Override
	protected void sendData(int address, byte[] data) throws ReceiveTimeoutException {
		if (address != mLastAddress) {
			I2CConnector.setAddress(address);
			mLastAddress = address;
		}
		int ret = I2CConnector.sendMessage(data);
		
		if(ret < 0) { //Timeout
			throw new ReceiveTimeoutException(ret);
		}
	}
	
	@Override
	protected byte[] sendReceiveData(int address, byte[] data) throws ReceiveTimeoutException {
		if (address != mLastAddress) {
			I2CConnector.setAddress(address);
			mLastAddress = address;
		}
		int ret = I2CConnector.sendMessage(data);
		
		if(ret < 0) { //Timeout
			throw new ReceiveTimeoutException(ret);
		}
		
		byte[] buffer = new byte[BUFFERSIZE];
		int recvd = I2CConnector.receiveMessage(buffer);
		if(recvd < 0) {
			throw new ReceiveTimeoutException(recvd);
		}
		
		// The result is trimmed to the bytes actually received. For example, if recvd is 12, a
		// 12-byte array is returned, and a count of 0 gives an empty array.
		return Arrays.copyOfRange(buffer, 0, recvd);
	}

	@Override
	public byte[] sendReceiveDataRaw(int address, byte[] data, int receiveLength) throws ReceiveTimeoutException {
		if (address != mLastAddress) {
			I2CConnector.setAddress(address);
			mLastAddress = address;
		}
		int ret = I2CConnector.sendBuffer(data);
		
		if(ret < 0) { //Timeout
			throw new ReceiveTimeoutException(ret);
		}
		
		byte[] buffer = new byte[receiveLength];
		int recvd = I2CConnector.receiveBuffer(buffer);
		if(recvd < 0) {
			throw new ReceiveTimeoutException(recvd);
		}
		
		return Arrays.copyOfRange(buffer, 0, recvd);
	}

	@Override
	protected void synchronize() {
		I2CConnector.broadcastSynchronize();
		mLastSynchronized = System.currentTimeMillis();
	}

	@Override
	public void resetBoard(int address) {
		if (address != mLastAddress) {
			I2CConnector.setAddress(address);
			mLastAddress = address;
		}
		I2CConnector.reset();
	}

	@Override
	public void resetAll() {
		// A broadcast does not select an address, so the cached mLastAddress stays valid.
		I2CConnector.broadcastReset();
	}
	
	@Override
	public long getLastSynchronized() {
		return mLastSynchronized;
	}

}
