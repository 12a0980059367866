package info.melrelor.recs3.management.recs4;

import info.melrelor.recs3.comm.AbstractCommunicator;
import info.melrelor.recs3.comm.ReceiveTimeoutException;
import info.melrelor.recs3.management.BaseboardInitData;
import info.melrelor.recs3.management.IRPUManagementInterface;
import info.melrelor.recs3.management.InvalidProtocolException;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements the {@link IRPUManagementInterface} for power supplies of Deneb rack-scale computers.
 * No power on or power off command is possible.
 */
public class DenebPowerSupplyManagement implements IRPUManagementInterface {

    /** Valid I2C addresses for power supplies */
    static final int[] I2C_ADDRS_SUPPLIES = {0b1011000, 0b1011001, 0b1011010, 0b1011011};

    /* PMBus commands */

    /** Returns two status bytes */
    static final int CMD_STATUS_WORD      = 0x79;

    /** Read output voltage */
    static final int CMD_READ_VOUT        = 0x8b;

    /** Read output current */
    static final int CMD_READ_IOUT        = 0x8c;

    /** Read fan speed */
    static final int CMD_READ_FAN_SPEED_1 = 0x90;

    /** Read model name */
    static final int CMD_MFR_MODEL        = 0x9a;

    /** Read maximum current */
    static final int CMD_MFR_IOUT_MAX     = 0xa6;

    /** Read maximum power */
    static final int CMD_MFR_POUT_MAX     = 0xa7;

    /** Instance of the I2C communicator */
    private final AbstractCommunicator mCommunicator;

    /** Data of each power supply unit */
    private final Map<Integer, SupplyData> mSupplyData;

    /** Timestamp of the last update */
    private long mLastUpdated;

    /** Logger instance */
    private static final Logger mLog = LogManager.getLogger();

    /**
     * Internal data container.
     */
    private static class SupplyData {

        /** Maximum power in Watt */
        public int maxPower;

        /** Is the supply on? */
        public boolean isOn;

        /** Is the power supply providing all voltages correctly? */
        public boolean isPowerGood;

        /** Current output voltage in Volt */
        public double voltage;

        /** Current output current in Ampere  */
        public double current;

        /** Current fan speed in RPM */
        public int fanRpm;

        /**
         * A new supply starts off, not power good and with all readings zero until
         * updateSensorValues has read it.
         */
        public SupplyData(int maxPower) {
            this.maxPower = maxPower;
            this.isOn = false;
            this.isPowerGood = false;
            this.voltage = 0.0;
            this.current = 0.0;
            this.fanRpm = 0;
        }
    }

    /**
     * Creates a new instance.
     * @param comm I2C communicator to a baseboard.
     */
    public DenebPowerSupplyManagement(AbstractCommunicator comm) {
        mCommunicator = comm;
        mSupplyData = new HashMap<>();
        // Stays at -1 until the first updateSensorValues call.
        mLastUpdated = -1;
    }

    @Override
    public void shutdown() {
        if (mCommunicator != null) {
            mCommunicator.shutdown();
        }
    }

    /**
     * Reads a PMBus 16 bit word command from a supply.
     * @param address I2C address of the supply.
     * @param command Number of the PMBus command.
     * @return The word returned from the supply.
     * @throws ReceiveTimeoutException If no response was received.
     */
    private int getWord(int address, int command) throws ReceiveTimeoutException {
        byte[] data = new byte[] {(byte)command};
        byte[] ret = mCommunicator.sendReceiveDataRaw(address, data, 2);
        // A short reply is treated the same as no reply.
        if (ret.length < 2) {
            throw new ReceiveTimeoutException();
        }
        // Convert to a LSB first unsigned 16 bit word
        return ((ret[1] & 0xff) << 8) | (ret[0] & 0xff);
    }

    /**
     * Reads a PMBus command block with arbitrary length from a supply.
     * @param address I2C address of the supply.
     * @param command Number of the PMBus command.
     * @return The data received from the supply, without the leading length byte.
     * @throws ReceiveTimeoutException If no response was received.
     */
    private byte[] getBlockData(int address, int command) throws ReceiveTimeoutException {
        // Read length
        byte[] data = new byte[] {(byte)command};
        byte[] len = mCommunicator.sendReceiveDataRaw(address, data, 1);
        if (len.length < 1) {
            throw new ReceiveTimeoutException();
        }

        // Read block data
        if (len[0] > 0) {
            // The command is sent again and len[0] + 1 bytes are requested because the reply
            // starts with the length byte again, which copyOfRange drops. A length byte above 127
            // is negative as a Java byte, so such blocks come back empty.
            byte[] ret = mCommunicator.sendReceiveDataRaw(address, data, len[0] + 1);
            if (ret.length < 1) {
                throw new ReceiveTimeoutException();
            }
            return Arrays.copyOfRange(ret, 1, ret.length);
        } else {
            return new byte[0];
        }
    }

    @Override
    public void updateHardwareConfig() throws InvalidProtocolException, ReceiveTimeoutException {
        // Cleared first so that supplies that no longer answer disappear. Keys are indices into
        // I2C_ADDRS_SUPPLIES, not I2C addresses.
        mSupplyData.clear();
        for (int i = 0; i < I2C_ADDRS_SUPPLIES.length; i++) {
            int addr = I2C_ADDRS_SUPPLIES[i];
            mLog.debug("Looking for supply " + (i + 1) + " on address 0x" + Integer.toHexString(addr) + "...");
            try {
                // Transfer model string
                byte[] model = getBlockData(addr, CMD_MFR_MODEL);
                // The word is decoded with fromLinear. Example: a decoded 50 gives 600
                // W.
                int maxPower = (int) (fromLinear(getWord(addr, CMD_MFR_IOUT_MAX)) * 12);
                String modelStr = "<unknown>";
                try {
                    modelStr = new String(model, "ISO-8859-1");
                } catch (UnsupportedEncodingException ignored)
                {
                }
                mLog.debug("Found supply " + (i + 1) + " with " + maxPower + " W (Model: " + modelStr + ")");
                mSupplyData.put(i, new SupplyData(maxPower));
            } catch (ReceiveTimeoutException ignored) {
            }
        }
    }

    @Override
    public Map<Integer, BaseboardInitData> getAvailableBaseboardAddresses() {
        Map<Integer, BaseboardInitData> ret = new HashMap<>();
        for (int i : mSupplyData.keySet()) {
            // Node addresses are 1-based, index + 1, and every getter subtracts 1 again. There is
            // no init data, so each value is null.
            ret.put(i + 1, null);
        }
        return ret;
    }

    @Override
    public void updateSensorValues() throws InvalidProtocolException, ReceiveTimeoutException {
        // The timestamp is set before any read, so it also advances when supplies time out.
        mLastUpdated = System.currentTimeMillis();
        for (Map.Entry<Integer, SupplyData> supply : mSupplyData.entrySet()) {
            int addr = I2C_ADDRS_SUPPLIES[supply.getKey()];

            try {
                int statusWord = getWord(addr, CMD_STATUS_WORD);
                // A cleared bit 6 means on and a cleared bit 11 means power good; a set bit means
                // the opposite.
                supply.getValue().isOn = (statusWord & 0x0040) == 0;
                supply.getValue().isPowerGood = (statusWord & 0x0800) == 0;

                int vRaw = getWord(addr, CMD_READ_VOUT);
                // The linear value is divided by 100, so a decoded 1200 gives 12.0 V.
                supply.getValue().voltage = fromLinear(vRaw) / 100.0;
                int iRaw = getWord(addr, CMD_READ_IOUT);
                supply.getValue().current = fromLinear(iRaw);
                int fanRaw = getWord(addr, CMD_READ_FAN_SPEED_1);
                supply.getValue().fanRpm = (int) fromLinear(fanRaw);
            } catch (ReceiveTimeoutException e) {
                mLog.warn("Power supply " + (supply.getKey() + 1) + " did not answer");
            }
        }
    }

    /**
     * Converts a 16 bit PMBus linear11 number to double.
     * @param input Input in linear11 format.
     * @return Converted number.
     */
    private double fromLinear(int input) {
        // The top 5 bits are a signed exponent. Casting to short before the arithmetic shift keeps
        // the sign, so 0xE800 gives -3. The low 11 bits are taken as an unsigned mantissa.
        // Example: 0xE8C8 gives 200 * 2^-3 = 25.0.
        int n = (((short)(input & 0xf800)) >> 11);
        double scaling = Math.pow(2, n);
        return (input & 0x7ff) * scaling;
    }

    @Override
    public long getLastUpdateTimestamp() {
        return mLastUpdated;
    }

    @Override
    public void powerOn(int nodeAddress) {
        // Don't support power on
    }

    @Override
    public void powerOff(int nodeAddress) {
        // Don't support power off
    }

    @Override
    public double getVoltage(int nodeAddress) {
        // An address with no detected supply returns 0, 0.0 or false in all getters.
        SupplyData data = mSupplyData.get(nodeAddress - 1);
        if (data != null) {
            return data.voltage;
        }
        return 0.0;
    }

    @Override
    public double getCurrent(int nodeAddress) {
        SupplyData data = mSupplyData.get(nodeAddress - 1);
        if (data != null) {
            return data.current;
        }
        return 0.0;
    }

    @Override
    public int getFanSpeed(int nodeAddress) {
        SupplyData data = mSupplyData.get(nodeAddress - 1);
        if (data != null) {
            return data.fanRpm;
        }
        return 0;
    }

    @Override
    public boolean isOn(int nodeAddress) {
        SupplyData data = mSupplyData.get(nodeAddress - 1);
        if (data != null) {
            return data.isOn;
        }
        return false;
    }

    @Override
    public boolean isPowerGood(int nodeAddress) {
        SupplyData data = mSupplyData.get(nodeAddress - 1);
        if (data != null) {
            return data.isPowerGood;
        }
        return false;
    }

    @Override
    public int getMaximumPower(int nodeAddress) {
        SupplyData data = mSupplyData.get(nodeAddress - 1);
        if (data != null) {
            return data.maxPower;
        }
        return 0;
    }
}
