/*
 * Drives backplanes, baseboards and their nodes over an I2C RPC link by turning each control
 * request into a Callable that is queued rather than run at once. Nearly every request method
 * builds one task that creates an RPC proxy for the target board's I2C address and sends one or a
 * few commands. The task logs and returns false on I2cRpcException, and returns true otherwise.
 * The shared list mControlTasks holds these tasks until executePendingControlTasks syncs the
 * communicator, runs them in insertion order and clears the list. The two reset methods can
 * instead run their task at once, which the firmware update tasks rely on, and setLighting acts
 * directly on a GPIO pin.
 */
package info.melrelor.recs3.management.recs3;

import info.melrelor.recs3.comm.AbstractCommunicator;
import info.melrelor.recs3.management.IRCUManagementControlInterface;
import info.melrelor.recs3.management.IRCUManagementInterface;
import info.melrelor.recs3.management.hardwareconfig.AbstractRcuHardwareConfiguration;
import info.melrelor.recs3.management.recs3.GPIO.GpioOutPin;
import info.melrelor.recs3.management.recs3.RPC.I2cRpcException;
import info.melrelor.recs3.management.recs3.RPC.I2cRpcProxy;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.utils.firmware.FirmwareUpdater;
import info.melrelor.recs3.utils.firmware.FirmwareUploadExecption;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ArnebManagementControl implements IRCUManagementControlInterface
{
	/**
	 * Port number passed to BP_KvmSwitch in selectKVM to route a backplane's KVM to the next
	 * backplane in the cascade; the ports selectKVM computes for baseboards run from 1 to 6.
	 */
	private final static byte KVM_DOWNSTREAM = (byte)7;
	/**
	 * Pause after BP_EnableSwitch inside the enable task, so each queued enable holds the task
	 * runner, and the list lock, for at least this long.
	 */
	private final static int SWITCH_ENABLE_DELAY = 500;		// 500 ms

	private final AbstractCommunicator mComm;
	/**
	 * Pending hardware tasks in the order they were added. The list is also the lock that every
	 * add and the executor's run-and-clear loop synchronize on, so producers on other threads
	 * cannot change it while it is being iterated.
	 */
	private final List<Callable<Boolean>> mControlTasks; 
	private final AbstractRcuHardwareConfiguration mHardwareConfiguration;
	/**
	 * Optional pin; when null, every use in this class is skipped.
	 */
	private final GpioOutPin mUSBModePin;
	private final GpioOutPin mLightingPin;
	private static final Logger mLog = LogManager.getLogger();

	/**
	 * Only stores its collaborators; no bus traffic happens until queued tasks are executed.
	 */
	public ArnebManagementControl(AbstractCommunicator comm, GpioOutPin usbModePin, AbstractRcuHardwareConfiguration hardwareConfig, 
			GpioOutPin lightingPin)
	{
		mComm = comm;		
		mHardwareConfiguration = hardwareConfig;
		mUSBModePin = usbModePin;
		mLightingPin = lightingPin;
		mControlTasks = new ArrayList<>();
	}

	// Backplane control
	@Override
	public void enableSwitch(int backplaneAddress)
	{
		Callable<Boolean> task = new Callable<Boolean>() { @Override public Boolean call()
			{
				// The range is checked when the task runs, not when it is queued, so a bad index
				// only yields a false result at execution time, with nothing logged.
				if ((backplaneAddress <= 0) || (backplaneAddress > 3))
					return false;

				// Backplane numbers 1 to 3 map to table entries 0 to 2, e.g. backplane 2 uses
				// I2C_ADDRS_BACKPLANES[1].
				int i2cAddr = ArnebManagement.I2C_ADDRS_BACKPLANES[backplaneAddress - 1];

				try
				{
					if (mLog.isDebugEnabled())
						mLog.debug("enableSwitch: Enabling switch on address 0x" + Integer.toHexString(i2cAddr) + "...");

					IBackplaneCommands bp = (IBackplaneCommands) I2cRpcProxy.createProxy(mComm, i2cAddr,
							IBackplaneCommands.class);
					bp.BP_EnableSwitch();

					// Sleep a while to let the switch start up
					try { Thread.sleep(SWITCH_ENABLE_DELAY); } catch (InterruptedException ex) { }
				} catch (I2cRpcException e) {
					mLog.error("Failed to enable switch on backplane 0x" + Integer.toHexString(i2cAddr) + ": " + e.getMessage());
					return false;
				}
				
				return true;
			} };
		
		// Only queued here; the switch is enabled once executePendingControlTasks runs this task.
		synchronized (mControlTasks) {
			mControlTasks.add(task);
		}
	}
	
	/**
	 * With doNotQueue true the task runs at once on the calling thread and its boolean result is
	 * discarded, so failures show only in the log. With false it joins the queue like the other
	 * requests. The firmware tasks use the direct form because they already run inside the
	 * executor's loop, where adding to the list being iterated would break the ArrayList
	 * iteration.
	 */
	public void resetBackplane(int backplaneAddress, boolean doNotQueue) throws Exception
	{
		Callable<Boolean> task = new Callable<Boolean>() { @Override public Boolean call()
			{
				if ((backplaneAddress <= 0) || (backplaneAddress > 3))
					return false;

				int i2cAddr = ArnebManagement.I2C_ADDRS_BACKPLANES[backplaneAddress - 1];

				try
				{
					if (mLog.isDebugEnabled())
						mLog.debug("Resetting backplane 0x" + Integer.toHexString(i2cAddr) + "...");

					IBackplaneCommands bp = (IBackplaneCommands) I2cRpcProxy.createProxy(mComm, i2cAddr, IBackplaneCommands.class);
					bp.BP_Reset((short)0xDEAD);
				} catch (I2cRpcException e) {
					mLog.error("Failed to reset backplane 0x" + Integer.toHexString(i2cAddr) + ": " + e.getMessage());
					return false;
				}
				
				return true;
			} };
		
		if (doNotQueue)
			task.call();
		else {
			synchronized (mControlTasks) {
				mControlTasks.add(task);
			}
		}
	}
	
	@Override
	public void setBackplaneFlag(int backplaneAddress, IRCUManagementInterface.BaseboardFlag flag, boolean state) 
	{
		Callable<Boolean> task = new Callable<Boolean>() { @Override public Boolean call()
			{
				int i2cAddr = ArnebManagement.I2C_ADDRS_BACKPLANES[backplaneAddress - 1];

				try
				{
					if (mLog.isDebugEnabled())
					{
						if (state)
							mLog.debug("setBackplaneFlag: Setting flag " + flag.name() + " on address 0x" + Integer.toHexString(i2cAddr) + "...");
						else
							mLog.debug("setBackplaneFlag: Clearing flag " + flag.name() + " on address 0x" + Integer.toHexString(i2cAddr) + "...");
					}
					
					IBackplaneCommands bp = (IBackplaneCommands) I2cRpcProxy.createProxy(mComm, i2cAddr, IBackplaneCommands.class);
					// The flag goes out as its numeric value and the state as 1 or 0, both
					// narrowed to short.
					bp.BP_SetFlag((short)flag.value, (short)(state?1:0));
				} catch (I2cRpcException e) {
					mLog.error("Failed to set flag " + flag.name() + " on baseboard 0x" + Integer.toHexString(i2cAddr) + ": " + e.getMessage());
					return false;
				}
				
				return true;
			} };
		
		synchronized (mControlTasks) {
			mControlTasks.add(task);
		}
	}
	
	@Override
	public void updateBackplaneFirmware(int backplaneAddress, File updateFile, String expectedID) 
	{
		// Runs a whole update inside one queued task: reset the board directly so its bootloader
		// comes up, poll until a bootloader reports expectedID, then upload the file.
		Callable<Boolean> task = new Callable<Boolean>() { @Override public Boolean call()
			{
				if (mLog.isInfoEnabled())
					mLog.info("Updating firmware on backplane 0x" + Integer.toHexString(backplaneAddress) + "...");

				// Reset the backplane. That enables the bootloader which is used for the firmware update
				try {
					// Must be the direct form; queuing here would add to mControlTasks while the
					// executor is iterating it.
					resetBackplane(backplaneAddress, true);
				} catch (Exception e) {
					mLog.error("Failed to update firmware: Could not reset backplane: " + e.getMessage());
					return false;
				}

				// The updater talks over the same communicator the RPC proxies use, which is why
				// this work belongs inside the serialized task run.
				FirmwareUpdater updater = new FirmwareUpdater(mComm, 32);
				// Attempt to contact the bootloader for a couple of times
				for (int i=0;i<15;++i)
				{
					// Up to 15 probes separated by 200 ms sleeps give the bootloader about 3
					// seconds (15 × 200 ms) plus probe time to answer. The first successful probe
					// decides the result; an upload failure returns false without further probes.
					if (updater.testBootloaderActive(expectedID))
					{
						try {
							updater.update(updateFile);
							if (mLog.isInfoEnabled())
								mLog.info("Firmware on backplane 0x" + Integer.toHexString(backplaneAddress) + " updated");
						} catch (FirmwareUploadExecption e) {
							mLog.error("Failed to update firmware: " + e.getMessage());
							return false;
						}
						return true;
					} else
						try { Thread.sleep(200); } catch (InterruptedException ex) { }
				}

				// Reached only when all 15 probes found no bootloader.
				mLog.error("Failed to update firmware: Bootloader not reachable");
				return false;
			} };
		
		synchronized (mControlTasks) {
			mControlTasks.add(task);
		}
	}					
		
	@Override
	public void setSwitchPortVlanIds(int backplaneAddress, int switchPort, List<Integer> vlanIds)
	{
		Callable<Boolean> task = new Callable<Boolean>() { @Override public Boolean call()
			{
				if ((backplaneAddress <= 0) || (backplaneAddress > 3))
					return false;

				int i2cAddr = ArnebManagement.I2C_ADDRS_BACKPLANES[backplaneAddress - 1];

				try
				{
					if (mLog.isDebugEnabled())
						mLog.debug("Setting switch port " + switchPort + " of backplane 0x" + Integer.toHexString(i2cAddr) + " to VLAN ID +" + vlanIds);

					IBackplaneCommands bp = (IBackplaneCommands) I2cRpcProxy.createProxy(mComm, i2cAddr, IBackplaneCommands.class);
					// Only the first entry of vlanIds is sent, narrowed to short. An empty list
					// makes get(0) throw, which escapes call() because only I2cRpcException is
					// caught here, and the executor then logs it.
					bp.BP_SetVlanOnPort((short)switchPort, (short)(int)vlanIds.get(0));
				} catch (I2cRpcException e) {
					mLog.error("Failed to set switch port " + switchPort + " of backplane 0x" + Integer.toHexString(i2cAddr) + " to VLAN ID +" + vlanIds);
					return false;
				}
				
				return true;
			} };
		
		synchronized (mControlTasks) {
			mControlTasks.add(task);
		}
	}
	
    // Baseboard control
	@Override
	public void setBaseboardID(int baseboardId, int id)
	{
		// Baseboard methods resolve the hardware address on the caller's thread when the request
		// is made, and the task captures that value; the backplane methods validate and look up
		// their address inside the task instead.
		int baseboardAddress = mHardwareConfiguration.getBaseboardHardwareAddress(baseboardId);
		
		Callable<Boolean> task = new Callable<Boolean>() { @Override public Boolean call()
			{
				try
				{
					IBaseboardCommands bb = (IBaseboardCommands) I2cRpcProxy.createProxy(mComm, baseboardAddress, IBaseboardCommands.class);
					// The byte cast keeps only the low 8 bits of id, e.g. 300 is sent as 44.
					bb.BB_SetBaseboardID((byte)id);
				} catch (I2cRpcException e) {
					mLog.error("Failed to set baseboard ID on baseboard 0x" + Integer.toHexString(baseboardAddress) + ": " + e.getMessage());
					return false;
				}
				
				return true;
			} };
		
		synchronized (mControlTasks) {
			mControlTasks.add(task);
		}
	}
	
	@Override
	public void setBaseboardFlag(int baseboardId, IRCUManagementInterface.BaseboardFlag flag, boolean state) 
	{
		int baseboardAddress = mHardwareConfiguration.getBaseboardHardwareAddress(baseboardId);

		Callable<Boolean> task = new Callable<Boolean>() { @Override public Boolean call()
			{
				try
				{
					if (mLog.isDebugEnabled())
					{
						if (state)
							mLog.debug("setBaseboardFlag: Setting flag " + flag.name() + " on address 0x" + Integer.toHexString(baseboardAddress) + "...");
						else
							mLog.debug("setBaseboardFlag: Clearing flag " + flag.name() + " on address 0x" + Integer.toHexString(baseboardAddress) + "...");
					}
					
					IBaseboardCommands bb = (IBaseboardCommands) I2cRpcProxy.createProxy(mComm, baseboardAddress, IBaseboardCommands.class);
					// Same encoding as the backplane flag: numeric flag value, state as 1 or 0.
					bb.BB_SetFlag((short)flag.value, (short)(state?1:0));
				} catch (I2cRpcException e) {
					mLog.error("Failed to set flag " + flag.name() + " on baseboard 0x" + Integer.toHexString(baseboardAddress) + ": " + e.getMessage());
					return false;
				}
				
				return true;
			} };
		
		synchronized (mControlTasks) {
			mControlTasks.add(task);
		}
	}

	/**
	 * Same direct-or-queued choice as resetBackplane, keyed by baseboard ID instead of backplane
	 * number.
	 */
	public void resetBaseboard(int baseboardId, boolean doNotQueue) throws Exception
	{
		int baseboardAddress = mHardwareConfiguration.getBaseboardHardwareAddress(baseboardId);

		Callable<Boolean> task = new Callable<Boolean>() { @Override public Boolean call()
			{
				try
				{
					if (mLog.isDebugEnabled())
						mLog.debug("Resetting baseboard 0x" + Integer.toHexString(baseboardAddress) + "...");

					IBaseboardCommands bb = (IBaseboardCommands) I2cRpcProxy.createProxy(mComm, baseboardAddress, IBaseboardCommands.class);
					bb.BB_Reset((short)0xDEAD);
				} catch (I2cRpcException e) {
					mLog.error("Failed to reset baseboard 0x" + Integer.toHexString(baseboardAddress) + ": " + e.getMessage());
					return false;
				}
				
				return true;
			} };
		
		if (doNotQueue)
			task.call();
		else {
			synchronized (mControlTasks) {
				mControlTasks.add(task);
			}
		}
	}
		
	@Override
		public void updateBaseboardFirmware(int baseboardId, File updateFile, String expectedID) 
	{
		int baseboardAddress = mHardwareConfiguration.getBaseboardHardwareAddress(baseboardId);

		Callable<Boolean> task = new Callable<Boolean>() { @Override public Boolean call()
			{
				if (mLog.isInfoEnabled())
					mLog.info("Updating firmware on baseboard 0x" + Integer.toHexString(baseboardAddress) + "...");

				// Reset the baseboard. That enables the bootloader which is used for the firmware update
				try {
					// Passes the ID, not the address, because resetBaseboard does its own lookup;
					// the direct form again keeps the executor's list from growing while it is
					// iterated.
					resetBaseboard(baseboardId, true);
				} catch (Exception e) {
					mLog.error("Failed to update firmware: Could not reset baseboard: " + e.getMessage());
					return false;
				}

				FirmwareUpdater updater = new FirmwareUpdater(mComm, 32);
				// Attempt to contact the bootloader for a couple of times
				for (int i=0;i<15;++i)
				{
					// Same 15-probe, 200 ms polling as the backplane update, about 3 seconds in
					// total.
					if (updater.testBootloaderActive(expectedID))
					{
						try {
							updater.update(updateFile);
							if (mLog.isInfoEnabled())
								mLog.info("Firmware on baseboard 0x" + Integer.toHexString(baseboardAddress) + " updated");
						} catch (FirmwareUploadExecption e) {
							mLog.error("Failed to update firmware: " + e.getMessage());
							return false;
						}
						return true;
					} else
						try { Thread.sleep(200); } catch (InterruptedException ex) { }
				}

				mLog.error("Failed to update firmware: Bootloader not reachable");
				return false;
			} };
		
		synchronized (mControlTasks) {
			mControlTasks.add(task);
		}
	}
	
	// Node control
	@Override
	public void nodePowerOn(int baseboardId, int nodeAddress)
	{
		int baseboardAddress = mHardwareConfiguration.getBaseboardHardwareAddress(baseboardId);

		Callable<Boolean> task = new Callable<Boolean>() { @Override public Boolean call()
			{
				try
				{
					if (mLog.isDebugEnabled())
						mLog.debug("startNode: Starting node " + nodeAddress + " on address 0x" + Integer.toHexString(baseboardAddress) + "...");

					IBaseboardCommands bb = (IBaseboardCommands) I2cRpcProxy.createProxy(mComm, baseboardAddress, IBaseboardCommands.class);
					// Node commands take a bit mask of nodes, so the single node is turned into
					// its bit by nodeAddressToNodeMask before the byte cast.
					bb.BB_MOD_PowerOnHard((byte)nodeAddressToNodeMask(nodeAddress));
				} catch (I2cRpcException e) {
					mLog.error("Failed to start node " + nodeAddress + " on baseboard 0x" + Integer.toHexString(baseboardAddress) + ": " + e.getMessage());
					return false;
				}
				
				return true;
			} };
		
		synchronized (mControlTasks) {
			mControlTasks.add(task);
		}
	}
	
	@Override
	public void nodePowerButton(int baseboardId, int nodeAddress)
	{
		int baseboardAddress = mHardwareConfiguration.getBaseboardHardwareAddress(baseboardId);

		Callable<Boolean> task = new Callable<Boolean>() { @Override public Boolean call()
			{
				try
				{
					if (mLog.isDebugEnabled())
						mLog.debug("powerOffNodeSoft: Soft powering off node " + nodeAddress + " on address 0x" + Integer.toHexString(baseboardAddress) + "...");

					IBaseboardCommands bb = (IBaseboardCommands) I2cRpcProxy.createProxy(mComm, baseboardAddress, IBaseboardCommands.class);
					// The power button request is carried out as the soft power-off command on the
					// baseboard.
					bb.BB_MOD_PowerOffSoft((byte)nodeAddressToNodeMask(nodeAddress));
				} catch (I2cRpcException e) {
					mLog.error("Failed to soft power off node " + nodeAddress + " on baseboard 0x" + Integer.toHexString(baseboardAddress) + ": " + e.getMessage());
					return false;
				}
				
				return true;
			} };
		
		synchronized (mControlTasks) {
			mControlTasks.add(task);
		}
	}

	@Override
	public void nodePowerHardOff(int baseboardId, int nodeAddress)
	{
		int baseboardAddress = mHardwareConfiguration.getBaseboardHardwareAddress(baseboardId);

		Callable<Boolean> task = new Callable<Boolean>() { @Override public Boolean call()
			{
				try
				{
					if (mLog.isDebugEnabled())
						mLog.debug("powerOffNodeHard: Hard powering off node " + nodeAddress + " on address 0x" + Integer.toHexString(baseboardAddress) + "...");

					IBaseboardCommands bb = (IBaseboardCommands) I2cRpcProxy.createProxy(mComm, baseboardAddress, IBaseboardCommands.class);
					// Same mask encoding as the power-on task, with the hard power-off command.
					bb.BB_MOD_PowerOffHard((byte)nodeAddressToNodeMask(nodeAddress));
				} catch (I2cRpcException e) {
					mLog.error("Failed to hard power off node " + nodeAddress + " on baseboard 0x" + Integer.toHexString(baseboardAddress) + ": " + e.getMessage());
					return false;
				}
				
				return true;
			} };
		
		synchronized (mControlTasks) {
			mControlTasks.add(task);
		}
	}

	@Override
	public void nodeReset(int baseboardId, int nodeAddress)
	{
		int baseboardAddress = mHardwareConfiguration.getBaseboardHardwareAddress(baseboardId);

		Callable<Boolean> task = new Callable<Boolean>() { @Override public Boolean call()
			{
				try
				{
					if (mLog.isDebugEnabled())
						mLog.debug("resetNode: Resetting node " + nodeAddress + " on address 0x" + Integer.toHexString(baseboardAddress) + "...");

					IBaseboardCommands bb = (IBaseboardCommands) I2cRpcProxy.createProxy(mComm, baseboardAddress, IBaseboardCommands.class);
					// Same mask encoding; resets only the selected node.
					bb.BB_MOD_Reset((byte)nodeAddressToNodeMask(nodeAddress));
				} catch (I2cRpcException e) {
					mLog.error("Failed to reset node " + nodeAddress + " on baseboard 0x" + Integer.toHexString(baseboardAddress) + ": " + e.getMessage());
					return false;
				}
				
				return true;
			} };
		
		synchronized (mControlTasks) {
			mControlTasks.add(task);
		}
	}

	@Override
	public void nodeSleep(int baseboardId, int nodeAddress)
	{
		int baseboardAddress = mHardwareConfiguration.getBaseboardHardwareAddress(baseboardId);

		Callable<Boolean> task = new Callable<Boolean>() { @Override public Boolean call()
			{
				try
				{
					if (mLog.isDebugEnabled())
						mLog.debug("sleepNode: Sending node " + nodeAddress + " on address 0x" + Integer.toHexString(baseboardAddress) + " to sleep...");

					IBaseboardCommands bb = (IBaseboardCommands) I2cRpcProxy.createProxy(mComm, baseboardAddress, IBaseboardCommands.class);
					// Same mask encoding; sends only the selected node to sleep.
					bb.BB_MOD_Sleep((byte)nodeAddressToNodeMask(nodeAddress));
				} catch (I2cRpcException e) {
					mLog.error("Failed to send node " + nodeAddress + " on baseboard 0x" + Integer.toHexString(baseboardAddress) + " to sleep: " + e.getMessage());
					return false;
				}
				
				return true;
			} };
		
		synchronized (mControlTasks) {
			mControlTasks.add(task);
		}
	}
	
	@Override
	public void selectKVM(int baseboardId, int nodeAddress)
	{
		int baseboardAddress = mHardwareConfiguration.getBaseboardHardwareAddress(baseboardId);

		// The cascade depends on the baseboard's hardware address: 1 to 6 are reached through the
		// first backplane, 7 to 12 need the first backplane switched downstream, and above 12 the
		// second as well. The task walks down the chain, switches the baseboard to the node, then
		// picks the baseboard's port on the last backplane reached.
		Callable<Boolean> task = new Callable<Boolean>() { @Override public Boolean call()
			{
				try
				{
					// Disable USB mode pin
					if (mUSBModePin != null)
						mUSBModePin.setValue(false);
					
					// Starts at the first backplane and moves to the next one each time a
					// downstream hop is switched.
					int backplaneAddress = ArnebManagement.I2C_ADDRS_BACKPLANES[0];
					
					// With no backplanes configured, only the baseboard itself is switched.
					if (mHardwareConfiguration.getMaxBackplanes() > 0)
					{
						// Cascade downstream to the second backplane
						if (baseboardAddress > 6)
						{
							if (mLog.isDebugEnabled())
									mLog.debug("selectKVM: Selecting downstream on backplane 0x" + Integer.toHexString(backplaneAddress) + "...");
							
							IBackplaneCommands bp = (IBackplaneCommands) I2cRpcProxy.createProxy(mComm, backplaneAddress, IBackplaneCommands.class);
							bp.BP_KvmSwitch(KVM_DOWNSTREAM);
							backplaneAddress = ArnebManagement.I2C_ADDRS_BACKPLANES[1];
						}
						
						// Cascade downstream to the third backplane
						if (baseboardAddress > 12)
						{
							if (mLog.isDebugEnabled())
								mLog.debug("selectKVM: Selecting downstream on backplane 0x" + Integer.toHexString(backplaneAddress) + "...");
							
							IBackplaneCommands bp = (IBackplaneCommands) I2cRpcProxy.createProxy(mComm, backplaneAddress, IBackplaneCommands.class);
							bp.BP_KvmSwitch(KVM_DOWNSTREAM);
							backplaneAddress = ArnebManagement.I2C_ADDRS_BACKPLANES[2];
						}
					}
			
					
					if (mLog.isDebugEnabled())
						mLog.debug("selectKVM: Selecting node " + nodeAddress + " on board 0x" + Integer.toHexString(baseboardAddress) + "...");
					
					IBaseboardCommands bb = (IBaseboardCommands) I2cRpcProxy.createProxy(mComm, baseboardAddress, IBaseboardCommands.class);
					// Reverse USB mode is cleared before switching, matching the USB mode pin
					// driven low at the start of the task.
					bb.BB_KvmSetReverseUSBMode((byte)0);
					bb.BB_KvmSwitch((byte)nodeAddress);
					
					// Select the baseboard's port on the last backplane of the cascade
					if (mHardwareConfiguration.getMaxBackplanes() > 0)
					{
						// Maps the address to a port 1 to 6 on its backplane, e.g. address 14
						// crosses both cascades, ends on I2C_ADDRS_BACKPLANES[2] and gives
						// ((14-1)%6)+1 = 2; address 7 gives port 1 on the second backplane.
						byte port = (byte) (((baseboardAddress-1)%6) + 1);
						
						if (mLog.isDebugEnabled())
							mLog.debug("selectKVM: Selecting port " + port + " on backplane 0x" + Integer.toHexString(backplaneAddress) + "...");
						
						IBackplaneCommands bp = (IBackplaneCommands) I2cRpcProxy.createProxy(mComm, backplaneAddress, IBackplaneCommands.class);
						bp.BP_KvmSwitch(port);
					}
				} catch (I2cRpcException e) {
					// A failure at any hop returns false with the earlier hops already switched;
					// nothing is undone.
					mLog.error("Failed to select node " + nodeAddress + " on baseboard 0x" + Integer.toHexString(baseboardAddress) + " as KVM source: " + e.getMessage());
					return false;
				}
				
				return true;
			} };
		
		synchronized (mControlTasks) {
			mControlTasks.add(task);
		}
	}

	@Override
	public void setReverseUSBMode(int baseboardId, boolean status)
	{
		int baseboardAddress = mHardwareConfiguration.getBaseboardHardwareAddress(baseboardId);

		Callable<Boolean> task = new Callable<Boolean>() { @Override public Boolean call()
			{
				try
				{
					if (mLog.isDebugEnabled())
						mLog.debug("setReverseUSBMode: Setting address 0x" + Integer.toHexString(baseboardAddress) + " to reverse USB mode");

					IBaseboardCommands bb = (IBaseboardCommands) I2cRpcProxy.createProxy(mComm, baseboardAddress, IBaseboardCommands.class);
					// Make sure that both switches are in proper mode when enabling RUSB
					if (status)
					{
						bb.BB_KvmSetReverseUSBMode((byte)1);
						try { Thread.sleep(250); } catch (InterruptedException e) { }
						if (mUSBModePin != null)
							mUSBModePin.setValue(true);
					} else {
						if (mUSBModePin != null)
							mUSBModePin.setValue(false);
						try { Thread.sleep(250); } catch (InterruptedException e) { }						
						bb.BB_KvmSetReverseUSBMode((byte)0);
					}
				} catch (I2cRpcException e) {
					mLog.error("Failed to switch baseboard 0x" + Integer.toHexString(baseboardAddress) + " to reverse USB mode: " + e.getMessage());
					return false;
				}
				
				return true;
			} };
 
		synchronized (mControlTasks) {
			mControlTasks.add(task);
		}
	}	
	
	@Override
	public void setFanSpeed(int baseboardId, int fanID, int percent)
	{
		int baseboardAddress = mHardwareConfiguration.getBaseboardHardwareAddress(baseboardId);

		Callable<Boolean> task = new Callable<Boolean>() { @Override public Boolean call()
			{
				try
				{
					if (mLog.isDebugEnabled())
						mLog.debug("setFanSpeed: Setting fan " + fanID + " on address 0x" + Integer.toHexString(baseboardAddress) + " to " + percent + " %...");
	
					IBaseboardCommands bb = (IBaseboardCommands) I2cRpcProxy.createProxy(mComm, baseboardAddress, IBaseboardCommands.class);
					// fanID and percent are narrowed to short and sent as given; no range is
					// enforced here.
					bb.BB_SetFanSpeed((short)fanID, (short)percent);
				} catch (I2cRpcException e) {
					mLog.error("Failed to set fan " + fanID + " on baseboard 0x" + Integer.toHexString(baseboardAddress) + " to " + percent + " %: " + e.getMessage());
					return false;
				}
				
				return true;
			} };
 
		synchronized (mControlTasks) {
			mControlTasks.add(task);
		}	
	}	
	
	@Override
	public void setLighting(boolean status)
	{
		// Not queued: the pin changes at once on the caller's thread, and without a lighting pin
		// nothing happens.
		if (mLightingPin != null)
			mLightingPin.setValue(status);
	}		
	
	@Override
	public void setBootSource(int baseboardId, int nodeAddress, Node.BootSource bootSource)
	{
		int baseboardAddress = mHardwareConfiguration.getBaseboardHardwareAddress(baseboardId);

		Callable<Boolean> task = new Callable<Boolean>() { @Override public Boolean call()
			{
				try
				{
					if (mLog.isDebugEnabled())
						mLog.debug("setBootSource: Setting boot source of node " + nodeAddress + " on address 0x" + Integer.toHexString(baseboardAddress) + " to " + bootSource.toString() + "...");
	
					IBaseboardCommands bb = (IBaseboardCommands) I2cRpcProxy.createProxy(mComm, baseboardAddress, IBaseboardCommands.class);
					// The boot source is sent as its enum ordinal, so reordering the
					// Node.BootSource constants changes what the board receives.
					bb.BB_MOD_SetBootSource((byte)nodeAddressToNodeMask(nodeAddress), (byte)bootSource.ordinal());
				} catch (I2cRpcException e) {
					mLog.error("Failed to set boot source of node " + nodeAddress + " on baseboard 0x" + Integer.toHexString(baseboardAddress) + ": " + e.getMessage());
					return false;
				}
				
				return true;
			} };

		synchronized (mControlTasks) {
			mControlTasks.add(task);
		}
	}
	
	private int nodeAddressToNodeMask(int nodeAddress)
	{
		// Node n maps to bit n, e.g. node 3 gives 8. Callers cast the mask to byte, so node 7
		// gives 0x80 and nodes 8 and up lose their bit.
		return 1 << nodeAddress;
	}
	
	@Override
	public void executePendingControlTasks() 
	{
		// The early return skips the communicator sync when nothing is queued.
		if (mControlTasks.isEmpty())
			return;
		
		if (mLog.isDebugEnabled())
			mLog.debug("Executing " + mControlTasks.size() + " pending control tasks...");

		// Definitely make sure that there is no I2C IO pending!
		mComm.sync();
		
		// Tasks run in insertion order while the list lock is held, so enqueue calls from other
		// threads wait until the whole batch has run and been cleared. Task results are ignored,
		// and an exception from one task is logged without stopping the rest.
		synchronized (mControlTasks) {
			for (Callable<?> r : mControlTasks)
			{
				try {
					r.call();
				} catch (Exception e) {
					mLog.error("Error executing control task: " + e.getMessage());
				}
			}
			// Clearing after the loop drops every task, whether it succeeded, returned false or
			// threw; failed tasks are not retried.
			mControlTasks.clear();
		}
		
		if (mLog.isDebugEnabled())
			mLog.debug("Control tasks executed");
	}
	
	@Override
	public boolean isPendingControlTaskListEmpty() { return mControlTasks.isEmpty(); }
	@Override
	public void enqueueControlTask(Callable<Boolean> task) {
		synchronized (mControlTasks) { mControlTasks.add(task); }
	}
}
