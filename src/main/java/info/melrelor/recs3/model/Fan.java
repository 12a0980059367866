package info.melrelor.recs3.model;

import info.melrelor.recs3.model.util.HealthStatusChangedListener;

/**
 * A cooling fan of RECS highscale RU-Systems and CPU modules.
 */
public interface Fan extends IHealthMonitored
{
	/**
	 * Represents the mapping of the index number of the fan to a readable name.
	 */
	public enum FanPosition
	{
		//Default Fan Configuration for Antares Baseboard
		ANTARES_BACK_1, ANTARES_BACK_2, ANTARES_BACK_3, ANTARES_BACK_4, ANTARES_BACK_5,
		ANTARES_BACK_6, ANTARES_BACK_7, ANTARES_BACK_8, ANTARES_BACK_9, ANTARES_PCIE_FRONT,
		ANTARES_PCIE_BACK, ANTARES_FRONT_1, ANTARES_FRONT_2,

		//Default Fan Configuration for Arneb Baseboard
		ARNEB_1, ARNEB_2, ARNEB_3, ARNEB_4, ARNEB_5,
		ARNEB_6, ARNEB_7, ARNEB_8, ARNEB_9, ARNEB_10,
		ARNEB_11, ARNEB_12, ARNEB_13, ARNEB_14, ARNEB_15,
		ARNEB_16, ARNEB_17, ARNEB_18,

		//Default Fan Configuration for Atlas Baseboard
		ATLAS_1, ATLAS_2,

		//Default Fan Configuration for Deneb Baseboard
		DENEB_1, DENEB_2, DENEB_3,

		//Default Fan Configuration for Durin Baseboard
		DURIN_1, DURIN_2, DURIN_3;

		/**
		 * Ordinals follow declaration order. The ANTARES group is 0-12, ARNEB_1 is 13 and ARNEB_18
		 * is 30, ATLAS is 31-32, DENEB is 33-35 and DURIN is 36-38. Inserting a constant anywhere
		 * but the end shifts every later ordinal.
		 */
		public static FanPosition fromOrdinal(int position)
		{
			for (FanPosition pos : values())
			{
				if (pos.ordinal() == position)
					return pos;
			}
			// Any position outside 0-38, including negative numbers, gives null rather than an
			// exception.
			return null;
		}

		/**
		 * Matches the exact, case-sensitive constant name, because toString is not overridden.
		 * Unlike valueOf, it returns null for an unknown or null name and never throws.
		 */
		public static FanPosition fromString(String name)
		{
			for (FanPosition pos : values())
			{
				if (pos.toString().equals(name))
					return pos;
			}
			return null;
		}
	}

	/**
	 * Returns the RCU (Master) of this fan
	 *
	 * @return Master
	 */
	public RCU getMaster();

	/**
	 * Returns the parent baseboard
	 *
	 * @return Baseboard
	 */
	public Baseboard getBaseboard();

	/**
	 * Returns the "fan-on-baseboard"-connector this fan is connected to
	 *
	 * @return 0 - FanConnectorCount-1
	 */
	public int getFanConnector();

	/**
	 * Returns the rack position
	 */
	public FanPosition getFanPosition();

	/**
	 * Indicates if this fan is installed
	 */
	public boolean isInstalled();

	/**
	 * Returns the current rotational speed of the fan
	 */
	public SensorValue getRotationalSpeed();

	/**
	 * Returns the current speed value (0-255)
	 */
	public int getSpeed();

	/**
	 * Sets the speed value (0-255)
	 */
	public void setSpeed(int speed);

	/**
	 * Register on health state changes.
	 */
	public void addHealthStatusChangedListener(HealthStatusChangedListener listener);

	/**
	 * Unregister from health state changes.
	 */
	public void removeHealthStatusChangedListener(HealthStatusChangedListener listener);
}
