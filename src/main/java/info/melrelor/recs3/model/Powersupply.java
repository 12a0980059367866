package info.melrelor.recs3.model;

import info.melrelor.recs3.model.util.HealthStatusChangedListener;

/**
 *  Represents one Powersupply seen from a RCU or RPU
 */

public interface Powersupply extends IHealthMonitored
{
	/**
	 * Returns the supply address (0-3) for RECS highscale RPU-Systems.
	 * For RECS highscale RCU-Systems it is the address of an external RPU (0-2).
	 */
	public int getAddress ();
	
	/**
	 * Return this powesupply RCU or RPU
	 *
	 * @return RPU or RCU
	 */
	public RPU getMaster ();
	
	/**
	 * Powers On this Powersupply
	 */
	public void powerOn();
	
	/**
	 * Powers Off this Powersupply
	 */
	public void powerOff();
	
	/**
	 * Is this PowerSupply Turned On
	 *
	 * @return SensorValue. Next Power State 
	 * False - Supply is OFF, True - Supply is ON, Invalid - Other State
	 */
	public SensorValue isOn ();
	
	/**
	 * Does this PowerSupply report a Good Power
	 *
	 *
	 * @return SensorValue
	 * False - No Good Power, True - Good Power, Invalid - Other State
	 */
	public SensorValue isPowerGood ();
	
	/**
	 * Is this PowerSupply in Startup State
	 *
	 * * @return SensorValue Next Power State 
	 * False - Power Supply is off, True - Power Supply is on, Invalid - Other State
	 */
	public SensorValue isStarting ();
	
	/**
	 * Return Power Usage View from Supply
	 *
	 * @return SensorValue
	 */
	public SensorValue getPower();
	
	/**
	 * Return Voltage Usage Value from Supply
	 *
	 * @return SensorValue
	 */
	public SensorValue getVoltage();

	/**
	 * Returns the fan speed of the supply fan 1.
	 */
	public SensorValue getFanSpeed();

	/**
	 * Returns the device specific maximum power as integer
	 */
	public int getMaximumPower();
	
	/**
	 * Indicates if the device can measure and report the fan speed
	 */
	public boolean isMonitorFan();

	/**
	 * Register on health state changes.
	 */
	public void addHealthStatusChangedListener(HealthStatusChangedListener listener);
	/**
	 * Unregister from health state changes.
	 */
	public void removeHealthStatusChangedListener(HealthStatusChangedListener listener);
}
