/*
 * Describes a chassis of three backplanes with six baseboards each. Every count is derived from
 * getMaxBackplanes through getMaxBaseboards and getMaxNodes, so changing the backplane count
 * rescales baseboards, nodes, switches and ports together. getVirtualEthPorts lists one port per
 * node and three per backplane. getSwitchPortConfig turns each of those ports into a switch
 * address and a zero-based port, placing baseboard switches after the backplane switches.
 * getSwitchAddressOnBaseboard uses the same offset. Temperature sensor roles depend on the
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

public class DenebConfiguration extends AbstractRcuHardwareConfiguration {

	@Override
	protected int[] getBaseboardOrder() {
		// The array has one extra slot so it can be indexed by one-based baseboard address. Slot 0
		// stays 0, and slots 1 to 18 map each address to itself.
		int[] order = new int[getMaxBaseboards() + 1];
		
		for(int i = 1; i <= getMaxBaseboards(); i++) {
			order[i] = i;
		}
		
		return order;
	}	

	@Override
	public int getMaxBackplanes() {
		return 3;
	}
	
	@Override
	public int getMaxBaseboards() {
		// Three backplanes times six gives 18 baseboards.
		return getMaxBackplanes() * 3 * 2;
	}
	
	@Override
	public int getMaxPowersupplies() {
		return 4;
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
		fans.add(new FanConfig(Fan.FanPosition.DENEB_1, 1, 0));
		fans.add(new FanConfig(Fan.FanPosition.DENEB_2, 1, 1));
		fans.add(new FanConfig(Fan.FanPosition.DENEB_3, 1, 2));
		return fans;
	}

	@Override
	public RPU.RpuType getCompanionRPUType() {
		return RPU.RpuType.DENEB;
	}

	@Override
	public RCU.RcuType getRcuType() {
		return RCU.RcuType.DENEB;
	}

	@Override
	public TemperatureSensorType getTemperatureSensorType(Baseboard baseboard, int sensorIndex) {
		// CXP baseboards classify only sensors 1 and 3, while other types classify 1 and 2 as
		// inlet and 3 and 4 as outlet. Any other index, such as 0 or 5, falls through to UNKNOWN.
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
		// One switch per backplane plus one per baseboard: 3 + 18 = 21.
		return getMaxBackplanes() + getMaxBaseboards();
	}

	@Override
	public int getEthernetSwitchPortCount() {
		return 12;
	}

	@Override
	public int getMaxRcuEthernetSwitchPorts() {
		// The 144 node ports plus three per backplane give 144 + 9 = 153, the same number of
		// entries getVirtualEthPorts returns.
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

		// Node ports come first, eight per baseboard and 144 in total, labelled by baseboard and
		// node, e.g. Node 5-8.
		for (int b = 1; b <= getMaxBaseboards(); b++) {
			for (int n = 1; n <= 8; n++) {
				ret.add(new Switch.VirtualSwitchPort(Switch.VirtualSwitchPort.Type.NODE, b, n, 
						"Node " + b + "-" + n));
			}
		}

		// Labels number back ports across all backplanes: backplane 2 gives Back 4 and Back 5
		// (10G) and Back 6 (40G).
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
		// Groups baseboards in runs of six: 1-6 map to 1 and 7-12 to 2. Any address above 12 maps
		// to 3, and any at or below 6, including 0, maps to 1.
		if(baseboardAddress <= 6)
			return 1;
		else if(baseboardAddress <= 12)
			return 2;
		else
			return 3;
	}

	@Override
	public SwitchPortConfig getSwitchPortConfig(Switch.VirtualSwitchPort virtSwitchPort) {
		if(virtSwitchPort.type == Switch.VirtualSwitchPort.Type.NODE) {
			// Switch addresses 1 to 3 belong to backplanes, so baseboard switches are offset by
			// getMaxBackplanes. For example, node 8 on baseboard 5 becomes switch 8, port 7. Types
			// other than NODE and BACK get null.
			return new SwitchPortConfig(virtSwitchPort.baseboardBackplaneNr + this.getMaxBackplanes(), virtSwitchPort.nodeNr - 1);
		}
		else if(virtSwitchPort.type == Switch.VirtualSwitchPort.Type.BACK) {
			// Back port 3 on backplane 2 becomes switch 2, port 2.
			return new SwitchPortConfig(virtSwitchPort.baseboardBackplaneNr, virtSwitchPort.nodeNr - 1);
		}
		
		return null;
	}

	@Override
	public int getMaxNodes() {
		// Eight nodes per baseboard: 18 * 8 = 144.
		return this.getMaxBaseboards()*8;
	}

	@Override
	public String getSwitchIpAddress(int switchAddress) {
		// Every switch address yields the loopback address, and getLocalSwitchId yields 0 for all
		// of them.
		return "127.0.0.1";
	}

	@Override
	public int getLocalSwitchId(int switchAddress) {
		return 0;
	}

	@Override
	public int getSwitchAddressOnBaseboard(int baseboardAddress) {
		// Uses the same offset of three as the NODE case in getSwitchPortConfig, so baseboard 1
		// sits on switch 4.
		return baseboardAddress + 3;
	}

	
}
