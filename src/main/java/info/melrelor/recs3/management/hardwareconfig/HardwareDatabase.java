package info.melrelor.recs3.management.hardwareconfig;

import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RPU;

/**
 * A static database of hardware configuration instances. This can be used to
 * retrieve the hardware configuration for an RCU or RPU type.
 *
 */
public final class HardwareDatabase {

	/**
	 * Don't allow instantiation.
	 */
	private HardwareDatabase() {}
	
	/**
	 * Each configuration is one shared instance created when the class loads, and every lookup
	 * returns that same object.
	 */
	private static final AbstractHardwareConfiguration arnebConfig = new ArnebConfiguration();
	private static final AbstractHardwareConfiguration antaresConfig = new AntaresConfiguration();
	private static final AbstractHardwareConfiguration atlasConfig = new AtlasConfiguration();
	private static final AbstractHardwareConfiguration denebConfig = new DenebConfiguration();
	private static final AbstractHardwareConfiguration durinConfig = new DurinConfiguration();
	private static final AbstractHardwareConfiguration siriusConfig = new SiriusConfiguration();	
	private static final AbstractHardwareConfiguration alascoConfig = new AlascoConfiguration();


	/**
	 * Returns the hardware configuration for the type of the given RCU.
	 * 
	 * @param rcu The RCU model
	 * @return The corresponding HardwareConfiguration
	 */
	public static AbstractHardwareConfiguration getConfiguration(RCU rcu) {
		// rcu must not be null.
		return getConfiguration(rcu.getType());
	}
	
	/**
	 * Returns the hardware configuration for a specific RCU type.
	 * 
	 * @param rcuType The RCU type
	 * @return The corresponding HardwareConfiguration
	 */
	public static AbstractHardwareConfiguration getConfiguration(RCU.RcuType rcuType) {
		// A null type throws NullPointerException in the switch. Any type without a case here, for
		// example ALASCO if it exists as an RCU type, returns null, so callers must check the
		// result.
		switch(rcuType) {
		case ANTARES:
			return antaresConfig;
		case ARNEB:
			return arnebConfig;
		case ATLAS:
			return atlasConfig;
		case DENEB:
			return denebConfig;
		case DURIN:
			return durinConfig;
		case SIRIUS:
			return siriusConfig;
		default:
			return null;
		}
	}

	public static AbstractHardwareConfiguration getConfiguration(RPU rpu) {
		return getConfiguration(rpu.getType());
	}

	/**
	 * ARNEB and SIRIUS have no RPU mapping here, and ALASCO is reachable only through this method.
	 * Unmapped types return null.
	 */
	public static AbstractHardwareConfiguration getConfiguration(RPU.RpuType rpuType) {
		switch(rpuType) {
		case ALASCO:
			return alascoConfig;
		case ANTARES:
			return antaresConfig;
		case ATLAS:
			return atlasConfig;
		case DENEB:
			return denebConfig;
		case DURIN:
			return durinConfig;
		default:
			return null;
		}
	}


}
