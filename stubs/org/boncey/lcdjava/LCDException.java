// Stand-in for the LCDproc client library org.boncey.lcdjava (no registry serves it): written from this project's callers.
package org.boncey.lcdjava;

/**
 * An LCDd connection or widget could not be set up.
 */
public class LCDException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * @param message what went wrong
	 */
	public LCDException(String message) {
		super(message);
	}
}
