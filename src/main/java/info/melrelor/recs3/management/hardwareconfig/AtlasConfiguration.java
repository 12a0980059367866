/*
 * Describes the Atlas layout: one baseboard with an identity address order, two fans, no backplane
 * and no Ethernet or PCIe switches. Switch and backplane queries return 0, -1 or null. Only the
 * fan table and the temperature sensor mapping carry wiring data.
 */
package info.melrelor.recs3.management.hardwareconfig;

import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Fan;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.model.Switch;

import java.util.ArrayList;
import java.util.List;

public class AtlasConfiguration extends AbstractRcuHardwareConfiguration {

    // Specific values
    private static final int[] BASEBOARD_ORDER = {0, 1};

    protected int[] getBaseboardOrder() {
        return BASEBOARD_ORDER;
    }

    public int getMaxBackplanes() { return 0; }
    public int getMaxBaseboards() { return 1; }
    public int getMaxFans() { return 2; }
    public int getMaxPowersupplies() { return 0; }
    public boolean hasVirtualRPU() { return false; }

    /**
     * Both fans sit on baseboard 1, at connectors 2 and 3.
     */
    public List<FanConfig> getFanConfigs() {
        List<FanConfig> fans = new ArrayList<>(getMaxFans());
        fans.add(new FanConfig(Fan.FanPosition.ATLAS_1, 1, 2));
        fans.add(new FanConfig(Fan.FanPosition.ATLAS_2, 1, 3));
        return fans;
    }

    public RPU.RpuType getCompanionRPUType() {
        return RPU.RpuType.ATLAS;
    }

    public RCU.RcuType getRcuType() {
        return RCU.RcuType.ATLAS;
    }

    /**
     * CXP boards use index 1 as inlet and 3 as outlet. Other board types treat 1 and 2 as inlet
     * and 3 and 4 as outlet, and anything else gives UNKNOWN.
     */
    public TemperatureSensorType getTemperatureSensorType(Baseboard baseboard, int sensorIndex) {
        if(baseboard.getBaseboardType().equals(Baseboard.BaseboardType.CXP)) {
            if (sensorIndex == 1) return TemperatureSensorType.INLET;
            if (sensorIndex == 3) return TemperatureSensorType.OUTLET;
        } else {
            if (sensorIndex == 1 || sensorIndex == 2) return TemperatureSensorType.INLET;
            if (sensorIndex == 4 || sensorIndex == 3) return TemperatureSensorType.OUTLET;
        }
        return TemperatureSensorType.UNKNOWN;
    }

    public int getMaxEthernetSwitches() {
        return 0;
    }

    public int getEthernetSwitchPortCount() {
        return 0;
    }

    public int getMaxPCIeSwitches() {
        return 0;
    }

    public int getPCIeSwitchPortCount() {
        return 0;
    }

    public int getMaxRcuEthernetSwitchPorts() {
        return 0;
    }

    /**
     * With no switches, every port lookup yields null.
     */
    public SwitchPortConfig getSwitchPortConfig(Switch.VirtualSwitchPort virtSwitchPort) {
        return null;
    }

    public String getSwitchIpAddress(int switchAddress) {
        return null;
    }

    /**
     * Returns null rather than an empty list, so callers must check for null before iterating.
     */
    public List<Switch.VirtualSwitchPort> getVirtualEthPorts() {
        return null;
    }

    /**
     * Returns -1, consistent with getMaxBackplanes being 0.
     */
    public int getBackplaneAddress(int baseboardAddress) {
        return -1;
    }
    /**
     * Fixed at 4, unlike the Antares and Arneb layouts, which derive the node count from
     * getMaxBaseboards.
     */
    public int getMaxNodes() {
        return 4;
    }

    public int getLocalSwitchId(int switchAddress) {
        return -1;
    }

    @Override
    public int getSwitchAddressOnBaseboard(int baseboardAddress) {
        return -1;
    }

}
