package info.melrelor.recs3.RPC;

import java.net.InetAddress;
import java.util.List;

import redstone.xmlrpc.XmlRpcFault;

public interface IMasterCommands {
	/**
	 * Returns the master's XML representation of it's status.
	 * @return An XML String serializing the master's current status
	 */
	public String getSerializedStatus();

	/**
	 * Let's Master know that we found a new partner and provides
	 * the partner's IP address.
	 * @param partnerAddress
	 *            The IP address of the newly found partner.
	 * @param otherPartners
	 *            The cluster-mates of the new partner.
	 * @return True on success
	 */
	public boolean notifyPartnerFound(InetAddress partnerAddress, List<InetAddress> otherPartners) throws XmlRpcFault;

	/**
	 * Downloads the installation archive from the target
	 * master.
	 * @param address The address of the target master
	 * @return True on success
	 */
	public boolean downloadFirmwareFile(String address) throws XmlRpcFault;

	/**
	 * Installs the firmware archive.<br>
	 * This might shut down the local master.
	 * @param doNotUpdateFirmware <code>true</code> to skip flashing the PCBs
	 * @return True on success
	 */
	public boolean updateLocalFirmware(boolean doNotUpdateFirmware);

	/**
	 * Replaces the IP address of a master with a new one in the Cluster
	 * model and in the config files. This is necessary if the IP of the Masters is
	 * changed or configured.
	 *
	 * @param oldIP The old IP address
	 * @param newIP The new IP address
	 * @return True
	 */
	public boolean updateRemoteMasterIP(String oldIP, String newIP);

	/**
	 * Applies a new network configuration to this master.
	 * @param serializedNetworkConfig The serialized NetworkConfig to apply.
	 * @return True on success
	 */
	public boolean changeIPaddress(String serializedNetworkConfig);

	/**
	 * Returns the serialized NetworkConfig for this host.
	 * @return the serialized NetworkConfig for this host, or null on error
	 */
	String getNetworkConfig();

	/**
	 * Sets a new update interval for sensors.
	 * @param interval Delay between the sensors' updates
	 * @return True on success
	 */
	public boolean setSensorsUpdateInterval(int interval);

	/**
	 * @return the current RECSMaster version
	 */
	public String getRECSMasterVersion()  throws XmlRpcFault;
}
