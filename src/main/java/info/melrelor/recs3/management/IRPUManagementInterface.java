package info.melrelor.recs3.management;

/**
 * Abstraction of power supply management hardware.<br>
 * <br>
 * This interface allows controlling the RPU of a RECS|Box by using simple commands.
 */
public interface IRPUManagementInterface extends IManagementInterface {

	/*
	 * LOCAL GETTERS AND SETTERS
	 */

	/**
	 * Power up a node.
	 *
	 * @param nodeAddress
	 */
	public void powerOn(int nodeAddress);

	/**
	 * Turn node power off.
	 *
	 * @param nodeAddress
	 */
	public void powerOff(int nodeAddress);

	/**
	 * Return relative voltage of power supply unit output.
	 * 
	 * @param nodeAddress
	 * @return fraction of 1
	 */
	public double getVoltage(int nodeAddress);

	/**
	 * Return relative current drawn by power supply unit.
	 * 
	 * @param nodeAddress
	 * @return fraction of 1
	 */
	public double getCurrent(int nodeAddress);

	/**
	 * Return PSU fan speed.
	 * 
	 * @param nodeAddress
	 * @return RPM
	 */
	public int getFanSpeed(int nodeAddress);

	/**
	 * Returns true if there is any power available to node.
	 *
	 * @param nodeAddress
	 * @return
	 */
	public boolean isOn(int nodeAddress);

	/**
	 * Returns true if power supply is on and
	 * delivering to node.
	 *
	 * @param nodeAddress
	 * @return
	 */
	public boolean isPowerGood(int nodeAddress);

	/**
	 * Get the maximum amount of simultaneously available Watts
	 * without triggering thermal protection controller.
	 * 
	 * @param nodeAddress
	 * @return Watts
	 */
	public int getMaximumPower(int nodeAddress);
}
