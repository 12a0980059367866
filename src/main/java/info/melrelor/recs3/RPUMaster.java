package info.melrelor.recs3;

import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;

import info.melrelor.recs3.RPC.IRPUCommands;
import info.melrelor.recs3.RPC.RPUMasterHandler;
import info.melrelor.recs3.comm.AbstractCommunicator;
import info.melrelor.recs3.comm.HTTPServer;
import info.melrelor.recs3.comm.I2CCommunicator;
import info.melrelor.recs3.comm.ReceiveTimeoutException;
import info.melrelor.recs3.comm.SerialCommunicator;
import info.melrelor.recs3.comm.lcd.AbstractLCD;
import info.melrelor.recs3.management.BaseboardInitData;
import info.melrelor.recs3.management.IRPUManagementInterface;
import info.melrelor.recs3.management.InvalidProtocolException;
import info.melrelor.recs3.management.hardwareconfig.HardwareDatabase;
import info.melrelor.recs3.management.recs3.RPUManagement;
import info.melrelor.recs3.management.recs4.DenebPowerSupplyManagement;
import info.melrelor.recs3.model.Powersupply;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.model.RPU.RpuType;
import info.melrelor.recs3.model.mutable.MutableMaster;
import info.melrelor.recs3.model.mutable.MutablePowersupply;
import info.melrelor.recs3.model.mutable.MutableRPU;
import info.melrelor.recs3.simulation.RPUSimulationCommunicator;
import info.melrelor.recs3.utils.Config;

import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** RECS|Master Application for RECS Power Supply Units
 *
 * Usage:
 * Calling RPUMaster.main() runs a RPUMaster from command line.
 * To instantiate RPUMaster to be controlled by another application use
 * RPUMaster master = new RPUMaster();
 * master.init();
 * master.run(); // Blocks until requestShutdown() or shutdown() is called
 */
public class RPUMaster extends RECSMaster {

	/** Shutdown flag. Indicating shutdown has been requested.
	 * Set by method shutdown() to allow shutdown to be called from another
	 * thread without blocking.
	 */
	private volatile boolean mShutdown;
	/** Exit code of the last shutdown; the run loop ends the program with it too. */
	private volatile int mExitCode;

	/** Manager implementing functions for communicating with hardware. */
	private final IRPUManagementInterface mManagement;

	/** Type of RPU to be handled by this instance of the RPUMaster. */
	private final RpuType mType;

	/** This RPUMaster's LCD Display. */
	private AbstractLCD mLCD = null;

	/** Internal helper variable for timers. */
	private long mTimeUpdate;

	/** Logger. */
	private static final Logger mLog = LogManager.getLogger();

	/** Default Constructor.
	 *
	 * Constructs a new RPUMaster of default RpuType
	 */
	public RPUMaster() {
		// Defaults start the local TORMaster, use real hardware unless the "simulationMode"
		// property is set, and handle the ALASCO type.
		this(true, false, RpuType.ALASCO);
	}

	/** Constructor.
	 *
	 * Constructs a new RPUMaster of given RpuType.
	 *
	 * @param startTORMaster If true, starts the local TORMaster of this RPUMaster
	 * @param simulation If true, use RPU simulation, instead of actual hardware
	 * @param type The type of hardware to emulate or support
	 */
	public RPUMaster(boolean startTORMaster, boolean simulation, RpuType type) {
		super(startTORMaster);

		mType = type;

		// The property and the argument are ORed, so either one enables simulation and the
		// argument cannot turn off a configured simulation.
		boolean simulationMode = Config.getPropertyBool("simulationMode", false) || simulation;
		if (mLog.isInfoEnabled())
			mLog.info("Initializing RPUMaster of type " + type + (simulationMode ? " (simulation mode)" : ""));

		// A simulated DENEB does not use I2C; it falls through to the branch below and gets the
		// simulation communicator like every other type.
		if (mType.equals(RpuType.DENEB) && !simulationMode) {
			/* Use I2CCommunicator for DENEB */
			AbstractCommunicator comm = new I2CCommunicator("conf/devices-deneb-power.cfg");
			mManagement = new DenebPowerSupplyManagement(comm);
		} else {
			/* Use communicator for others */
			AbstractCommunicator comm = null;
			// For types configured with zero power supplies no communicator is created, and
			// RPUManagement is built with a null communicator.
			if (HardwareDatabase.getConfiguration(type).getMaxPowersupplies() > 0) {
				if (simulationMode)
					comm = new RPUSimulationCommunicator(type);
				else {
					String comPort = Config.getProperty("serialPortLinux", "/dev/ttyS9");
					// Locale.ENGLISH keeps the lower-casing independent of the default locale, so
					// the "win" match behaves the same everywhere. The Windows property replaces
					// the Linux one only on a match.
					if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("win") >= 0) {
						comPort = Config.getProperty("serialPortWindows", "COM4");
					}
					// Port errors are only logged; construction continues and comm stays null.
					try {
						comm = new SerialCommunicator(comPort);
					} catch (NoSuchPortException e) {
						mLog.error("Could not open COM port '" + comPort + "': " + e.getMessage());
					} catch (PortInUseException e) {
						mLog.error("COM port '" + comPort + "' already in use: " + e.getMessage());
					}
				}
			}

			mManagement = new RPUManagement(comm);
		}

		// Initialize RPC service (hook the model and management functions together)
		RPUMasterHandler rpcImplementation = new RPUMasterHandler(this, mManagement);
		((MutableRPU) getModelRepresentation()).connectLocal(rpcImplementation);

		((MutableRPU) getModelRepresentation()).setType(type);

		// Only a non-virtual RPU outside simulation gets an LCD; otherwise mLCD stays null and
		// run() skips LCD updates.
		if (!HardwareDatabase.getConfiguration(type).hasVirtualRPU() && !simulationMode) {
			// Initialize LCD if the RPU is not virtual and not in simulation mode
			this.mLCD = AbstractLCD.getLCD((RPU) getModelRepresentation());
		}
	}

	/** Initialize RecsMaster software.
	 *
	 * @return True on initialization completed
	 * @throws Exception in case of initialization errors
	 */
	public boolean init() throws Exception {
		// Cleared so that run() can loop again after an earlier shutdown.
		mShutdown = false;

		// Fetch hardware configuration (errors are logged)
		if (HardwareDatabase.getConfiguration(mType).getMaxPowersupplies() > 0) {
			// Hardware config failures are logged and swallowed; init() still completes and
			// returns true.
			try {
				if (mLog.isInfoEnabled())
					mLog.info("Looking for available hardware");
				mManagement.updateHardwareConfig();
			} catch (Exception e) {
				mLog.error("Could not update hardware config, check piggyback AVR! (" + e.getMessage() + ")");
			}
		}

		// Add found power supplies to model representation
		Map<Integer, BaseboardInitData> nodes = mManagement.getAvailableBaseboardAddresses();
		if (nodes.isEmpty() && HardwareDatabase.getConfiguration(mType).getMaxPowersupplies() > 0)
			mLog.warn("No power supplies detected, check I2C connection to piggyback");
		// Supplies are added to the model before the RPC server starts below.
		for(Integer addr : nodes.keySet()) {
			if (mLog.isInfoEnabled())
				mLog.info("Available power supply: " + addr);
			((MutableRPU) getModelRepresentation()).addPowersupply(addr, mManagement.getMaximumPower(addr));
		}

		// Initialize RPC server
		super.start();

		// Add RPC service to HTTP-Gateway
		HTTPServer.getInstance().addRPC((IRPUCommands) getModelRepresentation().getMasterInstance());

		mTimeUpdate = System.currentTimeMillis();

		// Always true; failures surface as exceptions instead.
		return true;
	}

	/**
	 * Run the main loop of this RECSMaster (used in commandline mode).
	 *
	 * This method will block until requestShutdown() or shutdown() is called.
	 */
	public void run() {
		int sleepInterval = Config.getPropertyInt("sleepInterval", 10);

		// Get power consumption of first PS, used for redundancy calculation
		// (NOTE: Will be wrong if there are different types of PS)
		Map<Integer, Powersupply> supplies = ((RPU) getModelRepresentation()).getPowersupplies();
		// Stays 0 without supplies, so the redundancy term adds nothing to the required budget.
		int maxPowerPerSupply = 0;
		if (!supplies.isEmpty())
			maxPowerPerSupply = supplies.values().toArray(new Powersupply[0])[0].getMaximumPower(); //NOTE: This is a somewhat hacky way to access the first power supply. Use with care.

		// Latch set when no supply could be turned on. It suppresses further turn-on attempts
		// until the power-good count changes or a surplus is seen.
		boolean failedToProvidePower = false;
		int lastPowerGoodSupplies = 0;

		// RPU power management and state machine main loop
		do {
			/* Update available power supplies */
			int powerGoodSupplies = 0;
			Collection<MutablePowersupply> powersupplies = ((MutableRPU) getModelRepresentation()).getMutablePowersupplies().values();
			// On a protocol error or timeout the pass continues with whatever was counted so far,
			// and the model is not marked as updated.
			try {
				if (!powersupplies.isEmpty()) {
					mManagement.updateSensorValues();
					for (MutablePowersupply p : powersupplies) {
						int address = p.getAddress();

						// Update sensors
						p.updateStatus(
							mManagement.getVoltage(address),
							mManagement.getCurrent(address),
							mManagement.getFanSpeed(address),
							mManagement.isOn(address),
							mManagement.isPowerGood(address));

						if (p.isPowerGood().getValue() > 0)
							powerGoodSupplies++;
					}
				}
				((MutableRPU) getModelRepresentation()).setIsDataUpdated();
			} catch (InvalidProtocolException e) {
				mLog.error("Error while updating sensor values: " + e.toString() + " [Recv: " + e.getReceivedData() + "]");
				mLog.throwing(e);
			} catch (ReceiveTimeoutException e) {
				if (mLog.isWarnEnabled())
					mLog.warn("Timeout while updating sensor values");
			}

			// A changed power-good count clears the latch so turning on supplies is retried.
			if (powerGoodSupplies != lastPowerGoodSupplies) {
				// Number of power good supplies has changed, try again...
				failedToProvidePower = false;
				lastPowerGoodSupplies = powerGoodSupplies;
			}

			// Perform power management
			RPU model = ((RPU) getModelRepresentation());

			// Implement state machine
			if (!model.getPowersupplies().isEmpty()) {
				// Available power
				int available = model.getAvailablePowerBudget();

				// Required power including management and additional power
				int required = model.getRequiredPowerBudget() +
						model.getManagementPowerBudget() +
						model.getAdditionalPowerBudget();
				// Add power/redundancy
				required += model.getRedundancy() * maxPowerPerSupply;

				// Surplus handling needs a set budget and automatic mode. Exactly matching power,
				// where available equals required, changes nothing.
				if(available > required && model.isPowerBudgetSet() && !model.isManualMode()) {
					// Providing more than necessary

					// Try turn off a power supply
					int diff = available - required;
					for (Powersupply p : powersupplies) {
						if (p.isOn().getValue() > 0) {
							// A supply is turned off only if its maximum fits inside the surplus,
							// so capacity stays at or above required. Example: available 1200 W,
							// required 850 W, diff 350 W; a 500 W supply stays on.
							if (p.getMaximumPower() <= diff) {
								if (mLog.isInfoEnabled())
									mLog.info("[RPUMaster] Providing " + diff + " W more than necessary, turning off supply " + p.getAddress());
								p.powerOff();
								break; // Turn off only one at a time!
							}
						}
					}

					failedToProvidePower = false;
				} else if (available < required && !failedToProvidePower) {
					// Need more power

					// Try turn on a power supply

					int diff = required - available;
					if (mLog.isInfoEnabled())
						mLog.info(diff + " W more needed, turning on supplies...");
					boolean turnedOn = false;
					for (Powersupply p : powersupplies) {
						// Every supply that is off or not power good is switched on until their
						// summed maximum covers the deficit, so one pass can start several.
						// Example: deficit 600 W with 500 W supplies turns on two (600, 100,
						// -400).
						if ((p.isOn().getValue() == 0 || p.isPowerGood().getValue() == 0) && diff > 0) {
							p.powerOn();
							diff -=  p.getMaximumPower();
							turnedOn = true;
						}
					}
					// With no candidate left the latch stops repeated attempts and errors on every
					// pass.
					if (!turnedOn) {
						mLog.error("No more supplies available to turn on!");
						failedToProvidePower = true;
					}
				}

			}


			// Update LCD
			if (mLCD != null) {
				mLCD.update((RPU) getModelRepresentation());
			}

			// NOTE: Sync once every interval means to actually be interupted and wait AT LEAST the interval time. As we interpret
			//		 the interval as minimum distant between updates, we will not wait the whole interval if the calculations
			//		 above already consumed the detla, respectively if the last update was in the past at least one interval time

			if (Math.abs(System.currentTimeMillis() - mTimeUpdate) > 5L * mSensorsUpdateInterval) {
				// Longer than five update intervals have passed since sensor update. Something is wrong.
				// Reset time.
				mTimeUpdate = System.currentTimeMillis();
			}

			// Waits until one interval after mTimeUpdate has passed. mShutdown is checked after
			// each sleep, so shutdown is noticed within about sleepInterval ms. If mTimeUpdate is
			// more than five intervals away, it is first reset to now.
			while (System.currentTimeMillis() - mTimeUpdate < mSensorsUpdateInterval && !mShutdown) {
				try {
					Thread.sleep(sleepInterval);
				} catch (InterruptedException e) {
					// Don't care, just continue
				}
			}
			// Advancing by a fixed step rather than to the current time keeps the schedule from
			// drifting by the loop's own runtime. Example: interval 1000 ms and a 300 ms pass
			// leaves a 700 ms wait.
			mTimeUpdate += mSensorsUpdateInterval;
		} while (!mShutdown);
		mLog.debug("Exited main loop");
		// Clearing the flag releases a caller spinning in shutdown(exitCode, false). The call
		// below passes true so this thread does not spin on itself.
		mShutdown = false;
		shutdown(mExitCode, true);
	}

	/**
	 * Calls {@link #shutdown(int, boolean)} with a wait procedure until the main loop is actually exited.
	 *
	 * @param exitCode The exit code to be used
	 */
	@Override
	public void shutdown(int exitCode) {
		shutdown(exitCode, false);
	}

	/**
	 * Implements shutdown procedures with possibility to wait until shutdown has
	 * actually exited.
	 *
	 * @param exitCode The exit code to be used
	 * @param doNotWait If true, will return even if main loop has not finished yet. If false method will wait for main loop to have exited.
	 */
	public void shutdown(int exitCode, boolean doNotWait) {
		// With doNotWait false this returns only after run() clears the flag on exit, so it must
		// be called while run() is looping on another thread.
		mExitCode = exitCode;
		mShutdown = true;
		while (mShutdown && !doNotWait);
		mShutdown = false;

		// Do not shutdown attached RCU
		if (!HardwareDatabase.getConfiguration((RPU) getModelRepresentation()).hasVirtualRPU())
			super.shutdown(exitCode);
	}

	/**
	 * Signals the main loop of this RECSMaster that shutdown is requested.
	 *
	 * This method will not block.
	 */
	@Override
	public void requestShutdown() {
		// Non-blocking; the loop ends after its current pass.
		mShutdown = true;
	}

	/** Sets the given LCD as current active LCD.
	 *
	 * @param lcd The new LCD to be used
	 */
	public void setLCD(AbstractLCD lcd) {
		// Passing null disables LCD updates in run().
		this.mLCD = lcd;
	}

	/**
	 * Helper function for initialization of this RECSMaster's model representation.
	 *
	 * @return An instance of MutableRPU initialized for this RECSMaster's hostname
	 */
	@Override
	protected final MutableMaster initModelRepresentation() {
		return new MutableRPU(this.getMyName(), this.getMyIPAddress(), false);
	}

	/** Returns the human readable name of this RECSMaster.
	 *
	 * @return A String representation of this RECSMaster
	 */
	@Override
	public final String getMyName() {
		// The name is built from the IP address text only.
		return "RECSMaster (RPU) on " + this.getMyIPAddress().getHostAddress();
	}


	/** Main for RPUMaster.
	 *
	 * Runs a RPUMaster standalone. See {@link #RPUMaster()} for further settings.
	 */
	public static void main(String[] args) throws Exception {
		if (RECSMaster.isAlreadyRunning()) {
			mLog.error("Another instance of RECS_Master is already running. Exiting.");
			return;
		}

		/* Create instance of RPUMaster */
		RPUMaster master = new RPUMaster();

		// Hook shutdown handler to get a message if the JVM terminates
		Runtime.getRuntime().addShutdownHook(new Thread("ShutdownHook") {
		    @Override
		    public void run() {
		        mLog.info("Got shutdown signal. Exiting.");
		    }
		});

		// init() returns true or throws, so run() is always reached when init() completes.
		if (master.init()) {
			master.run();
		}
	}
}
