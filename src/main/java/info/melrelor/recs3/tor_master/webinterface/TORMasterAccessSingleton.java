package info.melrelor.recs3.tor_master.webinterface;

import info.melrelor.recs3.tor_master.TORMaster;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Singleton helper class for TORMaster access.<br/>
 * The instance holds the concrete TORMaster passed on creation.
 */
public final class TORMasterAccessSingleton {
	
	/**
	 * Set only by createInstance; null before its first call.
	 */
	private static TORMasterAccessSingleton mInstance;
	private static final Logger mLog = LogManager.getLogger();
	private final TORMaster mTORMaster;
	
	private TORMasterAccessSingleton(TORMaster torMaster) {
		mTORMaster = torMaster;
	}
	
	/**
	 * Method for creating an instance of this public final class using the given TORMaster instance. Note that a previously created
	 * instance will be overridden by this.
	 */
	public synchronized static void createInstance(TORMaster torMaster) {
		if(mInstance != null) {
			mLog.warn("TORMasterAccessSingleton redefined! This should only happen during testing.");
		}
		
		// Replaces any earlier instance; code still holding the old one keeps the old TORMaster.
		mInstance = new TORMasterAccessSingleton(torMaster);
	}
	
	public static TORMasterAccessSingleton getInstance() {
		// Returns null until createInstance has been called.
		return mInstance;
	}
	
	public TORMaster getTORMaster() {
		return mTORMaster;
	}
	
}
