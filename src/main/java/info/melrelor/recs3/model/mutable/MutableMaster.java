/*
 * Abstract base for the master devices (RCU, RPU, TOR server): it holds each device's name,
 * MAC-derived ID, IP address and rack position, and tracks communication failures through a sensor
 * that feeds a health aggregate. Remote operations such as firmware download or IP changes are
 * passed to the command object that subclasses return from getMasterInstance(). A static factory
 * rebuilds a master from a type-prefixed string. Two masters are equal when their runtime class
 * and IP host address match.
 */
package info.melrelor.recs3.model.mutable;

import info.melrelor.recs3.RPC.IMasterCommands;
import info.melrelor.recs3.model.IHealthProvider;
import info.melrelor.recs3.model.ISensorValueProvider;
import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RECSCluster;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.model.SensorValue;
import info.melrelor.recs3.model.TORServer;
import info.melrelor.recs3.model.util.HardwareChangedListener;
import info.melrelor.recs3.model.util.HealthAggregate;
import info.melrelor.recs3.model.util.NetworkConfig;
import info.melrelor.recs3.utils.Config;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Date;
import java.util.List;

import javax.swing.event.EventListenerList;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.cli2.validation.InvalidArgumentException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import redstone.xmlrpc.XmlRpcException;
import redstone.xmlrpc.XmlRpcFault;

public abstract class MutableMaster implements Master {

	@XmlAttribute(name = "name")
	private String mName;

	private String mID;

	private transient InetAddress mIPAddress;

	@XmlAttribute(name = "rackPosition")
	private int mRackPosition;

	private boolean mIsDataUpdated;

	private transient Date mCommFailedDate;

	/**
	 * Protected so subclasses can fire events to the registered HardwareChangedListener instances.
	 */
	protected transient EventListenerList mListeners;

	private transient RECSCluster mCluster;

	/**
	 * Starts with only the communication sensor; subclasses add or remove their own sensors
	 * through addHealthSensor and removeHealthSensor.
	 */
	private final transient HealthAggregate mHealth;

	/**
	 * a sensor which always contains 1 if the communication to this master failed.
	 * 
	 * 1: error/failed<br>
	 * 0: ok
	 */
	private final transient SensorValue mCommunicationFailed;

	private static final transient Logger mLog = LogManager.getLogger();

	/**
	 * @param name
	 * @param ip
	 */
	public MutableMaster(String name, InetAddress ip) {
		super();
		mName = name;
		// The IP must be set before readID() runs below, because readID() looks up the network
		// interface by this address.
		mIPAddress = ip;
		mIsDataUpdated = false;
		mRackPosition = Config.getPropertyInt("RackPosition", 0);
		mCommFailedDate = null;
		// readID() tests the runtime class, so a subclass instance already gets its own prefix
		// here, even though the subclass constructor has not run yet.
		mID = this.readID();
		mListeners = new EventListenerList();
		mCluster = null;
		mCommunicationFailed = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, 0.5, 1.0, "Communication error");
		mHealth = new HealthAggregate(mCommunicationFailed);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.melrelor.recs3.model.Master#getName()
	 */
	@Override
	public String getName() {
		return mName;
	}

	/**
	 * This forces reading the ID again, built from the MAC address of the network interface
	 * belonging to this master's IP address.
	 */
	@Override
	public final String readID() {
		// The ID stays zero when no interface matches the IP, the interface has no MAC, or the
		// lookup throws; in that case an RCU gets "RCU_0".
		BigInteger id = BigInteger.ZERO;
		try {
			NetworkInterface network = NetworkInterface.getByInetAddress(this.getIPAddress());
			if (network != null) {
				byte[] mac = network.getHardwareAddress();
				// interfaces such as loopback have no hardware address
				if (mac != null) {
					// Each MAC byte is appended as the next 8 bits, and & 0xFF stops negative
					// bytes from sign-extending. For example, bytes 0x01,0x02 give (1 << 8) + 2 =
					// 258, and byte 0xFF adds 255 rather than -1.
					for (int i = 0; i < mac.length; ++i) {
						id = id.shiftLeft(8);
						id = id.add(BigInteger.valueOf(mac[i] & 0xFF));
					}
				}
			}

		} catch (final SocketException se) {
			mLog.catching(se);
		}
		// TODO add other ID's when needed
		if (this instanceof RCU) {
			return "RCU_" + id;
		}
		if (this instanceof RPU) {
			return "RPU_" + id;
		}
		if (this instanceof TORServer) {
			return "TOR_" + id;
		}
		return "UKN_" + id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.melrelor.recs3.model.Master#getID()
	 */
	@Override
	@XmlAttribute(name = "id")
	public final String getID() {
		return mID;
	}

	/**
	 * @return the ip4
	 */
	@Override
	@XmlTransient
	public final InetAddress getIPAddress() {
		return mIPAddress;
	}

	/**
	 * @param IPAddress
	 *            The IP address to set
	 */
	public void setIPAddress(InetAddress IPAddress) {
		mIPAddress = IPAddress;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.melrelor.recs3.model.Master#getRackPosition()
	 */
	@Override
	public final int getRackPosition() {
		return mRackPosition;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.melrelor.recs3.model.Master#getMasterInstance()
	 */
	@Override
	public abstract IMasterCommands getMasterInstance();

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.melrelor.recs3.model.Master#serialize()
	 */
	@Override
	public abstract String serialize();

	/**
	 * Picks the subclass from the text before the first '|' and passes the rest to its deserialize
	 * method.
	 */
	public static MutableMaster createMasterFromSerialized(String serMaster) {
		// max split into 2 elements
		String[] arr = serMaster.split("\\|", 2);
		if (arr.length >= 2) {
			if (arr[0].equals("RCU")) {
				return MutableRCU.deserialize(arr[1]);
			} else if (arr[0].equals("RPU")) {
				return MutableRPU.deserialize(arr[1]);
			} else if (arr[0].equals("TOR")) {
				return MutableTORServer.deserialize(arr[1]);
			} else {
				// unknown device type
				throw new IllegalArgumentException("Unknown device type");
			}
		}
		// illegal format of serialized data
		throw new IllegalArgumentException("No valid serialized data");
	}

	public abstract void update() throws XmlRpcException;

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.melrelor.recs3.model.Master#downloadFirmwareFile(java.lang.String)
	 */
	@Override
	public boolean downloadFirmwareFile(String myIPAddress) throws XmlRpcFault {
		return getMasterInstance().downloadFirmwareFile(myIPAddress);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.melrelor.recs3.model.Master#updateLocalFirmware(boolean)
	 */
	@Override
	public void updateLocalFirmware(boolean doNotUpdateFirmware) throws XmlRpcFault {
		getMasterInstance().updateLocalFirmware(doNotUpdateFirmware);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.melrelor.recs3.model.Master#updateRemoteMasterIP(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public void updateRemoteMasterIP(String oldIP, String newIP) throws XmlRpcFault {
		getMasterInstance().updateRemoteMasterIP(oldIP, newIP);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.melrelor.recs3.model.Master#changeIPaddress(info.melrelor.recs3.model.util.NetworkConfig
	 * )
	 */
	@Override
	public void changeIPaddress(NetworkConfig networkConfig) throws XmlRpcFault {
		getMasterInstance().changeIPaddress(networkConfig.serialize());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.melrelor.recs3.model.Master#getNetworkConfig()
	 */
	@Override
	public NetworkConfig getNetworkConfig() throws XmlRpcFault, InvalidArgumentException {
		return new NetworkConfig(getMasterInstance().getNetworkConfig());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.melrelor.recs3.model.Master#getRECSMasterVersion()
	 */
	@Override
	public String getRECSMasterVersion() throws XmlRpcFault {
		return this.getMasterInstance().getRECSMasterVersion();
	}

	public synchronized void notifyPartnerFound(InetAddress myAddress, List<InetAddress> partners)
			throws XmlRpcFault {
		this.getMasterInstance().notifyPartnerFound(myAddress, partners);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.melrelor.recs3.model.Master#getTORMasterVote()
	 */
	@Override
	public long getTORMasterVote() {
		// The type base sets the rank first (TOR 9,000,000, then RCU 2,000,000, then RPU
		// 1,000,000), then rack position times 100,000, then the address byte at index 3 times
		// 100.
		final long millionMultiplier = 1000000;
		final long hundredThousandMultiplier = 100000;
		final long masterVote;
		// The byte is masked to 0..255 before multiplying. For an RPU at rack position 2 whose
		// byte is 15, the vote is 1,000,000 + 200,000 + 1,500 = 1,201,500.
		final int last3IPDigits = (getIPAddress().getAddress()[3] & 0xFF) * 100;
		if (this instanceof RCU) {
			// An RCU also adds its current node count, cut down to an int.
			masterVote = 2 * millionMultiplier + (hundredThousandMultiplier * mRackPosition) + last3IPDigits
			        + (int) ((RCU) this).getNodeCount().getValue();
		} else if (this instanceof RPU) {
			// priority depends on the rack position and the last byte of the IP address
			masterVote = millionMultiplier + (hundredThousandMultiplier * mRackPosition) + last3IPDigits;
		} else if (this instanceof TORServer) {
			masterVote = 9 * millionMultiplier + (hundredThousandMultiplier * mRackPosition) + last3IPDigits;
		} else {
			masterVote = 1;
		}
		return masterVote;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.melrelor.recs3.model.Master#isDataUpdated()
	 */
	@Override
	public boolean isDataUpdated() {
		return mIsDataUpdated;
	}

	/**
	 * The flag can only be turned on here; only updateModel can copy a false value back in.
	 */
	public void setIsDataUpdated() {
		mIsDataUpdated = true;
	}

	/**
	 * @param state
	 *            true == error, false == ok
	 */
	public void setCommFailed(boolean state) {
		// A true state stores the current time, so repeated failures move the date to the latest
		// call. False clears the date, which is what isCommFailed() tests.
		if (state) {
			mCommFailedDate = new Date();

		} else {
			mCommFailedDate = null;
		}
		// Per the field's contract, the sensor holds 1 on failure and 0 when OK, so health follows
		// the communication state.
		mCommunicationFailed.updateValue(state);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.melrelor.recs3.model.Master#isCommFailed()
	 */
	@Override
	@XmlTransient
	public boolean isCommFailed() {
		return mCommFailedDate != null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see info.melrelor.recs3.model.Master#getCommFailedDate()
	 */
	@Override
	public Date getCommFailedDate() {
		if (mCommFailedDate == null) {
			return null;
		}
		// A copy is returned so callers cannot change the stored failure time.
		return (Date) mCommFailedDate.clone();
	}

	@Override
	public IHealthProvider getHealth() {
		return mHealth;
	}

	protected void addHealthSensor(IHealthProvider sensor) {
		mHealth.addSensor(sensor);
	}

	protected void removeHealthSensor(IHealthProvider sensor) {
		mHealth.removeSensor(sensor);
	}

	/**
	 * "updates" this master with the given values, doesn't affect the ip
	 * 
	 * @param updated
	 *            the new model data to set
	 */
	public void updateModel(Master updated) {
		// Only these four values are copied. The IP, cluster, listeners and communication-failure
		// state are left as they were.
		mName = updated.getName();
		mID = updated.getID();
		mRackPosition = updated.getRackPosition();
		mIsDataUpdated = updated.isDataUpdated();
	}

	public void setCluster(RECSCluster cluster) {
		mCluster = cluster;
	}

	/**
	 * @return the cluster
	 */
	@Override
	@XmlTransient
	public RECSCluster getCluster() {
		return mCluster;
	}

	@Override
	public void addHardwareChangedListener(HardwareChangedListener listener) {
		mListeners.add(HardwareChangedListener.class, listener);
	}

	@Override
	public void removeHardwareChangedListener(HardwareChangedListener listener) {
		mListeners.remove(HardwareChangedListener.class, listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MutableMaster)) {
			return false;
		}
		// Exact class equality keeps an instance of one subclass from equalling an instance of
		// another that shares its IP.
		if (!this.getClass().equals(o.getClass())) {
			return false;
		}
		// Both masters need a non-null IP, since the address is compared as its host-address
		// string.
		return ((MutableMaster) o).getIPAddress().getHostAddress().equals(this.getIPAddress().getHostAddress());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The offset depends on the type, so masters of different types with the same IP usually
		// hash apart. Equal masters share both class and address, so their hash codes still agree.
		int hashOffset = 0;
		if (this instanceof RCU) {
			hashOffset = 100000;
		} else if (this instanceof RPU) {
			hashOffset = 200000;
		} else if (this instanceof TORServer) {
			hashOffset = 900000;
		}
		return getIPAddress().hashCode() + hashOffset;
	}

	/**
	 * Exposes the IP as an XML attribute in text form, because the InetAddress getter is excluded
	 * from XML output.
	 */
	@XmlAttribute(name = "ip")
	public final String getIPString() {
		return mIPAddress.getHostAddress();
	}
}
