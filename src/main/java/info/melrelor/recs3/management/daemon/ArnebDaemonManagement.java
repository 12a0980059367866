package info.melrelor.recs3.management.daemon;

import info.melrelor.recs3.comm.AbstractCommunicator;
import info.melrelor.recs3.management.IRCUManagementInterface;
import info.melrelor.recs3.management.IRCUManagementInterface.BaseboardFlag;
import info.melrelor.recs3.management.hardwareconfig.AbstractRcuHardwareConfiguration;
import info.melrelor.recs3.management.recs3.IBaseboardCommands;
import info.melrelor.recs3.management.recs3.RPC.I2cRpcException;
import info.melrelor.recs3.management.recs3.RPC.I2cRpcProxy;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.zip.DataFormatException;

import org.apache.commons.cli2.validation.InvalidArgumentException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Daemon management interface class for an ATOM based RECS³ system like Arneb
 *
 */
public class ArnebDaemonManagement extends AbstractDaemonManagement {

    /**
     * I2C Communicator for I2C communication
     */
    private final AbstractCommunicator mComm;
    /**
     * Management processor interface. Permits access to general attributes from
     * the management processor
     */
    private final IRCUManagementInterface mManagement;

    /**
     * RCU Hardware configuration. Will be used to access baseboards
     */
    private final AbstractRcuHardwareConfiguration mHardwareConfiguration;

    /**
     * Daemon header data from all baseboards
     */
    private final Map<Integer, byte[]> mBaseboardDaemonHeaders;

    /**
     * Logger
     */
    private static final Logger mLog = LogManager.getLogger();

    /**
     * Creates a daemon management interface for a communicator and a management
     * processor
     *
     * @param comm I2C communicator
     * @param management Management processor interface
     * @param hardwareConfiguration Hardware configuration of the RECS®
     * platform, i.e. address layout
     */
    public ArnebDaemonManagement(AbstractCommunicator comm, IRCUManagementInterface management,
            AbstractRcuHardwareConfiguration hardwareConfiguration) {
        mComm = comm;
        mManagement = management;
        mHardwareConfiguration = hardwareConfiguration;
        mBaseboardDaemonHeaders = new HashMap<>();
    }

    /**
     * Causes a update of all sensor values. The function will ask all present
     * baseboards for any updates via the daemon interface. The function
     * optimizes the transferred data by asking the management module for
     * updates to the shared daemon interface memory. For all changes of this
     * memory the new data will be transferred and parsed.
     */
    @Override
    public void updateSensorValues() {
        // Check all available baseboards for daemon memory updates
        for (int id : mManagement.getAvailableBaseboardAddresses().keySet()) {
            // Get baseboard structure. Ask for values from all baseboards to
            // minimalize number of access to shared memory
            int flags = 0;
            try {
                flags = mManagement.getBaseboardFlags(id);
            } catch (I2cRpcException e) {
                // error in RPC
            } catch (Exception e) {
            }
            // now check if there is any baseboard with shared memory written
            if ((flags & (BaseboardFlag.SharedMemWritten1.value
                    + BaseboardFlag.SharedMemWritten2.value
                    + BaseboardFlag.SharedMemWritten3.value
                    + BaseboardFlag.SharedMemWritten4.value)) != 0) {
                // Something changed. Lets get the new data
                int addr = mHardwareConfiguration.getBaseboardHardwareAddress(id);

                // Create interface for communication with baseboard
                IBaseboardCommands bb = (IBaseboardCommands) I2cRpcProxy.createProxy(mComm,
                        addr, new Class<?>[]{IBaseboardCommands.class});
                byte[] data = null;
                try {
                    // Get the daemon header if not already loaded
                    if (mBaseboardDaemonHeaders.containsKey(id)) {
                        data = mBaseboardDaemonHeaders.get(id);
                    } else {
                        // Read first 14 bytes (until address of all messages)
                        data = bb.BB_ReadDaemonMemory((short) 0, (short) DAEMON_HEADER_LENGTH);
                        // Safe for later access
                        mBaseboardDaemonHeaders.put(id, data);
                    }
                    // Only daemon header version 3 has an internal structure
                    // for several modules. Old daemon version will only have
                    // one message slot
                    // Length of daemon header
                    int hdrSize = byteArray16ToInt(data[7], data[6]);
                    // Number of message slots
                    int hdrMaxSlots = data[9];
                    for (int i = 0; i < hdrMaxSlots; i++) {
                        // Only those slots indicated by the according flag need
                        // to be checked if they have a new message waiting
                        if (((i == 0) && (flags & BaseboardFlag.SharedMemWritten1.value) != 0)
                                || ((i == 1) && (flags & BaseboardFlag.SharedMemWritten2.value) != 0)
                                || ((i == 2) && (flags & BaseboardFlag.SharedMemWritten3.value) != 0)
                                || ((i == 3) && (flags & BaseboardFlag.SharedMemWritten4.value) != 0)) {
                            // Get offset of the address table from daemon
                            // version 3 or maximum offset from prior versions
                            int messageOffset = byteArray16ToInt(data[15], data[14]);
                            if (data[10] < 3) {
                                messageOffset = 66;
                            }
                            // Any area remaining
                            int messageMaxSize = hdrSize - messageOffset;
                            if (hdrMaxSlots > 1) {
                                // Calculate number of bytes per slot
                                messageMaxSize /= hdrMaxSlots;
                                // Calculate message offset for the specific
                                // slot
                                messageOffset += i * messageMaxSize;
                            }

                            // Read the message
                            readSlotMessage(id, bb, i, messageOffset, messageMaxSize);
                        }
                    }
                } catch (I2cRpcException e) {
                    mLog.error("Error receiving data from address 0x" + Integer.toHexString(addr) + ": " + e.getMessage());
                } catch (UnsupportedEncodingException e) {
                    mLog.error("Error parsing data from address 0x" + Integer.toHexString(addr) + ": " + e.getMessage());
                } catch (DataFormatException e) {
                    mLog.error("Error parsing data from address 0x" + Integer.toHexString(addr) + ": " + e.getMessage());
                } catch (InvalidArgumentException e) {
                    mLog.error("Error parsing data from address 0x" + Integer.toHexString(addr) + ": " + e.getMessage());
                }
            }
        }
    }

    /**
     * Helper function for reading a daemon message from a given slot on a given
     * baseboard
     *
     * @param baseboardId Baseboard address
     * @param baseboardCmd Baseboard access interface
     * @param slot Slot ID which message to read. Starting with 0
     * @param messageOffset Offset within the shared daemon memory
     * @param messageMaxSize Maximum size of the message
     * @throws java.io.UnsupportedEncodingException If an invalid string
     * encoding has been found
     * @throws java.util.zip.DataFormatException If the data format is invalid
     * @throws org.apache.commons.cli2.validation.InvalidArgumentException If an
     * argument was parsed incorrectly
     */
    private void readSlotMessage(int baseboardId, IBaseboardCommands baseboardCmd,
            int slot, int messageOffset, int messageMaxSize)
            throws UnsupportedEncodingException, DataFormatException, InvalidArgumentException {
        // Start reading the message. Try to read the first four bytes
        byte[] data;
        data = baseboardCmd.BB_ReadDaemonMemory((short) messageOffset,
                (short) MESSAGE_HEADER_LENGTH);
        // By now we know if there is a message
        int msgType = data[2];
        int msgSize = byteArray16ToInt(data[3], data[4]);
        // Clamp the message size to the valid range
        if (msgSize < (4 + 2)) {
            msgSize = (4 + 2);
        }
        if (msgSize > messageMaxSize) {
            msgSize = messageMaxSize;
        }
        if (msgType != 0) {
            // Read the whole message
            data = baseboardCmd.BB_ReadAndResetDaemonMemory(
                    (short) (messageOffset + MESSAGE_HEADER_LENGTH), (short) (msgSize - MESSAGE_HEADER_LENGTH));

            // Cut first two bytes
            data = Arrays.copyOfRange(data, 2, data.length);

            // Trace logging
            if (mLog.isTraceEnabled()) {
                traceHexData("Received daemon data from baseboard " + baseboardId 
                        + " for slot " + slot + ". Message type=" + msgType 
                        + ", size=" + msgSize + ", data:", data);
            }

            // Now parse the message
            parseMessageWithoutHeader(msgType, baseboardId, slot, data);

            // Now reset daemon message memory
            byte[] reset = new byte[]{0, 1, 0};
            baseboardCmd.BB_WriteDaemonMemory((short) messageOffset, reset);
        }
    }

    /**
     * Sends a message to a given baseboard and module. Sends the message via an
     * I2C interface.
     * <p>
     * The message (payload) will be transferred as-is. Before calling this
     * function you need to add the correct message header (4 bytes)
     *
     * @param baseboardID Baseboard address for message
     * @param moduleID Module address for message
     * @param message Complete byte buffer to send
     */
    @Override
    public void sendDaemonMessage(final int baseboardID, final int moduleID, final byte[] message) {
        // Define actual sending task (to be run inside a queueable thread)
        Callable<Boolean> task = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Check if we have this baseboard in our list
                if (!mBaseboardDaemonHeaders.containsKey(baseboardID)) {
                    throw new IllegalArgumentException("Baseboard header not yet read");
                }

                // get daemon header
                byte[] data = mBaseboardDaemonHeaders.get(baseboardID);

                // Calc daemon header parts
                int hdrSize = byteArray16ToInt(data[7], data[6]);
                int hdrMaxSlots = data[9];
                if ((moduleID < 0) || (moduleID >= hdrMaxSlots)) {
                    throw new IllegalArgumentException("Wrong module ID");
                }
                int messageOffset = byteArray16ToInt(data[15], data[14]);
                if (data[10] < 3) {
                    messageOffset = 66;
                }
                // Any area remaining
                int messageMaxSize = hdrSize - messageOffset;
                if (hdrMaxSlots > 1) {
                    // Calculate number of bytes per slot
                    messageMaxSize /= hdrMaxSlots;
                    // Calculate message offset for the specific slot
                    messageOffset += moduleID * messageMaxSize;
                }
                if (message.length > messageMaxSize) {
                    throw new IllegalArgumentException("Message too long: "
                            + message.length + " > " + messageMaxSize);
                }

                // Get daemon message address
                int addr = mHardwareConfiguration.getBaseboardHardwareAddress(baseboardID);
                IBaseboardCommands bb = (IBaseboardCommands) I2cRpcProxy.createProxy(mComm, addr,
                        new Class<?>[]{IBaseboardCommands.class});
                // Write data
                mLog.debug("Writing " + message.length + " bytes at offset "
                        + messageOffset + " to baseboard 0x" + Integer.toHexString(addr));
                ByteBuffer buf = ByteBuffer.allocate(2 + message.length);
                buf.order(ByteOrder.BIG_ENDIAN);
                buf.putShort((short) message.length);
                buf.put(message);
                bb.BB_WriteDaemonMemory((short) messageOffset, buf.array());
                return true;
            }
        };
        // now enqueue the message
        mManagement.enqueueControlTask(task);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void shutdown() {
        // Nothing yet to do
    }
}
