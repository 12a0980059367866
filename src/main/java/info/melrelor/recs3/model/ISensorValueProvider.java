package info.melrelor.recs3.model;

import java.util.List;

/**
 * An instance of this class provides sensor value information
 * of a sensor.
 */
public interface ISensorValueProvider
{
	/**
	 * Possible units of the sensor values.
	 */
	public enum Unit
	{
		POWER ("W"),
		CURRENT ("A"),
		VOLTAGE ("V"),
		TEMPERATURE ("\u00B0C"),
		ROTATIONAL_SPEED ("rpm"),
		DIMENSIONLESS (""),
		BYTE_SECOND ("B/s"),
		BYTE("Byte"),
		PERCENT("%");

		private String mSymbol;

		Unit (String symbol)
		{
			mSymbol = symbol;
		}

		@Override
		public String toString ()
		{
			return mSymbol;
		}

		/**
		 * Ids 0-8 equal the declaration ordinals. Id 5 has no case but still lands on
		 * DIMENSIONLESS, which is ordinal 5. Negative or unknown ids also give DIMENSIONLESS and
		 * never throw. Reordering the constants would break the id-to-ordinal match.
		 */
		public static Unit createFromId(int id) {
			switch (id) {
			case 0:
				return POWER;
			case 1:
				return CURRENT;
			case 2:
				return VOLTAGE;
			case 3:
				return TEMPERATURE;
			case 4:
				return ROTATIONAL_SPEED;
			case 6:
				return BYTE_SECOND;
			case 7:
				return BYTE;
			case 8:
				return PERCENT;
			default:
				return DIMENSIONLESS;
			}
		}
	}

	/**
	 * Returns the unit of the sensor values of this instance.
	 */
	public Unit getUnit ();
	/**
	 * Returns the current sensor value of this instance.
	 */
	public double getValue ();

	/**
	 * Returns the collected sensor value history of this instance.
	 */
	public List<Double> getValueHistory ();

	/**
	 * Returns the time in millis of the last health update.
	 */
	public long getTimestamp ();

	/**
	 * Clear history of information collected.
	 */
	public void flushHistory();
	
	/**
	 * True if the sensor has lower thresholds.
	 */
	public boolean hasLowerThresholds();

	/**
	 * True if the sensor has upper thresholds.
	 */
	public boolean hasUpperThresholds();
}
