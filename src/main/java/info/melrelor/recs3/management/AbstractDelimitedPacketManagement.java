package info.melrelor.recs3.management;

import info.melrelor.recs3.comm.AbstractCommunicator;
import info.melrelor.recs3.comm.Command;
import info.melrelor.recs3.comm.ReceiveTimeoutException;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.utils.firmware.Version;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Abstract core communication between management software and RECS|Box hardware.
 * 
 * <p>
 * Contains methods for retrieving the RCU and all its modules hardware
 * configuration as well as the current operating state of all parts.
 * </p>
 * 
 * <p>
 * The protocol is quite complex, thus it implements some basic parsing and fault
 * tolerance mechanisms.
 * </p>
 */
public abstract class AbstractDelimitedPacketManagement implements IManagementInterface {

	/**
	 * Number of attempts in updateHardwareConfig. Earlier failures are only logged; the exception
	 * from the last attempt is rethrown.
	 */
	private static final int			MAX_DISCOVERY_TRIES		= 5;

	private final AbstractCommunicator	mComm;

	/** saves status messages in case they need tp be re-parsed */
	private String						mLastReceived;
	/**
	 * Integer fields of the last status reply. Index 0 is the baseboard count, followed by four
	 * fields per baseboard. Empty until a reply parses fully, and cleared again at the start of
	 * every update.
	 */
	protected Integer[]					mLastStatus;
	private long						mLastUpdated;

	private static final Logger			mLog					= LogManager.getLogger();

	/**
	 * Implementation of management communication protocol between {@link RCU} and
	 * {@link RecsBoxExt} on top of given transport implementation.
	 * 
	 * @param comm
	 *            generic packet delivery implementation
	 */
	public AbstractDelimitedPacketManagement(AbstractCommunicator comm) {
		mComm = comm;
		mLastReceived = "<not updated yet>";
		mLastStatus = new Integer[0];
		mLastUpdated = -1;
	}

	@Override
	public void shutdown() {

		if (mComm != null)
			mComm.shutdown();
	}

	@Override
	public void updateHardwareConfig() throws InvalidProtocolException, ReceiveTimeoutException {

		if (mComm == null)
			return;

		// refresh sensor values, retrying on failure
		for (int i = 0; i < MAX_DISCOVERY_TRIES; i++) {
			try {
				updateSensorValues();
				break;
			} catch (Exception e) {
				// Only the final attempt rethrows, so the caller sees the last failure rather than
				// the first.
				if (i == MAX_DISCOVERY_TRIES - 1)
					throw e;

				// otherwise log and retry
				mLog.debug("Could not update hardware config: " + e.toString() + " (Try " + i + ")");
				continue;
			}
		}
	}

	@Override
	public Map<Integer, BaseboardInitData> getAvailableBaseboardAddresses() {
		Map<Integer, BaseboardInitData> addresses = new HashMap<>(18);

		if (mLastStatus.length > 0) {
			// first value is number of baseboards
			int nodes = mLastStatus[0].intValue();

			// see which slots are reporting data...
			for (int i = 0; i < nodes; i++) {
				// Baseboard i owns four consecutive fields starting at 1 + i * 4. A value of 1 in
				// the first of them marks the slot present. Map keys are 1-based: for i = 1 the
				// check reads index 5 and the key is 2.
				if (mLastStatus[1 + i * 4].intValue() == 1)
					addresses.put(i + 1, new BaseboardInitData( //
							Baseboard.BaseboardType.CXP, 1, //
							Node.NodeType.CXP_TYPE_1_2, new Version(2, 0, 0), 0));
			}
		}

		return addresses;
	}

	/**
	 * Issue a single-node command.
	 * 
	 * @param command
	 * @param nodeAddress
	 */
	protected void sendNodeCommand(char command, int nodeAddress) {

		if (mComm == null)
			return;

		// Layout is 20 bytes: the command byte, 18 per-node flags, then the 'x' terminator. A
		// nodeAddress outside 1..18 leaves every flag at '0'.
		byte[] data = new byte[20];

		// drag things into packet, 20 chars
		data[0] = (byte) command;
		for (int i = 1; i <= 18; i++) {
			if (nodeAddress == i)
				data[i] = 0x31; // 1 for selected node
			else
				data[i] = 0x30; // 0 for all others
		}
		data[19] = 0x78; // manually add terminator

		// build into command object and execute - need to wait for OK state
		Command cmd = new Command(0, data, false);
		mLog.debug("Sending command: " + Arrays.toString(data));
		mComm.executeCommand(cmd);
	}

	public String getLastReceived() {
		return mLastReceived;
	}

	@Override
	public void updateSensorValues() throws InvalidProtocolException, ReceiveTimeoutException {

		// abort if wasn't initialized (due to exception)
		if (mComm == null)
			return;

		byte[] data = new byte[2];
		// Two-byte status request ending with the same 'x' terminator used by node commands.
		data[0] = 0x34;
		data[1] = 0x78;

		// Cleared before sending, so a failed, timed-out or unparsable update leaves no stale
		// status. getAvailableBaseboardAddresses then returns an empty map.
		mLastStatus = new Integer[0];

		// safely send command
		Command cmd = new Command(0, data, true);
		mComm.executeCommand(cmd);

		// check if reply has been sent
		if (cmd.getReturnStatus() == Command.ReturnStatus.OK) {
			// Set as soon as any reply arrives, before parsing, so the timestamp also marks
			// replies that are later rejected.
			mLastUpdated = cmd.getExecutionTimestamp();

			// decode recevied bytes to actual string
			String ret;
			try {
				// ISO-8859-1 maps each byte to exactly one char, so string positions match byte
				// positions.
				ret = new String(cmd.getReturn(), "ISO-8859-1");
			} catch (UnsupportedEncodingException e1) {
				mLog.catching(e1);
				// An empty string here always fails the terminator check below.
				ret = "";
			}

			if (mLog.isTraceEnabled())
				mLog.trace("Received: " + ret);

			mLastReceived = ret;

			// mask erros on I2C bus
			if (ret.contains("Le1")) {
				mLog.warn("Detected wrong checksum on RPU I2C bus (current messages)");
				ret = ret.replace("Le1\n", "");
				ret = ret.replace("Le1\r\n", "");
			}
			if (ret.contains("Le2")) {
				mLog.warn("Detected wrong checksum on RPU I2C bus (status messages)");
				ret = ret.replace("Le2\n", "");
				ret = ret.replace("Le2\r\n", "");
			}
			if (ret.contains("Ru")) {
				mLog.warn("Detected unknown message length on RPU I2C bus");
				ret = ret.replace("Ru\n", "");
				ret = ret.replace("Ru\r\n", "");
			}
			if (ret.contains("READY.")) {
				mLog.warn("Piggyback AVR was reset (probably watchdog reset because of missing I2C comm)");
				ret = ret.replace("READY.\n", "");
				ret = ret.replace("READY.\r\n", "");
			}
			// delete the one response failure marker
			ret = ret.replace("fail", "");

			// delete terminator but leave data
			if (!ret.endsWith("xxx"))
				throw new InvalidProtocolException("Terminator incorrect", mLastReceived);

			// Strips the final "xxx". For example, "2x1x0x0x0x0x0x0x0x0xxx" becomes
			// "2x1x0x0x0x0x0x0x0x0".
			ret = ret.substring(0, ret.length() - 3);

			// take only latest message if there were multiple ones in this packet
			if (ret.contains("xxx"))
				ret = ret.substring(ret.lastIndexOf("xxx") + 3);

			// was any data sent at all?
			if (ret.length() <= 0)
				throw new InvalidProtocolException("No data in packet", mLastReceived);

			/* could receive status and current characters here */
			String[] status = ret.split("x");

			// move into global variable
			try {
				// For 2 baseboards at least 1 + 2 * 4 + 1 = 10 fields are required.
				int nodes = Integer.parseInt(status[0]);

				// and check if we even got a sane amount of fields
				if (status.length < 1 + nodes * 4 + 1)
					throw new InvalidProtocolException("Invalid number of fields", mLastReceived);

				// allocate global mem and finally parse values
				mLastStatus = new Integer[status.length];
				for (int i = 0; i < status.length; i++) {
					try {
						mLastStatus[i] = Integer.parseInt(status[i]);
					} catch (NumberFormatException e) {
						// Reset so that a partly filled array with null entries is never left
						// behind.
						mLastStatus = new Integer[0];
						throw new InvalidProtocolException("Field " + i + " is not a number", mLastReceived);
					}
				}
			} catch (NumberFormatException e) {
				// Only reached when the count field fails to parse, because the loop above handles
				// its own parse errors.
				throw new InvalidProtocolException("Baseboard count not a number", mLastReceived);
			}
		}
		else if (cmd.getReturnStatus() == Command.ReturnStatus.TIMEOUT) {
			// exception or else it gets rough above
			throw new ReceiveTimeoutException();
		}
		else {
			// command must by definition come back - protocol violation
			throw new InvalidProtocolException("No reply received when expected", "");
		}
	}

	/**
	 * Returns the last update trial (be it parsed or errornous).
	 * 
	 * @return milliseconds since Unix epoch, or -1 if no data collected yet
	 */
	@Override
	public long getLastUpdateTimestamp() {
		return mLastUpdated;
	}
}
