/*
 * Simulates 18 nodes in memory. sendData toggles, restarts or forces off nodes. sendReceiveData
 * answers the "4x" status query by first advancing the readings through updateSensorData and then
 * encoding them as an 'x'-separated text record. After a node is switched on its power rises in
 * two levels. Temperatures are derived from power, with each node in the first half building on
 * the temperature of its partner in the second half. The node array and the random source are the
 * only shared state.
 */
package info.melrelor.recs3.simulation;

import info.melrelor.recs3.comm.AbstractCommunicator;
import info.melrelor.recs3.comm.ReceiveTimeoutException;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class SiriusSimulationCommunicator extends AbstractCommunicator {

    // ----------------------------------------------------------------------------------------------------------------
    // Constants
    // ----------------------------------------------------------------------------------------------------------------

    /** temperature intake air to rack */
    private static final double INTAKE_TEMP = 20.0;

    /** temperature gain factor for blade temperature increase per Watt */
    private static final double POWER_TO_TEMP_FACTOR = 0.5;

    // ----------------------------------------------------------------------------------------------------------------
    // Fields
    // ----------------------------------------------------------------------------------------------------------------

    private NodeStatus[] mNodes;
    private final double mVoltage;
    private final Random mRand;

    private static class NodeStatus {
        public boolean isOn;
        public double power;
        public double temperature;
        /**
         * Counts status queries since the node was last switched on or restarted, capped at 120;
         * its value selects the power level.
         */
        public int updateCycles;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------------------------------------------------

    public SiriusSimulationCommunicator() {
        // The temperature coupling in updateSensorData pairs node i with node i+9, which relies on
        // exactly 18 nodes.
        mNodes = new NodeStatus[18];
        for (int i = 0; i < mNodes.length; ++i) {
            mNodes[i] = new NodeStatus();
            mNodes[i].isOn = false;
            mNodes[i].power = 0.0;
            mNodes[i].temperature = INTAKE_TEMP;
        }

        mVoltage = 12.0;

        mRand = new Random();
        mRand.setSeed(System.currentTimeMillis());
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Methods
    // ----------------------------------------------------------------------------------------------------------------

    @Override
    protected void sendData(int address, byte[] data) throws ReceiveTimeoutException {
        if (data[0] == '1' && data[data.length - 1] == 'x') {

            // Flag byte 1+i selects node i, so the array must hold 18 flags after the command
            // byte.
            for (int i = 0; i < mNodes.length; ++i) {
                if (data[1 + i] == '1') {
                    // Command '1' toggles each flagged node. Switching on restarts the power ramp;
                    // switching off zeroes power, while temperature keeps its value until the next
                    // query.
                    if (mNodes[i].isOn) {
                        mNodes[i].isOn = false;
                        mNodes[i].power = 0.0;
                    } else {
                        mNodes[i].isOn = true;
                        mNodes[i].updateCycles = 0;
                    }
                }
            }

        } else if (data[0] == '2' && data[data.length - 1] == 'x') {
            // Command '2' restarts the power ramp of flagged nodes without changing their on
            // state.
            for (int i = 0; i < mNodes.length; ++i) {
                if (data[1 + i] == '1') {
                    mNodes[i].updateCycles = 0;
                }
            }
        } else if (data[0] == '3' && data[data.length - 1] == 'x') {
            // Command '3' forces flagged nodes off; unlike '1' it never switches one on.
            for (int i = 0; i < mNodes.length; ++i) {
                if (data[1 + i] == '1') {
                    mNodes[i].isOn = false;
                    mNodes[i].power = 0.0;
                }
            }
        }
    }

    @Override
    protected byte[] sendReceiveData(int address, byte[] data) throws ReceiveTimeoutException {
        try {
            String cmd = new String(data, "ISO-8859-1");

            if ("4x".equals(cmd)) {

                // Runs before the reply is built, so each reply already shows the step it
                // triggered.
                updateSensorData();

                StringBuilder ret = new StringBuilder();

                // Anzahl der Boards
                ret.append(mNodes.length);
                ret.append('x');

                // nodestatus
                for (int i = 0; i < mNodes.length; ++i) {
                    final NodeStatus s = mNodes[i];
                    // Each node adds '1x<0|1>x<temperature>x<power>x' with both values truncated,
                    // for example '1x1x46x26x'.
                    ret.append('1');
                    ret.append('x');
                    // Status (0: off, 1: on)
                    ret.append(s.isOn ? '1' : '0');
                    ret.append('x');
                    // temperature
                    ret.append((int)s.temperature);
                    ret.append('x');
                    // Power
                    ret.append((int)s.power);
                    ret.append('x');
                }

                // Outvoltage
                ret.append((int)(mVoltage * 16.45));
                ret.append("xxx");

                return ret.toString().getBytes("ISO-8859-1");
            }
        } catch (UnsupportedEncodingException e) {
            // do nothing
        }

        return new byte[0];
    }

    private void updateSensorData() {
        for (int i = 0; i < mNodes.length; ++i) {
            if (mNodes[i].isOn) {
                // The counter stops at 120. From the 31st query after switching on, power moves
                // from the 15 to 20 W range up to 25 to 28 W.
                if (mNodes[i].updateCycles < 120) {
                    mNodes[i].updateCycles++;
                }

                if (mNodes[i].updateCycles > 30) {
                    mNodes[i].power = 25.0 + mRand.nextDouble() * 3.0;
                } else {
                    mNodes[i].power = 15.0 + mRand.nextDouble() * 5.0;
                }
            }
            // Nodes 9 to 17 take intake air: 20 + power*0.5, so 26 W gives 33. Off nodes have
            // power 0 and so read 20.
            if (i >= mNodes.length / 2) {
                mNodes[i].temperature = INTAKE_TEMP + mNodes[i].power * POWER_TO_TEMP_FACTOR;
            }
        }

        // Must run after the first loop has finished the upper half. Node i reads the fresh
        // temperature of node i+9 and adds its own heat, so a 26 W node paired with a 33 degree
        // node reads 46.
        for (int i = 0; i < mNodes.length / 2; ++i) {
            mNodes[i].temperature = mNodes[i + 9].temperature + mNodes[i].power * POWER_TO_TEMP_FACTOR;
        }
    }

    @Override
    protected void synchronize() {
        // do nothing
    }

    // this is in superclass, but we don't need it in our simulation
    @Override
    public void resetBoard(int address) {
        // do nothing
    }

    @Override
    public void resetAll() {
        // do nothing
    }

    @Override
    public void shutdown() {
        // do nothing
    }

    @Override
    public long getLastSynchronized() {
        return 0L;
    }

    @Override
    public byte[] sendReceiveDataRaw(int address, byte[] data, int bytecount) throws ReceiveTimeoutException {
        // bytecount is ignored.
        return sendReceiveData(address, data);
    }

}
