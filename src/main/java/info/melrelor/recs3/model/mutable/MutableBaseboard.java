/*
 * Keeps the live model of one baseboard attached to an RCU: its occupied node slots, voltage and
 * temperature sensors, infrastructure power, and the aggregates derived from them. The constructor
 * builds every aggregate first and then calls addNode for each slot that is not NONE, which wires
 * the node's sensors into the power, on-node and health aggregates and notifies listeners. Later
 * readings arrive either as plain value lists (updateVoltages, updateTemperatures) or as a whole
 * Baseboard snapshot through updateModel, which grows the sensor lists on demand and adds or drops
 * nodes to match the snapshot. Command methods forward to the master's management interface, using
 * this board's address.
 */
package info.melrelor.recs3.model.mutable;

import info.melrelor.recs3.management.BaseboardInitData;
import info.melrelor.recs3.management.IRCUManagementInterface;
import info.melrelor.recs3.management.hardwareconfig.AbstractHardwareConfiguration;
import info.melrelor.recs3.management.hardwareconfig.AbstractRcuHardwareConfiguration;
import info.melrelor.recs3.management.hardwareconfig.HardwareDatabase;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Fan;
import info.melrelor.recs3.model.IHealthProvider;
import info.melrelor.recs3.model.ISensorValueProvider;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.SensorValue;
import info.melrelor.recs3.model.util.HardwareChangedEvent;
import info.melrelor.recs3.model.util.HardwareChangedListener;
import info.melrelor.recs3.model.util.HealthAggregate;
import info.melrelor.recs3.model.util.SensorFilter;
import info.melrelor.recs3.model.util.SensorValueAggregate;
import info.melrelor.recs3.model.util.SensorValueHealthAggregate;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.utils.Config;
import info.melrelor.recs3.utils.firmware.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@XmlRootElement(name = "baseBoard")
@XmlAccessorType(XmlAccessType.NONE)
public class MutableBaseboard implements Baseboard {

	// displayed value will be 0 if power consumption is less than this
	private static final double POWER_DISPLAY_MIN = 0.05;

	/**
	 * Not part of XML output; getID, getRCUId, hashCode and every command method read it.
	 */
	private transient RCU mMaster;
	@XmlAttribute(name = "rcuPosition")
	private int mAddress;
	@XmlAttribute(name = "baseboardType")
	private BaseboardType mBaseboardType;

	/**
	 * Keyed by slot index and holding occupied slots only; getNodeTypes fills the gaps with NONE.
	 */
	private Map<Integer, MutableNode> mNodes;

	private SensorValue mInfrastructurePower;
	private List<SensorValue> mVoltages;
	private List<SensorValue> mTemperatures;

	private Version mFirmwareVersion;
	private int mPCBRevision;
	private int mSlotCount;

	// this is set with the current date if a communication error has occurred
	// with this baseboard
	private Date mCommFailedDate;

	/**
	 * The aggregates below are transient and only reference the sensors they combine, so they are
	 * rebuilt through the constructor, addNode and the update methods rather than stored.
	 */
	private transient SensorValueAggregate mPowerUsage;
	private transient SensorValueAggregate mOnNodes;
	private transient HealthAggregate mHealth;
	private transient SensorValueAggregate mHighestTemperature;
	private transient SensorValueHealthAggregate mInletTemperature;
	private transient SensorValueHealthAggregate mOutletTemperature;

	private transient EventListenerList mListeners;

	private static transient Logger mLog = LogManager.getLogger();

	public MutableBaseboard(RCU master, int address, BaseboardInitData bbData) {
		mMaster = master;
		mAddress = address;
		mBaseboardType = bbData.type;
		mFirmwareVersion = bbData.version;
		mPCBRevision = bbData.pcbRevision;
		// Counts every slot, empty ones included, so getNodeTypes reports a fixed-length array.
		mSlotCount = bbData.slots.length;
		mCommFailedDate = null;
		mNodes = new HashMap<>();
		// Thresholds come from config keys prefixed with the string form of the board type,
		// falling back to 60 for warning and 70 for critical.
		mInfrastructurePower = new SensorValue(ISensorValueProvider.Unit.POWER,
				Config.getPropertyInt(mBaseboardType + "BBInfrastructurePowerWarning", 60),
				Config.getPropertyInt(mBaseboardType + "BBInfrastructurePowerCritical", 70), "Baseboard " + address + " infrastructure power"); //$NON-NLS-1$ //$NON-NLS-2$

		mVoltages = new ArrayList<SensorValue>();
		mTemperatures = new ArrayList<SensorValue>();
		// Starts with infrastructure power only; node health, voltages and temperatures join as
		// they are added.
		mHealth = new HealthAggregate(mInfrastructurePower);
		mHighestTemperature = new SensorValueAggregate(ISensorValueProvider.Unit.TEMPERATURE, SensorValueAggregate.Mode.Highest,
				"Baseboard " + address + " highest temperature"); //$NON-NLS-1$ //$NON-NLS-2$
		mInletTemperature = new SensorValueHealthAggregate(ISensorValueProvider.Unit.TEMPERATURE, SensorValueAggregate.Mode.Average,
				"Baseboard " + address + " inlet temperature"); //$NON-NLS-1$ //$NON-NLS-2$
		mOutletTemperature = new SensorValueHealthAggregate(ISensorValueProvider.Unit.TEMPERATURE, SensorValueAggregate.Mode.Average,
				"Baseboard " + address + " outlet temperature"); //$NON-NLS-1$ //$NON-NLS-2$
		mPowerUsage = new SensorValueAggregate(ISensorValueProvider.Unit.POWER, SensorValueAggregate.Mode.Sum, "Baseboard " + address
				+ " power usage"); //$NON-NLS-1$ //$NON-NLS-2$
		mOnNodes = new SensorValueAggregate(ISensorValueProvider.Unit.DIMENSIONLESS, SensorValueAggregate.Mode.Sum, "Baseboard "
				+ address + " on nodes"); //$NON-NLS-1$ //$NON-NLS-2$
		// Created before the slot loop because addNode reads it; no listener can be registered
		// yet, so construction fires no events.
		mListeners = new EventListenerList();
		for (int i = 0; i < bbData.slots.length; i++) {
			if (!Node.NodeType.NONE.equals(bbData.slots[i])) {
				addNode(i, bbData.slots[i]);
			}
		}
	}

	@SuppressWarnings("unused")
	@Deprecated
	private MutableBaseboard() {
		// A no-arg constructor is required by JAXB; this one delegates with a null master, address
		// 0 and fixed init data.
		this(null, 0, new BaseboardInitData(BaseboardType.CXP, 1, Node.NodeType.CXP_TYPE_6, new Version(3, 0, 0), 0));
	}

	/**
	 * Wires a new node into this board's aggregates and map; updateModel calls it only for slot
	 * ids that are not yet present.
	 */
	public final void addNode(int nodeID, Node.NodeType type) {
		MutableNode n = new MutableNode(mMaster, this, nodeID, type);
		// baseboard inlet/outlet temperatures are health dependencies of the node
		n.addHealthDependency(mInletTemperature);
		n.addHealthDependency(mOutletTemperature);
		// CXP boards also count the node's PEG power, so their power usage sums two sensors per
		// node.
		mPowerUsage.addSensor(n.getNodePower());
		if (mBaseboardType.equals(BaseboardType.CXP)) {
			mPowerUsage.addSensor(n.getPEGPower());
		}
		// The on-node count sums each node's power state after passing it through a SensorFilter.
		mOnNodes.addSensor(new SensorFilter(n.getPowerState(), SensorFilter.FilterMode.LargerThanOneAsZero));
		mHealth.addSensor(n.getHealth());
		mNodes.put(nodeID, n);
		// Fired after the node is in the map, so a listener can already look it up through
		// getNode.
		HardwareChangedEvent event = new HardwareChangedEvent(this, n, HardwareChangedEvent.HardwareChangeType.DETECTED);
		for (HardwareChangedListener l : mListeners.getListeners(HardwareChangedListener.class)) {
			l.hardwareChanged(event);
		}
	}

	@Override
	public int getAddress() {
		return mAddress;
	}

	@Override
	@XmlAttribute(name = "id")
	public String getID() {
		// Joins the master ID, "_BB_" and the address; master "R1" with address 2 gives "R1_BB_2".
		StringBuilder s = new StringBuilder();
		s.append(mMaster.getID());
		s.append("_BB_"); //$NON-NLS-1$
		s.append(mAddress);
		return s.toString();
	}

	@Override
	public int getMaxNodeAddress() {
		// APLS boards report 3, every other type 0.
		if (mBaseboardType == BaseboardType.APLS)
			return 3;
		return 0;
	}

	@Override
	public BaseboardType getBaseboardType() {
		return mBaseboardType;
	}

	/**
	 * Only presence matters to isCommFailed; passing true again replaces the stored date.
	 */
	public void setCommFailed(boolean state) {
		if (state)
			mCommFailedDate = new Date();
		else
			mCommFailedDate = null;
	}

	@Override
	public boolean isCommFailed() {
		return mCommFailedDate != null;
	}

	@Override
	public ISensorValueProvider getPower() {
		return mPowerUsage;
	}

	@Override
	public SensorValue getInfrastructurePower() {
		return mInfrastructurePower;
	}

	@Override
	public List<SensorValue> getVoltages() {
		return mVoltages;
	}

	@XmlElement(name = "temperatures")
	public Vector<Double> getTemperaturesREST() {
		Vector<Double> ret = new Vector<>(5);
		for (SensorValue temp : mTemperatures) {
			ret.add(temp.getValue());
		}
		return ret;
	}

	@Override
	public List<SensorValue> getTemperatures() {
		return mTemperatures;
	}

	@Override
	public ISensorValueProvider getOnNodes() {
		return mOnNodes;
	}

	@Override
	public ISensorValueProvider getHighestTemperature() {
		return mHighestTemperature;
	}

	@Override
	public IHealthProvider getHealth() {
		return mHealth;
	}

	// update functions

	public void updateInfrastructurePower(double power) {
		// Readings under 0.05 are stored as 0: 0.04 becomes 0, while 0.05 is kept as is.
		if (power >= POWER_DISPLAY_MIN)
			mInfrastructurePower.updateValue(power);
		else
			mInfrastructurePower.updateValue(0);
	}

	/**
	 * Updates the voltages from the values of the given sensors.
	 * 
	 * @param voltages
	 */
	private void updateVoltagesFromSensors(List<SensorValue> voltages) {
		// Flattens sensors to plain values so snapshot updates share the growing logic of
		// updateVoltages.
		List<Double> vlts = new ArrayList<>(voltages.size());
		for (SensorValue v : voltages) {
			vlts.add(v.getValue());
		}
		updateVoltages(vlts);
	}

	public void updateVoltages(List<Double> voltages) {
		// Adds sensors until there is one per reported value, each using the 12V rail limits
		// (defaults 11, 11.5, 14.5, 15), joining board health and becoming a dependency of every
		// node present at that moment.
		while (voltages.size() > mVoltages.size()) {
			SensorValue s = new SensorValue(ISensorValueProvider.Unit.VOLTAGE,
					Config.getPropertyDouble("12V_RailLowCritical", 11), Config.getPropertyDouble("12V_RailLowWarning", 11.5), Config.getPropertyDouble("12V_RailUpWarning", 14.5), Config.getPropertyDouble("12V_RailUpCritical", 15), "Baseboard " + mAddress + " voltage"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			mVoltages.add(s);
			mHealth.addSensor(s);
			for (MutableNode n : mNodes.values()) {
				n.addHealthDependency(s);
			}
		}
		// Fewer values than sensors leaves the extra sensors unchanged: with 3 sensors and 2
		// values, index 2 keeps its last reading.
		for (int i = 0; i < voltages.size(); i++) {
			mVoltages.get(i).updateValue(voltages.get(i));
		}
	}

	private void updateTemperaturesFromSensors(List<SensorValue> temps) {
		List<Double> tmps = new ArrayList<>(temps.size());
		for (SensorValue v : temps) {
			tmps.add(v.getValue());
		}
		updateTemperatures(tmps);
	}

	public void updateTemperatures(List<Double> temps) {
		// The hardware configuration is looked up once per call and is only used when a new sensor
		// is created.
		AbstractRcuHardwareConfiguration config = (AbstractRcuHardwareConfiguration) HardwareDatabase
				.getConfiguration(mMaster);
		// A sensor is appended for each index that has no stored sensor yet.
		// Its inlet or outlet role comes from the hardware configuration for index i, and all
		// sensors feed the highest temperature.
		for (int i = 0; i < temps.size(); i++) {
			// Indices below the current size reuse their sensor, so each index keeps the same
			// SensorValue for the board's lifetime.
			if (i >= mTemperatures.size()) {
				SensorValue s = new SensorValue(ISensorValueProvider.Unit.TEMPERATURE,
						Config.getPropertyInt("BBTempWarning", 50), Config.getPropertyInt("BBTempCritical", 60), "Baseboard " + (mAddress) + " temperature " + i); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				mTemperatures.add(s);
				mHealth.addSensor(s);
				//no dependencies on node's health for these temperatures
				mHighestTemperature.addSensor(s);
				// The inlet or outlet role is fixed when the sensor is created; other types feed
				// only health and the highest temperature.
				AbstractHardwareConfiguration.TemperatureSensorType type = config.getTemperatureSensorType(this, i);
				if (type.equals(AbstractHardwareConfiguration.TemperatureSensorType.INLET))
					mInletTemperature.addSensor(s);
				else if (type.equals(AbstractHardwareConfiguration.TemperatureSensorType.OUTLET))
					mOutletTemperature.addSensor(s);
			}
			mTemperatures.get(i).updateValue(temps.get(i));
		}
	}

	/**
	 * Copies the scalar fields, then temperatures, then voltages, then reconciles nodes; a null
	 * list in the snapshot leaves the matching local data untouched.
	 */
	public void updateModel(Baseboard updated) {
		mAddress = updated.getAddress();
		mBaseboardType = updated.getBaseboardType();
		mFirmwareVersion = updated.getFirmwareVersion();
		mPCBRevision = updated.getPCBRevision();
		mInfrastructurePower.updateModel(updated.getInfrastructurePower());
		if (updated.getTemperatures() != null)
			updateTemperaturesFromSensors(updated.getTemperatures());
		if (updated.getVoltages() != null)
			updateVoltagesFromSensors(updated.getVoltages());
		if (updated.getNodes() != null) {
			// New slots are added first so that every snapshot entry has a local node to update.
			for (Map.Entry<Integer, Node> e : updated.getNodes().entrySet()) {
				if (!mNodes.containsKey(e.getKey())) {
					addNode(e.getKey(), e.getValue().getNodeType());
				}
				MutableNode n = getMutableNode(e.getKey());
				n.updateModel(e.getValue());
			}
			// An explicit iterator lets entries be removed during the walk without a
			// ConcurrentModificationException.
			Iterator<Integer> ids = mNodes.keySet().iterator();
			while (ids.hasNext()) {
				Integer id = ids.next();
				if (!updated.getNodes().containsKey(id)) {
					// The REMOVED event is sent while the node is still in the map, and the entry
					// is dropped only after all listeners return.
					HardwareChangedEvent event = new HardwareChangedEvent(this, mNodes.get(id), HardwareChangedEvent.HardwareChangeType.REMOVED);
					for (HardwareChangedListener l : mListeners.getListeners(HardwareChangedListener.class)) {
						l.hardwareChanged(event);
					}
					ids.remove();
				}
			}
		}
	}

	/**
	 * Returns the requested NodeSlot.
	 * 
	 * @param address
	 *            the NodeSlot index
	 * @return the NodeSlot
	 */
	@Override
	public Node getNode(int address) {
		return mNodes.get(address);
	}

	/** Returns instance of the requested node, null if no node inserted. **/
	public MutableNode getMutableNode(int address) {
		return mNodes.get(address);
	}

	/**
	 * Returns the NodeSlots of this Baseboard.
	 */
	@Override
	public Map<Integer, Node> getNodes() {
		// Read-only view over the live map, so it reflects later additions and removals.
		return Collections.unmodifiableMap(mNodes);
	}

	/**
	 * Same live view as getNodes, but typed with MutableNode for callers that need to update
	 * nodes.
	 */
	public Map<Integer, MutableNode> getMutableNodes() {
		return Collections.unmodifiableMap(mNodes);
	}

	/**
	 * Returns an array containing all {@link Node.NodeType NodeTypes} of this Baseboard.
	 * 
	 * @return an array of this baseboards NodeTypes
	 */
	@Override
	public Node.NodeType[] getNodeTypes() {
		// With 4 slots and nodes at 0 and 2 the result is [type0, NONE, type2, NONE].
		Node.NodeType[] ret = new Node.NodeType[mSlotCount];
		for (int i = 0; i < mSlotCount; i++) {
			if (mNodes.containsKey(i)) {
				ret[i] = mNodes.get(i).getNodeType();
			} else
				ret[i] = Node.NodeType.NONE;
		}
		return ret;
	}

	/**
	 * Returns the RCU this Baseboard is currently associated with.
	 */
	@Override
	public RCU getMaster() {
		return mMaster;
	}

	@Override
	public SensorValueHealthAggregate getInletTemperature() {
		return mInletTemperature;
	}

	@Override
	public SensorValueHealthAggregate getOutletTemperature() {
		return mOutletTemperature;
	}

	@Override
	public int getFanCount() {
		// CXP boards have 6 fans, every other type 4.
		return mBaseboardType.equals(BaseboardType.CXP) ? 6 : 4;
	}

	// Commands

	public void setFanSpeed(int fanConnector, int percent) {
		mMaster.getManagement().setFanSpeed(mAddress, fanConnector, percent);
	}

	private void setBaseboardID(int id) {
		mMaster.getManagement().setBaseboardID(mAddress, id);
	}

	private void setFlag(IRCUManagementInterface.BaseboardFlag flag, boolean state) {
		mMaster.getManagement().setBaseboardFlag(mAddress, flag, state);
	}

	public void updateFirmware() {
		// For a CXP board at PCB revision 2 the boot id is "XBootC2" and the file is
		// "RcuBaseboardComexpress_rev2.hex" under the local firmware path.
		StringBuffer id = new StringBuffer("XBoot"); //$NON-NLS-1$
		StringBuffer fileName = new StringBuffer(Resources.LOCAL_FIRMWARE_FILE_PATH);
		if (getBaseboardType().equals(BaseboardType.CXP)) {
			id.append('C');
			fileName.append("RcuBaseboardComexpress"); //$NON-NLS-1$
		} else if (getBaseboardType().equals(BaseboardType.APLS)) {
			id.append('A');
			fileName.append("RcuBaseboardApalis"); //$NON-NLS-1$
		} else {
			// An unknown type or a missing file is logged and returns without sending anything to
			// the management interface.
			mLog.error("Unknown baseboard type"); //$NON-NLS-1$
			return;
		}
		id.append(getPCBRevision());
		fileName.append("_rev"); //$NON-NLS-1$
		fileName.append(getPCBRevision());
		fileName.append(".hex"); //$NON-NLS-1$

		File updateFile = new File(fileName.toString());
		if (!updateFile.exists()) {
			mLog.error("Firmware file " + updateFile + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		mLog.info("Updating firmware on baseboard " + getAddress() + " with file " + updateFile.getName() + "..."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		mMaster.getManagement().updateBaseboardFirmware(getAddress(), updateFile, id.toString());
	}

	@Override
	public void addHardwareChangedListener(HardwareChangedListener listener) {
		mListeners.add(HardwareChangedListener.class, listener);
	}

	@Override
	public void removeHardwareChangedListener(HardwareChangedListener listener) {
		mListeners.remove(HardwareChangedListener.class, listener);
	}

	@Override
	public String toString() {
		return "Baseboard " + mAddress; //$NON-NLS-1$
	}

	@Override
	public boolean equals(Object obj) {
		// Equal when address, type and master match; the other board must have a non-null master.
		if (!(obj instanceof Baseboard)) {
			return false;
		}
		return ((Baseboard) obj).getAddress() == getAddress() && ((Baseboard) obj).getBaseboardType().equals(getBaseboardType())
				&& (((Baseboard) obj).getMaster() != null && ((Baseboard) obj).getMaster().equals(getMaster()));
	}

	@Override
	public int hashCode() {
		// Built from the same three values that equals compares, so equal boards give equal hash
		// codes.
		return getMaster().hashCode() + getBaseboardType().hashCode() + Integer.valueOf(getAddress()).hashCode();
	}

	@XmlAttribute(name = "rcuId")
	@Override
	public String getRCUId() {
		return mMaster.getID();
	}

	@XmlElement(name = "nodeId")
	@Override
	public Vector<String> getNodeIds() {
		// Order follows the hash map's iteration, not slot order.
		Vector<String> ret = new Vector<String>(mNodes.size());
		for (Node n : mNodes.values()) {
			ret.add(n.getID());
		}
		return ret;
	}

	@XmlAttribute(name = "infrastructurePower")
	public double getInfrastructurePowerValue() {
		return mInfrastructurePower.getValue();
	}

	@Override
	public Version getFirmwareVersion() {
		return mFirmwareVersion;
	}

	@Override
	public int getPCBRevision() {
		return mPCBRevision;
	}

	@Override
	public int getSlotCount() {
		return mSlotCount;
	}

	public void initializeHardware() {
		mLog.debug("Initializing Baseboard " + mAddress + "..."); //$NON-NLS-1$ //$NON-NLS-2$
		// set fans according to master
		boolean[] portSet = new boolean[6];
		for (Fan f : mMaster.getFans().values()) {
			if (f.isInstalled() && this.equals(f.getBaseboard())) {
				setFanSpeed(f.getFanConnector(), f.getSpeed());
				portSet[f.getFanConnector()] = true;
			}
		}
		// set all fans not set to rcu speed (even connectors only)
		int maxConnector = (mBaseboardType.equals(BaseboardType.APLS) ? 4 : 6);
		// Steps by two, so CXP boards visit connectors 0, 2 and 4 and APLS boards 0 and 2; only
		// those not yet set get the master's overall speed.
		for (int i = 0; i < maxConnector; i = i + 2) {
			if (!portSet[i]) {
				setFanSpeed(i, mMaster.getOverallFanSpeed());
			}
		}
		// enable the switch on this baseboard for RCU types that have one
		if (mMaster.getType() == RCU.RcuType.DURIN || mMaster.getType() == RCU.RcuType.DENEB)
			mMaster.getManagement().enableSwitch(mMaster.getHardwareConfig().getSwitchAddressOnBaseboard(mAddress));
		// The board ID is written and the IsConfigured flag raised only after fans and switch are
		// set.
		setBaseboardID(mAddress);
		setFlag(IRCUManagementInterface.BaseboardFlag.IsConfigured, true);
	}

	/**
	 * Java serialization calls readResolve after reading the object; a missing node map is
	 * replaced with an empty one.
	 */
	private Object readResolve() {
		// deserialized data may lack the node map
		if (mNodes == null) {
			mNodes = new HashMap<Integer, MutableNode>();
		}
		return this;
	}

}
