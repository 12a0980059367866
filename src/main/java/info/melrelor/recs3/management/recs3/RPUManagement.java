/*
 * Switches node power and reads node status through the delimited packet base class. On and off go
 * out as one-character commands, each followed by a fixed pause. Every reading is decoded from the
 * inherited mLastStatus array, which holds four entries per node starting at index 1; the last
 * entry feeds getVoltage.
 */
package info.melrelor.recs3.management.recs3;

import info.melrelor.recs3.comm.AbstractCommunicator;
import info.melrelor.recs3.management.AbstractDelimitedPacketManagement;
import info.melrelor.recs3.management.IRPUManagementInterface;
import info.melrelor.recs3.utils.Config;

public class RPUManagement extends AbstractDelimitedPacketManagement implements IRPUManagementInterface {
    /**
     * Pause after each power command; an interrupt ends it early and is ignored.
     */
    private static final int COMMAND_HOLDOFF = 150;  // [ms]

    public RPUManagement(AbstractCommunicator comm) {
        super(comm);
    }

    public int getPowerState(int nodeAddress) {
        int ret = 0;
        int pos = 1 + ((nodeAddress - 1) * 4) + 1;
        if (mLastStatus.length > pos) {
            ret = mLastStatus[pos];
        }
        return ret;
    }

    @Override
    public void powerOn(int nodeAddress) {
        sendNodeCommand('1', nodeAddress);
        try {
            Thread.sleep(COMMAND_HOLDOFF);
        } catch (InterruptedException ignored) {}
    }

    @Override
    public void powerOff(int nodeAddress) {
        sendNodeCommand('3', nodeAddress);
        try {
            Thread.sleep(COMMAND_HOLDOFF);
        } catch (InterruptedException ignored) {}
    }

    @Override
    public double getCurrent(int nodeAddress) {
        double ret = 0;
        int pos = 1 + ((nodeAddress - 1) * 4) + 3;
        if (mLastStatus.length > pos) {
            ret = mLastStatus[pos];
            // The raw current is scaled linearly: an entry of 100 gives about 2.55.
            ret *= 0.02546296296296296;
        }
        return ret;
    }

    @Override
    public double getVoltage(int nodeAddress) {
        if (mLastStatus.length > 0) {
            // An entry of 800 gives about 11.99, and an empty status array gives 0.0.
            return mLastStatus[mLastStatus.length - 1] * 0.0149877;
        }
        return 0.0;
    }

    @Override
    public int getFanSpeed(int nodeAddress) {
        int ret = 0;
        int pos = 1 + ((nodeAddress - 1) * 4) + 2;
        if (mLastStatus.length > pos) {
            // Integer arithmetic multiplies before dividing: an entry of 3 gives 360 / 4 = 90.
            ret = mLastStatus[pos] * 120/4; // 4 PWM steps = max speed (120) => 1 PWM step = 30
        }
        return ret;
    }

    @Override
    public boolean isOn(int nodeAddress) {
        int state = getPowerState(nodeAddress);
        // Bit value 2 marks on and bit value 4 marks power good; state 6 is both, and a short
        // status array gives state 0, so neither.
        return (state & 2) != 0;
    }

    @Override
    public boolean isPowerGood(int nodeAddress) {
        int state = getPowerState(nodeAddress);
        return (state & 4) != 0;
    }

    @Override
    public int getMaximumPower(int nodeAddress) {
        return Config.getPropertyInt("PSU_3_0_MaxPower", 300);
    }
}
