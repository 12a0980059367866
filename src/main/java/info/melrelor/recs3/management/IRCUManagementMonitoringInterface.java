package info.melrelor.recs3.management;

import info.melrelor.recs3.comm.ReceiveTimeoutException;
import info.melrelor.recs3.management.daemon.AbstractDaemonManagement;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Switch;

import java.util.List;
import java.util.Map;

/**
 * Interface for monitoring attributes of {@link RCU}, {@link RecsBox} and
 * {@link Baseboard}, {@link ServerNode}.
 */
public interface IRCUManagementMonitoringInterface extends IManagementInterface {

	/*
	 * LOCAL  GETTERS AND SETTERS
	 */

	/**
	 * Retrieve available Backplanes, either at last update or from cache.
	 * 
	 * @return a map of backplane addresses assigned to bootstrap object
	 */
	public Map<Integer, BackplaneInitData> getAvailableBackplaneAddresses();

	/**
	 * Returns temperatures of a backplane.
	 *
	 * @param backplaneAddress
	 * @return
	 * @throws ReceiveTimeoutException
	 * @throws InvalidProtocolException
	 */
	public List<Double> getBackplaneTemperatures(int backplaneAddress) throws Exception;

	/**
	 * Returns voltages of a backplane.
	 *
	 * @param backplaneAddress
	 * @return
	 * @throws ReceiveTimeoutException
	 * @throws InvalidProtocolException
	 */
	public List<Double> getBackplaneVoltages(int backplaneAddress) throws Exception;

	/**
	 * Returns currents of a backplane.
	 *
	 * @param backplaneAddress
	 * @return
	 * @throws ReceiveTimeoutException
	 * @throws InvalidProtocolException
	 */
	public List<Double> getBackplaneCurrents(int backplaneAddress) throws Exception;

	/**
	 * Retrieve fan probes on one baseboard.
	 * 
	 * @param baseboardAddress
	 * @return
	 */
	public List<Integer> getFanRpms(int baseboardAddress) throws Exception;

	/**
	 * Returns node temperatures on one baseboard.
	 * 
	 * @param baseboardAddress
	 * @return
	 * @throws ReceiveTimeoutException
	 * @throws InvalidProtocolException
	 */
	public List<Double> getNodeTemperatures(int baseboardAddress) throws Exception;

	/**
	 * Retrieve infrastructure power consumption of baseboard.
	 *
	 * @param baseboardAddress
	 * @param baseboardType
	 *            baseboard type
	 * @return
	 * @throws ReceiveTimeoutException
	 * @throws InvalidProtocolException
	 */
	public double getBaseboardInfrastructurePower(int baseboardAddress, Baseboard.BaseboardType baseboardType)
			throws Exception;

	/**
	 * Retrieve current drawn by a single node.
	 * 
	 * @param baseboardAddress
	 * @param nodeAddress
	 * @return
	 * @throws ReceiveTimeoutException
	 * @throws InvalidProtocolException
	 */
	public double getNodeCurrent(int baseboardAddress, int nodeAddress) throws Exception;

	/**
	 * Retrieve (maximum) current drawn by PEG (GPU) slot on CXP baseboard or zero on any other type.
	 * 
	 * @param baseboardAddress
	 * @return
	 * @throws ReceiveTimeoutException
	 * @throws InvalidProtocolException
	 */
	public double getNodePEGCurrent(int baseboardAddress) throws Exception;

	/**
	 * Determine if node is on, sleeping or off.
	 * 
	 * @param baseboardAddress
	 * @param nodeAddress
	 * @return
	 * @throws ReceiveTimeoutException
	 * @throws InvalidProtocolException
	 */
	public int getNodePowerState(int baseboardAddress, int nodeAddress) throws Exception;

	/**
	 * Returns node voltages on one baseboard.
	 * 
	 * @param baseboardAddress
	 * @return
	 * @throws ReceiveTimeoutException
	 * @throws InvalidProtocolException
	 */
	public List<Double> getNodeVoltages(int baseboardAddress) throws Exception;

	/**
	 * Retrieve baseboard flags at address.
	 *
	 * @param baseboardAddress
	 * @return 12 bit flags, register is big-endian
	 */
	public int getBaseboardFlags(int baseboardAddress) throws Exception;

	/**
	 * Retrieve backplane flags on Backplane at specific slot.
	 *
	 * @param backplaneAddress
	 * @return 12 bit flags, register is big-endian
	 */
	public int getBackplaneFlags(int backplaneAddress) throws Exception;

	/**
	 * Retrieve configured VLANs on port and current ingress filter locking.
	 * 
	 * @param switchAddress
	 * @param inPort
	 * @return
	 */
	public List<Integer> getSwitchPortVlanIds(int switchAddress, int inPort) throws Exception;

	/**
	 * Retrieve default VLAN on port.
	 *
	 * @param switchAddress
	 * @param port
	 * @return
	 */
	public int getSwitchPortVlanDefaultID(int switchAddress, int port) throws Exception;

	/**
	 * Retrieve Link state of particular switch port.
	 * 
	 * @param switchAddress
	 * @param port
	 * @return
	 */
	public Switch.PortLink getSwitchPortLink(int switchAddress, int port) throws Exception;

	/**
	 * Retrieves associated daemon or null if it doesn't exist.
	 * 
	 * @return
	 */
	public AbstractDaemonManagement getDaemonManagement();

	/**
	 * Avoids updating e.g. temperature values too frequently.
	 * 
	 * @throws ReceiveTimeoutException
	 * @throws InvalidProtocolException
	 */
	public void updateSensorValuesSeldom() throws InvalidProtocolException, ReceiveTimeoutException;
}
