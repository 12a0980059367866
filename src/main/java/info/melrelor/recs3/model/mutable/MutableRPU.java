package info.melrelor.recs3.model.mutable;

import com.thoughtworks.xstream.XStream;

import info.melrelor.recs3.RECSMaster;
import info.melrelor.recs3.RPC.IMasterCommands;
import info.melrelor.recs3.RPC.IRPUCommands;
import info.melrelor.recs3.comm.HTTPServer;
import info.melrelor.recs3.model.IHealthProvider;
import info.melrelor.recs3.model.ISensorValueProvider;
import info.melrelor.recs3.model.Powersupply;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.model.util.HardwareChangedEvent;
import info.melrelor.recs3.model.util.HardwareChangedListener;
import info.melrelor.recs3.model.util.HealthSensor;
import info.melrelor.recs3.model.util.SensorValueAggregate;
import info.melrelor.recs3.utils.Config;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import redstone.xmlrpc.XmlRpcException;
import redstone.xmlrpc.XmlRpcProxy;

/**
 * Model of an RPU and its power supplies. On the RPU's own host it is the live model that the
 * RPUMaster writes into; anywhere else it mirrors the remote RPU through XML-RPC.
 */
public class MutableRPU extends MutableMaster implements RPU {
	/** Whether this RPU was made known by the manual configuration. */
	private final transient boolean mGetToKnowDone;

	/** Instance to use for communicating with the master. */
	private transient IRPUCommands mMasterInstance;
	/** XStream instance used to deserialize the model tree received from the master. */
	private transient XStream mXStream;

	/** Type of this RPU. */
	private RPU.RpuType mType;

	/** Number of supplies kept on beyond the required power (hot spares). */
	private int mRedundancy;

	/** Power budget the cluster requires from this RPU. */
	private int mRequiredPowerBudget;

	/** Whether the required power budget has been set since start. */
	private boolean mPowerBudgetSet;

	/** In manual mode supplies are switched by the user only. */
	private boolean mManualMode;

	/** Power budget of the RPU's own management. */
	private int mManagementPowerBudget;

	/** Power budget kept in reserve beyond the required budget. */
	private int mAdditionalPowerBudget;

	/** All power supplies of this RPU, keyed by supply address. */
	private Map<Integer, MutablePowersupply> mPowersupplies = new HashMap<Integer, MutablePowersupply>();

	private transient SensorValueAggregate mPowerUsage;
	private transient SensorValueAggregate mOnSuppliesCount;
	private transient SensorValueAggregate mWarningSuppliesCount;
	private transient SensorValueAggregate mCriticalSuppliesCount;

	/**
	 * Creates a new MutableRPU
	 * @param name name of new RPU
	 * @param ip IP address of the new RPU
	 * @param getToKnowDone true for an RPU made known by the manual configuration
	 */
	public MutableRPU(String name, InetAddress ip, boolean getToKnowDone) {
		super(name, ip);
		mGetToKnowDone = getToKnowDone;
		mMasterInstance = null;
		mXStream = RECSMaster.getNewXStream();
		mRedundancy = Config.getPropertyInt("rpuRendundancy", 0);
		mManagementPowerBudget = Config.getPropertyInt("RPUManagementPowerBudget", 0);
		mAdditionalPowerBudget = Config.getPropertyInt("RPUAdditionalPowerBudget", 0);

		mPowerUsage = new SensorValueAggregate(ISensorValueProvider.Unit.POWER, SensorValueAggregate.Mode.Sum, "RPU power usage");
		mOnSuppliesCount = new SensorValueAggregate(ISensorValueProvider.Unit.DIMENSIONLESS, SensorValueAggregate.Mode.Sum, "RPU on supplies count");
		mWarningSuppliesCount = new SensorValueAggregate(ISensorValueProvider.Unit.DIMENSIONLESS, SensorValueAggregate.Mode.Sum, "RPU warning supplies count");
		mCriticalSuppliesCount = new SensorValueAggregate(ISensorValueProvider.Unit.DIMENSIONLESS, SensorValueAggregate.Mode.Sum, "RPU critical supplies count");
	}

	/**
	 * Connects the model to the RPC implementation of the RPUMaster running in this process.
	 * @param masterInstance the local RPC implementation
	 */
	public void connectLocal(IRPUCommands masterInstance) {
		mMasterInstance = masterInstance;
	}

	@Override
	public IMasterCommands getMasterInstance() {
		if (mMasterInstance == null) {
			// local access to remote master requested -> create proxy
			try {
				mMasterInstance = (IRPUCommands)XmlRpcProxy.createProxy(new URL(HTTPServer.getPreferredProtocol() + HTTPServer.getUrlHost(getIPAddress()) + ":" + HTTPServer.getPreferredPort() + "/xml-rpc/rpu/"), new Class[]{IRPUCommands.class}, false);
				((XmlRpcProxy)Proxy.getInvocationHandler(mMasterInstance)).setRequestProperty("Authorization", "Basic " + HTTPServer.getRpcHttpAuthString());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return mMasterInstance;
	}

	@Override
	public final void setIPAddress(InetAddress ip) {
		super.setIPAddress(ip);
		// a proxy still calls the old address, the next getMasterInstance() creates a new one
		if (mMasterInstance != null && Proxy.isProxyClass(mMasterInstance.getClass()) && Proxy.getInvocationHandler(mMasterInstance) instanceof XmlRpcProxy)
			mMasterInstance = null;
	}

	/**
	 * @param serialized "name|ip", as written by {@link #serialize()} after "RPU|"
	 * @return a new RPU with that name and address
	 */
	public static MutableMaster deserialize(String serialized) {
		String[] fields = serialized.split("\\|");
		if (fields.length >= 2) {
			try {
				return new MutableRPU(fields[0], InetAddress.getByName(fields[1]), false);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		throw new IllegalArgumentException("No valid serialized data");
	}

	@Override
	public String serialize() {
		return "RPU|" + getName() + '|' + getIPAddress().getHostAddress();
	}

	/**
	 * Adds a new power supply, creating a new instance of MutablePowersupply.
	 * @param address address of the new supply
	 * @param maxPower maximum power of the new supply in W
	 */
	public void addPowersupply(int address, int maxPower) {
		MutablePowersupply p = new MutablePowersupply(this, address, maxPower);

		addHealthSensor(p.getHealth());
		mPowerUsage.addSensor(p.getPower());
		mOnSuppliesCount.addSensor(p.isOn());
		mWarningSuppliesCount.addSensor(new HealthSensor(p.getHealth(), IHealthProvider.HealthStatus.WARNING));
		mCriticalSuppliesCount.addSensor(new HealthSensor(p.getHealth(), IHealthProvider.HealthStatus.CRITICAL));

		mPowersupplies.put(address, p);

		// notify listeners of new power supply
		HardwareChangedEvent event = new HardwareChangedEvent(this, p, HardwareChangedEvent.HardwareChangeType.DETECTED);
		for (HardwareChangedListener l : mListeners.getListeners(HardwareChangedListener.class)) {
			l.hardwareChanged(event);
		}
	}

	@Override
	public Powersupply getPowersupply(int address) {
		return mPowersupplies.get(address);
	}

	@Override
	public Map<Integer, Powersupply> getPowersupplies() {
		return Collections.<Integer, Powersupply>unmodifiableMap(mPowersupplies);
	}

	/**
	 * @return mutable versions of all power supplies
	 */
	public Map<Integer, MutablePowersupply> getMutablePowersupplies() {
		return Collections.unmodifiableMap(mPowersupplies);
	}

	@Override
	public Map<Integer, Powersupply> getPowersupplies(IHealthProvider.HealthStatus status) {
		Map<Integer, Powersupply> ret = new HashMap<Integer, Powersupply>();
		for (Map.Entry<Integer, MutablePowersupply> e : mPowersupplies.entrySet()) {
			if (e.getValue().getHealth().getStatus().equals(status))
				ret.put(e.getKey(), e.getValue());
		}
		return ret;
	}

	@Override
	public boolean isGetToKnowDone() {
		return mGetToKnowDone;
	}

	@Override
	public RPU.RpuType getType() {
		return mType;
	}

	/**
	 * Sets type of current RPU.
	 * @param type RPU type to set
	 */
	public void setType(RPU.RpuType type) {
		mType = type;
	}

	/**
	 * @return the sum of the maximum power of all supplies that are on and report power good
	 */
	@Override
	public int getAvailablePowerBudget() {
		int ret = 0;
		for (MutablePowersupply p : mPowersupplies.values()) {
			if (p.isOn().getValue() > 0 && p.isPowerGood().getValue() > 0)
				ret += p.getMaximumPower();
		}
		return ret;
	}

	@Override
	public int getRequiredPowerBudget() {
		return mRequiredPowerBudget;
	}

	@Override
	public void setRequiredPowerBudget(int requiredPowerBudget) {
		((IRPUCommands)getMasterInstance()).setPowerBudget(requiredPowerBudget);
	}

	/**
	 * Sets the required power budget in the model (called by the RPC implementation).
	 * @param requiredPowerBudget power budget in W
	 */
	public void setRequiredPowerBudgetInternal(int requiredPowerBudget) {
		mRequiredPowerBudget = requiredPowerBudget;
		mPowerBudgetSet = true;
	}

	@Override
	public boolean isPowerBudgetSet() {
		return mPowerBudgetSet;
	}

	@Override
	public int getManagementPowerBudget() {
		return mManagementPowerBudget;
	}

	@Override
	public int getAdditionalPowerBudget() {
		return mAdditionalPowerBudget;
	}

	@Override
	public int getRedundancy() {
		return mRedundancy;
	}

	@Override
	public void setRedundancy(int redundancy) {
		((IRPUCommands)getMasterInstance()).setRedundancy(redundancy);
	}

	/**
	 * Sets the redundancy in the model (called by the RPC implementation).
	 * @param redundancy number of hot spares
	 */
	public void setRedundancyLocal(int redundancy) {
		mRedundancy = redundancy;
	}

	@Override
	public boolean isManualMode() {
		return mManualMode;
	}

	@Override
	public void setManualMode(boolean manualMode) {
		((IRPUCommands)getMasterInstance()).setManualMode(manualMode);
	}

	/**
	 * Sets the manual mode in the model (called by the RPC implementation).
	 * @param manualMode true for manual mode
	 */
	public void setManualModeLocal(boolean manualMode) {
		mManualMode = manualMode;
	}

	@Override
	public ISensorValueProvider getOnSuppliesCount() {
		return mOnSuppliesCount;
	}

	@Override
	public ISensorValueProvider getWarningSuppliesCount() {
		return mWarningSuppliesCount;
	}

	@Override
	public ISensorValueProvider getCriticalSuppliesCount() {
		return mCriticalSuppliesCount;
	}

	@Override
	public ISensorValueProvider getPowerUsage() {
		return mPowerUsage;
	}

	/**
	 * @return the sum of the maximum power of all supplies
	 */
	@Override
	public int getMaximumPower() {
		int ret = 0;
		for (MutablePowersupply p : mPowersupplies.values()) {
			ret += p.getMaximumPower();
		}
		return ret;
	}

	@Override
	public synchronized void powerOnSupply(int address) {
		((IRPUCommands)getMasterInstance()).powerOnSupply(address);
	}

	@Override
	public synchronized void powerOffSupply(int address) {
		((IRPUCommands)getMasterInstance()).powerOffSupply(address);
	}

	@Override
	public synchronized void update() throws XmlRpcException {
		// an RPU connected locally (embedded in an RCU master) is itself the live model
		if (!Proxy.isProxyClass(getMasterInstance().getClass()))
			return;
		MutableRPU updatedTree = (MutableRPU) mXStream.fromXML(getMasterInstance().getSerializedStatus());
		updateModel(updatedTree);
	}

	private void updateModel(RPU updated) {
		synchronized (this) {
			super.updateModel(updated);
			mType = updated.getType();
			mRedundancy = updated.getRedundancy();
			mRequiredPowerBudget = updated.getRequiredPowerBudget();
			mPowerBudgetSet = updated.isPowerBudgetSet();
			mManualMode = updated.isManualMode();
			mManagementPowerBudget = updated.getManagementPowerBudget();
			mAdditionalPowerBudget = updated.getAdditionalPowerBudget();

			for (Map.Entry<Integer, Powersupply> e : updated.getPowersupplies().entrySet()) {
				if (!mPowersupplies.containsKey(e.getKey()))
					addPowersupply(e.getKey(), e.getValue().getMaximumPower());
				mPowersupplies.get(e.getKey()).updateModel(e.getValue());
			}
		}
	}

	/**
	 * XStream leaves the implicit map null when the RPU has no supplies.
	 */
	private Object readResolve() {
		if (mPowersupplies == null)
			mPowersupplies = new HashMap<Integer, MutablePowersupply>();
		return this;
	}

	@Override
	public String toString() {
		return "RPU " + getIPAddress().getHostAddress();
	}
}
