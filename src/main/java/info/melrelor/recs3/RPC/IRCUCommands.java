package info.melrelor.recs3.RPC;

import java.util.List;

public interface IRCUCommands extends IMasterCommands {
	/**
	 * Turns on the specified compute node.<br>
	 * The configured boot source of the node is applied before the node is started.
	 * @param baseboardID Number of base board.
	 * @param nodeID Node ID on base board.
	 * @return true on success.
	 */
	public boolean nodePowerOn(int baseboardID, int nodeID);

	/**
	 * Cuts the compute node power on the specified compute node.<br>
	 * I.e.: simulates unplugging the power cord.
	 * @param baseboardID Number of base board.
	 * @param nodeID Node ID on base board.
	 * @return True on success.
	 */
	public boolean nodePowerHardOff(int baseboardID, int nodeID);

	/**
	 * Sends a power button command to the specified compute node.<br>
	 * This will be interpreted by the node as a request to shut down the OS and turn off the node.
	 * @param baseboardID Number of base board.
	 * @param nodeID Node ID on base board.
	 * @return True on success.
	 */
	public boolean nodePowerButton(int baseboardID, int nodeID);

	/**
	 * Sends a reset signal to the specified compute node.
	 * @param baseboardID Number of base board.
	 * @param nodeID Node ID on base board.
	 * @return True on success.
	 */
	public boolean nodeReset(int baseboardID, int nodeID);

	/**
	 * Sends a sleep signal to the specified compute node.
	 * @param baseboardID Number of base board.
	 * @param nodeID Node ID on base board.
	 * @return True on success.
	 */
	public boolean nodeSleep(int baseboardID, int nodeID);

	/**
	 * Selects the specified compute node for KVM.<br>
	 * An open serial console is closed.
	 * @param baseboardID Number of base board.
	 * @param nodeID Node ID on base board.
	 * @return True on success.
	 */
	public boolean selectKVM(int baseboardID, int nodeID);

	/**
	 * Switches the base board's USB ports to reverse USB mode.
	 * @param baseboardID Number of base board.
	 * @param reverseUSBEnabled True = reverse USB mode; false = normal mode.
	 * @return True on success.
	 */
	public boolean setReverseUSBMode(int baseboardID, boolean reverseUSBEnabled);

	/**
	 * Asks the daemon on the target node to execute the specified command.
	 * @param baseboardAddress Number of base board.
	 * @param nodeAddress Node ID on base board.
	 * @param command The executable command string
	 * @param args The arguments to pass to the executable command string
	 * @return True on success.
	 */
	public boolean executeDaemonCommand(int baseboardAddress, int nodeAddress, String command, String args);

	/**
	 * Sets the boot source which should be used the next time the given node is
	 * started.
	 * @param baseboardAddress Number of base board.
	 * @param nodeAddress Node ID on base board.
	 * @param source The boot source to use.
	 * @param persistent False if this boot source should be used only for one
	 * time.
	 * @return True on success.
	 */
	public boolean setBootSource(int baseboardAddress, int nodeAddress, String source, boolean persistent);

	/**
	 * Send text to the open serial console.
	 *
	 * @param text The text which should be sent.
	 * @return True on success.
	 */
	public boolean sendConsoleText(String text);

	/**
	 * Set baudrate on serial console.
	 *
	 * @param baudrate The desired baudrate.
	 * @return True on success.
	 */
	public boolean setConsoleBaudrate(int baudrate);

	/**
	 * Set overall fan speed as requested
	 * @param percent The percent of maximum speed which should be reached.
	 * @return True on success.
	 */
	public boolean setOverallFanSpeed(int percent);

	/**
	 * Set a single fan to specified speed.
	 * @param position the fan position
	 * @param percent The percent of maximum speed which should be reached.
	 * @return True on success.
	 */
	public boolean setFanSpeed(int position, int percent);

	/**
	 * Set a single fan to installed/not installed.
	 * @param position the fan position
	 * @param installed True, if the fan is installed.
	 * @return True on success.
	 */
	public boolean setFanInstalled(int position, boolean installed);

	/**
	 * Changes the VLAN ID list of a backplane switch port to the supplied value.
	 * @param backplaneAddress Address of the backplane.
	 * @param switchPort Number of the port on the switch.
	 * @param vlanIDs The list of VLAN IDs to set.
	 * @return true on success
	 */
	public boolean setSwitchPortVlanIDs(int backplaneAddress, int switchPort, List<Integer> vlanIDs);

	/**
	 * Enable and disable the Nodes light.
	 * @param enable Enable or disabled the lights.
	 * @return True on success.
	 */
	public boolean setLighting(boolean enable);
}
