/*
 * Implements the RCU management interface for hardware reached over Thrift. It keeps cached TCP
 * clients for backplanes and baseboards, and hands switch VLAN work and seldom-read sensors to a
 * Marvell switch helper. updateHardwareConfig must run first: it discovers backplanes, then the
 * baseboards each backplane reports (or a fixed count when the configuration has no backplanes),
 * and fills the two address maps. updateSensorValues then polls every discovered baseboard and
 * caches either its monitoring data or the exception, which the node and baseboard getters read
 * back by baseboard ID. Command methods such as nodePowerOn translate the ID to a hardware
 * address, call the board directly and drop the cached connection on failure so the next call
 * reconnects.
 */
package info.melrelor.recs3.management.recs4;

import info.melrelor.recs3.comm.ReceiveTimeoutException;
import info.melrelor.recs3.management.BackplaneInitData;
import info.melrelor.recs3.management.BaseboardInitData;
import info.melrelor.recs3.management.IRCUManagementInterface;
import info.melrelor.recs3.management.InvalidProtocolException;
import info.melrelor.recs3.management.daemon.AbstractDaemonManagement;
import info.melrelor.recs3.management.hardwareconfig.AbstractRcuHardwareConfiguration;
import info.melrelor.recs3.management.recs3.RPC.I2cRpcException;
import info.melrelor.recs3.management.recs4.thrift.BackplaneCommands;
import info.melrelor.recs3.management.recs4.thrift.BackplaneInitializationData;
import info.melrelor.recs3.management.recs4.thrift.BaseboardCommands;
import info.melrelor.recs3.management.recs4.thrift.BaseboardInitializationData;
import info.melrelor.recs3.management.recs4.thrift.BaseboardMonitoringData;
import info.melrelor.recs3.management.recs4.thrift.ModuleType;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.Switch;
import info.melrelor.recs3.utils.Config;
import info.melrelor.recs3.utils.firmware.Version;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang.NotImplementedException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.LogMarkers;
import org.apache.logging.log4j.Logger;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * This class provides a Java-accessible interface to the baseboards and backplanes via Thrift.
 *
 */
public class DenebManagement implements IRCUManagementInterface {
	
	/**
	 * Passed to every TSocket as its timeout in milliseconds, so a silent board or backplane fails
	 * a connect or read after about 200 ms instead of blocking.
	 */
	private static final int THRIFT_TIMEOUT = 200; // 200ms
	/**
	 * Used only in discovery: each backplane and each expected baseboard gets up to five attempts
	 * in updateHardwareConfig, while sensor polling and node commands make a single attempt.
	 */
	private static final int MAX_DISCOVERY_TRIES = 5; // Try each thing that often

	/**
	 * Keyed by baseboard ID as mapped by getBaseboardID from the hardware address, not by the
	 * hardware address itself; rebuilt from empty on every updateHardwareConfig.
	 */
	private final Map<Integer, BaseboardInitData> mAvailableBoardAddresses;
	/**
	 * Keyed by backplane number starting at 1; cleared and refilled on every updateHardwareConfig,
	 * and stays empty when the configuration allows no backplanes.
	 */
	private final Map<Integer, BackplaneInitData> mAvailableBackplaneAddresses;
	
	/**
	 * Keyed by hardware address. A client is stored only after its transport opened, and it is
	 * reused for later calls to that address. A client is dropped after a failed call.
	 */
	private final Map<Integer, BackplaneCommands.Client> mBackplaneClients;
	/**
	 * Same lifetime rules as the backplane clients, keyed by the baseboard hardware address
	 * computed during discovery or returned by getBaseboardHardwareAddress.
	 */
	private final Map<Integer, BaseboardCommands.Client> mBaseboardClients;
	
	/**
	 * Latest monitoring data per baseboard ID. Entries are overwritten on success but never
	 * removed, so an ID keeps its last good data while a later poll fails.
	 */
	private final Map<Integer, BaseboardMonitoringData> mAvailableBoardMonitoringData;
	/**
	 * Per-poll failures by baseboard ID, cleared at the start of each updateSensorValues; the
	 * getters rethrow an entry here before looking at the monitoring data.
	 */
	private final Map<Integer, Exception> mBaseboardExceptions;

	/** Used to access the Marvell Eth switch,
	 * there is no generic API for switches. */
	private final MarvellPresteraEthSwitchManagement mMarvellEthSwMgmt;

	/**
	 * Translates between hardware addresses and baseboard IDs and supplies the backplane and
	 * baseboard limits used during discovery.
	 */
	private final AbstractRcuHardwareConfiguration mHardwareConfiguration;

	private final static Logger mLog = LogManager.getLogger();
	
	/**
	 * Create a new Management interface, with a specified mapping between virtual and hardware addresses.
	 * @param hardwareConfig The {@link AbstractRcuHardwareConfiguration}-type hardware configuration.
	 */
	public DenebManagement(AbstractRcuHardwareConfiguration hardwareConfig) {
		// All maps start empty; nothing connects until updateHardwareConfig or a command asks for
		// a client.
		mHardwareConfiguration = hardwareConfig;
		
		mAvailableBoardAddresses = new HashMap<>();
		mAvailableBackplaneAddresses = new HashMap<>();
		mBackplaneClients = new HashMap<>();
		mBaseboardClients = new HashMap<>();
		mAvailableBoardMonitoringData = new HashMap<>();
		mBaseboardExceptions = new HashMap<>();
		
		mMarvellEthSwMgmt = new MarvellPresteraEthSwitchManagement();
	}
	
	@Override
	public void shutdown() {
		// Each cached transport is closed before both maps are cleared, so a later client lookup
		// opens a new connection rather than reusing a closed one.
		for (BackplaneCommands.Client client : mBackplaneClients.values()) {
			client.getInputProtocol().getTransport().close();
		}
		mBackplaneClients.clear();
		for (BaseboardCommands.Client client : mBaseboardClients.values()) {
			client.getInputProtocol().getTransport().close();
		}
		mBaseboardClients.clear();
	}

	@Override
	public void updateHardwareConfig() throws InvalidProtocolException, ReceiveTimeoutException {
		// Check for available backplanes and boards
		mAvailableBackplaneAddresses.clear();
		// With a limit of zero the scan is skipped entirely and the map stays empty, which later
		// selects backplane-less mode.
		if (mHardwareConfiguration.getMaxBackplanes() > 0) {
			// Let's see which backplane hardware addresses are actually available
			for (int i = 1; i <= mHardwareConfiguration.getMaxBackplanes(); i++) {
				// Starts true so that a backplane that never answers after all tries does not stop
				// the scan; only an explicit nextBackplanePresent of false from a reachable
				// backplane ends it.
				boolean nextBP = true;
				// THRIFT: Check if backplane answers (multiple tries)
				for (int discoveryTry = 0; discoveryTry < MAX_DISCOVERY_TRIES; discoveryTry++) {
					try {
						// May throw TTransportException when the socket cannot be opened; being a
						// TException, it lands in the same retry path as a failed call.
						BackplaneCommands.Client bp = getBackplaneClient(i);
						// Determine the status needed for creating BackplaneInitData
						BackplaneInitializationData initData = bp.GetInitializationData();
						nextBP = initData.nextBackplanePresent;
						// Six baseboard positions per backplane; the reported list holds indices
						// of occupied positions, e.g. [0, 2] marks positions 0 and 2 true.
						boolean[] baseboards = new boolean[6];
						for (byte s : initData.baseboardsPresent) {
							baseboards[s] = true;
						}
						Version version = new Version(initData.versionMajor, initData.versionMinor, initData.versionRevision);
						int pcbRevision = initData.pcbRevision;
						mLog.debug("updateHardwareConfig: Adding backplane " + i + " (FW " + version + ", PCB rev. " + pcbRevision + ")");
						mAvailableBackplaneAddresses.put(i, new BackplaneInitData(nextBP, baseboards, version, pcbRevision));
						break; // don't retry
					} catch (TException e) {
						// Only the last failed attempt logs at error level and raises the health
						// marker; earlier attempts log at debug.
						if (discoveryTry == (MAX_DISCOVERY_TRIES - 1)) {
							mLog.error("Backplane " + i + " should be available, but got TException: " + e.getMessage());
							mLog.error(LogMarkers.HEALTH, "Backplane " + i + " connected but not answering");
						} else {
							mLog.debug("Backplane " + i + " should be available, but got TException: " + e.getMessage() + " (Try " + discoveryTry + ")");
						}
						// The cached client is removed and closed so the next attempt reconnects
						// through getBackplaneClient instead of reusing a possibly broken stream.
						BackplaneCommands.Client broken = mBackplaneClients.remove(i);
						if (broken != null) {
							broken.getInputProtocol().getTransport().close();
						}
						continue; // try again
					}
				}

				// Backplanes are chained, so a false flag ends the scan: with a limit of 4 and
				// backplane 2 reporting no successor, backplanes 3 and 4 are never contacted.
				if (!nextBP) {
					break;
				}
			}
			if (mLog.isDebugEnabled()) {
				mLog.debug("Finished querying backplanes, " + mAvailableBackplaneAddresses.size() + " found");
			}
		}
		
		// If there are backplanes, we need them to query baseboards. Else, fake this.
		int maxBackplanes = mHardwareConfiguration.getMaxBackplanes();
		// Without backplanes no presence list exists, so a single pseudo-backplane is iterated and
		// the first getMaxBaseboards positions, at most six, are probed directly.
		boolean backplaneLessMode = false;
		if (mHardwareConfiguration.getMaxBackplanes() == 0) {
			backplaneLessMode = true;
			maxBackplanes = 1;
		}
		
		// Cleared only here, after backplane discovery, so the baseboard scan reads the freshly
		// built backplane map.
		mAvailableBoardAddresses.clear();
		// Iterates backplane numbers 1..getMaxBackplanes() and looks each up by number. A backplane with
		// no entry (null bid) contributes no baseboards.
		for (int i = 1; i <= maxBackplanes; i++) {
			BackplaneInitData bid = null;
			if (!backplaneLessMode) {
				bid = mAvailableBackplaneAddresses.get(i);
			}
			for (int j = 0; j < 6; j++) {
				// A position is probed either because backplane-less mode expects it or because
				// its backplane reported it present; in backplane-less mode with getMaxBaseboards
				// of 3, positions 0 to 2 are probed.
				if ((backplaneLessMode && j < mHardwareConfiguration.getMaxBaseboards()) ||
					(bid != null && bid.baseboardsPresent[j])) {
					// THRIFT: Check if baseboard answers (multiple tries)
					for (int discoveryTry = 0; discoveryTry < MAX_DISCOVERY_TRIES; discoveryTry++) {
						// This is the address we need to connect to using TCP/IP.
						int addr = ((i - 1) * 6 + (j + 1));
						// Hardware addresses run consecutively, six per backplane: backplane 2,
						// position 3 gives (2-1)*6 + (3+1) = 10, and backplane 1, position 0 gives
						// 1.
						try {
							BaseboardCommands.Client bb = getBaseboardClient(addr);
							// Determine the status needed for creating BaseboardInitData

							BaseboardInitializationData initData = bb.GetInitializationData();

							Baseboard.BaseboardType type;
							// Board types outside the three known ones are treated as CXP.
							switch (initData.baseboardType) {
								case CXP:
									type = Baseboard.BaseboardType.CXP;
									break;
								case APL:
									type = Baseboard.BaseboardType.APLS;
									break;
								case JETSON:
									type = Baseboard.BaseboardType.JETSON;
									break;
								default:
									type = Baseboard.BaseboardType.CXP;
									break;
							}

							// Every slot begins as NONE; only slots listed in modulesPresent are
							// overwritten, and each key is used directly as an array index, so it
							// has to be below nrSlots.
							Node.NodeType[] slots = new Node.NodeType[initData.nrSlots];

							for (int p = 0; p < initData.nrSlots; p++) {
								slots[p] = Node.NodeType.NONE;
							}

							for (Map.Entry<Byte, ModuleType> e : initData.modulesPresent.entrySet()) {
								switch (e.getValue()) {
								case MOD_NOSLOT:
								case MOD_NONE:
									slots[e.getKey()] = Node.NodeType.NONE;
									break;
								case MOD_CXP_6:
									slots[e.getKey()] = Node.NodeType.CXP_TYPE_6;
									break;
								case MOD_CXP_7:
									slots[e.getKey()] = Node.NodeType.CXP_TYPE_7;
									break;
								case MOD_CXP_10:
									slots[e.getKey()] = Node.NodeType.CXP_TYPE_10;
									break;
								case MOD_CXP_1_2:
									slots[e.getKey()] = Node.NodeType.CXP_TYPE_1_2;
									break;
								case MOD_APL_GEN:
									slots[e.getKey()] = Node.NodeType.APLS;
									break;
								case MOD_JET_GEN:
									slots[e.getKey()] = Node.NodeType.JETSON;
									break;
								// An unrecognized module type is logged and then mapped by the
								// board type: APLS and JETSON boards get their generic node type,
								// any other board gets CXP_UNKNOWN.
								default:
									mLog.debug("updateHardwareConfig: Slot " + e.getKey() + " on baseboard " + addr + " has module type " + e.getValue());
									
									if (type.equals(Baseboard.BaseboardType.APLS)) {
										slots[e.getKey()] = Node.NodeType.APLS;
									} else if (type.equals(Baseboard.BaseboardType.JETSON)) {
										slots[e.getKey()] = Node.NodeType.JETSON;
									} else {
										slots[e.getKey()] = Node.NodeType.CXP_UNKNOWN;
									}
								}
							}
							
							Version version = new Version(initData.versionMajor, initData.versionMinor, initData.versionRevision);
							int pcbRevision = initData.pcbRevision;

							mLog.debug("updateHardwareConfig: Adding baseboard " + addr + " (" + type + ", FW " + version + ", PCB rev. " + pcbRevision + ")");
							// The entry is stored under the baseboard ID, so updateSensorValues
							// and the command methods start from IDs and translate back with
							// getBaseboardHardwareAddress.
							mAvailableBoardAddresses.put(mHardwareConfiguration.getBaseboardID(addr), new BaseboardInitData(type, slots, version, pcbRevision));
							break; // don't retry
						} catch (TException e) {
							if (discoveryTry == (MAX_DISCOVERY_TRIES - 1)) {
								mLog.error("Baseboard " + addr + " should be available, but got TException: " + e.getMessage());
								mLog.error(LogMarkers.HEALTH, "Baseboard " + addr + " connected but not answering");
							} else {
								mLog.debug("Baseboard " + addr + " should be available, but got TException: " + e.getMessage() + " (Try " + discoveryTry + ")");
							}
							// Same reconnect-on-failure step as for backplanes, shared with the
							// node commands through dropBaseboardClient.
							dropBaseboardClient(addr);
							continue; // try again
						}
					}
				}
			}
		}
		if (mLog.isDebugEnabled()) {
			mLog.debug("Finished querying baseboards, " + mAvailableBoardAddresses.size() + " found");
		}
	}

	/**
	 * Returns the cached client for a hardware address or opens a new one on port 9090. Unless
	 * baseboard<addr>Ip is configured, the IP is the prefix followed by 100 + addr - 1, so address
	 * 10 yields the prefix plus 109. A failed open throws before anything is cached.
	 */
	private BaseboardCommands.Client getBaseboardClient(int hardwareAddress) throws TTransportException {
		BaseboardCommands.Client client = mBaseboardClients.get(hardwareAddress);
		if (client != null) {
			return client;
		}
		
		String ipPrefix = Config.getProperty("baseboardIpPrefix", "169.254.4.");
		String defaultIp = ipPrefix + (100 + hardwareAddress - 1);
		String ip = Config.getProperty("baseboard" + hardwareAddress + "Ip", defaultIp);
		TTransport transport = new TSocket(ip, 9090, THRIFT_TIMEOUT);
		mLog.debug("Connecting to baseboard " + hardwareAddress + " at " + ip + ":9090...");
		transport.open();
		TProtocol protocol = new TBinaryProtocol(transport);
		client = new BaseboardCommands.Client(protocol);
		mBaseboardClients.put(hardwareAddress, client);
		return client;
	}

	/**
	 * Removes and closes the cached client if one exists; calling it for an address with no client
	 * does nothing.
	 */
	private void dropBaseboardClient(int hardwareAddress) {
		BaseboardCommands.Client client = mBaseboardClients.remove(hardwareAddress);
		if (client != null) {
			client.getInputProtocol().getTransport().close();
		}
	}

	/**
	 * Backplane counterpart of getBaseboardClient: unless backplane<id>Ip is configured, the IP is
	 * the prefix followed by 200 + id - 1, so backplane 1 uses the prefix plus 200 and backplane 3
	 * the prefix plus 202.
	 */
	private BackplaneCommands.Client getBackplaneClient(int backplaneId) throws TTransportException {
		BackplaneCommands.Client client = mBackplaneClients.get(backplaneId);
		if (client != null) {
			return client;
		}

		String ipPrefix = Config.getProperty("backplaneIpPrefix", "169.254.4.");
		String defaultIp = ipPrefix + (200 + backplaneId - 1);
		String ip = Config.getProperty("backplane" + backplaneId + "Ip", defaultIp);
		TTransport transport = new TSocket(ip, 9090, THRIFT_TIMEOUT);
		mLog.debug("Connecting to backplane " + backplaneId + " at " + ip + ":9090...");
		transport.open();
		TProtocol protocol = new TBinaryProtocol(transport);
		client = new BackplaneCommands.Client(protocol);
		mBackplaneClients.put(backplaneId, client);
		return client;
	}

	/**
	 * Returns the internal map itself, so its content changes when updateHardwareConfig runs
	 * again.
	 */
	@Override
	public Map<Integer, BackplaneInitData> getAvailableBackplaneAddresses() {
		return mAvailableBackplaneAddresses;
	}

	/**
	 * Also the live map, keyed by baseboard ID rather than hardware address.
	 */
	@Override
	public Map<Integer, BaseboardInitData> getAvailableBaseboardAddresses() {
		return mAvailableBoardAddresses;
	}

	@Override
	public void updateSensorValues() throws InvalidProtocolException, ReceiveTimeoutException {
		// THRIFT: Request updated monitoring data from baseboards
		mBaseboardExceptions.clear();
		// Only boards found by the last discovery are polled; before updateHardwareConfig this
		// loop does nothing.
		for (int id : mAvailableBoardAddresses.keySet()) {
			// This is the address we need to connect to using TCP/IP.
			int addr = mHardwareConfiguration.getBaseboardHardwareAddress(id);
			try {
				BaseboardCommands.Client bb = getBaseboardClient(addr);
				BaseboardMonitoringData monData = bb.GetMonitoringData();
				mAvailableBoardMonitoringData.put(id, monData);
			} catch (I2cRpcException e) {
				mBaseboardExceptions.put(id, e);
			} catch (Exception e) {
				mBaseboardExceptions.put(id, e);
				dropBaseboardClient(addr);
			}
		}
	}

	/**
	 * Only the switch helper is queried here; baseboard monitoring is done in updateSensorValues.
	 */
	@Override
	public void updateSensorValuesSeldom() throws InvalidProtocolException, ReceiveTimeoutException {
		// Query Marvell switch for additional sensor values
		mMarvellEthSwMgmt.updateSensorValuesSeldom();
	}

	/**
	 * Backplane sensor values are not read through this class; each call returns a new empty list,
	 * as do the voltage and current getters below.
	 */
	@Override
	public List<Double> getBackplaneTemperatures(int backplaneAddress)
			throws Exception {
		return new ArrayList<>();
	}

	@Override
	public List<Double> getBackplaneVoltages(int backplaneAddress)
			throws Exception {
		return new ArrayList<>();
	}

	@Override
	public List<Double> getBackplaneCurrents(int backplaneAddress)
			throws Exception {
		return new ArrayList<>();
	}

	@Override
	public int getBackplaneFlags(int backplaneAddress) throws Exception {
		// The backplane service has no flags; a backplane stays configured once initialized.
		return BaseboardFlag.IsConfigured.value;
	}

	/**
	 * Fan speeds are not reported here; callers always receive an empty list.
	 */
	@Override
	public List<Integer> getFanRpms(int baseboardAddress) throws Exception {
		return new ArrayList<>();
	}

	@Override
	public List<Integer> getSwitchPortVlanIds(int backplaneAddress, int port)
			throws Exception {
		// Use Marvell switch management to read VLAN configuration from switch
		// for specified port
		return mMarvellEthSwMgmt.getSwitchPortVlanIds(backplaneAddress, port);
	}

	/**
	 * Unlike getSwitchPortVlanIds, the switch address and port are first mapped to a virtual
	 * Ethernet port by the hardware configuration before the helper is asked.
	 */
	@Override
	public int getSwitchPortVlanDefaultID(int switchAddress, int port)
			throws Exception {
		// Use Marvell switch management to read default VLAN configuration 
		// from switch for specified port
		return mMarvellEthSwMgmt.getPortVlanDefaultID(mHardwareConfiguration.getVirtualEthPort(switchAddress, port));
	}

	/**
	 * No link state is read here; every call yields null.
	 */
	@Override
	public Switch.PortLink getSwitchPortLink(int backplaneAddress, int port)
			throws Exception {
		return null;
	}

	/**
	 * The baseboardAddress parameter is a baseboard ID, the key used by updateSensorValues. A
	 * failure recorded by the last poll is rethrown, a board without data gives an empty list, and
	 * otherwise the cached temperature list is returned.
	 */
	@Override
	public List<Double> getNodeTemperatures(int baseboardAddress)
			throws Exception {
		// THRIFT: Get temperatures for given baseboard
		if (mBaseboardExceptions.containsKey(baseboardAddress)) {
			throw mBaseboardExceptions.get(baseboardAddress);
		}
		BaseboardMonitoringData data = mAvailableBoardMonitoringData.get(baseboardAddress);
		if (data == null) {
			return new ArrayList<>();
		}
		return data.temperatures;
	}

	/**
	 * Always 0 here, whatever the board type.
	 */
	@Override
	public double getBaseboardInfrastructurePower(int baseboardAddress, Baseboard.BaseboardType baseboardType)
			throws Exception {
		return 0;
	}
	
	/**
	 * The node address is cast to byte before the lookup because the map's keys are Byte; an
	 * Integer key would never match. Missing board data or a missing node entry both give 0.0.
	 */
	@Override
	public double getNodeCurrent(int baseboardAddress, int nodeAddress) throws Exception {
		// THRIFT: Get current for given node on given baseboard
		if (mBaseboardExceptions.containsKey(baseboardAddress)) {
			throw mBaseboardExceptions.get(baseboardAddress);
		}
		BaseboardMonitoringData data = mAvailableBoardMonitoringData.get(baseboardAddress);
		if (data == null) {
			return 0.0;
		}
		Double val = data.nodeCurrent.get((byte) nodeAddress);
		if (val == null) {
			return 0.0;
		}
		return val;
	}

	@Override
	public double getNodePEGCurrent(int baseboardAddress) throws Exception {
		return 0;
	}

	/**
	 * Same order as getNodeCurrent: rethrow the recorded failure, then 0 for missing data or a
	 * node without an entry, else the byte state widened to int.
	 */
	@Override
	public int getNodePowerState(int baseboardAddress, int nodeAddress)
			throws Exception {
		// THRIFT: Get power state for given node on given baseboard
		if (mBaseboardExceptions.containsKey(baseboardAddress)) {
			throw mBaseboardExceptions.get(baseboardAddress);
		}
		BaseboardMonitoringData data = mAvailableBoardMonitoringData.get(baseboardAddress);
		if (data == null) {
			return 0;
		}
		Byte val = data.nodePowerState.get((byte) nodeAddress);
		if (val == null) {
			return 0;
		}
		return val;
	}

	/**
	 * Same path as getNodeTemperatures, returning the cached voltage list.
	 */
	@Override
	public List<Double> getNodeVoltages(int baseboardAddress) throws Exception {
		// THRIFT: Get voltages for given baseboard
		if (mBaseboardExceptions.containsKey(baseboardAddress)) {
			throw mBaseboardExceptions.get(baseboardAddress);
		}
		BaseboardMonitoringData data = mAvailableBoardMonitoringData.get(baseboardAddress);
		if (data == null) {
			return new ArrayList<>();
		}
		return data.voltages;
	}

	/**
	 * Rethrows a recorded poll failure; a board never polled successfully reports flags 0.
	 */
	@Override
	public int getBaseboardFlags(int baseboardAddress) throws Exception {
		// THRIFT: Get flags for given baseboard
		if (mBaseboardExceptions.containsKey(baseboardAddress)) {
			throw mBaseboardExceptions.get(baseboardAddress);
		}
		BaseboardMonitoringData data = mAvailableBoardMonitoringData.get(baseboardAddress);
		if (data == null) {
			return 0;
		}
		return data.flags;
	}

	/**
	 * Not provided by this management; callers receive null.
	 */
	@Override
	public AbstractDaemonManagement getDaemonManagement() {
		return null;
	}

	/**
	 * No update time is tracked; the value is always 0.
	 */
	@Override
	public long getLastUpdateTimestamp() {
		return 0l;
	}

	/**
	 * Registers the switch with the Marvell helper; a connection failure is logged rather than
	 * thrown.
	 */
	@Override
	public void enableSwitch(int switchAddress) {
		try {
			mMarvellEthSwMgmt.addSwitch(switchAddress);
		} catch (IOException e) {
			mLog.error("Could not connect to Eth switch " + switchAddress, e.getCause());
		}
	}

	@Override
	public void setFanSpeed(int baseboardAddress, int fanID, int percent) {
		// THRIFT: Nothing to do
	}

	@Override
	public void setBackplaneFlag(int backplaneAddress, BaseboardFlag flag, boolean state) {
		// THRIFT: Not supported
	}

	/**
	 * The raw switch address and port go to the helper, matching the read in getSwitchPortVlanIds.
	 */
	@Override
	public void setSwitchPortVlanIds(int switchAddress, int switchPort, List<Integer> vlanIds) {
		// Use Marvell switch management to write VLAN configuration to switch
		// for specified port
		mMarvellEthSwMgmt.setSwitchPortVlanIds(switchAddress, switchPort, vlanIds);
	}

	/**
	 * baseboardAddress is a baseboard ID and is translated to the hardware address for the
	 * connection. Any Thrift failure, including a failed connect, is logged with the ID in hex (ID
	 * 10 prints as 0xa) and not thrown, and the cached client is closed so the next command
	 * reconnects.
	 */
	@Override
	public void nodePowerOn(int baseboardAddress, int nodeAddress) {
		// THRIFT: Turn specified node on
		int addr = mHardwareConfiguration.getBaseboardHardwareAddress(baseboardAddress);
		try {
			BaseboardCommands.Client bb = getBaseboardClient(addr);
			// The node address is narrowed to a byte for the Thrift call.
			bb.nodePowerOn((byte) nodeAddress);
		} catch (TTransportException e) {
			mLog.error("Failed to start node " + nodeAddress + " on baseboard 0x" + Integer.toHexString(baseboardAddress) + ": " + e.getMessage());
			dropBaseboardClient(addr);
		} catch (TException e) {
			mLog.error("Failed to start node " + nodeAddress + " on baseboard 0x" + Integer.toHexString(baseboardAddress) + ": " + e.getMessage());
			dropBaseboardClient(addr);
		}
	}

	/**
	 * Hard power-off follows nodePowerOn: one attempt, failures logged and the client dropped.
	 */
	@Override
	public void nodePowerHardOff(int baseboardAddress, int nodeAddress) {
		// THRIFT: Turn specified node off
		int addr = mHardwareConfiguration.getBaseboardHardwareAddress(baseboardAddress);
		try {
			BaseboardCommands.Client bb = getBaseboardClient(addr);
			bb.nodePowerHardOff((byte) nodeAddress);
		} catch (TTransportException e) {
			mLog.error("Failed to hard power off node " + nodeAddress + " on baseboard 0x" + Integer.toHexString(baseboardAddress) + ": " + e.getMessage());
			dropBaseboardClient(addr);
		} catch (TException e) {
			mLog.error("Failed to hard power off node " + nodeAddress + " on baseboard 0x" + Integer.toHexString(baseboardAddress) + ": " + e.getMessage());
			dropBaseboardClient(addr);
		}
	}

	/**
	 * Same connect, call and failure handling as nodePowerOn, sending a power-button pulse
	 * instead.
	 */
	@Override
	public void nodePowerButton(int baseboardAddress, int nodeAddress) {
		// THRIFT: Trigger power button pulse on specified node
		int addr = mHardwareConfiguration.getBaseboardHardwareAddress(baseboardAddress);
		try {
			BaseboardCommands.Client bb = getBaseboardClient(addr);
			bb.nodePowerButton((byte) nodeAddress);
		} catch (TTransportException e) {
			mLog.error("Failed to press power button on node " + nodeAddress + " on baseboard 0x" + Integer.toHexString(baseboardAddress) + ": " + e.getMessage());
			dropBaseboardClient(addr);
		} catch (TException e) {
			mLog.error("Failed to press power button on node " + nodeAddress + " on baseboard 0x" + Integer.toHexString(baseboardAddress) + ": " + e.getMessage());
			dropBaseboardClient(addr);
		}
	}

	/**
	 * Same pattern again; a failed reset leaves no cached client for that board.
	 */
	@Override
	public void nodeReset(int baseboardAddress, int nodeAddress) {
		// THRIFT: Reset specified node
		int addr = mHardwareConfiguration.getBaseboardHardwareAddress(baseboardAddress);
		try {
			BaseboardCommands.Client bb = getBaseboardClient(addr);
			bb.nodeReset((byte) nodeAddress);
		} catch (TTransportException e) {
			mLog.error("Failed to reset node " + nodeAddress + " on baseboard 0x" + Integer.toHexString(baseboardAddress) + ": " + e.getMessage());
			dropBaseboardClient(addr);
		} catch (TException e) {
			mLog.error("Failed to reset node " + nodeAddress + " on baseboard 0x" + Integer.toHexString(baseboardAddress) + ": " + e.getMessage());
			dropBaseboardClient(addr);
		}
	}

	/**
	 * Same pattern as the other node commands, with the sleep request as the call.
	 */
	@Override
	public void nodeSleep(int baseboardAddress, int nodeAddress) {
		// THRIFT: Send specified node to sleep
		int addr = mHardwareConfiguration.getBaseboardHardwareAddress(baseboardAddress);
		try {
			BaseboardCommands.Client bb = getBaseboardClient(addr);
			bb.nodeSleep((byte) nodeAddress);
		} catch (TTransportException e) {
			mLog.error("Failed to send node " + nodeAddress + " on baseboard 0x" + Integer.toHexString(baseboardAddress) + " to sleep: " + e.getMessage());
			dropBaseboardClient(addr);
		} catch (TException e) {
			mLog.error("Failed to send node " + nodeAddress + " on baseboard 0x" + Integer.toHexString(baseboardAddress) + " to sleep: " + e.getMessage());
			dropBaseboardClient(addr);
		}
	}

	@Override
	public void selectKVM(int baseboardAddress, int nodeAddress) {
		// THRIFT: Not supported
	}

	@Override
	public void setBaseboardID(int baseboardAddress, int id) {
		// THRIFT: Not supported
	}
	
	/**
	 * The flag's numeric value and the desired state go in one call; failures are handled as in
	 * the node commands.
	 */
	@Override
	public void setBaseboardFlag(int baseboardAddress, BaseboardFlag flag, boolean state) {
		// THRIFT: Set flag on baseboard
		int addr = mHardwareConfiguration.getBaseboardHardwareAddress(baseboardAddress);
		try {
			BaseboardCommands.Client bb = getBaseboardClient(addr);
			bb.flagSet(flag.value, state);
		} catch (TTransportException e) {
			mLog.error("Failed to set flag on baseboard 0x" + Integer.toHexString(baseboardAddress) + ": " + e.getMessage());
			dropBaseboardClient(addr);
		} catch (TException e) {
			mLog.error("Failed to set flag on baseboard 0x" + Integer.toHexString(baseboardAddress) + ": " + e.getMessage());
			dropBaseboardClient(addr);
		}
	}
	
	@Override
	public void updateBackplaneFirmware(int backplaneAddress, File updateFile, String expectedID) {
		// THRIFT: No backplane updates here
	}

	@Override
	public void updateBaseboardFirmware(int baseboardAddress, File updateFile, String expectedID) {
		// THRIFT: No updates here
	}
	
	@Override
	public void setBootSource(int baseboardAddress, int nodeAddress, Node.BootSource bootSource) {
		// THRIFT: Nothing to do
	}

	/**
	 * Every call throws, so control work must go through the direct command methods such as
	 * nodePowerOn instead of a queue.
	 */
	@Override
	public void enqueueControlTask(Callable<Boolean> task) {
		// THRIFT: Commands are executed directly, there is no task queue.
		throw new NotImplementedException("This management executes control tasks directly");
	}

	@Override
	public void executePendingControlTasks() {
		// THRIFT: Commands are executed directly, there is no task queue.
	}

	/**
	 * Reports empty at all times because nothing is ever queued.
	 */
	@Override
	public boolean isPendingControlTaskListEmpty() {
		// THRIFT: Commands are executed directly, there is no task queue.
		return true;
	}
	
	@Override
	public void setLighting(boolean status) {
		//THRIFT: Not supported
	}

	@Override
	public void setReverseUSBMode(int baseboardAddress, boolean status) {
		//THRIFT: Not supported
	}
}
