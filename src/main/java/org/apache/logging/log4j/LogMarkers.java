/*
 * Holds the shared HEALTH marker; the private constructor prevents instances.
 */
package org.apache.logging.log4j;

public final class LogMarkers {

	public static final Marker HEALTH = MarkerManager.getMarker("HEALTH");

	private LogMarkers() {
	}


}
