package info.melrelor.recs3.model.util;

/**
 * Validity query in two forms; the second takes a minimum count of redundancies.
 */
public interface IHealthDependency {
	
	public boolean isHealthValid();
	public boolean isHealthValid(int minRedundancies);

}
