package info.melrelor.recs3.management.daemon;

import info.melrelor.recs3.utils.firmware.Version;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;
import java.util.zip.DataFormatException;

import org.apache.commons.cli.MissingArgumentException;

/**
 * Object to store information about the current set-up of a RECS3 module. This
 * includes information about the firmware version, current network
 * configuration and additional information.
 *
 */
public class BasicInformationBlock {

    /**
     * Data class for management and compute interface of the module
     */
    public static class NetworkInterface {

        /**
         * MAC address
         */
        public byte[] mac;
        /**
         * IPv4 address
         */
        public InetAddress address;
        /**
         * IPv4 subnet mask
         */
        public InetAddress subnetmask;

        /**
         * Constructor for a network interface
         *
         * @param mac MAC address of the interface
         * @param address IPv4 address of the interface
         * @param subnetmask IPv4 subnet mask of the interface
         */
        public NetworkInterface(byte[] mac, InetAddress address, InetAddress subnetmask) {
            this.mac = mac.clone();
            this.address = address;
            this.subnetmask = subnetmask;
        }

        /**
         * Parses a network interface from a basic information block message
         * @param packet Packet
         * @param offset Offset to the network interface parameters
         * @return Parsed network interface
         * @throws DataFormatException If the packet is too short
         */
        public static NetworkInterface parsefromBIB(byte[] packet, int offset) throws DataFormatException {
            if (packet.length >= (offset + 26)) {
                byte[] mac = Arrays.copyOfRange(packet, offset, offset + 6);
                InetAddress address = null;
                InetAddress subnetmask = null;
                try {
                    address = InetAddress.getByAddress(Arrays.copyOfRange(packet, offset + 6, offset + 6 + 4));
                    subnetmask = InetAddress.getByAddress(Arrays.copyOfRange(packet, offset + 6 + 16, offset + 6 + 16 + 4));
                } catch (UnknownHostException ex) {
                }
                return new NetworkInterface(mac, address, subnetmask);
            } else {
                throw new DataFormatException("Packet too short");
            }
        }

        /**
         * Returns a network interface from a property file
         *
         * @param data Loaded properties from a file
         * @return NetworkInterface object
         * @throws MissingArgumentException If a required attribute was not in
         * the property file
         */
        public static NetworkInterface fromPropertyFile(Properties data) throws MissingArgumentException {
            return fromPropertyFile(data, "");
        }

        /**
         * Returns a network interface from a property file with a given prefix
         *
         * @param data Loaded properties from a file
         * @param prefix Prefix for the entries
         * @return NetworkInterface object
         * @throws MissingArgumentException If a required attribute was not in
         * the property file
         */
        public static NetworkInterface fromPropertyFile(Properties data, String prefix) throws MissingArgumentException {
            InetAddress address = null;
            InetAddress subnetmask = null;
            try {
                String temp = data.getProperty(prefix + "Address");
                if (temp == null) {
                    throw new MissingArgumentException("Could not read value for " + prefix + "Address");
                }
                String[] stringArray = temp.split("\\.");
                byte[] values = new byte[stringArray.length];
                for (int i = 0; i < values.length; i++) {
                    values[i] = (byte) Integer.parseInt(stringArray[i]);
                }
                address = InetAddress.getByAddress(values);

                temp = data.getProperty(prefix + "Subnet");
                if (temp == null) {
                    throw new MissingArgumentException("Could not read value for " + prefix + "Subnet");
                }
                stringArray = temp.split("\\.");
                values = new byte[stringArray.length];
                for (int i = 0; i < values.length; i++) {
                    values[i] = (byte) Integer.parseInt(stringArray[i]);
                }
                subnetmask = InetAddress.getByAddress(values);
            } catch (UnknownHostException ex) {
                throw new MissingArgumentException("Invalid value for " + prefix + "Address or " + prefix + "Subnet");
            }

            String temp = data.getProperty(prefix + "MAC");
            if (temp == null) {
                throw new MissingArgumentException("Could not read value for " + prefix + "MAC");
            }
            String[] stringArray = temp.split(":");
            byte[] mac = new byte[stringArray.length];
            for (int i = 0; i < mac.length; i++) {
                mac[i] = (byte) Integer.parseInt(stringArray[i], 16);
            }
            return new NetworkInterface(mac, address, subnetmask);
        }

        /**
         * Creates a property file from a network interface.
         *
         * @param data Loaded properties from a file
         * @param prefix Prefix for the entries
         */
        public void toPropertyFile(Properties data, String prefix) {
            StringBuffer buffer = new StringBuffer(17);
            for (int i = 0; i < mac.length; i++) {
                if (i > 0) {
                    buffer.append(':');
                }
                buffer.append(Integer.toHexString(mac[i] & 0xFF));
            }
            data.setProperty(prefix + "MAC", buffer.toString());
            data.setProperty(prefix + "Address", address.getHostAddress());
            data.setProperty(prefix + "Subnet", subnetmask.getHostAddress());
        }
    }

    /**
     * Length of the hostname field in bytes
     */
    private static final int HOSTNAME_LENGTH = 256;

    /**
     * Version of components in this module
     */
    private final Version mVersion;
    /**
     * Management network interface
     */
    private final NetworkInterface mManagement;
    /**
     * Compute network interface
     */
    private final NetworkInterface mCompute;
    /**
     * Hostname of the card
     */
    private final String mHostname;
    /**
     * Last update
     */
    private final Date mLastUpdate;

    /**
     * Creates a basic information block with all information
     *
     * @param version Firmware versions
     * @param management Management network interface
     * @param compute Compute network interface
     * @param hostname Hostname
     * @param lastUpdate Last update
     */
    public BasicInformationBlock(Version version, NetworkInterface management, NetworkInterface compute, String hostname, Date lastUpdate) {
        mVersion = version;
        mManagement = management;
        mCompute = compute;
        mHostname = hostname;
        mLastUpdate = (Date) lastUpdate.clone();
    }

    /**
     * Returns the Firmware versions for this module
     *
     * @return Version objects
     */
    public Version getVersion() {
        return mVersion;
    }

    /**
     * Returns the hostname of the module
     *
     * @return Hostname
     */
    public String getHostname() {
        return mHostname;
    }

    /**
     * Returns the management network interface configuration
     *
     * @return Management network interface configuration
     */
    public NetworkInterface getManagementInterface() {
        return mManagement;
    }

    /**
     * Returns the compute network interface configuration
     *
     * @return Compute network interface configuration
     */
    public NetworkInterface getComputeInterface() {
        return mCompute;
    }

    /**
     * The time of the last update
     *
     * @return Time of last update
     */
    public Date getLastUpdate() {
        return (Date) mLastUpdate.clone();
    }

    /**
     * Returns a string representation of a MAC address
     *
     * @param mac MAC in byte representation
     * @return String containing the bytes as hex representation
     */
    public static String macToString(byte[] mac) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < mac.length; i++) {
            if ((mac[i] & 0xFF) < 16) {
                buf.append('0');
            }
            buf.append(Integer.toHexString(mac[i] & 0xFF));
            if (i < (mac.length - 1)) {
                buf.append(':');
            }
        }
        return buf.toString();
    }

    /**
     * Parses a received basic information block from the daemon and creates a
     * BasicInformationBlock object
     *
     * @param packet Received packet
     * @return BasicInformationBlock object
     * @throws DataFormatException If the data format is not valid
     */
    public static BasicInformationBlock parse(byte[] packet) throws DataFormatException {
        if (packet.length >= (55 + HOSTNAME_LENGTH)) {
            // Parse data
            Version version = new Version(packet[0], packet[1], packet[2]);
            // Parse hostname
            int len = 0;
            for (int i = 55; i < packet.length; i++) {
                if (packet[i] == 0) {
                    break;
                }
                len++;
            }
            String hostname = "";
            try {
                hostname = new String(packet, 55, len, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
            }
            // Parse network interfaces
            NetworkInterface management = NetworkInterface.parsefromBIB(packet, 3);
            NetworkInterface compute = NetworkInterface.parsefromBIB(packet, 3 + 26);
            return new BasicInformationBlock(version, management, compute, hostname, new Date());
        } else {
            throw new DataFormatException("Packet too short");
        }
    }

    /**
     * Returns a basic information block from a property file
     *
     * @param file The import file
     * @return BasicInformationBlock object
     * @throws IOException If an error occurred during read
     * @throws MissingArgumentException If a required attribute was not in the
     * property file
     * @throws ParseException If the last update date was invalid
     */
    public static BasicInformationBlock fromPropertyFile(File file) throws IOException, MissingArgumentException, ParseException {
        Properties data = new Properties();
        try (InputStream in = Files.newInputStream(file.toPath())) {
            data.load(in);
        }
        // Create Version
        Version version = Version.fromPropertyFile(data);
        // Create network interface configuration
        BasicInformationBlock.NetworkInterface management = BasicInformationBlock.NetworkInterface.fromPropertyFile(data, "management");
        BasicInformationBlock.NetworkInterface compute = BasicInformationBlock.NetworkInterface.fromPropertyFile(data, "compute");
        // Now read hostname
        String hostname = data.getProperty("Hostname");
        if (hostname == null) {
            throw new MissingArgumentException("Could not read value for Hostname");
        }
        // Now read last update date
        String dateString = data.getProperty("LastUpdate");
        if (dateString == null) {
            throw new MissingArgumentException("Could not read value for LastUpdate");
        }
        Date date = new SimpleDateFormat().parse(dateString);
        return new BasicInformationBlock(version, management, compute, hostname, date);
    }

    /**
     * Creates a property file from this basic information block
     *
     * @param file The export file
     * @throws IOException If an error occurred during write
     */
    public void toPropertyFile(File file) throws IOException {
        Properties data = new Properties();
        mVersion.toPropertyFile(data);
        mManagement.toPropertyFile(data, "management");
        mCompute.toPropertyFile(data, "compute");
        data.setProperty("Hostname", mHostname);
        data.setProperty("LastUpdate", new SimpleDateFormat().format(mLastUpdate));
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            data.store(out, "Basic Information Block");
        }
    }
}
