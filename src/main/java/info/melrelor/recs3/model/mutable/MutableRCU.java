/*
 * Models one rack control unit as a tree of baseboards, backplanes, Ethernet switches (held by an
 * EthernetSwitchManager), fans and aggregated sensor values. In local mode connectLocal supplies
 * the command and management objects; otherwise getMasterInstance lazily builds an authenticated
 * XML-RPC proxy to this unit's address. Command methods such as node power, fan speed or KVM
 * selection are forwarded through that instance, while the *Local methods change the model
 * directly. update() pulls the serialized status, lets XStream rebuild it as a second MutableRCU
 * and merges it into this tree through updateModel, firing DETECTED and REMOVED
 * HardwareChangedEvents to the registered listeners. setType (or an update) must run before
 * addEthernetSwitch, which reads the hardware configuration it sets.
 */
package info.melrelor.recs3.model.mutable;

import com.thoughtworks.xstream.XStream;

import info.melrelor.recs3.RECSMaster;
import info.melrelor.recs3.RPC.IMasterCommands;
import info.melrelor.recs3.RPC.IRCUCommands;
import info.melrelor.recs3.comm.HTTPServer;
import info.melrelor.recs3.management.BackplaneInitData;
import info.melrelor.recs3.management.BaseboardInitData;
import info.melrelor.recs3.management.EthernetSwitchManager;
import info.melrelor.recs3.management.IRCUManagementInterface;
import info.melrelor.recs3.management.hardwareconfig.AbstractRcuHardwareConfiguration;
import info.melrelor.recs3.management.hardwareconfig.HardwareDatabase;
import info.melrelor.recs3.model.Backplane;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.EthernetSwitch;
import info.melrelor.recs3.model.Fan;
import info.melrelor.recs3.model.IHealthProvider;
import info.melrelor.recs3.model.ISensorValueProvider;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.model.SensorValue;
import info.melrelor.recs3.model.Switch;
import info.melrelor.recs3.model.util.HardwareChangedEvent;
import info.melrelor.recs3.model.util.HardwareChangedListener;
import info.melrelor.recs3.model.util.SensorValueAggregate;
import info.melrelor.recs3.utils.Config;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.LogMarkers;
import org.apache.logging.log4j.Logger;

import redstone.xmlrpc.XmlRpcException;
import redstone.xmlrpc.XmlRpcProxy;

/**
 * With XmlAccessType.NONE, JAXB writes only the members this class annotates: type, fan speed, KVM
 * node ID, rack ID, power values and the backplane and baseboard ID lists. The child maps
 * themselves are not written.
 */
@XmlRootElement(name = "rcu")
@XmlAccessorType(XmlAccessType.NONE)
public class MutableRCU extends MutableMaster implements RCU {
	/** Power budget for management subsystem */
	private int mManagementPowerBudget;
	
	/** Instance to use for communicating with the master. */
	private transient IRCUCommands mMasterInstance;
	/** Instance to use for managing the actual physical hardware. */
	private transient IRCUManagementInterface mManagement;
	/** XStream instance used to deserialize the model tree received from the master. */
	private transient XStream mXStream;
	
	/** Type of this RCU. */
	@XmlAttribute(name = "rcuType")
	private RCU.RcuType mType;
	
	/** Overall speed of all fans. */
	@XmlAttribute(name = "fanSpeed")
	private int mOverallFanSpeed;
	
	/** All baseboards of this RCU. */
	private Map<Integer, MutableBaseboard> mBaseboards = new HashMap<Integer, MutableBaseboard>();

	/** All backplanes of this RCU. */
	private Map<Integer, MutableBackplane> mBackplanes = new HashMap<Integer, MutableBackplane>();
	
	/** Ethernet switch manager of this RCU. */
	private EthernetSwitchManager mEthernetSwitchManager = new EthernetSwitchManager(this);
	
	/** Fans of this RCU. */
	private Map<Fan.FanPosition, MutableFan> mFans = new TreeMap<Fan.FanPosition, MutableFan>();

	/** Partner RPUs (that is RPUs that provide redundant ethernet switching capability). */
	private transient List<RPU> mPartners = new ArrayList<RPU>(1);

	/** Node currently selected for KVM. */
	private Node mKVMNode;
	
	/** Hardware config for this RCU. */
	private AbstractRcuHardwareConfiguration mHardwareConfig;
	
	/**
	 * Holds the number of nodes on all baseboards; its value changes only when updateStats runs.
	 */
	private transient SensorValue mNodeCount;
	/**
	 * These aggregates start with no inputs; addBaseboard registers each new baseboard's sensors,
	 * so their values follow the baseboards added so far.
	 */
	private transient SensorValueAggregate mPowerUsage;
	private transient SensorValueAggregate mInfrastructurePowerUsage;
	/**
	 * Fed with each baseboard's highest temperature, so this is the mean of the per-baseboard
	 * maxima, not of every sensor.
	 */
	private transient SensorValueAggregate mAverageTemperature;
	private transient SensorValueAggregate mHighestTemperature;
	private transient SensorValueAggregate mOnNodesCount;
	
	private static transient Logger mLog = LogManager.getLogger();
	
	/**
	 * Creates a new MutableRCU
	 * @param name name of new RCU
	 * @param ip IP address of the new RCU
	 */
	public MutableRCU(String name, InetAddress ip) {
		// The IP may be null here, as the JAXB constructor shows; code that formats the address
		// needs it set first.
		super(name, ip);
		mMasterInstance = null;
		mManagement = null;
		// Each instance gets its own XStream, which update() uses to turn the master's status
		// string back into a MutableRCU.
		mXStream = RECSMaster.getNewXStream();
		mKVMNode = null;
		// Base power budget in watts-style units from the configuration (default 10);
		// getNeededPowerBudget adds the budgets of powered nodes to it.
		mManagementPowerBudget = Config.getPropertyInt("RCUManagementPowerBudget", 10);
		
		// Create sensor value aggregates
		mNodeCount = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, ("RCU node count"));
		// The Mode decides how inputs combine: Sum for power and on-node counts, Average and
		// Highest for temperatures.
		mPowerUsage = new SensorValueAggregate(ISensorValueProvider.Unit.POWER, SensorValueAggregate.Mode.Sum, ("RCU power usage"));
		mInfrastructurePowerUsage = new SensorValueAggregate(ISensorValueProvider.Unit.POWER, SensorValueAggregate.Mode.Sum, ("RCU infrastructure power usage"));
		mAverageTemperature = new SensorValueAggregate(ISensorValueProvider.Unit.TEMPERATURE, SensorValueAggregate.Mode.Average, ("RCU average temperature"));
		mHighestTemperature = new SensorValueAggregate(ISensorValueProvider.Unit.TEMPERATURE, SensorValueAggregate.Mode.Highest, ("RCU highest temperature"));
		mOnNodesCount = new SensorValueAggregate(ISensorValueProvider.Unit.DIMENSIONLESS, SensorValueAggregate.Mode.Sum, ("RCU on nodes count"));
		
		// The configured start speed is clamped to the range from minimumFanSpeed to 100: e.g. 120
		// becomes 100, and 20 with a minimum of 30 becomes 30.
		mOverallFanSpeed = Config.getPropertyInt("RCU_OverallFanSpeed", 30);
		if (mOverallFanSpeed > 100)
			mOverallFanSpeed = 100;
		else if (mOverallFanSpeed < Config.getPropertyInt("minimumFanSpeed", 30))
			mOverallFanSpeed = Config.getPropertyInt("minimumFanSpeed", 30);
	}
	
	/**
	 * Needed by jaxb as default constructor.
	 */
	@Deprecated
	private MutableRCU() {
		// The IP stays null until setIPAddress runs, so serialize and toString, which call
		// getHostAddress on it, need an address first.
		this("", null);
	}
	
	/**
	 * Local wiring: after this call getManagement returns the given object, and getMasterInstance
	 * returns masterInstance without building a proxy.
	 */
	public void connectLocal(IRCUCommands masterInstance, IRCUManagementInterface management) {
		mMasterInstance = masterInstance;
		mManagement = management;
	}

	@Override
	public IMasterCommands getMasterInstance() {
		// Only when no instance exists is a proxy built, so a connectLocal instance is never
		// replaced here. The URL is protocol + host + ":" + port + "/xml-rpc/rcu/", and every
		// request carries a Basic Authorization header. On a MalformedURLException the trace is
		// printed and the still-null field is returned.
		if (mMasterInstance == null) {
			// local access to remote master requested -> create proxy
			try {
				mMasterInstance = (IRCUCommands)XmlRpcProxy.createProxy(new URL(HTTPServer.getPreferredProtocol() + HTTPServer.getUrlHost(getIPAddress()) + ":" + HTTPServer.getPreferredPort() + "/xml-rpc/rcu/"), new Class[]{IRCUCommands.class}, false);
				((XmlRpcProxy)Proxy.getInvocationHandler(mMasterInstance)).setRequestProperty("Authorization", "Basic " + HTTPServer.getRpcHttpAuthString());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return mMasterInstance;
	}

	@Override
	public IRCUManagementInterface getManagement() {
		// Management exists only where connectLocal supplied it; a remotely built instance always
		// takes this branch.
		if (mManagement == null)
			throw new IllegalStateException("Tried to access functionality remotely that is only available locally!");
		return mManagement;
	}
	
	@Override
	public final void setIPAddress(InetAddress ip) {
		super.setIPAddress(ip);
		// The proxy is rebuilt for the new address only when the current instance is an XML-RPC
		// dynamic proxy; local instances are kept. If no proxy exists yet, nothing is needed,
		// because getMasterInstance builds one from the current address later.
		if (mMasterInstance != null && Proxy.isProxyClass(mMasterInstance.getClass()) && Proxy.getInvocationHandler(mMasterInstance) instanceof XmlRpcProxy) {
			try {
				mMasterInstance = (IRCUCommands)XmlRpcProxy.createProxy(new URL(HTTPServer.getPreferredProtocol() + HTTPServer.getUrlHost(getIPAddress()) + ":" + HTTPServer.getPreferredPort() + "/xml-rpc/rcu/"), new Class[]{IRCUCommands.class}, false);
				((XmlRpcProxy)Proxy.getInvocationHandler(mMasterInstance)).setRequestProperty("Authorization", "Basic " + HTTPServer.getRpcHttpAuthString());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Needs at least three '|'-separated fields and reads field 0 as the name and field 2 as a
	 * host name or address. Field 1 is skipped, so no ID is restored. A name containing '|' shifts
	 * the fields.
	 */
	public static MutableMaster deserialize(String serialized) {
		String[] fields = serialized.split("\\|");
		if (fields.length >= 3) {
			try {
				return new MutableRCU(fields[0], InetAddress.getByName(fields[2]));
			} catch (UnknownHostException e) {
				// An unresolvable host only prints the trace and falls through to the
				// IllegalArgumentException below.
				e.printStackTrace();
			}
		}
		throw new IllegalArgumentException("No valid serialized data");
	}
	
	@Override
	public String serialize() {
		// The result has the form "RCU|<name>|<id>|<host address>", with the address in numeric
		// form from getHostAddress.
		StringBuilder b = new StringBuilder(100);
		b.append("RCU|");
		b.append(getName());
		b.append('|');
		b.append(getID());
		b.append('|');
		b.append(getIPAddress().getHostAddress());
		return b.toString();
	}
	
	/**
	 * Adds a new backplane with given id to this RCU by creating a new MutableBackplane instance.
	 * @param bpID ID of new backplane
	 * @param bpData init data of new backplane
	 */
	public void addBackplane(int bpID, BackplaneInitData bpData) {
		// HashMap.put replaces any backplane already stored under bpID, and the DETECTED event
		// still fires in that case.
		MutableBackplane bp = new MutableBackplane(this, bpID, bpData);
		mBackplanes.put(bpID, bp);
		
		// notify listeners of new backplane
		HardwareChangedEvent event = new HardwareChangedEvent(this, bp, HardwareChangedEvent.HardwareChangeType.DETECTED);
		// Listeners run synchronously on the calling thread, after the backplane is already
		// reachable through getBackplane.
		for (HardwareChangedListener l : mListeners.getListeners(HardwareChangedListener.class)) {
			l.hardwareChanged(event);
		}
	}
	
	@Override
	public Backplane getBackplane(int bpID) {
		return mBackplanes.get(bpID);
	}

	/**
	 * @param bpID ID of backplane to get
	 * @return mutable version of Backplane with specified ID (null if it doesn't exist)
	 */
	public MutableBackplane getMutableBackplane(int bpID) {
		return mBackplanes.get(bpID);
	}
	
	@Override
	public Map<Integer, Backplane> getBackplanes() {
		// The unmodifiable map is a live view: later additions and removals in mBackplanes show
		// through, but callers cannot change it.
		return Collections.<Integer, Backplane>unmodifiableMap(mBackplanes);
	}
	
	/**
	 * @return all defined backplanes (mutable versions)
	 */
	public Map<Integer, MutableBackplane> getMutableBackplanes() {
		return Collections.unmodifiableMap(mBackplanes);
	}

	@XmlElement(name = "backplaneId")
	@Override
	public Vector<String> getBackplaneIds() {
		// IDs come out in HashMap iteration order, which has no relation to the backplane numbers.
		Vector<String> ret = new Vector<String>(mBackplanes.size());
		for (Backplane bp : mBackplanes.values()) {
			ret.add(bp.getID());
		}
		return ret;
	}

	public void addEthernetSwitch(int switchAddress) {
		// The port count comes from mHardwareConfig, so this needs setType or an update first; the
		// switch is registered with the manager before listeners hear of it.
		MutableEthernetSwitch ethSwitch = new MutableEthernetSwitch(this, switchAddress, mHardwareConfig.getEthernetSwitchPortCount());
		mEthernetSwitchManager.addSwitch(switchAddress, ethSwitch);
		
		// notify listeners of new ethernet switch
		HardwareChangedEvent event = new HardwareChangedEvent(this, ethSwitch, HardwareChangedEvent.HardwareChangeType.DETECTED);
		for (HardwareChangedListener l : mListeners.getListeners(HardwareChangedListener.class)) {
			l.hardwareChanged(event);
		}		
	}
	
	public void enableSwitch(int switchAddress) {
		// Uses the field directly rather than getManagement, so the local-only check there is not
		// applied.
		mManagement.enableSwitch(switchAddress);
	}
	
	@Override
	public EthernetSwitchManager getEthernetSwitchManager() {
		return mEthernetSwitchManager;
	}

	@Override
	public EthernetSwitch getEthernetSwitch(int switchAddress) {
		return mEthernetSwitchManager.getSwitch(switchAddress);
	}

	@Override
	public Map<Integer, EthernetSwitch> getEthernetSwitches() {
		return mEthernetSwitchManager.getSwitches();
	}
	
	/**
	 * @param switchAddress address of switch to get
	 * @return mutable version of Ethernet switch with specified ID (null if it doesn't exist)
	 */
	public MutableEthernetSwitch getMutableEthernetSwitch(int switchAddress) {
		return mEthernetSwitchManager.getMutableSwitch(switchAddress);
	}
	
	/**
	 * @return all defined Ethernet switches (mutable versions)
	 */
	public Map<Integer, MutableEthernetSwitch> getMutableEthernetSwitches() {
		return Collections.unmodifiableMap(mEthernetSwitchManager.getMutableSwitches());
	}

	@Override
	public List<Integer> getVlansOfSwitchPort(int switchAddress, int port) {
		// Reads the local model rather than asking the master, so it shows the state from the last
		// update or local change.
		return mEthernetSwitchManager.getSwitch(switchAddress).getPortVlanIDs(port);
	}

	/**
	 * The change is only sent to the master; this method does not touch the local switch model.
	 */
	@Override
	public void setSwitchPortVlanIds(int switchAddress, int port, List<Integer> vlanIDs) {
		((IRCUCommands)getMasterInstance()).setSwitchPortVlanIDs(switchAddress, port, vlanIDs);
	}
	
	@Override
	public Switch.PortLink getEthernetSwitchPortLink(int switchAddress, int port) {
		return mEthernetSwitchManager.getSwitch(switchAddress).getPortLink(port);
	}

	/**
	 * Adds a new fan on initialization of model tree
	 */
	public void addFanInitial(Fan.FanPosition position, int baseboardAddr, int fanConnector) {
		// The fan is first created, and then its installed state is taken from
		// "Fan_RCU_<position>_present" (default true). That step adds or removes its health sensor
		// and fires DETECTED or REMOVED.
		addNewFan(position, baseboardAddr, fanConnector);
		setFanInstalledLocal(position, Config.getPropertyBool("Fan_RCU_" + position.toString() + "_present", true));
	}
	
	public void addNewFan(Fan.FanPosition position, int baseboardAddr, int fanConnector) {
		// A missing baseboard is only reported when the configuration expects the fan. The fan is
		// still created with a null baseboard, and any fan already at this position is replaced.
		Baseboard bb = getBaseboard(baseboardAddr);
		if (bb == null) {
			if (Config.getPropertyBool("Fan_RCU_" + position.toString() + "_present", true)) {
				mLog.warn("Baseboard used for fan " + position + " missing!");
				// The same warning is logged a second time with the HEALTH marker so
				// health-oriented log output picks it up.
				mLog.warn(LogMarkers.HEALTH, "Baseboard used for fan " + position + " missing!");
			}
		} else
			mLog.debug("Adding Fan on position " + position + ", connected to baseboard " + baseboardAddr + " on connector " + fanConnector);
		MutableFan fan = new MutableFan(position, this, bb, fanConnector, true);
		mFans.put(position, fan);
	}
	
	public void setFanInstalledLocal(Fan.FanPosition position, boolean installed) {
		MutableFan fan;
		// The fan must already exist at this position, for example from addNewFan; otherwise the
		// lookup yields null and setInstalled cannot run.
		synchronized (mFans) {
			fan = mFans.get(position);
			fan.setInstalled(installed);
		}
		if (installed) {
			// The configuration is written only when it differs, so the next addFanInitial, for
			// example after a restart, restores the same installed state.
			if (!Config.getPropertyBool("Fan_RCU_" + position.toString() + "_present", true))
				Config.setProperty("Fan_RCU_" + position.toString() + "_present", true);
			if (fan.getBaseboard() == null) {
				mLog.warn("Baseboard used for fan " + position + " missing!");
				mLog.warn(LogMarkers.HEALTH, "Baseboard used for fan " + position + " missing!");
			}
			
			// fan is installed, add sensors and notify listeners
			addHealthSensor(fan.getHealth());
			
			// Listeners get DETECTED after the health sensor is registered, so they can already
			// read the fan's health through this RCU.
			HardwareChangedEvent event = new HardwareChangedEvent(this, fan, HardwareChangedEvent.HardwareChangeType.DETECTED);
			for (HardwareChangedListener l : mListeners.getListeners(HardwareChangedListener.class)) {
				l.hardwareChanged(event);
			}
		} else {
			// Mirrors the installed branch: the property is set to false, the health sensor is
			// unregistered, and REMOVED is sent.
			if (Config.getPropertyBool("Fan_RCU_" + position.toString() + "_present", true))
				Config.setProperty("Fan_RCU_" + position.toString() + "_present", false);
			
			// fan removed, remove sensors and notify listeners
			removeHealthSensor(fan.getHealth());
			
			HardwareChangedEvent event = new HardwareChangedEvent(this, fan, HardwareChangedEvent.HardwareChangeType.REMOVED);
			for (HardwareChangedListener l : mListeners.getListeners(HardwareChangedListener.class)) {
				l.hardwareChanged(event);
			}
		}
	}
	
	/**
	 * Gets all installed fans.
	 * @return all installed fans.
	 */
	@Override
	public Map<Fan.FanPosition, Fan> getInstalledFans() {
		// Returns a new HashMap snapshot; the position order of the TreeMap is not kept.
		Map<Fan.FanPosition, Fan> fans = getFans();
		Map<Fan.FanPosition, Fan> ret = new HashMap<Fan.FanPosition, Fan>();
		for (Map.Entry<Fan.FanPosition, Fan> e : fans.entrySet()) {
			if (e.getValue().isInstalled())
				ret.put(e.getKey(), e.getValue());
		}
		return ret;
	}

	@Override
	public void setFanSpeed(Fan.FanPosition position, int percent) {
		// Holding this object's monitor serializes master calls made through this RCU. The fan is
		// sent as its enum ordinal, so both sides need the same FanPosition order.
		synchronized (this) {
			((IRCUCommands)getMasterInstance()).setFanSpeed(position.ordinal(), percent);
		}
	}

	@Override
	public void setFanInstalled(Fan.FanPosition position, boolean installed) {
		synchronized (this) {
			((IRCUCommands)getMasterInstance()).setFanInstalled(position.ordinal(), installed);
		}
	}

	@Override
	public Map<Fan.FanPosition, Fan> getFans() {
		return Collections.<Fan.FanPosition, Fan>unmodifiableMap(mFans);
	}
	
	/**
	 * @return mutable versions of all fans
	 */
	public Map<Fan.FanPosition, MutableFan> getMutableFans() {
		return Collections.unmodifiableMap(mFans);
	}

	/**
	 * @param pos position of fan to get
	 * @return mutable version of fan at specified location
	 */
	public MutableFan getMutableFan(Fan.FanPosition pos) {
		return mFans.get(pos);
	}
	
	@Override
	public Map<Fan.FanPosition, Fan> getFans(IHealthProvider.HealthStatus status) {
		Map<Fan.FanPosition, Fan> fans = getFans();
		Map<Fan.FanPosition, Fan> ret = new HashMap<Fan.FanPosition, Fan>();
		for (Map.Entry<Fan.FanPosition, Fan> e : fans.entrySet()) {
			// Fans are compared by the status of their own health object, installed or not.
			if (e.getValue().getHealth().getStatus().equals(status))
				ret.put(e.getKey(), e.getValue());
		}
		return ret;
	}
	
	/**
	 * Updates RPM values of all fans connected to specified baseboard.
	 * @param baseboard baseboard to update fan RPM values from
	 * @param rpms list of rpm values
	 */
	public void updateFanRpms(Baseboard baseboard, List<Integer> rpms) {
		// Only fans whose baseboard equals the given one are touched, and the connector number
		// indexes rpms. With four values, for example, a fan on connector 5 is skipped and keeps
		// its old RPM.
		for (MutableFan f : getMutableFans().values()) {
			if (baseboard.equals(f.getBaseboard())) {
				int conn = f.getFanConnector();
				if (conn < rpms.size())
					f.updateRPM(rpms.get(conn));
			}
		}
	}

	@Override
	public int getOverallFanSpeed() {
		synchronized (this) {
			// Read under the same monitor that updateModel holds while writing this field.
			return mOverallFanSpeed;
		}
	}

	@Override
	public void setOverallFanSpeed(int percent) {
		synchronized (this) {
			((IRCUCommands)getMasterInstance()).setOverallFanSpeed(percent);
		}
	}

	/**
	 * Updates overall fan speed in model.
	 */
	public void setOverallFanSpeedLocal(int percent) {
		// Clamping order: below 0 goes to 0, above 100 to 100, then anything under minimumFanSpeed
		// is raised to it. For example, -5 ends as 30 and 150 as 100 with the default minimum.
		mOverallFanSpeed = percent;
		if (mOverallFanSpeed < 0)
			mOverallFanSpeed = 0;
		if (mOverallFanSpeed > 100)
			mOverallFanSpeed = 100;
		if (mOverallFanSpeed < Config.getPropertyInt("minimumFanSpeed", 30))
			mOverallFanSpeed = Config.getPropertyInt("minimumFanSpeed", 30);
		
		// The second argument of setSpeedLocal is false for every RCU fan here.
		for (MutableFan f : mFans.values())
			f.setSpeedLocal(mOverallFanSpeed, false);
		for (MutableBaseboard b : mBaseboards.values()) { // baseboard fans are set on every second connector
			// An APLS baseboard drives connectors 0 and 2 (maxConnector 4); other types drive 0, 2
			// and 4 (maxConnector 6).
			int maxConnector = b.getBaseboardType().equals(Baseboard.BaseboardType.APLS) ? 4 : 6;
			for (int i = 0; i < maxConnector; i += 2) {
				b.setFanSpeed(i, mOverallFanSpeed);
			}
		}
	}

	/**
	 * Adds a new baseboard with given address to this RCU, creating a new instance of MutableBaseboard.
	 * @param baseboardAddress address of new baseboard
	 * @param bbData init data of new baseboard
	 */
	public void addBaseboard(int baseboardAddress, BaseboardInitData bbData) {
		MutableBaseboard b = new MutableBaseboard(this, baseboardAddress, bbData);
		
		// Sensors are registered before the baseboard is stored and announced, so listeners
		// reacting to DETECTED already see its values in the RCU aggregates.
		addHealthSensor(b.getHealth());
		mPowerUsage.addSensor(b.getPower());
		mInfrastructurePowerUsage.addSensor(b.getInfrastructurePower());
		// The baseboard's highest temperature feeds both the average and the highest aggregate.
		mAverageTemperature.addSensor(b.getHighestTemperature());
		mHighestTemperature.addSensor(b.getHighestTemperature());
		mOnNodesCount.addSensor(b.getOnNodes());
		
		mBaseboards.put(baseboardAddress, b);
		
		// notify listeners of new baseboard
		HardwareChangedEvent event = new HardwareChangedEvent(this, b, HardwareChangedEvent.HardwareChangeType.DETECTED);
		for (HardwareChangedListener l : mListeners.getListeners(HardwareChangedListener.class)) {
			l.hardwareChanged(event);
		}
	}

	@Override
	public Baseboard getBaseboard(int baseboardAddress) {
		return mBaseboards.get(baseboardAddress);
	}
	
	/**
	 * @param baseboardAddress address of baseboard to get
	 * @return mutable version of Baseboard at given address
	 */
	public MutableBaseboard getMutableBaseboard(int baseboardAddress) {
		return mBaseboards.get(baseboardAddress);
	}

	@Override
	public Map<Integer, Baseboard> getBaseboards() {
		return Collections.<Integer, Baseboard>unmodifiableMap(mBaseboards);
	}
	
	/**
	 * @return mutable versions of all defined Baseboards
	 */
	public Map<Integer, MutableBaseboard> getMutableBaseboards() {
		return Collections.<Integer, MutableBaseboard>unmodifiableMap(mBaseboards);
	}

	@XmlElement(name = "baseBoardId")
	@Override
	public Vector<String> getBaseboardIds() {
		Vector<String> ret = new Vector<String>(mBaseboards.size());
		for (Baseboard b : mBaseboards.values()) {
			ret.add(b.getID());
		}
		return ret;
	}

	@Override
	public List<Node> getNodes() {
		// Builds a new list on each call by walking every baseboard, so getNode and
		// getNodes(status) cost a full scan each time.
		List<Node> ret = new LinkedList<Node>();
		for (Baseboard b : mBaseboards.values()) {
			ret.addAll(b.getNodes().values());
		}
		return ret;
	}
	
	@Override
	public List<Node> getNodes(IHealthProvider.HealthStatus status) {
		List<Node> nodes = getNodes();
		List<Node> ret = new ArrayList<Node>();
		for (Node n : nodes) {
			if (n.getHealth().getStatus() == status)
				ret.add(n);
		}
		return ret;
	}

	@Override
	public Node getNode(String nodeId) {
		for (Node n : getNodes()) {
			if (n.getID().equals(nodeId))
				return n;
		}
		return null;
	}
	
	@Override
	public Node getNodeByAddress(int baseboardAddress, int nodeAddress) {
		// An unknown baseboard address gives null instead of an exception; selectKVMLocal relies
		// on that.
		Baseboard b = mBaseboards.get(baseboardAddress);
		if (b != null)
			return b.getNode(nodeAddress);
		return null;
	}

	@Override
	public ISensorValueProvider getNodeCount() {
		return mNodeCount;
	}
	
	@Override
	public Node getKVMNode() {
		// The KVM field is read and written only while holding this object's monitor, which keeps
		// the getters consistent with selectKVM and updateModel.
		synchronized (this) {
			return mKVMNode;
		}
	}
	
	@XmlAttribute(name = "kvmNode")
	@Override
	public String getKVMNodeId() {
		synchronized (this) {
			if (mKVMNode != null)
				return mKVMNode.getID();
			return null;
		}
	}

	@Override
	public void selectKVM(Node nde) {
		// The master call runs first; if it throws, mKVMNode keeps the previous node. The node
		// must have a baseboard for its address to be sent.
		synchronized (this) {
			((IRCUCommands)getMasterInstance()).selectKVM(nde.getBaseboard().getAddress(), nde.getAddress());
			mKVMNode = nde;
		}
	}
	
	/**
	 * Stores the node selected for KVM in the model.
	 */
	public void selectKVMLocal(int baseboardAddress, int nodeAddress) {
		synchronized (this) {
			// Stores null when no node exists at the given addresses.
			mKVMNode = getNodeByAddress(baseboardAddress, nodeAddress);
		}
	}
	
	@Override
	public ISensorValueProvider getOnNodeCount() {
		return mOnNodesCount;
	}
	
	@Override
	public synchronized void nodePowerOn(int baseboardAddress, int nodeAddress) {
		((IRCUCommands)getMasterInstance()).nodePowerOn(baseboardAddress, nodeAddress);
	}
	
	@Override
	public synchronized void nodeReset(int baseboardAddress, int nodeAddress) {
		((IRCUCommands)getMasterInstance()).nodeReset(baseboardAddress, nodeAddress);
	}

	@Override
	public synchronized void nodeSleep(int baseboardAddress, int nodeAddress) {
		((IRCUCommands)getMasterInstance()).nodeSleep(baseboardAddress, nodeAddress);
	}

	@Override
	public synchronized void nodePowerHardOff(int baseboardAddress, int nodeAddress) {
		((IRCUCommands)getMasterInstance()).nodePowerHardOff(baseboardAddress, nodeAddress);
	}

	@Override
	public synchronized void nodePowerButton(int baseboardAddress, int nodeAddress) {
		((IRCUCommands)getMasterInstance()).nodePowerButton(baseboardAddress, nodeAddress);
	}
	
	@Override
	public ISensorValueProvider getPowerUsage() {
		return mPowerUsage;
	}
	
	/**
	 * Exposes the aggregate's current value as an XML attribute, read at the moment of
	 * marshalling.
	 */
	@XmlAttribute(name = "power")
	public double getCurrentPower() {
		return mPowerUsage.getValue();
	}
	
	@Override
	public ISensorValueProvider getInfrastructurePowerUsage() {
		return mInfrastructurePowerUsage;
	}

	@XmlAttribute(name = "infrastructurePower")
	public double getCurrentInfrastructurePower() {
		return mInfrastructurePowerUsage.getValue();
	}
	
	@Override
	public ISensorValueProvider getAverageTemperature() {
		return mAverageTemperature;
	}
	
	@Override
	public Object getHighestTemperature() {
		return mHighestTemperature;
	}
	
	/**
	 * @return management power budget of RCU
	 */
	@Override
	public int getManagementPowerBudget() {
		return mManagementPowerBudget;
	}

	/**
	 * @return current needed power budget of RCU
	 */
	@Override
	public int getNeededPowerBudget() {
		// The base budget plus the budget of each powered node: with a base of 10 and two powered
		// nodes of 25 each, the result is 60; nodes that are off add nothing.
		int ret = mManagementPowerBudget;
		for (Baseboard b : mBaseboards.values()) {
			for (Node n : b.getNodes().values()) {
				if (n.isOn())
					ret += n.getPowerBudget();
			}
		}
		return ret;
	}
	
	public void addPartner(RPU partner) {
		// Partners are transient, so they are not carried through serialization, and getPartners
		// returns this same list, not a copy.
		mPartners.add(partner);
	}
	
	@Override
	public synchronized boolean setReverseUSBMode(Node nde, boolean status) {
		// Only the node's baseboard address is sent, so the mode applies at baseboard level on the
		// master side.
		return ((IRCUCommands)getMasterInstance()).setReverseUSBMode(nde.getBaseboard().getAddress(), status);
	}

	@Override
	public void executeDaemonCommand(int baseboardAddress, int nodeAddress, String command, String parameters) {
		synchronized (this) {
			((IRCUCommands)getMasterInstance()).executeDaemonCommand(baseboardAddress, nodeAddress, command, parameters);
		}
	}

	@Override
	public void setBootSource(int baseboardAddress, int nodeAddress, Node.BootSource source, boolean persistent) {
		synchronized (this) {
			((IRCUCommands)getMasterInstance()).setBootSource(baseboardAddress, nodeAddress, source.toString(), persistent);
		}
	}

	@Override
	public void sendConsoleText(String text) {
		synchronized (this) {
			((IRCUCommands)getMasterInstance()).sendConsoleText(text);
		}
	}

	@Override
	public void setConsoleBaudrate(int baudrate) {
		synchronized (this) {
			((IRCUCommands)getMasterInstance()).setConsoleBaudrate(baudrate);
		}
	}
	
	@Override
	public List<RPU> getPartners() {
		return mPartners;
	}
	
	@Override
	public RCU.RcuType getType() {
		return mType;
	}
	
	/**
	 * Sets type of current RCU.
	 * @param type RCU type to set
	 */
	public void setType(RCU.RcuType type) {
		mType = type;
		// The database entry for the type is cast to the RCU configuration, and the switch manager
		// receives the same object so that its switches agree with this RCU.
		mHardwareConfig = (AbstractRcuHardwareConfiguration) HardwareDatabase.getConfiguration(mType);
		mEthernetSwitchManager.setHardwareConfig(mHardwareConfig);
	}

	@Override
	@XmlAttribute(name = "rackId")
	public String getRCUId() {
		// Always returns the constant "RCK_1", whatever the RCU.
		return "RCK_1";
	}

	/**
	 * Updates sensor values.
	 */
	public void updateStats() {
		// node count
		mNodeCount.updateValue(getNodes().size());
	}

	@Override
	public void setLighting(boolean status) {
		synchronized (this) {
			((IRCUCommands)getMasterInstance()).setLighting(status);
		}
	}

	@Override
	public AbstractRcuHardwareConfiguration getHardwareConfig() {
		return mHardwareConfig;
	}

	@Override
	public synchronized void update() throws XmlRpcException {
		// get update data, a failure goes to the caller
		String serialized = getMasterInstance().getSerializedStatus();
		
		// only if no error occurred update model
		MutableRCU updatedTree = (MutableRCU) mXStream.fromXML(serialized);
		
		// The merge is done by hand, rather than by replacing this object, so that listener
		// registrations and object identities stay the same for holders of the current tree.
		updateModel(updatedTree);
	}
	
	private void updateModel(RCU updated) {
		// update this tree from rcu tree - first generic master data
		synchronized (this) {
			// The caller's monitor is already held through the synchronized update(); this block
			// and the nested lock on updated also keep readers of the fan speed and KVM fields out
			// while the merge runs.
			super.updateModel(updated);
			mManagementPowerBudget = updated.getManagementPowerBudget();
			mType = updated.getType();
			mHardwareConfig = updated.getHardwareConfig();
			mEthernetSwitchManager.setHardwareConfig(updated.getHardwareConfig());
			
			// then RCU-specific data
			synchronized (updated) {
				mOverallFanSpeed = updated.getOverallFanSpeed();
			}
			
			// then update sub components of RCU, such as baseboards, backplanes, etc.
			// baseboards
			if (updated.getBaseboards() != null) {
				for (Map.Entry<Integer, Baseboard> e : updated.getBaseboards().entrySet()) {
					// New baseboards are created through addBaseboard so they get sensors and a
					// DETECTED event, and are then filled from the remote copy like existing ones.
					if (!mBaseboards.containsKey(e.getKey()))
						addBaseboard(e.getKey(), new BaseboardInitData(e.getValue().getBaseboardType(), e.getValue().getNodeTypes(), e.getValue().getFirmwareVersion(), e.getValue().getPCBRevision()));
					MutableBaseboard b = getMutableBaseboard(e.getKey());
					b.updateModel(e.getValue());
				}
				// check if there are baseboards that are now detached from model tree, notify listeners
				for (Integer id : new ArrayList<Integer>(mBaseboards.keySet())) {
					if (!updated.getBaseboards().containsKey(id)) {
						HardwareChangedEvent event = new HardwareChangedEvent(this, mBaseboards.get(id), HardwareChangedEvent.HardwareChangeType.REMOVED);
						for (HardwareChangedListener l : mListeners.getListeners(HardwareChangedListener.class)) {
							l.hardwareChanged(event);
						}
						mBaseboards.remove(id);
					}
				}
			}
			
			// the remote KVM node is a copy without baseboard, select the node of this tree
			mKVMNode = null;
			for (Map.Entry<Integer, Baseboard> e : updated.getBaseboards().entrySet()) {
				for (Node n : e.getValue().getNodes().values()) {
					if (n == updated.getKVMNode())
						mKVMNode = getNodeByAddress(e.getKey(), n.getAddress());
				}
			}
			
			// backplanes
			if (updated.getBackplanes() != null) {
				for (Map.Entry<Integer, Backplane> e : updated.getBackplanes().entrySet()) {
					// Missing backplanes are built from the remote copy's init data through
					// addBackplane, which also fires DETECTED.
					if (!mBackplanes.containsKey(e.getKey()))
						addBackplane(e.getKey(), new BackplaneInitData(e.getValue().isNextBackplanePresent(), e.getValue().getBaseboardsPresent(), e.getValue().getFirmwareVersion(), e.getValue().getPCBRevision()));
					MutableBackplane b = getMutableBackplane(e.getKey());
					b.updateModel(e.getValue());
				}
				// check if there are backplanes that are now detached from model tree, notify listeners
				for (Integer id : new ArrayList<Integer>(mBackplanes.keySet())) {
					if (!updated.getBackplanes().containsKey(id)) {
						HardwareChangedEvent event = new HardwareChangedEvent(this, mBackplanes.get(id), HardwareChangedEvent.HardwareChangeType.REMOVED);
						for (HardwareChangedListener l : mListeners.getListeners(HardwareChangedListener.class)) {
							l.hardwareChanged(event);
						}
						mBackplanes.remove(id);
					}
				}
			}
			
			// Ethernet switches
			if (updated.getEthernetSwitches() != null) {
				for (Map.Entry<Integer, EthernetSwitch> switchUpdate : updated.getEthernetSwitches().entrySet()) {
					// Unknown switch addresses are created with addEthernetSwitch, which uses the
					// port count from the hardware configuration set earlier in this method.
					if (!mEthernetSwitchManager.getSwitches().containsKey(switchUpdate.getKey()))
						addEthernetSwitch(switchUpdate.getKey());
					MutableEthernetSwitch sw = getMutableEthernetSwitch(switchUpdate.getKey());
					sw.updateModel(switchUpdate.getValue());
				}
				// check if there are Ethernet switches that are now detached from model tree, notify listeners
				for (Integer id : mEthernetSwitchManager.getSwitches().keySet()) {
					if (!updated.getEthernetSwitches().containsKey(id)) {
						HardwareChangedEvent event = new HardwareChangedEvent(this, mEthernetSwitchManager.getSwitch(id), HardwareChangedEvent.HardwareChangeType.REMOVED);
						for (HardwareChangedListener l : mListeners.getListeners(HardwareChangedListener.class)) {
							l.hardwareChanged(event);
						}
						mEthernetSwitchManager.removeSwitch(id);
					}
				}
			}
			
			// fans
			if (updated.getFans() != null) {
				for (Map.Entry<Fan.FanPosition, Fan> e : updated.getFans().entrySet()) {
					if (!mFans.containsKey(e.getKey())) {
						// -1 marks a remote fan without a baseboard; the lookup in addNewFan then
						// finds none and the fan is created without one.
						int addr = -1;
						if (e.getValue().getBaseboard() != null)
							addr = e.getValue().getBaseboard().getAddress();
						// addFanInitial takes the installed state from the local configuration;
						// the following updateModel then copies the remote fan's data.
						addFanInitial(e.getKey(), addr, e.getValue().getFanConnector());
					}
					MutableFan f = getMutableFan(e.getKey());
					f.updateModel(e.getValue());
				}
				// check if there are fans that are now detached from model tree, notify listeners
				for (Fan.FanPosition id : new ArrayList<Fan.FanPosition>(mFans.keySet())) {
					if (!updated.getFans().containsKey(id)) {
						HardwareChangedEvent event = new HardwareChangedEvent(this, mFans.get(id), HardwareChangedEvent.HardwareChangeType.REMOVED);
						for (HardwareChangedListener l : mListeners.getListeners(HardwareChangedListener.class)) {
							l.hardwareChanged(event);
						}
						mFans.remove(id);
					}
				}
			}
		}
	}
	
	/**
	 * XStream leaves an implicit map null when it is empty.
	 */
	private Object readResolve() {
		// Without these checks, getters like getBaseboards would wrap a null map, and updateModel
		// would fail on the first tree that had no baseboards, backplanes or fans.
		if (mBaseboards == null)
			mBaseboards = new HashMap<Integer, MutableBaseboard>();
		if (mBackplanes == null)
			mBackplanes = new HashMap<Integer, MutableBackplane>();
		if (mFans == null)
			mFans = new TreeMap<Fan.FanPosition, MutableFan>();
		return this;
	}
	
	@Override
	public String toString() {
		// Needs a set IP address, like serialize.
		return "RCU " + getIPAddress().getHostAddress();
	}
}
