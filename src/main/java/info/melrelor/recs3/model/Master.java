package info.melrelor.recs3.model;

import info.melrelor.recs3.RPC.IMasterCommands;
import info.melrelor.recs3.model.util.HardwareChangedListener;
import info.melrelor.recs3.model.util.NetworkConfig;

import java.net.InetAddress;
import java.util.Date;

import org.apache.commons.cli2.validation.InvalidArgumentException;

import redstone.xmlrpc.XmlRpcFault;

/**
 * A master is a component of the RECS highscale RU-System (RECS²). It can be a RECS highscale RPU or a RECS highscale RCU.
 */
public interface Master extends IHealthMonitored
{
	/**
	 * Returns a name which is unique inside this application.
	 * It is the DNS name of this Master, fetched by a reverse DNS query.
	 * @return
	 */
	public String getName();

	/**
	 * Reads the ID of this Master directly from the array. After using this method, this class automatically sets the ID field.
	 * Do not use this method, except it is absolutely necessary. This method should just be invoked by the management task.
	 * @return
	 */
	public String readID();

	/**
	 * Returns the ID of this Master. The ID is automatically refreshed inside the management task.
	 * @return
	 */
	public String getID();

	/**
	 * Returns the assigned IP Address of this master.
	 * @return
	 */
	public InetAddress getIPAddress();

	/**
	 * Returns the rack position in unsigned binary representation
	 */
	public int getRackPosition();

	/**
	 * Guesses if this host is the TOR master host based on the counted vote.
	 * The TOR master host is the host in the RECS highscale TOR rack having the highest vote count.
	 * @return
	 */
	public long getTORMasterVote();

	/**
	 * Indicates if this master gave some valid and correct response since the last health update;
	 * true after the polling task was run successfully, even though all values could be 0.
	 * @return
	 */
	public boolean isDataUpdated();

	/**
	 * Indicates comm. error between management task and Master
	 */
	public boolean isCommFailed();

	/**
	 * Returns the time, when the Master was declared as failed-communication.
	 * @return Null if not failed before, else the declaration date
	 */
	public Date getCommFailedDate();

	/**
	 * Returns the cluster this Master is a member of.
	 * @return
	 */
	public RECSCluster getCluster();

	/**
	 * Register on health state changes.
	 * @param listener
	 */
	public void addHardwareChangedListener (HardwareChangedListener listener);

	/**
	 * Unregister from health state changes.
	 * @param listener
	 */
	public void removeHardwareChangedListener (HardwareChangedListener listener);

	/**
	 * Returns a valid RPC implementation or null if none is available.
	 */
	public IMasterCommands getMasterInstance ();
	
	/**
	 * Serialize master for storage.
	 */
	public String serialize();

	/**
	 * Downloads the local firmware to the passed remote master
	 * @param ipaddress the remote master's IP address
	 * @return true if the task succeeded
	 */
	public boolean downloadFirmwareFile(String ipaddress) throws XmlRpcFault;

	/**
	 * Initiates updating the remote master's firmware to the one stored on local master
	 * @param doNotUpdateFirmware flag, if <b>true</b> flashing the PCBs is skipped
	 */
	public void updateLocalFirmware(boolean doNotUpdateFirmware) throws XmlRpcFault;

	/**
	 * Updates the IP address of a remote master
	 * @param oldAddress the remote master's current IP address
	 * @param newAddress the remote master's new IP address
	 */
	public void updateRemoteMasterIP(String oldAddress, String newAddress) throws XmlRpcFault;

	/**
	 * Changes the IP address of the TOR or Room Master, so the Status Box can set it on the Cluster
	 * @param netConfig the desired network config
	 */
	public void changeIPaddress(NetworkConfig netConfig) throws XmlRpcFault;

	/**
	 * Returns the current network config of this master
	 */
	public NetworkConfig getNetworkConfig() throws XmlRpcFault, InvalidArgumentException;

	/**
	 * Returns the String of RECSMaster Version on Master
	 * @return firmware revision number
	 */
	public String getRECSMasterVersion() throws XmlRpcFault;
}
