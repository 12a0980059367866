package info.melrelor.recs3.management;

import info.melrelor.recs3.model.Node;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Interface for controlling attributes of {@link RCU}, {@link RecsBox} and {@link Baseboard},
 * {@link ServerNode}.
 */
public interface IRCUManagementControlInterface {

	/*
	 * LOCAL  GETTERS AND SETTERS
	 */

	/**
	 * Powers up node.
	 *
	 * @param baseboardAddress
	 * @param nodeAddress
	 */
	public void nodePowerOn(int baseboardAddress, int nodeAddress);

	/**
	 * Instantly powers off node.
	 *
	 * @param baseboardAddress
	 * @param nodeAddress
	 */
	public void nodePowerHardOff(int baseboardAddress, int nodeAddress);

	/**
	 * Briefly simulates power button.
	 *
	 * @param baseboardAddress
	 * @param nodeAddress
	 */
	public void nodePowerButton(int baseboardAddress, int nodeAddress);

	/**
	 * Issues reset line.
	 *
	 * @param baseboardAddress
	 * @param nodeAddress
	 */
	public void nodeReset(int baseboardAddress, int nodeAddress);

	/**
	 * Issues sleep/wakeup line.
	 *
	 * @param baseboardAddress
	 * @param nodeAddress
	 */
	public void nodeSleep(int baseboardAddress, int nodeAddress);

	/**
	 * Toggle KVM switch.
	 *
	 * @param baseboardAddress
	 * @param nodeAddress
	 */
	public void selectKVM(int baseboardAddress, int nodeAddress);

	/**
	 * Toggle reverse USB port multiplexing.
	 * 
	 * @param baseboardAddress
	 * @param connected
	 */
	public void setReverseUSBMode(int baseboardAddress, boolean connected);

	/**
	 * Enable switch.
	 * 
	 * @param switchAddress
	 */
	public void enableSwitch(int switchAddress);

	/**
	 * Set fan speed for single fan.
	 * 
	 * @param baseboardAddress
	 * @param fan
	 * @param speed
	 */
	public void setFanSpeed(int baseboardAddress, int fan, int speed);

	/**
	 * Runtime ID configuration, does not persist!
	 *
	 * @param baseboardAddress
	 * @param newID
	 */
	public void setBaseboardID(int baseboardAddress, int newID);

	/**
	 * Set state flag on single baseboard.
	 *
	 * @param baseboardAddress
	 * @param flag
	 * @param isSet
	 */
	public void setBaseboardFlag(int baseboardAddress, IRCUManagementInterface.BaseboardFlag flag, boolean isSet);

	/**
	 * Set state flag on single Backplane.
	 *
	 * @param backplaneAddress
	 * @param flag
	 * @param isSet
	 */
	public void setBackplaneFlag(int backplaneAddress, IRCUManagementInterface.BaseboardFlag flag, boolean isSet);

	/**
	 * Turn lighting on or off.
	 * 
	 * @param isOn
	 */
	public void setLighting(boolean isOn);

	/**
	 * Set the boot source of a CXP Server Node.
	 * 
	 * @param baseboardAddress
	 *            address of the CXP baseboard the node is plugged into
	 * @param nodeAddress
	 *            address of the ServerNode within the baseboard
	 * @param bootSource
	 *            boot medium to use
	 */
	public void setBootSource(int baseboardAddress, int nodeAddress, Node.BootSource bootSource);

	/**
	 * Set VLAN ids of a switch port.
	 * 
	 * @param switchAddress
	 * @param port
	 * @param vlanIds
	 */
	public void setSwitchPortVlanIds(int switchAddress, int port, List<Integer> vlanIds);

	/*
	 * UPDATING FIRMWARE
	 */

	/**
	 * Store firmware on designated system.
	 *
	 * @param address
	 * @param firmwareFilePath
	 * @param designator
	 */
	public void updateBaseboardFirmware(int address, File firmwareFilePath, String designator);

	/**
	 * Store firmware on designated system.
	 *
	 * @param address
	 * @param firmwareFilePath
	 * @param designator
	 */
	public void updateBackplaneFirmware(int address, File firmwareFilePath, String designator);

	/**
	 * Counterpart of enqueueControlTask. isPendingControlTaskListEmpty reports whether tasks are
	 * still queued.
	 */
	public void executePendingControlTasks();

	/**
	 * Returns whether the pending control task list is empty. Used to see whether changes are still being executed.
	 */
	public boolean isPendingControlTaskListEmpty();

	/**
	 * Queues a command instead of running it directly. Each task reports its result as a Boolean.
	 */
	public void enqueueControlTask(Callable<Boolean> controlCommand);
}
