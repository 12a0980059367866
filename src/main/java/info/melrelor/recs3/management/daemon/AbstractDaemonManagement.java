package info.melrelor.recs3.management.daemon;

import info.melrelor.recs3.model.mutable.MutableNode;
import info.melrelor.recs3.utils.KeyLoader;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DataFormatException;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.cli2.validation.InvalidArgumentException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Abstract management interface for the RECS³ daemon. Derived classes must
 * implement their own message sending
 *
 */
public abstract class AbstractDaemonManagement {

    /**
     * Length of the daemon message header in bytes
     */
    public static final int DAEMON_HEADER_LENGTH = 14;
    /**
     * Length of the message header of each message
     */
    public static final int MESSAGE_HEADER_LENGTH = 4;
    /**
     * Length of the sensor full name in bytes
     */
    public static final int SENSOR_NAME_LENGTH = 29;
    /**
     * Maximum size of the command name including null terminator
     */
    public static final int COMMAND_MAX_LENGTH = 64;
    /**
     * Length of the signature
     */
    public static final int SIGNATURE_LENGTH = 128;
    /**
     * Length of the command header
     */
    public static final int COMMAND_HEADER_LENGTH = 204;

    /**
     * Listeners for daemon sensor events, keyed by baseboard and module
     */
    private final Map<String, DaemonSensorsListener> mListeners = new HashMap<>();

    /**
     * Logger
     */
    private static final Logger mLog = LogManager.getLogger();

    /**
     * Reads out the values of the daemon sensors. During the call, listeners
     * are informed for module description parts and new sensor values for each
     * sensor.
     */
    public abstract void updateSensorValues();

    /**
     * Shut down the daemon management interface
     */
    public abstract void shutdown();

    /**
     * Executes a daemon command on a given baseboard. Command will become
     * immediately signed with the daemon key
     *
     * @param baseboardID Baseboard ID
     * @param moduleID Module ID
     * @param command Command string
     * @param parameters Parameter string
     */
    public void executeCommand(int baseboardID, int moduleID, String command, String parameters) {
        // Build command into buffer
        // parse command and parameter into byte arrays
        byte[] cmdBytes = new byte[0];
        byte[] parametersBytes = new byte[0];
        try {
            cmdBytes = command.getBytes("UTF-8");
            parametersBytes = parameters.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            mLog.error("Could not get byte representation for command/parameters strings: " + e.getMessage());
        }

        if (cmdBytes.length >= COMMAND_MAX_LENGTH) {
            mLog.error("Command string too long: " + cmdBytes.length + " bytes, at most "
                    + (COMMAND_MAX_LENGTH - 1) + " allowed");
            return;
        }

        // copy command into command
        final ByteBuffer buf = ByteBuffer.allocate(COMMAND_HEADER_LENGTH + parametersBytes.length);
        buf.order(ByteOrder.BIG_ENDIAN);
        buf.put((byte) 3);
        buf.putShort((short) (COMMAND_HEADER_LENGTH + parametersBytes.length));
        buf.put((byte) 0);
        buf.put((byte) baseboardID);
        buf.put((byte) moduleID);
        buf.putInt((int) (System.currentTimeMillis() / 1000));
        buf.put(cmdBytes);
        // Convert to null-terminated string
        for (int i = cmdBytes.length; i < COMMAND_MAX_LENGTH; i++) {
            buf.put((byte) 0);
        }
        // Write empty signature
        for (int i = 0; i < SIGNATURE_LENGTH; i++) {
            buf.put((byte) 0);
        }
        // Copy parameter length
        buf.putShort((short) parametersBytes.length);
        // Copy parameter string
        buf.put(parametersBytes);
        // Create byte array 
        byte[] cmd = buf.array();

        // Sign command from CSM
        byte[] encoded = DatatypeConverter.parseBase64Binary(KeyLoader.getDaemonKey());
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(encoded);
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = kf.generatePrivate(keySpec);
            Signature instance = Signature.getInstance("SHA1withRSA");
            instance.initSign(privateKey);
            instance.update(buf.array());
            byte[] signature = instance.sign();
            // Copy signature at offset of 74
            System.arraycopy(signature, 0, cmd, 74, SIGNATURE_LENGTH);
        } catch (NoSuchAlgorithmException e) {
            mLog.error("Could not sign command. Algorithm missing: " + e.getMessage());
            return;
        } catch (InvalidKeySpecException e) {
            mLog.error("Could not sign command. Invalid keyspec: " + e.getMessage());
            return;
        } catch (InvalidKeyException e) {
            mLog.error("Could not sign command. Invalid key: " + e.getMessage());
            return;
        } catch (SignatureException e) {
            mLog.error("Could not sign command. Signature exception: " + e.getMessage());
            return;
        }

        // Now send the message
        sendDaemonMessage(baseboardID, moduleID, cmd);
    }

    /**
     * Sends a message to a given baseboard and module. Implemented by sub
     * classes. Sub classes will implement specific access methods depending on
     * the RECS³ system.
     * <p>
     * The message (payload) will be transferred as-is. Before calling this
     * function you need to add the correct message header (4 bytes)
     *
     * @param baseboardID Baseboard address for message
     * @param moduleID Module address for message
     * @param message Complete byte buffer to send
     */
    public abstract void sendDaemonMessage(int baseboardID, int moduleID, byte[] message);

    /**
     * Helper function that prints the contents of a buffer as a hex dump to the
     * trace log
     *
     * @param message A message that will appear in one line before the hex data
     * @param data The buffer containing the data
     */
    protected void traceHexData(String message, byte[] data) {
        StringBuffer dataLog = new StringBuffer();
        dataLog.append(message);
        for (int j = 0; j < data.length; j++) {
            if ((j % 16) == 0) {
                dataLog.append('\n');
            }
            dataLog.append(" 0x" + String.format("%02X", data[j] & 0xFF));
        }
        mLog.trace(dataLog.toString());
    }

    /**
     * Parses a daemon message payload (without message header) and dispatches
     * it by message type
     *
     * @param msgType Message type
     * @param baseboardId Baseboard address
     * @param slot Slot of the module. Starting with 0
     * @param data Daemon message payload
     * @throws java.io.UnsupportedEncodingException If an invalid string
     * encoding has been found
     * @throws java.util.zip.DataFormatException If the data format is invalid
     * @throws org.apache.commons.cli2.validation.InvalidArgumentException If an
     * argument was parsed incorrectly
     */
    protected void parseMessageWithoutHeader(int msgType, int baseboardId, int slot, byte[] data)
            throws UnsupportedEncodingException, DataFormatException, InvalidArgumentException {
        switch (msgType) {
        case 1: // Monitoring description
            parseMonitoringDescription(baseboardId, slot, data);
            break;
        case 2: // Monitoring values
            parseSensorData(baseboardId, slot, data);
            break;
        case 5: // BasicInformationBlock
            parseBasicInformationBlock(baseboardId, slot, data);
            break;
        default:
            mLog.warn("Received unknown daemon message of type "
                    + msgType + " from baseboard " + baseboardId + " slot " + slot);
        }
    }

    /**
     * Parses a daemon sensors message
     *
     * @param baseboardId Baseboard address
     * @param nodeId Module slot ID
     * @param data Complete event data from daemon (without message header).
     */
    private void parseSensorData(int baseboardId, int nodeId, byte[] data) {
        if (data.length < 3) {
            mLog.warn("Received sensor data packet too short, at least 3 bytes required");
            return;
        }
        int sensorCnt = byteArray16ToInt(data[0], data[1]);
        DaemonSensorsListener listener = getNode(baseboardId, nodeId);
        if (listener == null) {
            mLog.warn("No listener found for baseboard id " + baseboardId + ", node " + nodeId);
            return;
        }
        byte[] sensorData = Arrays.copyOfRange(data, 3, data.length);
        int offset = 0;
        DaemonSensorsEvent event = new DaemonSensorsEvent(this, 0, sensorData, offset);
        for (int sensorEntry = 0; sensorEntry < sensorCnt; sensorEntry++) {
            if (offset >= sensorData.length) {
                mLog.warn("Reached premature end of daemon sensor data, skipping "
                        + (sensorCnt - (sensorEntry + 1) + " sensors"));
                break;
            }
            event.setIndex(sensorEntry);
            event.setOffset(offset);
            offset += listener.updateDaemonSensor(event);
        }
        if (sensorCnt == 0) {
            listener.updateDaemonSensor(null);
        }
    }

    /**
     * Parses a daemon monitoring description message
     *
     * @param baseboardId Baseboard address
     * @param nodeId Module slot ID
     * @param data Complete event data from daemon (without message header).
     * @throws UnsupportedEncodingException If decoding of the String.
     * @throws InvalidArgumentException If an invalid argument has been found.
     */
    private void parseMonitoringDescription(
            int baseboardId, int nodeId, byte[] data)
            throws UnsupportedEncodingException, InvalidArgumentException {
        if (data.length < 5) {
            mLog.warn("Received sensor description packet too short, at least 5 bytes required");
            return;
        }
        int currentPage = data[0];
        int maxPages = data[1];
        int sensorEntries = data[2];
        int startIndex = byteArray16ToInt(data[3], data[4]);
        mLog.debug("Received sensor description page " + currentPage + "/" + maxPages + " with " + sensorEntries + " sensors");
        DaemonSensorsListener listener = getNode(baseboardId, nodeId);
        if (listener == null) {
            mLog.warn("No listener found for baseboard id " + baseboardId + ", node " + nodeId);
            return;
        }
        if (currentPage == 1) {
            listener.clearDaemonSensors(new DaemonSensorsEvent(this));
        }
        int pos = 0;
        for (int sensorEntry = 0; sensorEntry < sensorEntries; sensorEntry++) {
            // Parse sensor description
            if (5 + pos >= data.length) {
                mLog.warn("Reached premature end of daemon sensor description, skipping "
                        + (sensorEntries - sensorEntry) + " sensors");
                break;
            }
            int length = data[5 + pos];
            if (length <= 0 || length > data.length - (5 + pos)) {
                mLog.warn("Invalid daemon sensor description length " + length
                        + ", skipping " + (sensorEntries - sensorEntry) + " sensors");
                break;
            }
            byte[] sensorDesc = Arrays.copyOfRange(data, 5 + pos, 5 + pos + length);
            pos += length;
            DaemonSensor sensor = DaemonSensor.parseFromSensorDescription(sensorDesc);

            // Inform listener
            mLog.debug("Adding new sensor '" + sensor.getName() + "' at index " + (startIndex + sensorEntry));
            DaemonSensorsEvent event = new DaemonSensorsEvent(this, startIndex + sensorEntry, sensor);
            listener.addDaemonSensor(event);
        }
    }

    /**
     * Parses a daemon basic information block message
     *
     * @param baseboardId Baseboard address
     * @param nodeId Module slot ID
     * @param data Complete event data from daemon (without message header).
     * @throws DataFormatException If the data format is invalid
     */
    private void parseBasicInformationBlock(int baseboardId, int nodeId, byte[] data) throws DataFormatException {
        BasicInformationBlock bib = BasicInformationBlock.parse(data);
        mLog.debug("Received basic information block");
        DaemonSensorsListener listener = getNode(baseboardId, nodeId);
        if (listener instanceof MutableNode) {
            ((MutableNode) listener).setBasicInformationBlock(bib);
        } else {
            mLog.warn("No node found for baseboard id " + baseboardId + ", node " + nodeId);
        }
    }

    /**
     * Returns the node listener based on an node ID
     *
     * @param id Node ID
     * @param module Module number
     * @return DaemonSensorsListener for this node
     */
    private DaemonSensorsListener getNode(int id, int module) {
        String nodeId = id + "-" + module;
        return mListeners.get(nodeId);
    }

    /**
     * Helper function for converting a 16-bit array to UInt16
     *
     * @param high High byte
     * @param low Low byte
     * @return Unsigned 16-bit number combined of both bytes
     */
    public static int byteArray16ToInt(byte high, byte low) {
        return (low & 0xff) | ((high & 0xff) << 8);
    }

    /**
     * Adds a listener for all daemon events for a given node
     *
     * @param listener DaemonSensorsListener to listen to events
     * @param baseboardID Baseboard ID of the management processor
     * @param moduleID Slot number of the module
     */
    public void addDaemonSensorsListener(DaemonSensorsListener listener, int baseboardID, int moduleID) {
        String nodeId = baseboardID + "-" + moduleID;
        mListeners.put(nodeId, listener);
    }

    /**
     * Removes a daemon sensors listener
     *
     * @param listener Listener to be removed
     */
    public void removeDaemonSensorsListener(DaemonSensorsListener listener) {
        while (mListeners.values().remove(listener)) {
        }
    }
}
