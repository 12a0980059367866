/*
 * Adapts the general management interface to a controller that reports its status as one delimited
 * packet. Power commands go out through the inherited sendNodeCommand as one-character codes per
 * baseboard. Every reading is decoded from the inherited mLastStatus array, in which each
 * baseboard owns four consecutive entries starting at index 1: power state at offset 1,
 * temperature at offset 2 and current at offset 3. The array's last entry feeds both the voltage
 * reading and the current scaling. Many other operations do nothing or return empty lists, zero,
 * fixed flags or null.
 */
package info.melrelor.recs3.management.recs2;

import info.melrelor.recs3.comm.AbstractCommunicator;
import info.melrelor.recs3.comm.ReceiveTimeoutException;
import info.melrelor.recs3.management.AbstractDelimitedPacketManagement;
import info.melrelor.recs3.management.BackplaneInitData;
import info.melrelor.recs3.management.IRCUManagementInterface;
import info.melrelor.recs3.management.InvalidProtocolException;
import info.melrelor.recs3.management.daemon.AbstractDaemonManagement;
import info.melrelor.recs3.management.daemon.TCPDaemonManagement;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.Switch;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class SiriusManagement extends AbstractDelimitedPacketManagement implements IRCUManagementInterface {

    /**
     * Created with each instance and handed out unchanged by getDaemonManagement, so every caller
     * shares this one TCP-based daemon manager.
     */
    private final AbstractDaemonManagement mDaemonManagement = new TCPDaemonManagement();

    public SiriusManagement(AbstractCommunicator comm) {
        super(comm);
    }


    @Override
    public void nodePowerOn(int baseboardAddress, int nodeAddress) {
        // Sends the one-character command '1' for the baseboard through the inherited
        // sendNodeCommand; the same helper sends '3' for hard off and '2' for reset.
        sendNodeCommand('1', baseboardAddress);
    }

    @Override
    public void nodeSleep(int baseboardAddress, int nodeAddress) {}

    @Override
    public void nodePowerHardOff(int baseboardAddress, int nodeAddress) {
        sendNodeCommand('3', baseboardAddress);
    }

    @Override
    public void nodeReset(int baseboardAddress, int nodeAddress) {
        sendNodeCommand('2', baseboardAddress);
    }

    @Override
    public void nodePowerButton(int baseboardAddress, int nodeAddress) {}

    @Override
    public void setBootSource(int baseboardAddress, int nodeAddress, Node.BootSource bootSource) {}

    @Override
    public void selectKVM(int baseboardAddress, int nodeAddress) {
        // not supported on RECS|Sensation
    }

    @Override
    public void setReverseUSBMode(int baseboardAddress, boolean status) {

    }

    @Override
    public void setFanSpeed(int baseboardID, int fanID, int percent) {

    }

    @Override
    public List<Double> getNodeTemperatures(int baseboardAddress) {
        // A baseboard's four status entries start at index 1 + (address - 1) * 4, and offset 2
        // holds its temperature, so address 2 reads index 1 + 4 + 2 = 7. A status array too short
        // to reach that index yields an empty list instead of failing.
        int pos = 1 + ((baseboardAddress - 1) * 4) + 2;
        if (mLastStatus.length > pos) {
            List<Double> ret = new ArrayList<>(1);
            ret.add((double)mLastStatus[pos]);
            return ret;
        } else {
            return new ArrayList<>();
        }
    }


    @Override
    public List<Double> getBackplaneTemperatures(int backplaneAddress) {
        return new ArrayList<>(0);
    }

    @Override
    public List<Double> getBackplaneVoltages(int backplaneAddress) {
        return new ArrayList<>(0);
    }


    @Override
    public double getNodeCurrent(int baseboardAddress, int nodeAddress) {
        double ret = 0;
        // Offset 3 holds the raw current, which is divided by the last status entry scaled by
        // 1/16.45, the same value getNodeVoltages reports. With a raw value of 50 and a last entry
        // of 200, the divisor is 200 / 16.45 ≈ 12.16 and the result is about 4.11; a short array
        // returns 0.
        int pos = 1 + ((baseboardAddress - 1) * 4) + 3;
        if (mLastStatus.length > pos) {
            ret = mLastStatus[pos];
            ret /= ((double)mLastStatus[mLastStatus.length - 1] / 16.45);
        }
        return ret;
    }

    @Override
    public int getNodePowerState(int baseboardAddress, int nodeAddress) {
        int ret = 0;
        // Offset 1 holds the power state, returned as the raw entry; address 3 reads index 1 + 8 +
        // 1 = 10, and a short array gives 0.
        int pos = 1 + ((baseboardAddress - 1) * 4) + 1;
        if (mLastStatus.length > pos) {
            ret = mLastStatus[pos];
        }
        return ret;
    }

    @Override
    public double getNodePEGCurrent(int baseboardAddress) {
        // not supported on RECS|Sensation
        return 0.0;
    }

    @Override
    public double getBaseboardInfrastructurePower(int baseboardAddress, Baseboard.BaseboardType baseboardType) {
        return 0.0; // not supported
    }

    @Override
    public List<Double> getNodeVoltages(int baseboardAddress) {
        if (mLastStatus.length > 0) {
            List<Double> ret = new ArrayList<>(1);
             // The last entry of the status array is the only voltage source: an entry of 200
             // gives 200 / 16.45 ≈ 12.16. Any non-empty array yields exactly one value.
             ret.add((double)mLastStatus[mLastStatus.length - 1] / 16.45);
                return ret;
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public List<Double> getBackplaneCurrents(int backplaneAddress) {
        return new ArrayList<>(0);
    }

    @Override
    public int getBackplaneFlags(int backplaneAddress)  {
        return 0;
    }

    @Override
    public int getBaseboardFlags(int baseboardAddress) {
        // Reports the calibrated and configured flags as always set, combining their values by
        // addition.
        return IRCUManagementInterface.BaseboardFlag.IsCalibrated.value + IRCUManagementInterface.BaseboardFlag.IsConfigured.value;
    }

    @Override
    public void setLighting(boolean status) {
        // not supported on RECS|Sensation
    }

    @Override
    public void updateBaseboardFirmware(int baseboardAddress, File updateFile, String expectedID) {
        // not supported on RECS|Sensation
    }

    @Override
    public void updateBackplaneFirmware(int backplaneAddress, File updateFile, String expectedID) {
        // not supported
    }


    @Override
    public void setBaseboardID(int baseboardAddress, int id) {
        // not supported
    }


    @Override
    public void setBaseboardFlag(int baseboardAddress, BaseboardFlag flag, boolean state) {
        // not supported
    }


    @Override
    public void setBackplaneFlag(int backplaneAddress, BaseboardFlag flag, boolean state) {

    }

    @Override
    public void enqueueControlTask(Callable<Boolean> task) {
        // TODO: not supported on RECS|Sensation
    }

    @Override
    public void executePendingControlTasks() {
        // TODO: not supported on RECS|Sensation
    }

    @Override
    public boolean isPendingControlTaskListEmpty() {
        // Since enqueueControlTask keeps nothing, the pending list is reported as empty.
        return true;
    }


    @Override
    public AbstractDaemonManagement getDaemonManagement() {
        return mDaemonManagement;
    }

    @Override
    public void updateSensorValuesSeldom() throws InvalidProtocolException, ReceiveTimeoutException {

    }

    @Override
    public Map<Integer, BackplaneInitData> getAvailableBackplaneAddresses() {
        // not implemented on RECS|Sensation
        return new HashMap<>();
    }

    @Override
    public void setSwitchPortVlanIds(int backplaneAddress, int port, List<Integer> vlan) {
        // nop on RECS|Sensation
    }

    @Override
    public List<Integer> getSwitchPortVlanIds(int backplaneAddress, int port) throws Exception {
        // Returns null rather than a list, so callers must check for null before iterating.
        return null;
    }

    @Override
    public int getSwitchPortVlanDefaultID(int switchAddress, int port) throws Exception {
        // Every port reports 1 as its default VLAN ID.
        return 1;
    }

    @Override
    public Switch.PortLink getSwitchPortLink(int backplaneAddress, int port) throws Exception {
        return null;
    }

    @Override
    public void enableSwitch(int backplaneAddress) {
        // nop on RECS|Sensation
    }


    @Override
    public List<Integer> getFanRpms(int baseboardAddress) {
        return new ArrayList<>(0);
    }
}
