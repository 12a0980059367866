package info.melrelor.recs3.model;

/**
 * An instance of this class provides its current health state.
 */
public interface IHealthMonitored
{
	/**
	 * Returns the health provider of this instance.
	 */
	public IHealthProvider getHealth ();	
}
