package info.melrelor.recs3.management.hardwareconfig;

import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Fan;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.model.Switch;

import java.util.List;

/**
 * Adds the controller-side layout of baseboards, backplanes, switches and fans. Logical baseboard
 * IDs start at 1, and index 0 of the order table holds 0.
 */
public abstract class AbstractRcuHardwareConfiguration extends AbstractHardwareConfiguration {
    // Abstract methods
    public abstract RCU.RcuType getRcuType();
    public abstract RPU.RpuType getCompanionRPUType();

    public abstract int getMaxBaseboards();
    public abstract int getMaxBackplanes();
    public abstract int getMaxNodes();
    public abstract int getMaxEthernetSwitches();
    public abstract int getMaxPCIeSwitches();

    public abstract int getEthernetSwitchPortCount();
    public abstract int getPCIeSwitchPortCount();

    public abstract int getMaxRcuEthernetSwitchPorts();

    public abstract TemperatureSensorType getTemperatureSensorType(Baseboard baseboard, int sensorIndex);

    /**
     * Returns the order of baseboards.
     * Index 0 is set to 0. The value at index i is the hardware address of the baseboard with logical ID i.
     * @return Order of baseboards.
     */
    protected abstract int[] getBaseboardOrder();
    /**
     * This method returns the baseboard hardware address.
     * The hardware address is the address the baseboard is connected to on the controller board.
     * @param baseboardID The logical baseboard address.
     * @return The hardware address of the baseboard.
     */
    public int getBaseboardHardwareAddress(int baseboardID) {
        int[] baseboardOrder = getBaseboardOrder();
        // There is no range check. An ID outside 0 to order length minus 1 throws
        // ArrayIndexOutOfBoundsException, and ID 0 yields 0.
        return baseboardOrder[baseboardID];
    }

    /**
     * This method returns the baseboard ID (logical address).
     * The hardware address is the address the baseboard is connected to on the controller board.
     * @param hardwareAddress The hardware address of the baseboard.
     * @return The logical baseboard id, or 0 if none matches.
     */
    public int getBaseboardID(int hardwareAddress) {
        int[] baseboardOrder = getBaseboardOrder();
        // The loop starts at 1 so the 0 at index 0 is never returned as a match, which leaves 0
        // meaning no match. With {0, 6, 5, ...}, address 6 gives ID 1.
        for(int i = 1; i < baseboardOrder.length; i++) {
            if(baseboardOrder[i] == hardwareAddress) {
                return i;
            }
        }
        return 0;
    }

    public abstract int getBackplaneAddress(int baseboardAddress);
    public abstract SwitchPortConfig getSwitchPortConfig(Switch.VirtualSwitchPort virtSwitchPort);

    public abstract String getSwitchIpAddress(int switchAddress);

    public abstract List<FanConfig> getFanConfigs();
    public abstract List<Switch.VirtualSwitchPort> getVirtualEthPorts();
    public Switch.VirtualSwitchPort getVirtualEthPort(int switchAddress, int port) {
        // This is a linear search where the first match wins. getVirtualEthPorts() is called on
        // each lookup and must return a list here, since a null list throws NullPointerException.
        for(Switch.VirtualSwitchPort virtSwPort: getVirtualEthPorts()) {
            if(virtSwPort.baseboardBackplaneNr == switchAddress && virtSwPort.nodeNr == port) {
                return virtSwPort;
            }
        }
        // null when no port has both this switch address and this port number.
        return null;
    }

    public abstract int getLocalSwitchId(int switchAddress);
    public abstract int getSwitchAddressOnBaseboard(int baseboardAddress);

    /**
     * The physical side of a virtual port: which switch it is on and its position on that switch.
     */
    public static class SwitchPortConfig {
        public int switchAddress;
        public int switchPortPosition;

        public SwitchPortConfig(int switchAddress, int switchPortPosition) {
            this.switchAddress = switchAddress;
            this.switchPortPosition = switchPortPosition;
        }
    }

    /**
     * Ties a fan position to the baseboard address and connector index it is attached to.
     */
    public static class FanConfig {
        public Fan.FanPosition pos;
        public int baseboardAddr;
        public int fanConnector;

        public FanConfig(Fan.FanPosition pos, int baseboard, int connector) {
            this.pos = pos;
            this.baseboardAddr = baseboard;
            this.fanConnector = connector;
        }
    }
}
