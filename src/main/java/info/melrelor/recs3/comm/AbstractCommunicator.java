/*
 * Runs Command objects against boards through a transport that subclasses supply via the abstract
 * methods, and offers a sync call that logs send failures. executeCommand picks sendReceiveData or
 * sendData by the command's hasReturn flag and writes the outcome back into the same Command
 * object.
 */
package info.melrelor.recs3.comm;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractCommunicator {
	private static final Logger mLog = LogManager.getLogger();

	public abstract void shutdown();

	/**
	 * On success, a command with a return ends OK with its answer and a timestamp; one without a
	 * return gets a timestamp but its status stays WAITING. On ReceiveTimeoutException the
	 * timestamp stays -1 and the status becomes TIMEOUT.
	 */
	public void executeCommand(Command cmd) {
		if (cmd.hasReturn()) {
			// send request and receive answer
			try {
				byte[] data = sendReceiveData(cmd.getAddress(), cmd.getData());

				cmd.setExecuted();
				cmd.setReturn(data);
				cmd.setReturnStatus(Command.ReturnStatus.OK);
			} catch (ReceiveTimeoutException e) {
				cmd.setException(e);
				cmd.setReturnStatus(Command.ReturnStatus.TIMEOUT);
			}
		} else {
			// send request without receiving an answer
			try {
				sendData(cmd.getAddress(), cmd.getData());
				cmd.setExecuted();
			} catch (ReceiveTimeoutException e) {
				cmd.setException(e);
				cmd.setReturnStatus(Command.ReturnStatus.TIMEOUT);
			}
		}
	}

	public void sync() {
		try {
			// IOException is logged and TimeoutException is dropped, so sync never throws these to
			// the caller.
			synchronize();
		} catch (IOException e) {
			mLog.error("Could not send sync packet: " + e.toString());
		} catch (TimeoutException e) {
			// timeouts are ignored here
		}
	}

	protected abstract void sendData(int address, byte[] data)
			throws ReceiveTimeoutException;

	protected abstract byte[] sendReceiveData(int address, byte[] data)
			throws ReceiveTimeoutException;

	public abstract byte[] sendReceiveDataRaw(int address, byte[] data,
			int receiveLength) throws ReceiveTimeoutException;

	protected abstract void synchronize() throws IOException, TimeoutException;

	public abstract long getLastSynchronized();

	public abstract void resetBoard(int address);

	public abstract void resetAll();
}
