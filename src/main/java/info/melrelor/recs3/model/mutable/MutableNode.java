/*
 * Models one node slot on a baseboard: it holds the node's power sensors and power-state sensor,
 * and a health aggregate built from them. It forwards power, reset, sleep, KVM, USB, boot and
 * daemon commands to the RCU, addressed by baseboard address and slot. Incoming currents are
 * turned into watts with the baseboard's first voltage, and each sensor update rechecks health
 * through the inherited notifier. Daemon sensors are registered by index and parsed from events.
 * They are shown only while a daemon update arrived within the timeout. A basic information block
 * is read from a per-node file under conf at construction and rewritten whenever it is set.
 */
package info.melrelor.recs3.model.mutable;

import info.melrelor.recs3.management.BaseboardInitData;
import info.melrelor.recs3.management.daemon.BasicInformationBlock;
import info.melrelor.recs3.management.daemon.DaemonSensor;
import info.melrelor.recs3.management.daemon.DaemonSensorsEvent;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.IHealthProvider;
import info.melrelor.recs3.model.ISensorValueProvider;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.SensorValue;
import info.melrelor.recs3.model.util.HealthAggregate;
import info.melrelor.recs3.model.util.HealthStatusNotifier;
import info.melrelor.recs3.utils.Config;
import info.melrelor.recs3.utils.firmware.Version;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.cli.MissingArgumentException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Mutable implementation of {@link Node}
 */
@XmlRootElement(name="node")
@XmlAccessorType(XmlAccessType.NONE)
public class MutableNode extends HealthStatusNotifier implements Node {

	/**
	 * Computed power below this is stored as 0, e.g. 0.003 A at 12 V gives 0.036, which becomes 0.
	 */
	private static final double POWER_DISPLAY_MIN = 0.05;
	/**
	 * In milliseconds, compared with the difference of System.currentTimeMillis values in
	 * isDeaemonActive, so 32 seconds without a daemon update marks the daemon inactive.
	 */
	private static final int DAEMON_TIMEOUT = 32000;

	/**
	 * Every command method sends its request here, identified by the baseboard address and
	 * mAddress pair.
	 */
	private transient RCU mMaster;
	private transient Baseboard mBaseboard;
	
	/**
	 * Used as is for commands and the BIB file name, but toString and getRCULevelId show it plus
	 * one, so it acts as a zero-based slot index.
	 */
	@XmlAttribute(name="baseBoardPosition")
	private int mAddress;
	private NodeType mNodeType;
	/**
	 * Read from Config under the type string plus "NodePowerBudget", with -1 when the property is
	 * absent.
	 */
	@XmlAttribute(name="maxPowerUsage")
	private int mPowerBudget;
	private SensorValue mNodePower;
	/**
	 * Stays null unless the node type is CXP, which is why the power-usage getters test for null.
	 */
	private SensorValue mPEGPower = null;
	private SensorValue mPowerState;
	
	/**
	 * Combines node power, PEG power when present, and any sensors added through
	 * addHealthDependency.
	 */
	private transient HealthAggregate mHealth;
	
	/**
	 * Keyed by the daemon event index, so a later addDaemonSensor with the same index replaces the
	 * earlier sensor.
	 */
	private Map<Integer, DaemonSensor> mDaemonSensors;
	private long mLastSensorUpdate;
	/**
	 * Zero means no daemon activity; command methods that power off, reset or sleep the node reset
	 * it to zero.
	 */
	private long mLastDaemonUpdate;
	
	/**
	 * Null when no BIB file exists or reading it failed.
	 */
	private BasicInformationBlock mBIB;
	
	private static final transient Logger mLog = LogManager.getLogger();

	/**
	 * Creates a new node object
	 * @param master Reference to the RCU this node is attached to
	 * @param baseboard Reference to the baseboard this node is attached to
	 * @param address Address of the node on the baseboard
	 * @param type Node type
	 */
	public MutableNode(RCU master, Baseboard baseboard, int address, NodeType type) {
		mMaster = master;
		mBaseboard = baseboard;
		mAddress = address;
		mNodeType = type;
		mPowerBudget = Config.getPropertyInt(type.getTypeString()+"NodePowerBudget", -1);
		mNodePower = new SensorValue(ISensorValueProvider.Unit.POWER,
				Config.getPropertyInt(type.getTypeString()+"NodeNodePowerWarning", -1),
				Config.getPropertyInt(type.getTypeString()+"NodeNodePowerCritical", -1),
				"Node "+baseboard.getAddress()+"-"+address+" power");
		// The aggregate starts with node power only; PEG power is added just below for CXP types.
		mHealth = new HealthAggregate(mNodePower);
		if (type.isCXP()) {
			mPEGPower = new SensorValue(ISensorValueProvider.Unit.POWER,
					Config.getPropertyInt(type.getTypeString()+"NodePEGPowerWarning", -1),
					Config.getPropertyInt(type.getTypeString()+"NodePEGPowerCritical", -1),
					"Node "+baseboard.getAddress()+"-"+address+" PEG power");
			mHealth.addSensor(mPEGPower);
		}
		mPowerState = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, "Node "+baseboard.getAddress()+"-"+address+" power state");
		// The double values are the numbers stored by updatePowerState; isOn and isStandby rely on
		// 1 and 3 from this table.
		mPowerState.setEnumLookupTable(new HashMap<Double, String>(){{
			put(0.0, "Off");
			put(1.0, "On");
			put(2.0, "Soft-off");
			put(3.0, "Standby");
			put(4.0, "Hibernate");
		}});
		mDaemonSensors = new HashMap<>();
		mLastDaemonUpdate = 0;
		
		// try to read existing BIB file
		File bib = FileSystems.getDefault().getPath("conf", "Node_"+baseboard.getAddress()+"-"+address+".bib").toFile();
		// If reading throws, the error is logged and mBIB keeps its default null, the same as when
		// no file exists.
		if (bib.exists()) {
			try {
				mBIB = BasicInformationBlock.fromPropertyFile(bib);
			} catch (MissingArgumentException e) {
				mLog.error("Could not read BIB: MissingArgumentException: "+e.getMessage());
			} catch (IOException e) {
				mLog.error("Could not read BIB: IOException: "+e.getMessage());
			} catch (ParseException e) {
				mLog.error("Could not read BIB: ParseException: "+e.getMessage());
			}
		} else {
			mBIB = null;
		}
	}
	
	/**
	 * No-argument constructor filled with dummy data
	 */
	@Deprecated
	private MutableNode() {
		// mMaster is null here, so only the model getters work on such an instance; the baseboard
		// is a placeholder at address 0.
		this(null, new MutableBaseboard(null, 0, new BaseboardInitData(Baseboard.BaseboardType.CXP, 1, NodeType.CXP_TYPE_6, new Version(0,0,0), 0)), 0, NodeType.CXP_TYPE_6); // Dummy data...
	}

	@Override
	public int getAddress() {
		return mAddress;
	}
	@Override
	@XmlAttribute(name="id")
	public String getID() {
		// Joins the baseboard ID and the slot, e.g. baseboard ID "B" and slot 2 give "B_2".
		StringBuilder s = new StringBuilder();
		s.append(mBaseboard.getID());
		s.append('_');
		s.append(mAddress);
		return s.toString();
	}
	@Override
	public String getRCULevelId() {
		// APLS nodes get baseboard and one-based slot, e.g. baseboard 3 slot 0 gives "3-1"; other
		// types return only the baseboard address, "3".
		if (mNodeType.equals(NodeType.APLS)) {
			return mBaseboard.getAddress()+"-"+(mAddress + 1);
		} else {
			return Integer.toString(mBaseboard.getAddress());
		}
	}
	@Override
	public void powerOn() {
		mMaster.nodePowerOn(mBaseboard.getAddress(), mAddress);
	}
	@Override
	public void powerHardOff() {
		mMaster.nodePowerHardOff(mBaseboard.getAddress(), mAddress);
		// Zeroing the daemon timestamp makes isDeaemonActive false at once, so getDaemonSensors
		// returns an empty map until the daemon reports again.
		mLastDaemonUpdate = 0;
	}
	@Override
	public void powerButton() {
		mMaster.nodePowerButton(mBaseboard.getAddress(), mAddress);
	}
	@Override
	public void reset() {
		mMaster.nodeReset(mBaseboard.getAddress(), mAddress);
		mLastDaemonUpdate = 0;
	}
	@Override
	public void sleep() {
		mMaster.nodeSleep(mBaseboard.getAddress(), mAddress);
		mLastDaemonUpdate = 0;
	}
	@Override
	public void selectKVM() {
		mMaster.selectKVM(this);
	}
	@Override
	public boolean setReverseUSBMode(boolean status) {
		return mMaster.setReverseUSBMode(this, status);
	}
	@Override
	public void executeDaemonCommand(String command, String parameters) {
		mMaster.executeDaemonCommand(mBaseboard.getAddress(), mAddress, command, parameters);
	}
	@Override
	public void setBootSource(BootSource source, boolean persistent) {
		mMaster.setBootSource(mBaseboard.getAddress(), mAddress, source, persistent);
	}
	@Override
	public SensorValue getNodePower() {
		return mNodePower;
	}
	@Override
	public SensorValue getPEGPower() {
		return mPEGPower;
	}
	@Override
	public SensorValue getPowerState() {
		return mPowerState;
	}
	@Override
	public boolean isOn() {
		// The cast truncates the sensor's double value; standby (3) counts as on.
		int v = (int)mPowerState.getValue();
		// 1 = On, 3 = Standby
		return (v == 1 || v == 3);
	}
	@Override
	public boolean isStandby() {
		int v = (int)mPowerState.getValue();
		return (v == 3);		
	}
	@Override
	public IHealthProvider getHealth() {
		return mHealth;
	}

	@Override
	public NodeType getNodeType() {
		return mNodeType;
	}
	
	@Override
	public int getPowerBudget() {
		return mPowerBudget;
	}
	
	/**
	 * Updates node power sensor
	 * 
	 * @param current
	 */
	public void updateNodePower(double current) {
		// E.g. 2.5 A at 12 V gives 30; if the baseboard reports no voltages, getVoltage returns 0
		// and the power stays 0.
		double power = current * getVoltage();
		if (power < POWER_DISPLAY_MIN) {
			power = 0;
		}
		mNodePower.updateValue(power);
		// Called after every reading so that a threshold crossing of this sensor is noticed
		// through the inherited health check.
		checkHealthChange(this);
	}
	
	/**
	 * Updates PEG power sensor
	 * 
	 * @param current
	 */
	public void updatePEGPower(double current) {
		double power = current * getVoltage();
		if (power < POWER_DISPLAY_MIN) {
			power = 0;
		}
		// Only valid for CXP node types, since mPEGPower is created only for them.
		mPEGPower.updateValue(power);
		checkHealthChange(this);
	}
	
	/**
	 * Updates power state sensor
	 * 
	 * @param state
	 */
	public void updatePowerState(int state) {
		// Values outside 0 to 4 have no entry in the power-state lookup table.
		mPowerState.updateValue(state);
		checkHealthChange(this);
	}
	
	/**
	 * Updates the timestamp indicating when this nodes sensor values were last updated
	 * 
	 * @param timestamp
	 */
	public void updateLastSensorUpdate(long timestamp) {
		mLastSensorUpdate = timestamp;
	}

	@Override
	public RCU getMaster() {
		return mMaster;
	}

	@Override
	public Baseboard getBaseboard() {
		return mBaseboard;
	}
	
	/**
	 * Checks for changes in another {@link Node} object and updates this object accordingly.
	 * Only relevant values are taken over.
	 * @param updated {@link Node} holding the most recent values
	 */
	public void updateModel(Node updated) {
		// Copies identity, readings, both timestamps and the BIB reference from the other node;
		// the PEG update requires this node to have been built as CXP too, since only then does
		// mPEGPower exist.
		mAddress = updated.getAddress();
		mNodeType = updated.getNodeType();
		mPowerBudget = updated.getPowerBudget();
		mNodePower.updateModel(updated.getNodePower());
		if (updated.getNodeType().isCXP())
			mPEGPower.updateModel(updated.getPEGPower());
		mPowerState.updateModel(updated.getPowerState());
		mLastDaemonUpdate = updated.getLastDaemonUpdate();
		mLastSensorUpdate = updated.getLastSensorUpdate();
		mBIB = updated.getBasicInformationBlock();
		checkHealthChange(this);
	}
	
	/**
	 * Adds a sensor on which the health status of this node depends.
	 * @param sensor Sensor on which the health depends
	 */
	public void addHealthDependency(IHealthProvider sensor) {
		mHealth.addSensor(sensor);
	}
	
	@Override
	public String toString() {
		// A slot suffix appears only when the baseboard has more than one slot, e.g. baseboard 2
		// slot 0 of 4 gives "Node 2-1", a single-slot board gives "Node 2".
		return "Node "+mBaseboard.getAddress()+(mBaseboard.getSlotCount() > 1 ? "-"+(mAddress+1) : "");
	}

	@Override
	@XmlAttribute(name="baseBoardId")
	public String getBaseboardId() {
		return mBaseboard.getID();
	}
	
	@XmlAttribute(name="actualPowerUsage")
	public double getActualPowerUsage() {
		// PEG power counts as 0 when the node has no PEG sensor.
		return mNodePower.getValue()+(mPEGPower == null ? 0 : mPEGPower.getValue());
	}
	
	@XmlAttribute(name="actualNodePowerUsage")
	public double getActualNodePowerUsage() {
		return mNodePower.getValue();
	}
	
	@XmlAttribute(name="actualPEGPowerUsage")
	public double getActualPEGPowerUsage() {
		return (mPEGPower == null ? 0 : mPEGPower.getValue());
	}
	
	@XmlAttribute(name="highestTemperature")
	public double getTemperature() {
		// The temperature readings come from the baseboard, so every node on one baseboard reports
		// the same values.
		return mBaseboard.getHighestTemperature().getValue();
	}
	
	@XmlAttribute(name="inletTemperature")
	public double getInletTemperature() {
		return mBaseboard.getInletTemperature().getValue();
	}
	
	@XmlAttribute(name="outletTemperature")
	public double getOutletTemperature() {
		return mBaseboard.getOutletTemperature().getValue();
	}
	
	@XmlAttribute(name="voltage")
	public double getVoltage() {
		// Uses the baseboard's first voltage sensor; the power updates multiply by this value.
		if (mBaseboard.getVoltages().size() > 0) {
			return mBaseboard.getVoltages().get(0).getValue();
		}
		return 0;
	}
	
	@XmlAttribute(name="state")
	public int getState() {
		return (int)mPowerState.getValue();
	}
	
	/**
	 * Returns the architecture of the node
	 * 
	 * @return arm or x86 or UNKNOWN
	 */
	@XmlAttribute(name="architecture")
	public String getArchitecture() {
		// CXP is tested first; any type that is neither CXP nor APLS is reported as "UNKNOWN".
		if (mNodeType.isCXP()) {
			return "x86";
		} else if (mNodeType.equals(NodeType.APLS)) {
			return "arm";
		} else {
			return "UNKNOWN";
		}
	}
	
	@XmlAttribute(name="health")
	public String getHealthString() {
		return mHealth.toString();
	}

	@Override
	@XmlAttribute(name="lastSensorUpdate")
	public long getLastSensorUpdate() {
		return mLastSensorUpdate;
	}

	/* Getters from BasicInformationBlock */
	
	@XmlAttribute(name="macAddressMgmt")
	public String getMacAddressMgmt() {
		// Returns null when there is no BIB, no management interface, an empty MAC, or the
		// all-zero MAC, so unset data yields no XML attribute.
		if (mBIB != null) {
			BasicInformationBlock.NetworkInterface iface = mBIB.getManagementInterface();
			if (iface != null && iface.mac != null && iface.mac.length > 0) {
				String mac = BasicInformationBlock.macToString(iface.mac);
				if (!"00:00:00:00:00:00".equals(mac)) {
					return mac;
				}
			}
		}
		return null;
	}
	
	@XmlAttribute(name="ipAddressMgmt")
	public String getIpAddressMgmt() {
		if (mBIB != null) {
			BasicInformationBlock.NetworkInterface iface = mBIB.getManagementInterface();
			if (iface != null && iface.address != null) {
				String addr = iface.address.getHostAddress();
				if (!"0.0.0.0".equals(addr)) {
					return addr;
				}
			}
		}
		return null;
	}
	
	@XmlAttribute(name="subnetMaskMgmt")
	public String getSubnetMaskMgmt() {
		// Same rules as the management IP getter, applied to the subnet mask.
		if (mBIB != null) {
			BasicInformationBlock.NetworkInterface iface = mBIB.getManagementInterface();
			if (iface != null && iface.subnetmask != null) {
				String addr = iface.subnetmask.getHostAddress();
				if (!"0.0.0.0".equals(addr)) {
					return addr;
				}
			}
		}
		return null;
	}

	@XmlAttribute(name="macAddressCompute")
	public String getMacAddressCompute() {
		// Same rules as the management MAC getter, using the compute interface.
		if (mBIB != null) {
			BasicInformationBlock.NetworkInterface iface = mBIB.getComputeInterface();
			if (iface != null && iface.mac != null && iface.mac.length > 0) {
				String mac = BasicInformationBlock.macToString(iface.mac);
				if (!"00:00:00:00:00:00".equals(mac)) {
					return mac;
				}
			}
		}
		return null;
	}
	
	@XmlAttribute(name="ipAddressCompute")
	public String getIpAddressCompute() {
		// Compute-interface counterpart of the management IP getter.
		if (mBIB != null) {
			BasicInformationBlock.NetworkInterface iface = mBIB.getComputeInterface();
			if (iface != null && iface.address != null) {
				String addr = iface.address.getHostAddress();
				if (!"0.0.0.0".equals(addr)) {
					return addr;
				}
			}
		}
		return null;
	}
	
	@XmlAttribute(name="subnetMaskCompute")
	public String getSubnetMaskCompute() {
		// Compute-interface counterpart of the management subnet mask getter.
		if (mBIB != null) {
			BasicInformationBlock.NetworkInterface iface = mBIB.getComputeInterface();
			if (iface != null && iface.subnetmask != null) {
				String addr = iface.subnetmask.getHostAddress();
				if (!"0.0.0.0".equals(addr)) {
					return addr;
				}
			}
		}
		return null;
	}

	@Override
	public void clearDaemonSensors(DaemonSensorsEvent e) {
		mDaemonSensors.clear();
		// Zeroing the timestamp along with the map marks the daemon inactive until the next
		// update.
		mLastDaemonUpdate = 0;
	}

	@Override
	public void addDaemonSensor(DaemonSensorsEvent e) {
		mDaemonSensors.put(e.getIndex(), e.getSensor());
	}

	@Override
	public int updateDaemonSensor(DaemonSensorsEvent e) {
		// The timestamp is set before the null check, so even a null event counts as daemon
		// activity.
		mLastDaemonUpdate = System.currentTimeMillis();
		if (e == null)
			return 0;
		// Returns the parse result of the registered sensor; an unknown index returns 0, like a
		// null event.
		if (mDaemonSensors.containsKey(e.getIndex()))
			return mDaemonSensors.get(e.getIndex()).parse(e.getData(), e.getOffset());
		else
			return 0;
	}

	@Override
	public Map<Integer, DaemonSensor> getDaemonSensors() {
		// Stale sensors are hidden behind a new empty map but kept stored, so they reappear once
		// updates resume; an empty stored map is returned directly.
		if (!mDaemonSensors.isEmpty() && !isDeaemonActive()) {
			return new HashMap<>();
		}
		return mDaemonSensors;
	}

	@Override
	public boolean isDeaemonActive() {
		// E.g. last update at t: at t+32000 the daemon is active, at t+32001 it is not; a
		// timestamp of 0 is never active.
		return (mLastDaemonUpdate > 0 && (System.currentTimeMillis()-mLastDaemonUpdate <= DAEMON_TIMEOUT));
	}

	/**
	 * Sets the node's {@link BasicInformationBlock} and persists it to the node's BIB file.
	 * 
	 * @param bib new BIB for this node
	 */
	public void setBasicInformationBlock(BasicInformationBlock bib) {
		mBIB = bib;
		// Setting a BIB also counts as daemon activity.
		mLastDaemonUpdate = System.currentTimeMillis();
		
		// Same path pattern as the constructor, so the saved file is read back when the node is
		// built again; a write failure is only logged and the new BIB stays in memory.
		File bibFile	= FileSystems.getDefault().getPath("conf", "Node_"+mBaseboard.getAddress()+"-"+mAddress+".bib").toFile();
		try {
			bib.toPropertyFile(bibFile);
		} catch (IOException e) {
			mLog.error("Could not persist BIB for node "+mBaseboard.getAddress()+"-"+mAddress+": "+e.getMessage());
		}
	}

	@Override
	public BasicInformationBlock getBasicInformationBlock() {
		return mBIB;
	}

	@Override
	@XmlElement(name="daemonSensor")
	public Collection<DaemonSensor> getDaemonSensorsList() {
		// Goes through getDaemonSensors, so the XML output holds no daemon sensors while the
		// daemon is inactive.
		return getDaemonSensors().values();
	}
	
	@Override
	public long getLastDaemonUpdate() {
		return mLastDaemonUpdate;
	}

	@Override
	public boolean equals(Object obj) {
		// Equality uses slot address, node type and baseboard only; sensor values and the BIB are
		// ignored.
		if (!(obj instanceof MutableNode))		// wrong type
			return false;
		return ((MutableNode)obj).getAddress() == this.getAddress() &&
				((MutableNode)obj).getNodeType().equals(this.getNodeType()) &&
				((MutableNode)obj).getBaseboard() != null &&
				((MutableNode)obj).getBaseboard().equals(this.getBaseboard());
	}

	@Override
	public int hashCode() {
		// Built from the same three fields as equals, so equal nodes have equal hash codes.
		return getBaseboard().hashCode() + getNodeType().hashCode() + Integer.valueOf(getAddress()).hashCode();
	}
	
}
