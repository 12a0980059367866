/*
 * Describes the Arneb layout: 18 baseboards over three backplanes, each backplane tied to one of
 * three Ethernet switches, and one fan per baseboard whose wiring is read from configuration.
 * Temperature sensor roles depend on both board type and board address. getVirtualEthPorts lists
 * 18 node ports and four front ports. getSwitchPortConfig maps each of those ports to a switch and
 * a port position, using getBackplaneAddress to choose the switch for node ports.
 */
package info.melrelor.recs3.management.hardwareconfig;

import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Fan;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.model.Switch;
import info.melrelor.recs3.utils.Config;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ArnebConfiguration extends AbstractRcuHardwareConfiguration {

    // Specific values
    private static final int[] BASEBOARD_ORDER = {0,
            18, 17, 16, 12, 11, 10, 6, 5, 4, 1, 2, 3, 7, 8, 9, 13, 14, 15};

    protected int[] getBaseboardOrder() {
        return BASEBOARD_ORDER;
    }

    public int getMaxBackplanes() { return 3; }
    public int getMaxBaseboards() { return 18; }
    /**
     * One fan per baseboard, 18 in total.
     */
    public int getMaxFans() { return getMaxBaseboards(); }
    public int getMaxPowersupplies() { return 0; }
    public boolean hasVirtualRPU() { return false; }

    /**
     * Each of the 18 fans reads its baseboard and connector from configuration properties keyed by
     * fan number. For example, fan 5 reads Fan_RCU_ARNEB_5_board and Fan_RCU_ARNEB_5_port, with 5
     * and 0 as the second arguments.
     */
    public List<FanConfig> getFanConfigs() {
        List<FanConfig> fans = new ArrayList<>(getMaxFans());
        for(int i = 1; i <= getMaxBaseboards(); i++) {
            int baseboard = Config.getPropertyInt("Fan_RCU_ARNEB_" + i + "_board", i);
            int port = Config.getPropertyInt("Fan_RCU_ARNEB_" + i + "_port", 0);
            // The position is looked up by name, so a FanPosition constant ARNEB_1 to ARNEB_18
            // must exist for every i, or valueOf throws IllegalArgumentException.
            fans.add(new FanConfig(Fan.FanPosition.valueOf("ARNEB_" + i), baseboard, port));
        }
        return fans;
    }


    public RPU.RpuType getCompanionRPUType() {
        return RPU.RpuType.ALASCO;
    }

    public RCU.RcuType getRcuType() {
        return RCU.RcuType.ARNEB;
    }

    public TemperatureSensorType getTemperatureSensorType(Baseboard baseboard, int sensorIndex) {
        // The test uses the baseboard's own address, so address 9 keeps the normal mapping. On
        // both sides, indexes outside 1 to 4, and 2 or 4 on CXP boards, fall through to UNKNOWN.
        if(baseboard.getAddress() <= 9) {
            if (baseboard.getBaseboardType().equals(Baseboard.BaseboardType.CXP)) {
                if (sensorIndex == 1) return TemperatureSensorType.INLET;
                if (sensorIndex == 3) return TemperatureSensorType.OUTLET;
            } else {
                if (sensorIndex == 1 || sensorIndex == 2) return TemperatureSensorType.INLET;
                if (sensorIndex == 4 || sensorIndex == 3) return TemperatureSensorType.OUTLET;
            }
        } else {
            // Inlet and outlet sensors are swapped for addresses above 9
            if (baseboard.getBaseboardType().equals(Baseboard.BaseboardType.CXP)) {
                if (sensorIndex == 1) return TemperatureSensorType.OUTLET;
                if (sensorIndex == 3) return TemperatureSensorType.INLET;
            } else {
                if (sensorIndex == 2 || sensorIndex == 1) return TemperatureSensorType.OUTLET;
                if (sensorIndex == 3 || sensorIndex == 4) return TemperatureSensorType.INLET;
            }
        }

        return TemperatureSensorType.UNKNOWN;
    }

    public int getMaxEthernetSwitches() {
        return 3;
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
        return 22;
    }

    /**
     * Returns null for any port type other than NODE or FRONT, and for a FRONT number outside 1 to
     * 4.
     */
    public SwitchPortConfig getSwitchPortConfig(Switch.VirtualSwitchPort virtSwitchPort) {
        int switchPortPosition = -1;
        if(virtSwitchPort.type == Switch.VirtualSwitchPort.Type.NODE) {
            // Up to 9 the positions cycle 6, 5, 4: node 1 gives 6, node 4 gives 6 again and node 9
            // gives 4.
            if(virtSwitchPort.baseboardBackplaneNr <= 9) {
                switchPortPosition = 6 - ((virtSwitchPort.baseboardBackplaneNr - 1) % 3);
            } else {
                // Above 9 the positions cycle 1, 2, 3, with a remainder of 0 mapped to 3: node 10
                // gives 1, node 12 gives 3 and node 18 gives 3.
                switchPortPosition = virtSwitchPort.baseboardBackplaneNr % 3;
                if(switchPortPosition == 0) switchPortPosition = 3;
            }
            // The switch address is the node's backplane. For example, node 8 lands on switch 1 at
            // position 5, and node 14 on switch 2 at position 2.
            return new SwitchPortConfig(getBackplaneAddress(virtSwitchPort.baseboardBackplaneNr), switchPortPosition);
        } else if(virtSwitchPort.type == Switch.VirtualSwitchPort.Type.FRONT) {
            // Front panel ports sit on switch 1 at positions 13, 11, 12 and 14 for fronts 1 to 4.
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
     * Builds a new list of 22 ports on each call, 18 NODE ports and then four FRONT ports,
     * matching getMaxRcuEthernetSwitchPorts.
     */
    public List<Switch.VirtualSwitchPort> getVirtualEthPorts() {
        List<Switch.VirtualSwitchPort> ret = new LinkedList<>();
        for (int i = 1; i <= 18; i++) {
            ret.add(new Switch.VirtualSwitchPort(Switch.VirtualSwitchPort.Type.NODE, i, 1, "Node " + i));
        }
        for (int i = 1; i <= 4; i++) {
            ret.add(new Switch.VirtualSwitchPort(Switch.VirtualSwitchPort.Type.FRONT, i, 1, "Frontpanel " + i));
        }
        return ret;
    }


    /**
     * Baseboards 7 to 12 give backplane 1, and 4 to 6 and 13 to 15 give 2. Everything else gives
     * 3, including 1 to 3, 16 to 18 and out-of-range values such as 0.
     */
    public int getBackplaneAddress(int baseboardAddress) {
        if(baseboardAddress > 3 && baseboardAddress < 16) {
            if(baseboardAddress > 6 && baseboardAddress < 13) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 3;
        }
    }

    public int getMaxNodes() {
        return getMaxBaseboards();
    }

    /**
     * Returns -1 for any address, as getSwitchAddressOnBaseboard does.
     */
    public int getLocalSwitchId(int switchAddress) {
        return -1;
    }

    @Override
    public int getSwitchAddressOnBaseboard(int baseboardAddress) {
        return -1;
    }


}
