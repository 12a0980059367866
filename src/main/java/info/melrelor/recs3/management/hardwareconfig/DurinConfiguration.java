/*
 * Describes a chassis of a single backplane with six baseboards, deriving baseboard, node, switch
 * and port counts from getMaxBackplanes. Virtual Ethernet ports are listed as 48 node ports
 * followed by three backplane ports. getSwitchPortConfig maps each one to a switch address and
 * zero-based port, with switch 1 for the backplane and switches 2 to 7 for the baseboards.
 * getSwitchAddressOnBaseboard follows the same numbering. Temperature sensor roles depend on the
 * baseboard type.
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

/**
 * Hardware config for durin.
 */
public class DurinConfiguration extends AbstractRcuHardwareConfiguration {

	@Override
	protected int[] getBaseboardOrder() {
		// Sized one larger so one-based baseboard addresses index it directly. Slot 0 stays 0, and
		// slots 1 to 6 hold their own index.
		int[] order = new int[getMaxBaseboards() + 1];
		
		for(int i = 1; i <= getMaxBaseboards(); i++) {
			order[i] = i;
		}
		
		return order;
	}	

	@Override
	public int getMaxBackplanes() {
		return 1;
	}

	@Override
	public int getMaxBaseboards() {
		// One backplane times six gives 6 baseboards.
		return getMaxBackplanes() * 3 * 2;
	}

	@Override
	public int getMaxPowersupplies() {
		return 2;
	}

	@Override
	public int getMaxFans() {
		return 3;
	}

	@Override
	public boolean hasVirtualRPU() {
		return true;
	}

	@Override
	public List<FanConfig> getFanConfigs() {
		List<FanConfig> fans = new ArrayList<>(getMaxFans());
		fans.add(new FanConfig(Fan.FanPosition.DURIN_1, 1, 0));
		fans.add(new FanConfig(Fan.FanPosition.DURIN_2, 1, 1));
		fans.add(new FanConfig(Fan.FanPosition.DURIN_3, 1, 2));
		return fans;
	}

	@Override
	public RPU.RpuType getCompanionRPUType() {
		return RPU.RpuType.DURIN;
	}

	@Override
	public RCU.RcuType getRcuType() {
		return RCU.RcuType.DURIN;
	}

	@Override
	public TemperatureSensorType getTemperatureSensorType(Baseboard baseboard, int sensorIndex) {
		// For CXP only sensors 1 (inlet) and 3 (outlet) are known. Otherwise 1 and 2 are inlet and
		// 3 and 4 outlet. Every other index returns UNKNOWN.
		if (baseboard.getBaseboardType().equals(Baseboard.BaseboardType.CXP)) {
			if (sensorIndex == 1) {
				return TemperatureSensorType.INLET;
			} else if (sensorIndex == 3) {
				return TemperatureSensorType.OUTLET;
			}
		} else {
			if (sensorIndex == 1 || sensorIndex == 2) {
				return TemperatureSensorType.INLET;
			} else if (sensorIndex == 4 || sensorIndex == 3) {
				return TemperatureSensorType.OUTLET;
			}
		}
		return TemperatureSensorType.UNKNOWN;
	}
	
	@Override
	public int getMaxEthernetSwitches() {
		// One backplane switch plus six baseboard switches: 7.
		return getMaxBackplanes() + getMaxBaseboards();
	}

	@Override
	public int getEthernetSwitchPortCount() {
		return 12;
	}

	@Override
	public int getMaxRcuEthernetSwitchPorts() {
		// 48 node ports plus 3 backplane ports gives 51, matching the list from
		// getVirtualEthPorts.
		return getMaxNodes() + getMaxBackplanes()*3;
	}
	
	@Override
	public int getMaxPCIeSwitches() {
		return getMaxBackplanes() + getMaxBaseboards();
	}

	@Override
	public int getPCIeSwitchPortCount() {
		return 0;
	}

	@Override
	public List<Switch.VirtualSwitchPort> getVirtualEthPorts() {
		List<Switch.VirtualSwitchPort> ret = new LinkedList<>();

		// Eight node ports per baseboard, 48 in total, labelled e.g. Node 6-8.
		for (int b = 1; b <= getMaxBaseboards(); b++) {
			for (int n = 1; n <= 8; n++) {
				ret.add(new Switch.VirtualSwitchPort(Switch.VirtualSwitchPort.Type.NODE, b, n, 
						"Node " + b + "-" + n));
			}
		}

		// With one backplane this loop runs once, producing Back 1 and Back 2 (10G) and Back 3
		// (40G).
		for (int b = 1; b <= getMaxBackplanes(); b++) {
			ret.add(new Switch.VirtualSwitchPort(Switch.VirtualSwitchPort.Type.BACK, b, 1, 
					"Back " + (1+3*(b-1)) + " (10G)"));

			ret.add(new Switch.VirtualSwitchPort(Switch.VirtualSwitchPort.Type.BACK, b, 2,
					"Back " + (2+3*(b-1)) + " (10G)"));

			ret.add(new Switch.VirtualSwitchPort(Switch.VirtualSwitchPort.Type.BACK, b, 3, 
					"Back " + (3+3*(b-1)) + " (40G)"));
		}

		return ret;
	}

	@Override
	public int getBackplaneAddress(int baseboardAddress) {
		// Every baseboard address, whatever its value, maps to the single backplane.
		return 1;
	}

	@Override
	public SwitchPortConfig getSwitchPortConfig(Switch.VirtualSwitchPort virtSwitchPort) {
		if(virtSwitchPort.type == Switch.VirtualSwitchPort.Type.NODE) {
			// Baseboard switches start after the backplane's switch 1, so node 3 on baseboard 2
			// becomes switch 3, port 2. Other port types return null.
			return new SwitchPortConfig(virtSwitchPort.baseboardBackplaneNr + this.getMaxBackplanes(), virtSwitchPort.nodeNr - 1);
		}
		else if(virtSwitchPort.type == Switch.VirtualSwitchPort.Type.BACK) {
			return new SwitchPortConfig(virtSwitchPort.baseboardBackplaneNr, virtSwitchPort.nodeNr - 1);
		}
		
		return null;
	}

	@Override
	public int getMaxNodes() {
		// Eight nodes per baseboard: 6 * 8 = 48.
		return this.getMaxBaseboards()*8;
	}

	@Override
	public String getSwitchIpAddress(int switchAddress) {
		// All switch addresses resolve to the loopback address, and getLocalSwitchId returns 0 for
		// each.
		return "127.0.0.1";
	}

	@Override
	public int getLocalSwitchId(int switchAddress) {
		return 0;
	}

	@Override
	public int getSwitchAddressOnBaseboard(int baseboardAddress) {
		// Matches the NODE offset in getSwitchPortConfig, so baseboard 1 sits on switch 2.
		return baseboardAddress + 1;
	}

	
}
