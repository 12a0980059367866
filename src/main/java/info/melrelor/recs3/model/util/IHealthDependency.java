package info.melrelor.recs3.model.util;

/**
 * Validity query in two forms; the second asks about the given position in the value history.
 */
public interface IHealthDependency {
	
	public boolean isHealthValid();
	public boolean isHealthValid(int historyIndex);

}
