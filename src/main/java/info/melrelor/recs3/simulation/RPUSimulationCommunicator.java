/*
 * Simulates a power-supply unit in memory. sendData switches supplies on or off. sendReceiveData
 * answers the "4x" status query with an 'x'-separated text record, then advances the simulated
 * readings through randomizeSupplyData. Because that step runs after the reply is built, each
 * reply shows the previous step's values. The supply array and the random source are the only
 * state these methods share, and the remaining overrides do nothing or return constants.
 */
package info.melrelor.recs3.simulation;

import info.melrelor.recs3.comm.AbstractCommunicator;
import info.melrelor.recs3.comm.ReceiveTimeoutException;
import info.melrelor.recs3.management.hardwareconfig.HardwareDatabase;
import info.melrelor.recs3.model.RPU;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class RPUSimulationCommunicator extends AbstractCommunicator {

    // ----------------------------------------------------------------------------------------------------------------
    // Fields
    // ----------------------------------------------------------------------------------------------------------------

    private SupplyStatus[] mSupplies;
    private final double mVoltage;
    private final Random mRand;

    private static class SupplyStatus {
        public boolean isOn, isPowerGood;
        public int fanSpeed;
        public double power;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------------------------------------------------

    public RPUSimulationCommunicator(RPU.RpuType type) {
        // One status per supply allowed by the hardware configuration of the given type. Each
        // starts switched on, with zero power and fan speed until the first status query.
        mSupplies = new SupplyStatus[HardwareDatabase.getConfiguration(type).getMaxPowersupplies()];
        for (int i = 0; i < mSupplies.length; ++i) {
            mSupplies[i] = new SupplyStatus();
            setSupplyOn(mSupplies[i]);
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
        // Command '1', ending in 'x': flag byte 1+i equal to '1' switches supply i on. The array
        // must hold a flag for every supply after the command byte, or the index runs past its
        // end.
        if (data[0] == '1' && data[data.length - 1] == 'x') {
            for (int i = 0; i < mSupplies.length; ++i) {
                if (data[1 + i] == '1') {
                    setSupplyOn(mSupplies[i]);
                }
            }
        } else if (data[0] == '3' && data[data.length - 1] == 'x') {
            // Command '3' switches the flagged supplies off and zeroes all their readings.
            for (int i = 0; i < mSupplies.length; ++i) {
                if (data[1 + i] == '1') {
                    mSupplies[i].isOn = false;
                    mSupplies[i].isPowerGood = false;
                    mSupplies[i].fanSpeed = 0;
                    mSupplies[i].power = 0.0;
                }
            }
        }
    }

    @Override
    protected byte[] sendReceiveData(int address, byte[] data) throws ReceiveTimeoutException {
        try {
            String cmd = new String(data, "ISO-8859-1");

            // Only the exact string "4x" is answered; anything else yields the empty array below.
            if ("4x".equals(cmd)) {

                StringBuilder ret = new StringBuilder();

                // Anzahl der PSU
                ret.append(mSupplies.length);
                ret.append('x');

                // powersupplystatus
                for (int i = 0; i < mSupplies.length; ++i) {
                    final SupplyStatus s = mSupplies[i];
                    // Each supply adds '1x<status>x<fan>x<power>x'. Status is 6 when on with power
                    // good, 2 when only on, and 0 when off.
                    ret.append('1');
                    ret.append('x');
                    // Status (2: out on, 4: powergood)
                    ret.append((s.isPowerGood ? 4 : 0) | (s.isOn ? 2 : 0));
                    ret.append('x');
                    // Fanspeed % ((FANSPEED_RPM / 120) * 4)
                    ret.append((int)(s.fanSpeed * 4.0 / 120.0));
                    ret.append('x');
                    // Power ((power / Umin) / Pstep)
                    ret.append((int)((s.power / mVoltage) / 0.02546296296296296));
                    ret.append('x');
                }

                // Outvoltage
                ret.append((int)(mVoltage / 0.0149877));
                ret.append("xxx");

                // A supply switched on from off therefore reports status 2 with zero fan and power
                // once, and shows power good only from the next query.
                randomizeSupplyData();
                return ret.toString().getBytes("ISO-8859-1");
            }
        } catch (UnsupportedEncodingException e) {
            // do nothing
        }

        return new byte[0];
    }

    private void setSupplyOn(SupplyStatus supply) {
        supply.isOn = true;
    }

    /**
     * Each on supply gets power good and a nominal 255 W. The load balancing below then moves
     * power between on supplies while keeping their total.
     */
    private void randomizeSupplyData() {
        int suppliesOn = 0;
        for (int i = 0; i < mSupplies.length; ++i) {
            final SupplyStatus s = mSupplies[i];
            if (s.isOn) {
                s.isPowerGood = true;
                // Below 3000 rpm each step adds 1000 to 1499, so a fan starting at 0 needs three
                // steps to get there. After that it drifts by -50 to +49 per step.
                if (s.fanSpeed < 3000) { // fans ramping up
                    s.fanSpeed += 1000 + mRand.nextInt(500);
                } else { // minimal variation
                    s.fanSpeed += mRand.nextInt(100) - 50;
                }
                ++suppliesOn;
                s.power = 255;
            }
        }

        // simulate load balancing
        double subtracted = 0.0;
        final boolean used[] = new boolean[mSupplies.length];
        // Half the on supplies, rounded down, each lose up to 5 W. Since at most half ever get
        // marked in used, the search always finds an unmarked on supply.
        for (int i = 0; i < suppliesOn / 2; ++i) {
            int idx = 0;
            do { // find a supply
                idx = mRand.nextInt(used.length);
            } while (used[idx] || !mSupplies[idx].isOn);
            final double amnt = mRand.nextDouble() * 5.0;
            mSupplies[idx].power -= amnt;
            subtracted += amnt;
            used[idx] = true;
        }

        // Returns the removed amount to random on supplies in random fractions until none is left.
        // With no supply on, the amount is zero and one pass ends the loop.
        do {
            final int idx = mRand.nextInt(used.length);
            if (mSupplies[idx].isOn) {
                final double amnt = mRand.nextDouble() * subtracted;
                mSupplies[idx].power += amnt;
                subtracted -= amnt;
            }
        } while (subtracted > 0);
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
