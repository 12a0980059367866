package info.melrelor.recs3.RPC;

public interface IRPUCommands extends IMasterCommands {

	/**
	 * Turns on the PSU specified by its ID.
	 * @param psuID The PSU ID
	 * @return True on success.
	 */
	public boolean powerOnSupply(int psuID);

	/**
	 * Turns off the PSU specified by its ID.
	 * @param psuID The PSU ID
	 * @return True on success.
	 */
	public boolean powerOffSupply(int psuID);

	/**
	 * Assigns the power budget set by cluster-wide management logic to this RPUMaster.
	 * @param powerBudget Power budget in Watt
	 * @return True on success.
	 */
	boolean setPowerBudget(int powerBudget);

	/**
	 * Switches this RPUMaster between manual and auto mode.
	 * @param mode True for switching to manual mode. False for switching to auto mode.
	 * @return True on success.
	 */
	boolean setManualMode(boolean mode);

	/**
	 * Sets the PSU redundancy requirement.
	 * @param redundancy The redundancy requirement
	 * @return true on success
	 */
	boolean setRedundancy(int redundancy);
}
