/*
 * Builds an RCUSimulationManagement from the Deneb hardware configuration and serves each
 * backplane and baseboard as a Thrift service on port 9090, with one TThreadPoolServer thread per
 * address. Each backplane reports which of its six slots have a baseboard address. Each baseboard
 * handler answers initialization data from its init record and monitoring data from the shared
 * simulation, stepping the simulation when at least UPDATE_INTERVAL ms have passed since its last
 * update. Calls that touch the simulation synchronize on it. Boot source and KVM selection are
 * only logged, and so are flag numbers that match no BaseboardFlag.
 */
package info.melrelor.recs3.simulation;

import info.melrelor.recs3.management.BackplaneInitData;
import info.melrelor.recs3.management.BaseboardInitData;
import info.melrelor.recs3.management.IRCUManagementInterface.BaseboardFlag;
import info.melrelor.recs3.management.hardwareconfig.AbstractRcuHardwareConfiguration;
import info.melrelor.recs3.management.hardwareconfig.HardwareDatabase;
import info.melrelor.recs3.management.recs4.thrift.BackplaneCommands;
import info.melrelor.recs3.management.recs4.thrift.BackplaneInitializationData;
import info.melrelor.recs3.management.recs4.thrift.BaseboardCommands;
import info.melrelor.recs3.management.recs4.thrift.BaseboardInitializationData;
import info.melrelor.recs3.management.recs4.thrift.BaseboardMonitoringData;
import info.melrelor.recs3.management.recs4.thrift.BaseboardType;
import info.melrelor.recs3.management.recs4.thrift.ModuleType;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.utils.Config;
import info.melrelor.recs3.utils.firmware.Version;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.thrift.TProcessor;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;

/**
 * Stand-in for the boards of a Deneb RCU: the Thrift services BaseboardCommands and
 * BackplaneCommands the board firmware serves on port 9090. Every board and backplane the Deneb
 * layout has gets a server at the address DenebManagement connects to, taken from the same
 * settings baseboardIpPrefix and backplaneIpPrefix (set them to a loopback prefix such as
 * 127.0.4.). The boards behave as the project's own RCUSimulationManagement in Deneb mode.
 * Start: RCUMaster's class path, main class info.melrelor.recs3.simulation.DenebBoardsStandIn.
 */
public class DenebBoardsStandIn {

	private static final int PORT = 9090;
	private static final int UPDATE_INTERVAL = 1000; // ms between two simulation steps

	private final RCUSimulationManagement mSim;

	private DenebBoardsStandIn(RCUSimulationManagement sim) {
		mSim = sim;
	}

	/**
	 * Serves every backplane and baseboard until the process is ended.
	 * @param args none
	 * @throws Exception if an address cannot be bound
	 */
	public static void main(String[] args) throws Exception {
		AbstractRcuHardwareConfiguration config = (AbstractRcuHardwareConfiguration) HardwareDatabase.getConfiguration(RCU.RcuType.DENEB);
		RCUSimulationManagement sim = new RCUSimulationManagement(config);
		sim.getDaemonManagement().shutdown(); // the boards have no daemon port
		DenebBoardsStandIn boards = new DenebBoardsStandIn(sim);

		Map<Integer, BackplaneInitData> backplanes = sim.getAvailableBackplaneAddresses();
		Map<Integer, BaseboardInitData> baseboards = sim.getAvailableBaseboardAddresses();
		for (int i = 1; i <= config.getMaxBackplanes(); i++) {
			// a backplane has six slots; slot s holds the baseboard at hardware address (i - 1) * 6 + s + 1
			Set<Byte> present = new HashSet<>();
			for (byte s = 0; s < 6; s++)
				if (baseboards.containsKey((i - 1) * 6 + s + 1))
					present.add(s);
			serve(Config.getProperty("backplaneIpPrefix", "169.254.4.") + (200 + i - 1),
					new BackplaneCommands.Processor<>(boards.backplane(backplanes.get(i), present)));
		}
		for (Map.Entry<Integer, BaseboardInitData> e : baseboards.entrySet())
			serve(Config.getProperty("baseboardIpPrefix", "169.254.4.") + (100 + e.getKey() - 1),
					new BaseboardCommands.Processor<>(boards.baseboard(e.getKey(), e.getValue())));
	}

	private static void serve(String ip, TProcessor processor) throws Exception {
		TServerSocket socket = new TServerSocket(new InetSocketAddress(ip, PORT));
		Thread t = new Thread(() -> new TThreadPoolServer(new TThreadPoolServer.Args(socket).processor(processor)).serve(), ip);
		t.start();
		System.out.println("Serving " + ip + ":" + PORT);
	}

	private static byte[] version(Version version) {
		String[] v = version.toString().split("\\.");
		return new byte[] { Byte.parseByte(v[0]), Byte.parseByte(v[1]), Byte.parseByte(v[2]) };
	}

	private BackplaneCommands.Iface backplane(BackplaneInitData init, Set<Byte> present) {
		return () -> {
			byte[] v = version(init.version);
			return new BackplaneInitializationData(v[0], v[1], v[2], (byte) init.pcbRevision, "",
					init.nextBackplanePresent, present);
		};
	}

	private BaseboardCommands.Iface baseboard(int addr, BaseboardInitData init) {
		return new BaseboardCommands.Iface() {
			@Override
			public BaseboardInitializationData GetInitializationData() {
				Map<Byte, ModuleType> modules = new HashMap<>();
				for (byte s = 0; s < init.slots.length; s++)
					modules.put(s, moduleType(init.slots[s]));
				byte[] v = version(init.version);
				BaseboardType type = init.type == info.melrelor.recs3.model.Baseboard.BaseboardType.APLS ? BaseboardType.APL
						: BaseboardType.valueOf(init.type.name());
				return new BaseboardInitializationData(v[0], v[1], v[2], (byte) init.pcbRevision, "", type,
						(byte) init.slots.length, modules);
			}

			@Override
			public BaseboardMonitoringData GetMonitoringData() {
				synchronized (mSim) {
					if (System.currentTimeMillis() - mSim.getLastUpdateTimestamp() >= UPDATE_INTERVAL) {
						try {
							mSim.updateSensorValues();
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
					}
					Map<Byte, Byte> power = new HashMap<>();
					Map<Byte, Double> current = new HashMap<>();
					for (byte n = 0; n < init.slots.length; n++) {
						power.put(n, (byte) mSim.getNodePowerState(addr, n));
						current.put(n, mSim.getNodeCurrent(addr, n));
					}
					List<Double> currents = new ArrayList<>();
					currents.add(mSim.getNodePEGCurrent(addr));
					return new BaseboardMonitoringData(power, current, mSim.getNodeVoltages(addr), currents,
							mSim.getNodeTemperatures(addr), mSim.getBaseboardFlags(addr));
				}
			}

			@Override
			public void nodePowerOn(byte node) {
				log("nodePowerOn", node);
				synchronized (mSim) { mSim.nodePowerOn(addr, node); }
			}

			@Override
			public void nodePowerButton(byte node) {
				log("nodePowerButton", node);
				synchronized (mSim) { mSim.nodePowerButton(addr, node); }
			}

			@Override
			public void nodePowerHardOff(byte node) {
				log("nodePowerHardOff", node);
				synchronized (mSim) { mSim.nodePowerHardOff(addr, node); }
			}

			@Override
			public void nodeReset(byte node) {
				log("nodeReset", node);
				synchronized (mSim) { mSim.nodeReset(addr, node); }
			}

			@Override
			public void nodeSleep(byte node) {
				log("nodeSleep", node);
				synchronized (mSim) { mSim.nodeSleep(addr, node); }
			}

			@Override
			public void nodeSetBootSource(byte node, byte mode) {
				log("nodeSetBootSource " + Node.BootSource.values()[mode], node);
			}

			@Override
			public void kvmSelect(byte node) {
				log("kvmSelect", node);
			}

			@Override
			public void flagSet(int flag, boolean value) {
				System.out.println("Baseboard " + addr + ": flagSet " + flag + " " + value);
				for (BaseboardFlag f : BaseboardFlag.values())
					if (f.value == flag)
						synchronized (mSim) { mSim.setBaseboardFlag(addr, f, value); }
			}

			@Override
			public BaseboardMonitoringData measurementGetLast() {
				return GetMonitoringData();
			}

			private void log(String command, byte node) {
				System.out.println("Baseboard " + addr + ": " + command + " node " + node);
			}
		};
	}

	private static ModuleType moduleType(Node.NodeType type) {
		switch (type) {
		case CXP_TYPE_1_2: return ModuleType.MOD_CXP_1_2;
		case CXP_TYPE_6: return ModuleType.MOD_CXP_6;
		case CXP_TYPE_7: return ModuleType.MOD_CXP_7;
		case CXP_TYPE_10: return ModuleType.MOD_CXP_10;
		case APLS: return ModuleType.MOD_APL_GEN;
		case JETSON: return ModuleType.MOD_JET_GEN;
		default: return ModuleType.MOD_NONE;
		}
	}
}
