package info.melrelor.recs3;

import info.melrelor.recs3.RPC.MasterHandler;
import info.melrelor.recs3.comm.HTTPServer;
import info.melrelor.recs3.model.mutable.MutableMaster;
import info.melrelor.recs3.model.mutable.MutableTORServer;
import info.melrelor.recs3.utils.Config;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Master whose main loop only keeps time, with no hardware handling.
 */
public class TORMaster extends RECSMaster {
	
	private volatile boolean mShutdown;
	/** Exit code of the last shutdown; the run loop ends the program with it too. */
	private volatile int mExitCode;

	private long mTime;
	
	private static final Logger mLog = LogManager.getLogger();
	
	public TORMaster() {
		super(true);
		
		if (mLog.isInfoEnabled())
			mLog.info("Initializing TORMaster.");
		
		// Initialize RPC service (hook the model with actual function to implement that acts on that model)
		MasterHandler rpcImplementation = new MasterHandler(this);
		((MutableTORServer) getModelRepresentation()).connectLocal(rpcImplementation);
	}

	public boolean init() throws Exception {
		// Cleared so run() can loop again after an earlier shutdown.
		mShutdown = false;
	
		// Initialize RPC service
		super.start();

		// Add RPC service to HTTP-Gateway
		HTTPServer.getInstance().addRPC(getModelRepresentation().getMasterInstance());

		mTime = System.currentTimeMillis();
		
		return true;
	}
	
	/**
	 * Run the main loop of this RECSMaster (used in commandline mode).
	 * 
	 * This method will block until requestShutdown() or shutdown() is called.
	 */
	public void run() {
		int sleepInterval = Config.getPropertyInt("sleepInterval", 10);
		
		// Main loop
		do {
			// no hardware to poll, the model is always up to date
			((MutableTORServer) getModelRepresentation()).setIsDataUpdated();
			// NOTE: Sync once every interval means to actually be interupted and wait AT LEAST the interval time. As we interpret
			//		 the interval as minimum distant between updates, we will not wait the whole interval if the last update
			//		 was in the past at least one interval time
			if (Math.abs(System.currentTimeMillis() - mTime) > 5L * mSensorsUpdateInterval) {
				// Longer than five update intervals have passed since sensor update. Something is wrong. 
				// Reset time.
				mTime = System.currentTimeMillis();
			}
			
			// Waits until one interval after mTime has passed, checking mShutdown after each
			// sleep. If mTime is more than five intervals away, it is first reset to now.
			while (System.currentTimeMillis() - mTime < mSensorsUpdateInterval && !mShutdown) {
				try {
					Thread.sleep(sleepInterval);
				} catch (InterruptedException e) {
					// Don't care, just continue
				}
			}
			// A fixed step keeps the schedule from drifting by the pass runtime.
			mTime += mSensorsUpdateInterval;
		} while (!mShutdown);
		// Clearing the flag releases a caller spinning in shutdown(exitCode, false).
		mShutdown = false;
		super.shutdown(mExitCode);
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
		// With doNotWait false this returns only after run() clears the flag, so run() must be
		// looping on another thread. super.shutdown is always called, even while waiting is
		// skipped.
		mExitCode = exitCode;
		mShutdown = true;
		while (mShutdown && !doNotWait);
		super.shutdown(exitCode);
	}
	
	/**
	 * Signals the main loop of this RECSMaster that shutdown is requested.
	 * 
	 * This method will not block.
	 */
	@Override
	public void requestShutdown() {
		// Non-blocking; the loop ends within about sleepInterval ms.
		mShutdown = true;
	}

	/**
	 * Helper function for initialization of this RECSMaster's model representation.
	 * 
	 * @return An instance of MutableTORServer initialized for this RECSMaster's hostname
	 */
	@Override
	protected final MutableMaster initModelRepresentation() {
		return new MutableTORServer(this.getMyName(), this.getMyIPAddress());
	}

	/** Returns the human readable name of this RECSMaster. 
	 * 
	 * @return A String representation of this RECSMaster
	 */
	@Override
	public final String getMyName() {
		return "RECSMaster (TOR) on " + this.getMyIPAddress().getHostAddress();
	}
	
	public static void main(String[] args) throws Exception {
		if (RECSMaster.isAlreadyRunning()) {
			mLog.error("Another instance of RECS_Master is already running. Exiting.");
			return;
		}
		
		/* Create instance of TORMaster */
		TORMaster master = new TORMaster();
		
		// Hook shutdown handler to get a message if the JVM terminates
		Runtime.getRuntime().addShutdownHook(new Thread("ShutdownHook") {
		    @Override
		    public void run() {
		        mLog.info("Got shutdown signal. Exiting.");
		    }
		});
		
		if (master.init()) {
			master.run();
		}
	}
}
