package info.melrelor.recs3;

import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;

import info.melrelor.recs3.RPC.IRCUCommands;
import info.melrelor.recs3.RPC.RCUMasterHandler;
import info.melrelor.recs3.comm.AbstractCommunicator;
import info.melrelor.recs3.comm.AtlasCommunicator;
import info.melrelor.recs3.comm.HTTPServer;
import info.melrelor.recs3.comm.I2CCommunicator;
import info.melrelor.recs3.comm.ReceiveTimeoutException;
import info.melrelor.recs3.comm.SerialCommunicator;
import info.melrelor.recs3.comm.SocketCommunicatorXPortRecs2;
import info.melrelor.recs3.comm.lcd.AbstractLCD;
import info.melrelor.recs3.management.BackplaneInitData;
import info.melrelor.recs3.management.BaseboardInitData;
import info.melrelor.recs3.management.IRCUManagementInterface;
import info.melrelor.recs3.management.InvalidProtocolException;
import info.melrelor.recs3.management.hardwareconfig.AbstractRcuHardwareConfiguration;
import info.melrelor.recs3.management.hardwareconfig.HardwareDatabase;
import info.melrelor.recs3.management.recs2.SiriusManagement;
import info.melrelor.recs3.management.recs3.ArnebManagement;
import info.melrelor.recs3.management.recs3.GPIO.AtlasGpioOutPin;
import info.melrelor.recs3.management.recs3.GPIO.GpioOutPin;
import info.melrelor.recs3.management.recs3.GPIO.SysFsGpioOutPin;
import info.melrelor.recs3.management.recs4.DenebManagement;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.model.mutable.MutableBackplane;
import info.melrelor.recs3.model.mutable.MutableBaseboard;
import info.melrelor.recs3.model.mutable.MutableEthernetSwitch;
import info.melrelor.recs3.model.mutable.MutableMaster;
import info.melrelor.recs3.model.mutable.MutableNode;
import info.melrelor.recs3.model.mutable.MutableRCU;
import info.melrelor.recs3.model.util.HardwareChangedEvent;
import info.melrelor.recs3.model.util.HardwareChangedListener;
import info.melrelor.recs3.simulation.RCUSimulationManagement;
import info.melrelor.recs3.simulation.SiriusSimulationCommunicator;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.utils.Config;
import info.melrelor.recs3.utils.firmware.Deploy;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;
import java.util.zip.DataFormatException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main class for running a RECS|sensors to manage an RCU.
 *
 */
public class RCUMaster extends RECSMaster implements HardwareChangedListener
{
	/**
	 * volatile because other threads set it through requestShutdown and shutdown while run polls
	 * it.
	 */
	private volatile boolean mShutdown;
	/** Exit code of the last shutdown; the run loop ends the program with it too. */
	private volatile int mExitCode;
	private volatile boolean mShutdownAfterControlTasksFinished = false;

	private IRCUManagementInterface mManagement;
	private AbstractLCD mLCD = null;
	
	/**
	 * These hold the scheduled start of the current period in epoch milliseconds, not the time the
	 * update actually ran.
	 */
	private long mTimeUpdate;
	private long mTimeUpdateSeldom;
	
	private boolean mDoSeldomUpdate;
	
	private static final Logger mLog = LogManager.getLogger();
	
	private RPUMaster mEmbeddedRPU;
	
	/**
	 * Initializes a new instance of RCUMaster with the given hardware configuration, running in server mode
	 * @param hardwareConfig Hardware configuration to use
	 * @throws NoSuchPortException if the serial port specified in the config file could not be found (Sirius only)
	 * @throws IOException if some I/O error occurred
	 * @throws TimeoutException if connecting to the serial port timed out (Sirius only)
	 */
	public RCUMaster(AbstractRcuHardwareConfiguration hardwareConfig) throws NoSuchPortException, IOException, TimeoutException
	{
		this(hardwareConfig, true, false);
	}
	
	/**
	 * Initializes a new instance of RCUMaster with the given hardware configuration, optionally running in server mode
	 * @param hardwareConfig Hardware configuration to use
	 * @param startTorMaster <code>true</code> to run tor_master interface server.
	 * @param simulation <code>true</code> to run in simulation mode
	 * @throws NoSuchPortException if the serial port specified in the config file could not be found (Sirius only)
	 * @throws IOException if some I/O error occurred
	 * @throws TimeoutException if connecting to the serial port timed out (Sirius only)
	 */
	public RCUMaster(AbstractRcuHardwareConfiguration hardwareConfig, boolean startTorMaster, boolean simulation) throws NoSuchPortException, IOException, TimeoutException
	{
		super(startTorMaster);
		// Simulation is enabled either by the config property or by the constructor argument.
		boolean simulationMode = Config.getPropertyBool("simulationMode", false) || simulation;
		
		if (mLog.isInfoEnabled())
			mLog.info("Initializing RCUMaster of type " + hardwareConfig.getRcuType() + (simulationMode ? " (simulation mode)" : ""));
		
		if (hardwareConfig.getRcuType().equals(RCU.RcuType.SIRIUS))
		{
			String comPort = Config.getProperty("serialPortLinux", "/dev/ttyS9");
			// Windows is detected by "win" in os.name, and only then is the Windows port property
			// used.
			if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("win") >= 0)
			{
				comPort = Config.getProperty("serialPortWindows", "COM4");
			}
			
			AbstractCommunicator comm = null;
			if (simulationMode)
			{
				comm = new SiriusSimulationCommunicator();
			}
			else
			{	
				// A port that neither starts with "COM" nor contains "tty" is treated as a network
				// address.
				if (!comPort.startsWith("COM") && !comPort.contains("tty"))
				{ // Assume an IP address : Sirius
					comm = new SocketCommunicatorXPortRecs2(comPort);
				}
				else
				{	
					try
					{
						comm = new SerialCommunicator(comPort);
					}
					catch (NoSuchPortException e)
					{
						mLog.catching(e);
					}
					catch (PortInUseException e)
					{
						mLog.catching(e);
					}
					
				}
			}
			mManagement = new SiriusManagement(comm);
		}
		else if (hardwareConfig.getRcuType().equals(RCU.RcuType.ATLAS))
		{
			AtlasCommunicator comm = new AtlasCommunicator();
			GpioOutPin usbModePin = new AtlasGpioOutPin(comm, 0);
			GpioOutPin lightingPin = new AtlasGpioOutPin(comm, 1);
			mManagement = new ArnebManagement(comm, usbModePin, hardwareConfig, lightingPin);
		}
		else if (hardwareConfig.getRcuType().equals(RCU.RcuType.DENEB))
		{
			if (simulationMode)
			{
				mManagement = new RCUSimulationManagement(hardwareConfig);
			}
			else
			{
				mManagement = new DenebManagement(hardwareConfig);
			}
		}
		else
		{
			if (simulationMode)
			{
				mManagement = new RCUSimulationManagement(hardwareConfig);
			}
			else
			{	
				GpioOutPin usbModePin = null;
				// On Windows no sysfs GPIO is available, so the USB mode pin stays null.
				if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("win") < 0)
					usbModePin = new SysFsGpioOutPin(ArnebManagement.REVERSE_USB_GPIO);
				
				AbstractCommunicator comm = new I2CCommunicator(Config.getProperty("i2cDevicesConfigPath", "conf/devices.cfg"));
                mManagement = new ArnebManagement(comm, usbModePin, hardwareConfig);
			}
		}
		
		RCUMasterHandler rpcImplementation = new RCUMasterHandler(this, mManagement);
		((MutableRCU)getModelRepresentation()).connectLocal(rpcImplementation, mManagement);
		((MutableRCU)getModelRepresentation()).setType(hardwareConfig.getRcuType());

		// If the RPU is embedded, start it's RECSMaster too
		if (hardwareConfig.hasVirtualRPU())
		{
			mEmbeddedRPU = new RPUMaster(false, simulation, hardwareConfig.getCompanionRPUType());
			mCluster.addMaster((MutableMaster)mEmbeddedRPU.getModelRepresentation());
			((MutableRCU)getModelRepresentation()).addPartner((RPU)mEmbeddedRPU.getModelRepresentation());
		}
        
		// The LCD is created on real hardware and, for Deneb, in simulation too. The embedded RPU
		// shares the same display.
		if (!simulationMode || hardwareConfig.getRcuType().equals(RCU.RcuType.DENEB)) {
	        mLCD = AbstractLCD.getLCD((RCU)getModelRepresentation(), simulationMode);
	        if (mEmbeddedRPU != null)
				mEmbeddedRPU.setLCD(mLCD);
		}
	}
	
	/**
	 * Initializes the RCUMaster by connecting to the RCU, initializing the hardware presence detection
	 * and initializing the baseboards and backplanes
	 * @return True if connection was successful
	 * @throws Exception if an unrecoverable error occured
	 */
	@SuppressWarnings("unchecked")
	public boolean init() throws Exception
	{
		mShutdown = false;
		MutableRCU rcu = (MutableRCU)getModelRepresentation();
		
		try
		{
			if (mLog.isInfoEnabled())
				mLog.info("Looking for available hardware");
			
			mManagement.updateHardwareConfig();
		}
		catch (Exception e)
		{
			mLog.error("Could not update hardware config, quitting! ("+e.getMessage()+")");
			// Initialization failed before run was started, so the shutdown must not wait for the
			// loop.
			shutdown(205, true);
			return false;
		}
		
		if (mLog.isInfoEnabled())
			mLog.info("Adding available backplanes and switches...");
		
		for (Map.Entry<Integer,BackplaneInitData> e : mManagement.getAvailableBackplaneAddresses().entrySet())
		{
			if (mLog.isInfoEnabled())
				mLog.info("Available backplane and switch: " + e.getKey() + " (Ethernet)");
			
			rcu.addBackplane(e.getKey(), e.getValue());
			rcu.addEthernetSwitch(e.getKey());
		}
		
		if (mLog.isInfoEnabled())
			mLog.info("Adding available baseboards...");
		
		for (Map.Entry<Integer,BaseboardInitData> e : mManagement.getAvailableBaseboardAddresses().entrySet())
		{
			if (mLog.isInfoEnabled())
				mLog.info("Available baseboard: " + e.getKey() + " (" + e.getValue().type + ")");
			rcu.addBaseboard(e.getKey(), e.getValue());
			
			// Deneb and Durin have an Ethernet switch per baseboard
			if (mManagement instanceof DenebManagement || (mManagement instanceof RCUSimulationManagement && ((RCUSimulationManagement)mManagement).getType() == RCU.RcuType.DENEB) ||
				(mManagement instanceof RCUSimulationManagement && ((RCUSimulationManagement)mManagement).getType() == RCU.RcuType.DURIN))
			{
				if (mLog.isInfoEnabled())
					mLog.info("Available switch: " + (e.getKey() + ((AbstractRcuHardwareConfiguration)HardwareDatabase.getConfiguration(rcu)).getMaxBackplanes()) + " (Ethernet)");
				// Per-baseboard switch addresses are offset by the maximum backplane count so they
				// never collide with the backplane switches added above. With 4 backplanes,
				// baseboard 2 gets switch 6.
				rcu.addEthernetSwitch(e.getKey()+((AbstractRcuHardwareConfiguration)HardwareDatabase.getConfiguration(rcu)).getMaxBackplanes());
			}
		}
		
		// Add fans marked as installed
		mLog.info("Adding fans marked as installed ...");
		List<AbstractRcuHardwareConfiguration.FanConfig> fans = ((AbstractRcuHardwareConfiguration)HardwareDatabase.getConfiguration(rcu)).getFanConfigs();
		for (AbstractRcuHardwareConfiguration.FanConfig conf : fans)
			rcu.addFanInitial(conf.pos, conf.baseboardAddr, conf.fanConnector);

		if (mLCD != null)
			mLCD.addRCUMenu(rcu);
		
		// Order matters here: backplanes are initialized and their control tasks executed before
		// any baseboard is initialized.
		for (MutableBackplane bp : ((MutableRCU)getModelRepresentation()).getMutableBackplanes().values())
			bp.initializeHardware();
		mManagement.executePendingControlTasks();
		
		// Baseboard initialization tasks are executed before stats are computed and before the run
		// loop starts.
		for (MutableBaseboard b : ((MutableRCU)getModelRepresentation()).getMutableBaseboards().values())
			b.initializeHardware();
		mManagement.executePendingControlTasks();
		
		((MutableRCU)getModelRepresentation()).updateStats();
		
		if (mEmbeddedRPU != null)
			mEmbeddedRPU.init();
		
		// Nodes present now get daemon sensor listeners here. Nodes detected later are handled in
		// hardwareChanged.
		rcu.addHardwareChangedListener(this);
		for (Baseboard b : rcu.getBaseboards().values())
		{
			b.addHardwareChangedListener(this);
			
			if (mManagement.getDaemonManagement() != null)
			{
				for (Node n : b.getNodes().values())
					mManagement.getDaemonManagement().addDaemonSensorsListener(n, b.getAddress(), n.getAddress());
			}
		}
		
		// Started only after all hardware is in the model, so the master never serves a partial
		// hardware tree.
		super.start();
		
		// Register RPC commands at the HTTP server
		HTTPServer.getInstance().addRPC((IRCUCommands)getModelRepresentation().getMasterInstance());
		
		mTimeUpdate = System.currentTimeMillis();
		mTimeUpdateSeldom = System.currentTimeMillis();
		mDoSeldomUpdate = false;
		
		return true;
	}
	
	@SuppressWarnings("unused")
	public void run()
	{
		// The embedded RPU runs its own update loop on a separate thread, so the two loops never
		// block each other.
		if (mEmbeddedRPU != null)
		{
			Thread rpuThread = new Thread(new Runnable() {

				@Override
				public void run() {
					mEmbeddedRPU.run();
				}
			}, "EmbeddedRPU");
			rpuThread.start();
		}
		
		int lastOverallFanSpeed = 0;

		int sleepInterval = Config.getPropertyInt("sleepInterval", 10);
		double averagePower = 0;
		double powerAveragingAlpha = Config.getPropertyDouble("powerBasedFanSpeedAlpha", 0.0328);
		
		boolean firstUpdate = true;

		do
		{
			try
			{
				mManagement.updateSensorValues();
				
				if (mDoSeldomUpdate)
				{
					mManagement.updateSensorValuesSeldom();
					mLog.trace("Doing seldom update sensor");
					
					for (MutableEthernetSwitch sw : ((MutableRCU)getModelRepresentation()).getMutableEthernetSwitches().values())
					{
						int switchAddress = sw.getAddress();
						mLog.trace("Updating switch " + sw.getAddress());
						
						try
						{
							// A failure on one switch is logged and the remaining switches are
							// still read.
							for (int port = 0; port < ((MutableRCU)getModelRepresentation()).getHardwareConfig().getEthernetSwitchPortCount(); port++)
							{
								sw.setPortLink(port, mManagement.getSwitchPortLink(switchAddress, port));
								sw.setPortVlanIDs(port, mManagement.getSwitchPortVlanIds(switchAddress, port));
								sw.setPortVlanDefaultID(port, mManagement.getSwitchPortVlanDefaultID(switchAddress, port));
							}
						}
						catch (Exception e)
						{
							mLog.error("Could not get state of Eth switch " + switchAddress + ": " + e);
						}
					}
					
					// Cleared after one pass; the scheduling code below sets it again when the
					// seldom interval has elapsed.
					mDoSeldomUpdate = false;
				}
				
				((MutableRCU)getModelRepresentation()).updateStats();

				Collection<MutableBaseboard> baseboards = ((MutableRCU)getModelRepresentation()).getMutableBaseboards().values();
				for (MutableBaseboard b : baseboards)
				{
					int baseboardAddress = b.getAddress();
					
					try
					{
						b.updateVoltages(mManagement.getNodeVoltages(baseboardAddress));
						b.updateTemperatures(mManagement.getNodeTemperatures(baseboardAddress));
						b.updateInfrastructurePower(mManagement.getBaseboardInfrastructurePower(baseboardAddress, b.getBaseboardType()));
						((MutableRCU)getModelRepresentation()).updateFanRpms(b, mManagement.getFanRpms(baseboardAddress));
						
						for (MutableNode n : b.getMutableNodes().values())
						{
							int nodeAddress = n.getAddress();
							n.updateNodePower(mManagement.getNodeCurrent(baseboardAddress, nodeAddress));
							
							if (n.getNodeType().isCXP())
							{
								n.updatePEGPower(mManagement.getNodePEGCurrent(baseboardAddress));
							}
							
							n.updatePowerState(mManagement.getNodePowerState(baseboardAddress, nodeAddress));
							n.updateLastSensorUpdate(mManagement.getLastUpdateTimestamp());
						}
						
						int flags = mManagement.getBaseboardFlags(baseboardAddress);
						
						// The calibration warning is only possible in the first cycle, so it is
						// logged at most once per baseboard.
						if (firstUpdate && (flags & IRCUManagementInterface.BaseboardFlag.IsCalibrated.value) == 0)
						{
							mLog.warn("Baseboard 0x" + Integer.toHexString(baseboardAddress) + " is not calibrated!");
						}
						
						// A cleared IsConfigured flag means the board lost its configuration, so
						// it is initialized again in place.
						if ((flags & IRCUManagementInterface.BaseboardFlag.IsConfigured.value) == 0)
						{
							mLog.warn("Baseboard 0x" + Integer.toHexString(baseboardAddress) + " not initialized, must have been reset. Initializing...");
							b.initializeHardware();
						}
						
						// The commFailed flag makes both the failure and the recovery log exactly
						// once per outage, not once every cycle.
						if (b.isCommFailed())
						{
							b.setCommFailed(false);
							mLog.info("Communication with " + b.toString() + " restored");
						}
					}
					catch (RuntimeException e)
					{
						// Only the first failure is logged; later failures leave the flag set and
						// stay quiet until communication is restored.
						if (!b.isCommFailed())
						{
							b.setCommFailed(true);
							mLog.error(b.toString() + " failed: " + e.toString());
						}
					}
					catch (Exception e)
					{
						if (!b.isCommFailed())
						{
							b.setCommFailed(true);
							mLog.error(b.toString() + " failed: " + e.toString());
						}
					}
				}
				
				Collection<MutableBackplane> backplanes = ((MutableRCU)getModelRepresentation()).getMutableBackplanes().values();
				for (MutableBackplane bp : backplanes)
				{
					int backplaneAddress = bp.getAddress();
					
					try
					{
						bp.updateVoltages(mManagement.getBackplaneVoltages(backplaneAddress));
						bp.updateCurrents(mManagement.getBackplaneCurrents(backplaneAddress));
						bp.updateTemperatures(mManagement.getBackplaneTemperatures(backplaneAddress));
						
						int flags = mManagement.getBackplaneFlags(backplaneAddress);
											
						if ((flags & IRCUManagementInterface.BaseboardFlag.IsConfigured.value) == 0)
						{
							mLog.warn("Backplane 0x" + Integer.toHexString(backplaneAddress) + " not initialized, must have been reset. Initializing...");
							bp.initializeHardware();
						}
						
						if (bp.isCommFailed())
						{
							bp.setCommFailed(false);
							mLog.info("Communication with " + bp.toString() + " restored");
						}
					}
					catch (Exception e)
					{
						if (!bp.isCommFailed())
						{
							bp.setCommFailed(true);
							mLog.error(bp.toString() + " failed: " + e.toString());
						}
					}
				}

				((MutableRCU)getModelRepresentation()).setIsDataUpdated();
			}
			catch (InvalidProtocolException e1)
			{
				mLog.error("Error while updating sensor values: " + e1.toString() + " [Recv: " + e1.getReceivedData() + "]");
				mLog.throwing(e1);
			}
			catch (ReceiveTimeoutException e)
			{
				mLog.error("Timeout while updating sensor values");
			}
			
			// The flag is cleared even when the first cycle failed with a protocol error or
			// timeout.
			firstUpdate = false;
			
			// Adjust fan speeds (if enabled)
			if (Config.getPropertyBool("usePowerBasedFanSpeed", false))
			{
				double power = ((RCU) getModelRepresentation()).getPowerUsage().getValue();
				// Exponential moving average of total power. With the default alpha 0.0328, a 100
				// W reading on a zero average gives 0.0328*100 + 0.9672*0 = 3.28, so brief spikes
				// barely move the fan speed.
				averagePower = powerAveragingAlpha * (power) + (1 - powerAveragingAlpha) * averagePower;
				
				int power50 = Config.getPropertyInt("powerFanSpeed50", 25);
				int power100 = Config.getPropertyInt("powerFanSpeed100", 200);
				
				// Set fan speed based on measured power consumption
				int newFanSpeed = Config.getPropertyInt("minimumFanSpeed", 30);
				// Thresholds are reread every cycle. With the defaults, an average of 200 or more
				// gives 100, 25 to 199 gives 50, and anything lower gives minimumFanSpeed (30).
				if (averagePower >= power100)
					newFanSpeed = 100;
				else if (averagePower >= power50)
					newFanSpeed = 50;
				
				if (newFanSpeed != ((RCU) getModelRepresentation()).getOverallFanSpeed())
					((RCU) getModelRepresentation()).setOverallFanSpeed(newFanSpeed);
			}
			
			mManagement.executePendingControlTasks();
			
			// Set by updateLocalFirmware: the loop only stops once every queued control task, such
			// as firmware flashing, has been executed.
			if (mShutdownAfterControlTasksFinished && mManagement.isPendingControlTaskListEmpty())
			{
				mLog.info("Shutting down requested after control tasks finished");
				mShutdown = true;
			}
			
			if (mLCD != null)
				mLCD.update((RCU)getModelRepresentation());
			
			// Save fan speed if it has changed
			if (((RCU) getModelRepresentation()).getOverallFanSpeed() != lastOverallFanSpeed)
			{
				lastOverallFanSpeed = ((RCU) getModelRepresentation()).getOverallFanSpeed();
				Config.setProperty("RCU_OverallFanSpeed", lastOverallFanSpeed);
			}
	
			// If more than 5 update intervals have been missed, reset update timer
			if (Math.abs(System.currentTimeMillis() - mTimeUpdate) > 5L*mSensorsUpdateInterval)
				mTimeUpdate = System.currentTimeMillis();
			
			if (Math.abs(System.currentTimeMillis() - mTimeUpdateSeldom) > 5L*mSensorsUpdateSeldomInterval)
				mTimeUpdateSeldom = System.currentTimeMillis();
	
			// Sleep till next update time has arrived
			while ((System.currentTimeMillis() - mTimeUpdate) < mSensorsUpdateInterval && !mShutdown)
			{
				try {Thread.sleep(sleepInterval);} catch (InterruptedException e1) { }
			}
			// The next deadline advances by one interval rather than being set to now, so the
			// cycle length does not drift by the time each update takes.
			mTimeUpdate += mSensorsUpdateInterval;
			
			// An interval of -1 turns seldom updates off entirely.
			if (mSensorsUpdateSeldomInterval != -1)
			{
				if (System.currentTimeMillis() - mTimeUpdateSeldom >= mSensorsUpdateSeldomInterval && !mShutdown)
				{
					mDoSeldomUpdate = true;
					mTimeUpdateSeldom += mSensorsUpdateSeldomInterval;
				}
			}
		}
		while (!mShutdown);
		
		mLog.debug("Exited main loop");
		
		// Clearing the flag tells a caller waiting in shutdown(exitCode, false) that the loop has
		// exited.
		mShutdown = false;
		shutdown(mExitCode, true);
	}
	
	/** Shut down the RCU
	 * @param exitCode Exit code to use
	 */
	@Override
	public void shutdown(int exitCode)
	{
		shutdown(exitCode, false);
	}
	
	/** Shut down the RCU
	 * @param exitCode Exit code to use
	 * @param doNotWait Do not wait for the run loop to terminate. This is used when the shutdown occurs INSIDE the run() loop.
	 */
	public void shutdown(int exitCode, boolean doNotWait)
	{
		// The shutdown handshake: setting mShutdown stops the run loop, and run clears it again
		// just before calling shutdown(mExitCode, true). A caller passing doNotWait=false stays in the
		// next line until that happens. Pass true from the run thread or before run has started,
		// or the call waits for itself.
		mExitCode = exitCode;
		mShutdown = true;
		while (mShutdown && !doNotWait);
		mShutdown = false;
	
		if (mEmbeddedRPU != null)
		{
			mLog.debug("Shutting down embedded RPU");
			mEmbeddedRPU.shutdown(exitCode);
		}
		
		mLog.debug("Shutting down management");
		mManagement.shutdown();
		
		super.shutdown(exitCode);
	}
	
	@Override
	public void requestShutdown()
	{
		// This only sets the flag. The run loop then leaves its wait and performs the shutdown on
		// its own thread.
		mShutdown = true;	
	}
	
	@Override
	protected final MutableMaster initModelRepresentation()
	{
		return new MutableRCU(getMyName(), getMyIPAddress());
	}
	
	/**
	 * Unpacks the local firmware file and, unless <code>doNotUpdateFirmware</code> is set,
	 * updates all baseboards and backplanes with the new firmware.
	 * Afterwards a shutdown is requested once all pending control tasks are finished.
	 * @param doNotUpdateFirmware <code>true</code> to skip flashing the PCBs
	 * @return <code>true</code> if method succeeds
	 */
	public boolean updateLocalFirmware(boolean doNotUpdateFirmware)
	{
		try
		{
			Deploy.decryptUnpackAESFirmwareFiles(new File(Resources.LOCAL_FIRMWARE_FILE));
		}
		catch (IOException | DataFormatException e)
		{
			mLog.error("Could not unpack firmware file", e);
			return false;
		}
		
		// The firmware file is unpacked even when flashing is skipped.
		if (!doNotUpdateFirmware)
		{
			mLog.info("Flashing firmware to PCBs...");
		
			for (MutableBaseboard bb : ((MutableRCU)getModelRepresentation()).getMutableBaseboards().values())
				bb.updateFirmware();

			for (MutableBackplane bp : ((MutableRCU)getModelRepresentation()).getMutableBackplanes().values())
				bp.updateFirmware();
		}

		mLog.info("Updating RECSMaster...");

		// Finish all pending control tasks before shutting down
		mShutdownAfterControlTasksFinished = true;
		
		return true; 
	}
	
	@Override
	public final String getMyName()
	{
		return "RECSMaster (RCU) on " + getMyIPAddress().getHostAddress();
	}
	
	/**
	 * @param args The first argument specifies the RCU type (sirius, antares, atlas, deneb, durin, otherwise arneb).
	 *             The second argument may be "--simulation".
	 * @throws NoSuchPortException if the serial port specified in the config file could not be found (Sirius only)
	 * @throws IOException 
	 * @throws TimeoutException 
	 */
	static public void main(String[] args) throws NoSuchPortException, IOException, TimeoutException, Exception
	{
		if (RECSMaster.isAlreadyRunning())
		{
			mLog.error("Another instance of RECS_Master is already running. Exiting.");
			return;
		}
		
		// Simulation is enabled by "--simulation" as second parameter
		boolean simulation = false;
		// "--simulation" is recognized only as the second argument; the first argument selects the
		// RCU type.
		if (args.length > 1 && "--simulation".equals(args[1]))
			simulation = true;
		
		RCUMaster master;
		if (args.length > 0 && args[0].equals("sirius"))
		{
			master = new RCUMaster((AbstractRcuHardwareConfiguration) HardwareDatabase.getConfiguration(RCU.RcuType.SIRIUS), true, simulation);
		}
		else if (args.length > 0 && args[0].equals("antares"))
		{
			master = new RCUMaster((AbstractRcuHardwareConfiguration) HardwareDatabase.getConfiguration(RCU.RcuType.ANTARES), true, simulation);
		}
		else if (args.length > 0 && args[0].equals("atlas"))
		{
			master = new RCUMaster((AbstractRcuHardwareConfiguration) HardwareDatabase.getConfiguration( RCU.RcuType.ATLAS), true, simulation);
		}
		else if (args.length > 0 && args[0].equals("deneb"))
		{
			master = new RCUMaster((AbstractRcuHardwareConfiguration)HardwareDatabase.getConfiguration(RCU.RcuType.DENEB), true, simulation);
		}
		else if (args.length > 0 && args[0].equals("durin"))
		{
			master = new RCUMaster((AbstractRcuHardwareConfiguration)HardwareDatabase.getConfiguration(RCU.RcuType.DURIN), true, simulation);
		}
		else
		{
			// Any other or missing type argument falls back to Arneb.
			master = new RCUMaster((AbstractRcuHardwareConfiguration) HardwareDatabase.getConfiguration(RCU.RcuType.ARNEB), true, simulation);
		}
        
		Runtime.getRuntime().addShutdownHook(new Thread("ShutdownHook") {
			@Override
			public void run() {
				mLog.info("Got shutdown signal. Exiting.");				
			}
		});
		
		// run blocks until shutdown; it is skipped when init fails.
		if (master.init())
			master.run();
	}

	@Override
	public void hardwareChanged(HardwareChangedEvent e)
	{
		if (e.getChangeType().equals(HardwareChangedEvent.HardwareChangeType.DETECTED))
		{
			mLog.info("Hardware changed: " + e.getHardwareItem() + " added to " + e.getSource());
			
			Object newHw = e.getHardwareItem();
			// Detected nodes get a daemon sensor listener; removed nodes lose theirs in the branch
			// below.
			if (newHw instanceof Node && mManagement.getDaemonManagement() != null)
				mManagement.getDaemonManagement().addDaemonSensorsListener((Node)(newHw), ((Node)newHw).getBaseboard().getAddress(), ((Node)newHw).getAddress());
		}
		else
		{
			mLog.info("Hardware changed: " + e.getHardwareItem() + " removed from " + e.getSource());
			
			Object newHw = e.getHardwareItem();
			if (newHw instanceof Node && mManagement.getDaemonManagement() != null)
				mManagement.getDaemonManagement().removeDaemonSensorsListener((Node)(newHw));
		}
	}
}
