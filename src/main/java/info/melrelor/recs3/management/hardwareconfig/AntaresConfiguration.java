/*
 * Describes the Antares layout: six baseboards on one backplane, one 14-port Ethernet switch, a
 * fixed fan wiring table and sensor roles by board type. BASEBOARD_ORDER feeds the inherited
 * lookups between logical IDs and hardware addresses. getVirtualEthPorts lists the switch ports
 * the box exposes. getSwitchPortConfig turns each of those ports into a switch address, taken from
 * getBackplaneAddress, and a physical port position. Several switch queries here return only null
 * or -1.
 */
package info.melrelor.recs3.management.hardwareconfig;

import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Fan;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.model.Switch;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class AntaresConfiguration extends AbstractRcuHardwareConfiguration {

    // Specific values
    private static final int[] BASEBOARD_ORDER = {0, 6, 5, 4, 1, 2, 3};

    /**
     * Hands out the shared static array, so callers must not write into it or the mapping changes
     * for every instance.
     */
    protected int[] getBaseboardOrder() {
        return BASEBOARD_ORDER;
    }

    public int getMaxBackplanes() { return 1; }
    public int getMaxBaseboards() { return 6; }
    public int getMaxPowersupplies() { return 2; }
    public int getMaxFans() { return 13; }
    public boolean hasVirtualRPU() { return true; }

    /**
     * Builds a new list on each call with 13 entries, matching getMaxFans. Six fans sit on
     * baseboard 1 at connectors 0 to 5, including both PCIe fans, five on baseboard 6 at
     * connectors 0 to 4, and one each on baseboards 3 and 4 at connector 0.
     */
    public List<FanConfig> getFanConfigs() {
        List<FanConfig> fans = new ArrayList<>(getMaxFans());
        fans.add(new FanConfig(Fan.FanPosition.ANTARES_BACK_1, 1, 0));
        fans.add(new FanConfig(Fan.FanPosition.ANTARES_BACK_2, 1, 1));
        fans.add(new FanConfig(Fan.FanPosition.ANTARES_BACK_3, 1, 2));
        fans.add(new FanConfig(Fan.FanPosition.ANTARES_BACK_4, 1, 3));
        fans.add(new FanConfig(Fan.FanPosition.ANTARES_BACK_5, 6, 0));
        fans.add(new FanConfig(Fan.FanPosition.ANTARES_BACK_6, 6, 1));
        fans.add(new FanConfig(Fan.FanPosition.ANTARES_BACK_7, 6, 2));
        fans.add(new FanConfig(Fan.FanPosition.ANTARES_BACK_8, 6, 3));
        fans.add(new FanConfig(Fan.FanPosition.ANTARES_BACK_9, 6, 4));
        fans.add(new FanConfig(Fan.FanPosition.ANTARES_PCIE_FRONT, 1, 4));
        fans.add(new FanConfig(Fan.FanPosition.ANTARES_PCIE_BACK, 1, 5));
        fans.add(new FanConfig(Fan.FanPosition.ANTARES_FRONT_1, 3, 0));
        fans.add(new FanConfig(Fan.FanPosition.ANTARES_FRONT_2, 4, 0));
        return fans;
    }

    public RPU.RpuType getCompanionRPUType() {
        return RPU.RpuType.ANTARES;
    }

    public RCU.RcuType getRcuType() {
        return RCU.RcuType.ANTARES;
    }

    /**
     * CXP boards use only sensor indexes 1 (inlet) and 3 (outlet). Other board types treat 1 and 2
     * as inlet and 3 and 4 as outlet. Any other index, such as 0 or 5, yields UNKNOWN.
     */
    public TemperatureSensorType getTemperatureSensorType(Baseboard baseboard, int sensorIndex) {
        if(baseboard.getBaseboardType().equals(Baseboard.BaseboardType.CXP)) {
            if(sensorIndex == 1) return TemperatureSensorType.INLET;
            if(sensorIndex == 3) return TemperatureSensorType.OUTLET;
        } else {
            if(sensorIndex == 1 || sensorIndex == 2) return TemperatureSensorType.INLET;
            if(sensorIndex == 4 || sensorIndex == 3) return TemperatureSensorType.OUTLET;
        }
        return TemperatureSensorType.UNKNOWN;
    }

    public int getMaxEthernetSwitches() {
        return 1;
    }

    public int getEthernetSwitchPortCount() {
        return 14;
    }

    public int getMaxPCIeSwitches() {
        return 0;
    }

    public int getPCIeSwitchPortCount() {
        return 0;
    }

    public int getMaxRcuEthernetSwitchPorts() {
        return 10;
    }

    /**
     * With a single backplane, every baseboard maps to backplane 1 whatever address is passed.
     */
    public int getBackplaneAddress(int baseboardAddress) {
        return 1;
    }

    /**
     * Returns null for any port type other than NODE or FRONT, and for a FRONT number outside 1 to
     * 4.
     */
    public SwitchPortConfig getSwitchPortConfig(Switch.VirtualSwitchPort virtSwitchPort) {
        int switchPortPosition = -1;
        if(virtSwitchPort.type == Switch.VirtualSwitchPort.Type.NODE) {
            if(virtSwitchPort.baseboardBackplaneNr <= 3) {
                // Up to 3 the positions count down: 1 gives 6, 2 gives 5, 3 gives 4. Above 3: 4
                // gives 1, 5 gives 2, 6 gives 3.
                switchPortPosition = 6 - ((virtSwitchPort.baseboardBackplaneNr - 1) % 3);
            } else {
                switchPortPosition = virtSwitchPort.baseboardBackplaneNr % 3;
                if(switchPortPosition == 0) switchPortPosition = 3;
            }
            // getBackplaneAddress is 1 here, so node 2 yields switch 1, position 5.
            return new SwitchPortConfig(getBackplaneAddress(virtSwitchPort.baseboardBackplaneNr), switchPortPosition);
        } else if(virtSwitchPort.type == Switch.VirtualSwitchPort.Type.FRONT) {
            // Front panel ports are fixed on switch 1 at positions 11 to 14, though not in numeric
            // order: front 1 is position 13 and front 2 is position 11.
            switch (virtSwitchPort.baseboardBackplaneNr) {
                case 1: return new SwitchPortConfig(1, 13);
                case 2: return new SwitchPortConfig(1, 11);
                case 3: return new SwitchPortConfig(1, 12);
                case 4: return new SwitchPortConfig(1, 14);
            }
        }

        return null;
    }

    public String getSwitchIpAddress(int switchAddress) {
        return null;
    }

    /**
     * Returns -1 for any address, as getLocalSwitchId does below.
     */
    @Override
    public int getSwitchAddressOnBaseboard(int baseboardAddress) {
        return -1;
    }

    /**
     * Builds a new list of 10 ports on each call: six NODE ports numbered 1 to 6, then four FRONT
     * ports numbered 1 to 4. The total of 10 equals getMaxRcuEthernetSwitchPorts. The inherited
     * getVirtualEthPort scans this list, so every lookup rebuilds it.
     */
    public List<Switch.VirtualSwitchPort> getVirtualEthPorts() {
        List<Switch.VirtualSwitchPort> ret = new LinkedList<>();
        for (int i = 1; i <= 6; i++) {
            ret.add(new Switch.VirtualSwitchPort(Switch.VirtualSwitchPort.Type.NODE, i, 1, "Node " + i));
        }
        for (int i = 1; i <= 4; i++) {
            ret.add(new Switch.VirtualSwitchPort(Switch.VirtualSwitchPort.Type.FRONT, i, 1, "Frontpanel " + i));
        }
        return ret;
    }
    /**
     * One node per baseboard, which gives 6.
     */
    public int getMaxNodes() {
        return getMaxBaseboards();
    }

    public int getLocalSwitchId(int switchAddress) {
        return -1;
    }
}
