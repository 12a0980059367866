package info.melrelor.recs3.model;

import java.util.List;

/**
 * An instance of this class provides health state information
 * of a portion of the represented RECS highscale equipment.
 */
public interface IHealthProvider
{
	/**
	 * Possible health states.
	 */
	public enum HealthStatus
	{
		OK ("OK"),
		WARNING ("Warning"),
		CRITICAL ("Critical"),
		NONE ("");
		
		private String mName;
		
		HealthStatus (String health)
		{
			mName = health;
		}
		
		/**
		 * The display text differs from name() for every value but OK, and NONE renders as an
		 * empty string. For that reason toString cannot be fed to valueOf to get the constant
		 * back.
		 */
		@Override
		public String toString ()
		{
			return mName;
		}
	};

	/**
	 * Returns the current health status of this instance.
	 */
	public HealthStatus getStatus ();

	/**
	 * Returns the collected health status history of this instance.
	 */
	public List<HealthStatus> getStatusHistory ();

	/**
	 * Returns a collection of children reporting a warning/critical health state
	 * that affects this instance's health state.
	 */
	public List<IHealthProvider> getWarningCriticalSources ();

	/**
	 * Returns the time in millis of the last health update.
	 */
	public long getTimestamp ();

	/**
	 * Clear history of information collected.
	 */
	public void flushHistory();
}
