package info.melrelor.recs3.management.hardwareconfig;

import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.model.Switch;

import java.util.ArrayList;
import java.util.List;

/**
 * Hardware config for sirius. Only a subset of the AbstractRcuHardwareConfiguration methods are implemented;
 * there are no switches, fans or power supplies configured for Sirius chassis.
 */
public class SiriusConfiguration extends AbstractRcuHardwareConfiguration {

	/**
	 * Index 0 is unused and addresses 1..18 map to themselves. The same array instance is returned
	 * on every call, so a caller that modifies it changes it for all callers.
	 */
	private static final int[] BASEBOARD_ORDER = {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18};

	@Override
	protected int[] getBaseboardOrder() {
		return BASEBOARD_ORDER;
	}

	@Override
	public int getMaxBackplanes() {
		return 0;
	}

	@Override
	public int getMaxBaseboards() {
		return 18;
	}

	@Override
	public int getMaxFans() {
		return 0;
	}

	@Override
	public int getMaxPowersupplies() {
		return 0;
	}

	@Override
	public boolean hasVirtualRPU() {
		return false;
	}

	@Override
	public List<FanConfig> getFanConfigs() {
		return new ArrayList<FanConfig>();
	}

	@Override
	public RPU.RpuType getCompanionRPUType() {
		return RPU.RpuType.ALASCO;
	}

	@Override
	public RCU.RcuType getRcuType() {
		return RCU.RcuType.SIRIUS;
	}

	@Override
	public TemperatureSensorType getTemperatureSensorType(Baseboard baseboard, int sensorIndex) {
		// Every sensor on every baseboard is reported as OUTLET, whatever its index.
		return TemperatureSensorType.OUTLET;
	}
	
	@Override
	public int getMaxEthernetSwitches() {
		return 0;
	}

	@Override
	public int getEthernetSwitchPortCount() {
		// not implemented
		return 0;
	}

	@Override
	public int getMaxPCIeSwitches() {
		return 0;
	}

	@Override
	public int getPCIeSwitchPortCount() {
		// not implemented
		return 0;
	}

	@Override
	public int getMaxRcuEthernetSwitchPorts() {
		return 0;
	}
	
	@Override
	public int getMaxNodes() {
		// One node per baseboard, so 18 nodes.
		return this.getMaxBaseboards();
	}

	/**
	 * Not implemented, no virtual switches for Sirius chassis.
	 */
	@Override
	public int getBackplaneAddress(int baseboardAddress) {
		// -1 means no backplane, since getMaxBackplanes is 0.
		return -1;
	}

	/**
	 * Not implemented, no virtual switches for Sirius chassis.
	 */
	@Override
	public SwitchPortConfig getSwitchPortConfig(Switch.VirtualSwitchPort virtEthPort) {
		// not implemented
		return null;
	}

	@Override
	public String getSwitchIpAddress(int switchAddress) {
		// not implemented
		return null;
	}

	/**
	 * Returns null rather than an empty list, so callers must check before iterating.
	 */
	@Override
	public List<Switch.VirtualSwitchPort> getVirtualEthPorts() {
		// not implemented
		return null;
	}

	/**
	 * -1 stands for "no switch", matching getMaxEthernetSwitches returning 0.
	 */
	@Override
	public int getLocalSwitchId(int switchAddress) {
		// not implemented
		return -1;
	}

	@Override
	public int getSwitchAddressOnBaseboard(int baseboardAddress) {
		// not implemented
		return -1;
	}
}
