package info.melrelor.recs3.model;

import info.melrelor.recs3.utils.firmware.Version;

import java.util.List;

/**
 * A backplane is a component of the RECS², it controls up to five A53-System.
 */
public interface Backplane extends IHealthMonitored
{
	/**
	 * Returns the address of this backplane
	 * @return
	 */
	public int getAddress();

	/**
	 * Returns the unique ID of this backplane
	 * @return
	 */
	public String getID();

	/**
	 * Indicates comm. error between Controller and Backplane
	 */
	public boolean isCommFailed();

	/**
	 * Returns the total power usage of this backplane, including infrastructure power
	 * @return
	 */
	public ISensorValueProvider getPower();

	/**
	 * Returns the current infrastructure power usage
	 * @return
	 */
	public ISensorValueProvider getInfrastructurePower();

	/**
	 * Returns a list of currently available voltage sensors
	 */
	public List<SensorValue> getVoltages();

	/**
	 * Returns a list of currently available current sensors
	 */
	public List<SensorValue> getCurrents();

	/**
	 * Returns a list of currently available temperature sensors
	 */
	public List<SensorValue> getTemperatures();

	/**
	 * Returns the sensor providing the temperature of the highest temperature sensor and the sensor itself.
	 * @return
	 */
	public ISensorValueProvider getHighestTemperature();

	/*
	 * Returns if another backplane is connected to the backplane controller. (X-connection)
	 * @return
	 */
	public boolean isNextBackplanePresent();

	/**
	 * Returns an array with the present hardware of the A53-System.
	 * Array Index 0			: first baseboard
	 * Array Index 1			: second baseboard
	 * Array Index 2			: Interconnect-Board or APLS
	 * @return
	 */
	public boolean[] getBaseboardsPresent();

	/**
	 * Returns the firmware version
	 */
	public Version getFirmwareVersion();

	/**
	 * Returns the PCB revision (0, A, B, ...)
	 * @return
	 */
	public int getPCBRevision();
}
