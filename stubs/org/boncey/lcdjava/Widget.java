// Stand-in for the LCDproc client library org.boncey.lcdjava (no registry serves it): written from this project's callers.
package org.boncey.lcdjava;

/**
 * A widget on a screen, addressed by its id within that screen.
 */
public interface Widget {
	/**
	 * @return the id of the widget within its screen
	 */
	int getId();

	/**
	 * @return the widget type as LCDd names it, e.g. "string" or "hbar"
	 */
	String getType();
}
