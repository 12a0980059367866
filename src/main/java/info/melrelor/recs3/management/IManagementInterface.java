package info.melrelor.recs3.management;

import info.melrelor.recs3.comm.ReceiveTimeoutException;

import java.util.Map;

/**
 * General interface for communication with management hardware.
 * Includes basic control methods.
 */
public interface IManagementInterface {

	/**
	 * Discovers the current hardware configuration.
	 *
	 * @throws ReceiveTimeoutException
	 * @throws InvalidProtocolException
	 */
	public void updateHardwareConfig() throws InvalidProtocolException, ReceiveTimeoutException;

	/**
	 * Retrieves available baseboards, either at last update or from cache.
	 *
	 * @return a map of baseboard addresses assigned to bootstrap object
	 */
	public Map<Integer, BaseboardInitData> getAvailableBaseboardAddresses();

	/**
	 * Public sensor values access for status text and icons.
	 *
	 * @throws ReceiveTimeoutException
	 * @throws InvalidProtocolException
	 */
	public void updateSensorValues() throws InvalidProtocolException, ReceiveTimeoutException;

	/**
	 * Returns the timestamp of the last update.
	 *
	 * @return milliseconds since Unix epoch, or -1 if no data collected yet
	 */
	public long getLastUpdateTimestamp();

	/**
	 * Orderly shutdown of management implementation.
	 */
	public void shutdown();
}
