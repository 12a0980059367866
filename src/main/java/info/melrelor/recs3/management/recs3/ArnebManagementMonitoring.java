/*
 * Polls backplanes and baseboards through I2C RPC proxies and caches the raw byte packets they
 * return. updateHardwareConfig must run first: it walks the backplane addresses, then the
 * baseboard addresses each backplane reports as present, and records their init data.
 * updateSensorValues and updateSensorValuesSeldom then fetch monitoring, VLAN and port-link
 * packets for whatever was found. The getters only decode those cached arrays, rethrowing any
 * exception the last update stored for that board, so before any update they return empty lists,
 * zero or null. Backplane maps are keyed by 1-based backplane index and baseboard maps by the ID
 * the hardware configuration assigns.
 */
package info.melrelor.recs3.management.recs3;

import info.melrelor.recs3.comm.AbstractCommunicator;
import info.melrelor.recs3.comm.ReceiveTimeoutException;
import info.melrelor.recs3.management.BackplaneInitData;
import info.melrelor.recs3.management.BaseboardInitData;
import info.melrelor.recs3.management.IRCUManagementMonitoringInterface;
import info.melrelor.recs3.management.InvalidProtocolException;
import info.melrelor.recs3.management.daemon.AbstractDaemonManagement;
import info.melrelor.recs3.management.hardwareconfig.AbstractRcuHardwareConfiguration;
import info.melrelor.recs3.management.recs3.RPC.I2cRpcException;
import info.melrelor.recs3.management.recs3.RPC.I2cRpcProxy;
import info.melrelor.recs3.model.Baseboard.BaseboardType;
import info.melrelor.recs3.model.Node.NodeType;
import info.melrelor.recs3.model.Switch;
import info.melrelor.recs3.model.Switch.PortLink;
import info.melrelor.recs3.utils.Utils;
import info.melrelor.recs3.utils.firmware.Version;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.LogMarkers;
import org.apache.logging.log4j.Logger;

/**
 * This class collects monitoring values of ARNEB.
 * <p>
 * {@link #updateHardwareConfig()} discovers the available backplanes and baseboards,
 * {@link #updateSensorValues()} reads the monitoring data of baseboards and backplanes, and
 * {@link #updateSensorValuesSeldom()} reads the switch VLAN configuration and port links.
 */
public class ArnebManagementMonitoring implements IRCUManagementMonitoringInterface {
	/* I2C addresses of the baseboards, one row per backplane. */
	private static final int[][] I2C_ADDRS_BASEBOARDS = new int[][]{
		{1, 2, 3, 4, 5, 6},
		{7, 8, 9, 10, 11, 12},
		{13, 14, 15, 16, 17, 18},
	};
	/**
	 * Attempts per device during discovery; a short reply or an I2cRpcException uses up one
	 * attempt, and after the last one the device is left out of the result maps.
	 */
	private static final int MAX_DISCOVERY_TRIES = 5;
	/**
	 * Milliseconds, as passed to Thread.sleep, waited between the bus sync and the first baseboard
	 * read in updateSensorValues.
	 */
	private static final int BASEBOARD_MEASUREMENT_DURATION = 18;
	/** Access to I2C bus. */
	private final AbstractCommunicator mComm;
	/** Contains baseboard type and address mapping.	 */
	private final Map<Integer, BaseboardInitData> mAvailableBoardAddresses;
	/**
	 * Backplane init data keyed by 1-based position in ArnebManagement.I2C_ADDRS_BACKPLANES;
	 * rebuilt by updateHardwareConfig and also the key set the two update loops iterate.
	 */
	private final Map<Integer, BackplaneInitData> mAvailableBackplaneAddresses;
	/**
	 * Last accepted 57-byte monitoring packet per baseboard ID. Entries are only overwritten,
	 * never removed, so a failed read keeps the previous packet, hidden behind the stored
	 * exception.
	 */
	private final Map<Integer, byte[]> mAvailableBoardRawSensorData;
	/**
	 * Last accepted 44-byte monitoring packet per backplane index, kept across failed reads like
	 * the baseboard map.
	 */
	private final Map<Integer, byte[]> mAvailableBackplaneRawSensorData;
	/**
	 * Last accepted 17-byte VLAN packet per backplane index; byte 2 + port holds that port's VLAN
	 * ID.
	 */
	private final Map<Integer, byte[]> mAvailableSwitchVlanConfig;
	/**
	 * Last accepted 17-byte port-link packet per backplane index; byte 2 + port holds a PortLink
	 * ordinal or 0xFF.
	 */
	private final Map<Integer, byte[]> mAvailableSwitchPortLinks;
	/**
	 * Exception from the latest baseboard read per ID; cleared at the start of each
	 * updateSensorValues, and while present every baseboard getter for that ID throws it instead
	 * of decoding data.
	 */
	private final Map<Integer, Exception> mBaseboardExceptions;
	/**
	 * Same role as mBaseboardExceptions for backplane monitoring reads.
	 */
	private final Map<Integer, Exception> mBackplaneExceptions;
	/**
	 * Exception from the latest VLAN or port-link read per backplane, cleared by
	 * updateSensorValuesSeldom; one entry makes both switch getters throw.
	 */
	private final Map<Integer, Exception> mSwitchExceptions;
	private final AbstractRcuHardwareConfiguration mHardwareConfiguration;
	private final AbstractDaemonManagement mDaemonManagement;
	/** Log. */
	private static final Logger mLog = LogManager.getLogger();

	/**
	 * Only stores the collaborators and creates empty maps; nothing is read from the bus until
	 * updateHardwareConfig is called.
	 */
	public ArnebManagementMonitoring(AbstractCommunicator comm, AbstractDaemonManagement daemonManagement, AbstractRcuHardwareConfiguration hardwareConfig) {
		mComm = comm;
		mDaemonManagement = daemonManagement;
		mHardwareConfiguration = hardwareConfig;
		mAvailableBoardAddresses = new HashMap<>();
		mAvailableBackplaneAddresses = new HashMap<>();
		mAvailableBoardRawSensorData = new HashMap<>();
		mAvailableBackplaneRawSensorData = new HashMap<>();
		mAvailableSwitchVlanConfig = new HashMap<>();
		mAvailableSwitchPortLinks = new HashMap<>();
		mBaseboardExceptions = new HashMap<>();
		mBackplaneExceptions = new HashMap<>();
		mSwitchExceptions = new HashMap<>();

	}

	/**
	 * Rebuilds both address maps from scratch. Each map is cleared before its scan, so an
	 * InvalidProtocolException or ReceiveTimeoutException escaping midway leaves it partly filled;
	 * only I2cRpcException is caught and retried.
	 */
	@Override
	public void updateHardwareConfig() throws InvalidProtocolException, ReceiveTimeoutException {
		// Find available backplanes
		mAvailableBackplaneAddresses.clear();
		// 1-based backplane index, advanced before any request so it stays aligned with the
		// address position even when a backplane does not answer.
		int i = 0;
		if (mHardwareConfiguration.getMaxBackplanes() > 0) {
			mComm.sync();

			// A backplane whose init byte 7 is zero ends the chain, and later addresses are not
			// queried; if all tries fail, nextBP stays true and scanning goes on.
			nextAddr : for (int addr : ArnebManagement.I2C_ADDRS_BACKPLANES) {
				i++;
				boolean nextBP = true;
				for (int discoveryTry = 0; discoveryTry < MAX_DISCOVERY_TRIES; ++discoveryTry) {
					// A fresh proxy is created for every try here, unlike the baseboard loop,
					// which reuses one proxy.
					final IBackplaneCommands bp = (IBackplaneCommands) I2cRpcProxy.createProxy(mComm, addr, IBackplaneCommands.class);
					try {
						final byte[] initData = bp.BP_GetInitializationData();
						// Bytes 3 to 13 are read below, so shorter replies are rejected; continue
						// uses up a try rather than skipping the backplane.
						if (initData.length < 14) {
							mLog.error("updateHardwareConfig: Reply from 0x" + Integer.toHexString(addr)
									+ " too short (" + initData.length + ")");
							continue;
						}
						if (initData[7] == 0) {
							nextBP = false;
						}
						// Bytes 8 to 13 flag the six baseboard slots; any nonzero value counts as
						// present, and these flags decide which baseboard addresses are queried
						// later.
						boolean[] baseboards = new boolean[6];
						for (int s = 0; s < 6; ++s) {
							if (initData[8 + s] == 0) {
								baseboards[s] = false;
							} else {
								baseboards[s] = true;
							}
						}
						Version version = new Version(initData[3], initData[4], initData[5]);
						int pcbRevision = initData[6];
						mLog.debug("updateHardwareConfig: Adding backplane 0x"
								+ Integer.toHexString(addr)
								+ " (FW "+ version +", PCB rev. " + pcbRevision + ")");
						// Keyed by the index i, not the I2C address; updateSensorValues turns it
						// back into an address with I2C_ADDRS_BACKPLANES[i - 1].
						mAvailableBackplaneAddresses.put(i,
								new BackplaneInitData(nextBP, baseboards, version, pcbRevision));
						break;
					} catch (I2cRpcException e) {
						if (discoveryTry == MAX_DISCOVERY_TRIES - 1) {
							mLog.error("Backplane " + i + " should be available, but got I2cRpcException: " + e.getMessage());
							mLog.error(LogMarkers.HEALTH, "Backplane " + i + " connected but not answering");
						} else {
							mLog.debug("Backplane " + i + " should be available, but got I2cRpcException: " + e.getMessage() + " (Try " + discoveryTry + ")");
						}
					}
				}
				if (!nextBP) {
					break nextAddr;
				}
			}
			if (mLog.isDebugEnabled()) {
				mLog.debug("Finished querying backplanes, " + mAvailableBackplaneAddresses.size() + " found"
						);
			}
		}
		// With zero allowed backplanes, one virtual backplane with no init data is assumed so the
		// baseboard scan below still runs once, using the first address row.
		int backplanesFound = mAvailableBackplaneAddresses.size();
		final boolean backplaneLessMode;
		if (mHardwareConfiguration.getMaxBackplanes() == 0) {
			backplaneLessMode = true;
			backplanesFound = 1;
		} else {
			backplaneLessMode = false;
		}

		// For every backplane, find baseboards
		mAvailableBoardAddresses.clear();
		mComm.sync();
		// In normal mode every backplane position is visited; positions missing from the map get a
		// null bid, and all their slots are skipped.
		for (i = 1; i <= (backplaneLessMode ? backplanesFound : ArnebManagement.I2C_ADDRS_BACKPLANES.length); ++i) {
			final BackplaneInitData bid;
			if (backplaneLessMode) {
				bid = null;
			} else {
				bid = mAvailableBackplaneAddresses.get(i);
			}
			for (int j = 0; j < 6; ++j) {
				// Without backplane presence flags, the configured maximum baseboard count limits
				// which slots are probed, e.g. a maximum of 2 probes only addresses 1 and 2.
				if (backplaneLessMode && j >= mHardwareConfiguration.getMaxBaseboards()) {
					continue;
				}
				if (backplaneLessMode || (bid != null && bid.baseboardsPresent[j] == true)) {
					// Row i - 1 matches backplane index i, so backplane 2, slot 0 uses address 7.
					final int addr = I2C_ADDRS_BASEBOARDS[i - 1][j];
					final IBaseboardCommands bb = (IBaseboardCommands) I2cRpcProxy.createProxy(mComm, addr, IBaseboardCommands.class);
					for (int discoveryTry = 0; discoveryTry < MAX_DISCOVERY_TRIES; ++discoveryTry) {
						try {
							byte[] initData = bb.BB_GetInitializationData();
							// Init data needs bytes 3 to 8 at least and up to byte 11 for four
							// APLS slots, so replies under 12 bytes cost one retry.
							if (initData.length < 12) {
								mLog.error("updateHardwareConfig: Reply from 0x" + Integer.toHexString(addr)
										+ " too short (" + initData.length + ") (Try " + discoveryTry + ")");
								continue;
							}
							final BaseboardType type;
							int slotCount = 1;
							// Type code 2 means an APLS board with four slots; code 1 and any
							// unknown code fall back to CXP with one slot.
							switch(initData[7]) {
								case 1:
									type = BaseboardType.CXP;
									break;
								case 2:
									type = BaseboardType.APLS;
									slotCount = 4;
									break;
								default:
									type = BaseboardType.CXP;
							}
							NodeType[] slots = new NodeType[slotCount];
							for (int s = 0; s < slotCount; ++s) {
								// Masked to 0 to 255 so codes such as 200 match; both 0 and 200
								// mean an empty slot.
								switch (initData[8 + s] & 0xFF) {
									case 6:
										slots[s] = NodeType.CXP_TYPE_6;
										break;
									case 7:
										slots[s] = NodeType.CXP_TYPE_7;
										break;
									case 10:
										slots[s] = NodeType.CXP_TYPE_10;
										break;
									case 12:
										slots[s] = NodeType.CXP_TYPE_1_2;
										break;
									case 100:
										slots[s] = NodeType.APLS;
										break;
									case 200:
									case 0:
										slots[s] = NodeType.NONE;
										break;
									default:
										mLog.debug("updateHardwareConfig: Slot " + s + " on node 0x" + Integer.toHexString(addr)
												+ " has module type " + (initData[8 + s] & 0xFF));
										// Let baseboard type specify slot type
										slots[s] = type.equals(BaseboardType.APLS) ? NodeType.APLS : NodeType.CXP_UNKNOWN;
								}
							}
							Version version = new Version(initData[3], initData[4], initData[5]);
							int pcbRevision = initData[6];
							mLog.debug("updateHardwareConfig: Adding node 0x"
									+ Integer.toHexString(addr) + " (" + type + ", FW "
									+ version +", PCB rev. " + pcbRevision + ")");
							// Keyed by the hardware configuration's ID for this address;
							// updateSensorValues maps it back through getBaseboardHardwareAddress,
							// so the two must be inverses.
							mAvailableBoardAddresses.put(mHardwareConfiguration.getBaseboardID(addr),
									new BaseboardInitData(type, slots,
									version, pcbRevision));
							break;
						} catch (I2cRpcException e) {
							if (discoveryTry == MAX_DISCOVERY_TRIES - 1) {
								mLog.error("Baseboard 0x" + Integer.toHexString(addr)
										+ " should be available, but got I2cRpcException: " + e.getMessage());
								mLog.error(LogMarkers.HEALTH, "Baseboard 0x" + Integer.toHexString(addr)
										+ " connected but not answering");
							} else {
								mLog.debug("Baseboard 0x" + Integer.toHexString(addr)
										+ " should be available, but got I2cRpcException: " + e.getMessage() + " (Try " + discoveryTry + ")");
							}
						}
					}
				}
			}
		}
		if (mLog.isDebugEnabled()) {
			mLog.debug("Finished querying baseboards, "
					+ mAvailableBoardAddresses.size() + " found");
		}
	}

	/**
	 * Returns the live internal map, which the next updateHardwareConfig clears and refills.
	 */
	@Override
	public Map<Integer, BackplaneInitData> getAvailableBackplaneAddresses() {
		return mAvailableBackplaneAddresses;
	}

	/**
	 * Bytes 34 to 41 each hold one temperature as a signed byte, so 0xF6 reads as -10.0.
	 */
	@Override
	public List<Double> getBackplaneTemperatures(int backplaneAddress) throws Exception {
		if (mBackplaneExceptions.containsKey(backplaneAddress)) {
			throw mBackplaneExceptions.get(backplaneAddress);
		}
		if (!mAvailableBackplaneRawSensorData.containsKey(backplaneAddress)) {
			return new ArrayList<>();
		}
		final List<Double> ret = new ArrayList<>(8);
		byte[] data = mAvailableBackplaneRawSensorData.get(backplaneAddress);
		ret.add(new Double(data[34]));
		ret.add(new Double(data[35]));
		ret.add(new Double(data[36]));
		ret.add(new Double(data[37]));
		ret.add(new Double(data[38]));
		ret.add(new Double(data[39]));
		ret.add(new Double(data[40]));
		ret.add(new Double(data[41]));
		return ret;
	}

	/**
	 * Five 16-bit values from byte pairs 2/3 up to 10/11, the odd index passed first, each divided
	 * by 1000; a raw 12000 becomes 12.0.
	 */
	@Override
	public List<Double> getBackplaneVoltages(int backplaneAddress) throws Exception {
		if (mBackplaneExceptions.containsKey(backplaneAddress)) {
			throw mBackplaneExceptions.get(backplaneAddress);
		}
		if (!mAvailableBackplaneRawSensorData.containsKey(backplaneAddress)) {
			return new ArrayList<>();
		}
		final ArrayList<Double> ret = new ArrayList<>(5);
		byte[] data = mAvailableBackplaneRawSensorData.get(backplaneAddress);
		ret.add((double)Utils.byteArray16ToInt(data[3], data[2]) / 1000.0);
		ret.add((double)Utils.byteArray16ToInt(data[5], data[4]) / 1000.0);
		ret.add((double)Utils.byteArray16ToInt(data[7], data[6]) / 1000.0);
		ret.add((double)Utils.byteArray16ToInt(data[9], data[8]) / 1000.0);
		ret.add((double)Utils.byteArray16ToInt(data[11], data[10]) / 1000.0);
		return ret;
	}

	/**
	 * Two 16-bit values from bytes 18/19 and 20/21, scaled by 1/1000 like the voltages.
	 */
	@Override
	public List<Double> getBackplaneCurrents(int backplaneAddress) throws Exception {
		if (mBackplaneExceptions.containsKey(backplaneAddress)) {
			throw mBackplaneExceptions.get(backplaneAddress);
		}
		if (!mAvailableBackplaneRawSensorData.containsKey(backplaneAddress)) {
			return new ArrayList<>();
		}
		final ArrayList<Double> ret = new ArrayList<>(2);
		byte[] data = mAvailableBackplaneRawSensorData.get(backplaneAddress);
		ret.add((double)Utils.byteArray16ToInt(data[19], data[18]) / 1000.0);
		ret.add((double)Utils.byteArray16ToInt(data[21], data[20]) / 1000.0);
		return ret;
	}

	/**
	 * Only 44-byte packets are cached, so the length check always passes; the flags come from
	 * bytes 42/43.
	 */
	@Override
	public int getBackplaneFlags(int backplaneAddress) throws Exception {
		if (mBackplaneExceptions.containsKey(backplaneAddress)) {
			throw mBackplaneExceptions.get(backplaneAddress);
		}
		if (!mAvailableBackplaneRawSensorData.containsKey(backplaneAddress)) {
			return 0;
		}
		byte[] data = mAvailableBackplaneRawSensorData.get(backplaneAddress);
		if (data.length >= 44) {
			return Utils.byteArray16ToInt(
				mAvailableBackplaneRawSensorData.get(backplaneAddress)[43],
				mAvailableBackplaneRawSensorData.get(backplaneAddress)[42]
			);
		}
		return 0;
	}

	/**
	 * Each port has exactly one VLAN ID at byte 2 + port, returned as a one-element list; port 0
	 * reads byte 2. Null means no VLAN packet has been accepted yet.
	 */
	@Override
	public List<Integer> getSwitchPortVlanIds(int backplaneAddress, int port) throws Exception {
		if (mSwitchExceptions.containsKey(backplaneAddress)) {
			throw mSwitchExceptions.get(backplaneAddress);
		}
		if (!mAvailableSwitchVlanConfig.containsKey(backplaneAddress)) {
			return null;
		}
		byte[] data = mAvailableSwitchVlanConfig.get(backplaneAddress);
		List<Integer> ret = new LinkedList<>();
		ret.add((int)data[2 + port]);
		return ret;
	}

	/**
	 * Always -1, whatever switch or port is passed; no default VLAN is read from the hardware.
	 */
	@Override
	public int getSwitchPortVlanDefaultID(int switchAddress, int port) throws Exception {
		return -1;
	}

	@Override
	public Switch.PortLink getSwitchPortLink(int backplaneAddress, int port) throws Exception {
		if (mSwitchExceptions.containsKey(backplaneAddress)) {
			throw mSwitchExceptions.get(backplaneAddress);
		}
		if (!mAvailableSwitchPortLinks.containsKey(backplaneAddress)) {
			return null;
		}
		byte[] data = mAvailableSwitchPortLinks.get(backplaneAddress);
		// 0xFF marks a port whose state could not be read; any other byte is used directly as an
		// index into PortLink.values().
		if ((data[port + 2] & 0xFF) == 0xFF) {
			throw new InvalidProtocolException("Could not get state of port " + port + " of switch " + backplaneAddress, "");
		}
		return PortLink.values()[data[port + 2]];
	}


	@Override
	public Map<Integer, BaseboardInitData> getAvailableBaseboardAddresses() {
		return mAvailableBoardAddresses;
	}

	/**
	 * APLS boards add the pairs at bytes 30/31 and 32/33. Other boards subtract bytes 32/33 and
	 * 34/35 from bytes 30/31 and clamp at zero: 5000 - (2000 + 1500) gives 1.5, while 3000 - (2000
	 * + 1500) gives 0.0.
	 */
	@Override
	public double getBaseboardInfrastructurePower(int baseboardId, BaseboardType baseboardType) throws Exception {
		if (mBaseboardExceptions.containsKey(baseboardId)) {
			throw mBaseboardExceptions.get(baseboardId);
		}
		if (!mAvailableBoardRawSensorData.containsKey(baseboardId)) {
			return 0;
		}
		byte[] data = mAvailableBoardRawSensorData.get(baseboardId);
		if (baseboardType.equals(BaseboardType.APLS)) {
			return (double)(Utils.byteArray16ToInt(data[31], data[30]) + Utils.byteArray16ToInt(data[33], data[32])) / 1000.0;
		} else {
			double power = (double)(Utils.byteArray16ToInt(data[31], data[30]) - (Utils.byteArray16ToInt(data[33], data[32]) + Utils.byteArray16ToInt(data[35], data[34]))) / 1000.0;
			if (power < 0.0) {
				power = 0.0;
			}
			return power;
		}
	}


	/**
	 * Cached packets are always 57 bytes, so the flags come from bytes 55/56.
	 */
	@Override
	public int getBaseboardFlags(int baseboardId) throws Exception {
		if (mBaseboardExceptions.containsKey(baseboardId)) {
			throw mBaseboardExceptions.get(baseboardId);
		}
		if (!mAvailableBoardRawSensorData.containsKey(baseboardId)) {
			return 0;
		}
		byte[] data = mAvailableBoardRawSensorData.get(baseboardId);
		if (data.length >= 57) {
			return Utils.byteArray16ToInt(
				mAvailableBoardRawSensorData.get(baseboardId)[56],
				mAvailableBoardRawSensorData.get(baseboardId)[55]
			);
		}
		return 0;
	}


	/**
	 * Bytes 46 to 50 hold five signed-byte temperatures.
	 */
	@Override
	public List<Double> getNodeTemperatures(int baseboardId) throws Exception {
		if (mBaseboardExceptions.containsKey(baseboardId)) {
			throw mBaseboardExceptions.get(baseboardId);
		}
		if (!mAvailableBoardRawSensorData.containsKey(baseboardId)) {
			return new ArrayList<>();
		}
		final List<Double> ret = new ArrayList<>(5);
		ret.add(new Double(mAvailableBoardRawSensorData.get(baseboardId)[46]));
		ret.add(new Double(mAvailableBoardRawSensorData.get(baseboardId)[47]));
		ret.add(new Double(mAvailableBoardRawSensorData.get(baseboardId)[48]));
		ret.add(new Double(mAvailableBoardRawSensorData.get(baseboardId)[49]));
		ret.add(new Double(mAvailableBoardRawSensorData.get(baseboardId)[50]));
		return ret;
	}


	/**
	 * Node n uses the pair at bytes 34 + 2n and 35 + 2n, so node 0 reads 34/35, the pair that CXP
	 * power subtracts, and node 1 reads 36/37.
	 */
	@Override
	public double getNodeCurrent(int baseboardId, int nodeAddress) throws Exception {
		if (mBaseboardExceptions.containsKey(baseboardId)) {
			throw mBaseboardExceptions.get(baseboardId);
		}
		if (!mAvailableBoardRawSensorData.containsKey(baseboardId)) {
			return 0;
		}
		byte[] data = mAvailableBoardRawSensorData.get(baseboardId);
		return (double)Utils.byteArray16ToInt(
				data[35 + (nodeAddress * 2)],
				data[34 + (nodeAddress * 2)]
			) / 1000.0;
	}


	/**
	 * Reads bytes 32/33, the same pair used in the infrastructure power sum.
	 */
	@Override
	public double getNodePEGCurrent(int baseboardId) throws Exception {
		if (mBaseboardExceptions.containsKey(baseboardId)) {
			throw mBaseboardExceptions.get(baseboardId);
		}
		if (!mAvailableBoardRawSensorData.containsKey(baseboardId)) {
			return 0;
		}
		byte[] data = mAvailableBoardRawSensorData.get(baseboardId);
		return (double)Utils.byteArray16ToInt(
				data[33],
				data[32]
			) / 1000.0;
	}

	/**
	 * The raw signed byte at 51 + nodeAddress is returned without decoding; node 0 reads byte 51.
	 */
	@Override
	public int getNodePowerState(int baseboardId, int nodeAddress) throws Exception {
		if (mBaseboardExceptions.containsKey(baseboardId)) {
			throw mBaseboardExceptions.get(baseboardId);
		}
		if (!mAvailableBoardRawSensorData.containsKey(baseboardId)) {
			return 0;
		}
		return mAvailableBoardRawSensorData.get(baseboardId)[51 + nodeAddress];
	}

	/**
	 * A single value from bytes 14/15, scaled by 1/1000.
	 */
	@Override
	public List<Double> getNodeVoltages(int baseboardId) throws Exception {
		if (mBaseboardExceptions.containsKey(baseboardId)) {
			throw mBaseboardExceptions.get(baseboardId);
		}
		if (!mAvailableBoardRawSensorData.containsKey(baseboardId)) {
			return new ArrayList<>();
		}
		final ArrayList<Double> ret = new ArrayList<>(1);
		ret.add((double)Utils.byteArray16ToInt(
				mAvailableBoardRawSensorData.get(baseboardId)[15],
				mAvailableBoardRawSensorData.get(baseboardId)[14]
			) / 1000.0);
		return ret;
	}

	/**
	 * Six unscaled 16-bit values from bytes 2 to 13; fan i uses bytes 2 + 2i and 3 + 2i, so fan 5
	 * reads 12/13.
	 */
	@Override
	public List<Integer> getFanRpms(int baseboardId) throws Exception {
		if (mBaseboardExceptions.containsKey(baseboardId)) {
			throw mBaseboardExceptions.get(baseboardId);
		}
		if (!mAvailableBoardRawSensorData.containsKey(baseboardId)) {
			return new ArrayList<>();
		}
		final List<Integer> ret = new ArrayList<>(6);
		byte[] data = mAvailableBoardRawSensorData.get(baseboardId);
		for (int i = 0; i < 6; ++i) {
			final int val = Utils.byteArray16ToInt(data[3 + i * 2], data[2 + i * 2]);
			ret.add(val);
		}
		return ret;
	}

	/**
	 * Reads every discovered baseboard, then every discovered backplane, storing either the packet
	 * or the exception, so one failing board never stops the others; no exception leaves this
	 * method.
	 */
	@Override
	public void updateSensorValues() {
		if (!mAvailableBoardAddresses.isEmpty()) {
			// The bus is synced, followed by the measurement wait, only when baseboards exist;
			// backplanes are read without their own sync.
			mComm.sync();
			try {
				Thread.sleep(BASEBOARD_MEASUREMENT_DURATION);
			} catch (InterruptedException ex) {
				// Ignore
			}
		}
		mBaseboardExceptions.clear();
		for (int id : mAvailableBoardAddresses.keySet()) {
			int addr = mHardwareConfiguration.getBaseboardHardwareAddress(id);
			final IBaseboardCommands bb = (IBaseboardCommands) I2cRpcProxy.createProxy(mComm, addr, IBaseboardCommands.class);
			byte[] data = null;
			try {
				data = bb.BB_GetMonitoringData();
				// A wrong length stores an exception but leaves the old packet in place; the
				// getters throw until a later read succeeds and clears it.
				if (data.length != 57) {
					mBaseboardExceptions.put(id, new InvalidProtocolException("Data packet length is "
							+ data.length + " and not 57 as expected from address 0x" + Integer.toHexString(addr),
							Arrays.toString(data)));
					continue;
				} else {
					mAvailableBoardRawSensorData.put(id, data);
				}
			} catch (I2cRpcException e) {
				mBaseboardExceptions.put(id, e);
			} catch (Exception e) {
				mBaseboardExceptions.put(id, e);
			}
		}
		mBackplaneExceptions.clear();
		for (int backplaneAddress : mAvailableBackplaneAddresses.keySet()) {
			// Converts the 1-based map key back to the backplane I2C address stored during
			// discovery.
			int i2cAddr = ArnebManagement.I2C_ADDRS_BACKPLANES[backplaneAddress - 1];
			final IBackplaneCommands bp = (IBackplaneCommands) I2cRpcProxy.createProxy(mComm, i2cAddr, IBackplaneCommands.class);
			byte[] data = null;
			try {
				data = bp.BP_GetMonitoringData();
				if (data.length != 44) {
					mBackplaneExceptions.put(backplaneAddress, new InvalidProtocolException("Backplane monitoring data packet length is "
							+ data.length + " and not 44 as expected from address 0x" + Integer.toHexString(i2cAddr),
							Arrays.toString(data)));
				} else {
					mAvailableBackplaneRawSensorData.put(backplaneAddress, data);
				}
			} catch (I2cRpcException e) {
				mBackplaneExceptions.put(backplaneAddress, e);
			} catch (Exception e) {
				mBackplaneExceptions.put(backplaneAddress, e);
			}
		}
		
		// The daemon side is refreshed after the bus reads in every cycle, whatever their outcome.
		mDaemonManagement.updateSensorValues();
	}

	/**
	 * The VLAN packet is read before the port links. If the first request throws, the second is
	 * skipped; if both lengths are wrong, the port-link exception replaces the VLAN one.
	 */
	@Override
	public void updateSensorValuesSeldom() {
		byte[] data = null;
		mLog.trace("updateSensorValuesSeldom: Update cycle started.");
		mSwitchExceptions.clear();
		for (int backplaneAddress : mAvailableBackplaneAddresses.keySet()) {
			int i2cAddr = ArnebManagement.I2C_ADDRS_BACKPLANES[backplaneAddress - 1];
			final IBackplaneCommands bp = (IBackplaneCommands) I2cRpcProxy.createProxy(mComm, i2cAddr, IBackplaneCommands.class);
			try {
				data = bp.BP_GetVlanPortConfig();
				if (data.length != 17) {
					mSwitchExceptions.put(backplaneAddress, new InvalidProtocolException("Switch VLAN config monitoring packet length is "
							+ data.length + " and not 17 as expected from address 0x" + Integer.toHexString(i2cAddr),
							Arrays.toString(data)));
				} else {
					mAvailableSwitchVlanConfig.put(backplaneAddress, data);
				}
				data = bp.BP_GetPortLinks();
				if (data.length != 17) {
					mSwitchExceptions.put(backplaneAddress, new InvalidProtocolException("Switch port monitoring packet length is "
							+ data.length + " and not 17 as expected from address 0x" + Integer.toHexString(i2cAddr),
							Arrays.toString(data)));
				} else {
					mAvailableSwitchPortLinks.put(backplaneAddress, data);
				}
			} catch (I2cRpcException e) {
				mSwitchExceptions.put(backplaneAddress, e);
			} catch (Exception e) {
				mSwitchExceptions.put(backplaneAddress, e);
			}
		}
	}

	@Override
	public void shutdown() {
		// Only the daemon management is shut down; the communicator and the cached maps are left
		// as they are.
		mDaemonManagement.shutdown();
	}

	/**
	 *
	 * @return Timestamp of the last synchronization of the communicator.
	 */
	@Override
	public long getLastUpdateTimestamp() {
		// The time of the communicator's last sync, which updateHardwareConfig and
		// updateSensorValues trigger; the seldom update does not sync.
		return mComm.getLastSynchronized();
	}

	@Override
	public AbstractDaemonManagement getDaemonManagement() {
		return mDaemonManagement;
	}
}
