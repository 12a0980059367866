/*
 * Checks the bytes I2cRpcProxy puts on the bus for interface calls, using a communicator that
 * records each request's address, its bytes and whether a reply was awaited. Each request is a
 * command byte followed by the arguments. Shorts go as two little-endian bytes, bytes as one, and
 * byte arrays are appended as they are. Of the calls checked, only the byte[] method goes through
 * sendReceiveData, and its reply array is handed back as is. A communicator timeout surfaces as
 * I2cRpcException.
 */
package info.melrelor.recs3.management.recs3.RPC;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import info.melrelor.recs3.comm.AbstractCommunicator;
import info.melrelor.recs3.comm.ReceiveTimeoutException;
import info.melrelor.recs3.management.recs3.IBackplaneCommands;
import info.melrelor.recs3.management.recs3.IBaseboardCommands;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The I2C RPC proxy against a communicator that records what goes on the bus.
 */
public class I2cRpcProxyTest {

	/** Records each request; answers with mReply or times out when mReply is null. */
	private static class FakeCommunicator extends AbstractCommunicator {
		final List<byte[]> mSent = new ArrayList<>();
		final List<Boolean> mWithReply = new ArrayList<>();
		final List<Integer> mAddresses = new ArrayList<>();
		byte[] mReply;

		@Override
		protected void sendData(int address, byte[] data) throws ReceiveTimeoutException {
			record(address, data, false);
		}

		@Override
		protected byte[] sendReceiveData(int address, byte[] data) throws ReceiveTimeoutException {
			record(address, data, true);
			return mReply;
		}

		/**
		 * Recording comes before the timeout, so a request that times out is still logged.
		 */
		private void record(int address, byte[] data, boolean withReply) throws ReceiveTimeoutException {
			mAddresses.add(address);
			mSent.add(data);
			mWithReply.add(withReply);
			if (mReply == null)
				throw new ReceiveTimeoutException(-2);
		}

		@Override public void shutdown() { }
		@Override public byte[] sendReceiveDataRaw(int address, byte[] data, int receiveLength) { return null; }
		@Override protected void synchronize() { }
		@Override public long getLastSynchronized() { return 0; }
		@Override public void resetBoard(int address) { }
		@Override public void resetAll() { }
	}

	@Test
	public void packsIdAndArgumentsAndReturnsTheRawReply() {
		FakeCommunicator comm = new FakeCommunicator();
		comm.mReply = new byte[] { 57, 5, 1, 2, 3 };
		IBaseboardCommands bb = (IBaseboardCommands) I2cRpcProxy.createProxy(comm, 7, IBaseboardCommands.class);

		bb.BB_SetFanSpeed((short) 2, (short) 0x0150);
		bb.BB_WriteDaemonMemory((short) 300, new byte[] { 0, 1, 0 });
		bb.BB_MOD_SetBootSource((byte) 0x08, (byte) 3);
		byte[] reply = bb.BB_ReadDaemonMemory((short) 0, (short) 14);

		assertArrayEquals(new byte[] { 7, 2, 0, 0x50, 0x01 }, comm.mSent.get(0));
		// 300 is 0x012C, sent as 0x2C 0x01; the array follows with no length byte.
		assertArrayEquals(new byte[] { 30, 0x2C, 0x01, 0, 1, 0 }, comm.mSent.get(1));
		assertArrayEquals(new byte[] { 34, 0x08, 3 }, comm.mSent.get(2));
		// Offset 0 and length 14, each as two little-endian bytes.
		assertArrayEquals(new byte[] { 29, 0, 0, 14, 0 }, comm.mSent.get(3));
		assertEquals("only the byte[] method waits for a reply", false, comm.mWithReply.get(0));
		assertEquals(true, comm.mWithReply.get(3));
		// The proxy returns the very array the communicator gave, not a copy.
		assertSame(comm.mReply, reply);
		assertEquals(Integer.valueOf(7), comm.mAddresses.get(3));

		// The Class-array overload; BP_EnableSwitch takes no arguments, so its request is one
		// byte, sent to address 19.
		IBackplaneCommands bp = (IBackplaneCommands) I2cRpcProxy.createProxy(comm, 19, new Class<?>[] { IBackplaneCommands.class });
		bp.BP_EnableSwitch();
		assertArrayEquals(new byte[] { 7 }, comm.mSent.get(4));
		assertEquals(Integer.valueOf(19), comm.mAddresses.get(4));
	}

	@Test
	public void timeoutRaisesI2cRpcException() {
		FakeCommunicator comm = new FakeCommunicator();
		// mReply stays null, so every request times out.
		IBaseboardCommands bb = (IBaseboardCommands) I2cRpcProxy.createProxy(comm, 3, IBaseboardCommands.class);
		try {
			bb.BB_GetMonitoringData();
			fail("a reply timeout must raise I2cRpcException");
		} catch (I2cRpcException e) {
			// The original ReceiveTimeoutException is kept as the cause.
			assertEquals(ReceiveTimeoutException.class, e.getCause().getClass());
		}
		try {
			bb.BB_MOD_PowerOnHard((byte) 1);
			fail("a send timeout must raise I2cRpcException");
		} catch (I2cRpcException e) {
			// expected
		}
	}
}
