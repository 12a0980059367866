/*
 * A log4j filter plugin that gives onMatch only when an event's level is exactly the configured
 * level and its marker name equals the configured name; every other event gets onMismatch. The
 * logger-side overloads and the LogEvent overload all reduce to the private two-argument check. An
 * event with no marker is checked as the empty string, which matches a filter created without a
 * marker attribute. createFilter is the configuration factory; it fills in defaults for missing
 * level, marker and result attributes.
 */
package org.apache.logging.log4j;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.filter.AbstractFilter;
import org.apache.logging.log4j.message.Message;

@Plugin(name = "ExactThresholdMarkerFilter", category = "Core", elementType = "filter", printObject = true)
public final class ExactThresholdMarkerFilter extends AbstractFilter {
	
	/**
	 * Compared by intLevel, so this is an exact level and not a threshold.
	 */
	private final Level mLevel;
	/**
	 * Never null, because createFilter replaces a missing marker with the empty string, so the
	 * equals call in the check can't throw.
	 */
	private final String mMarker;

	private ExactThresholdMarkerFilter(final Level level, final String marker, final Result onMatch, final Result onMismatch) {
		super(onMatch, onMismatch);
		mLevel = level;
		mMarker = marker;
	}

	public Result filter(final org.apache.logging.log4j.Logger logger, final Level level, final String marker, final String msg, final Object[] params) {
		return filter(level, marker);
	}

	public Result filter(final org.apache.logging.log4j.Logger logger, final Level level, final String marker, final Object msg, final Throwable t) {
		return filter(level, marker);
	}

	public Result filter(final org.apache.logging.log4j.Logger logger, final Level level, final String marker, final Message msg, final Throwable t) {
		return filter(level, marker);
	}

	@Override
	public Result filter(final LogEvent event) {
		// With no marker, the empty string is checked, so only a filter configured without a
		// marker (or with an empty one) matches.
		if (event.getMarker() == null) {
			return filter(event.getLevel(), "");
		}
		return filter(event.getLevel(), event.getMarker().getName());
	}

	private Result filter(final Level level, final String marker) {
		// Exact equality: with WARN configured, an ERROR event mismatches even though it is more
		// severe.
		if (mLevel.intLevel() == level.intLevel() && mMarker.equals(marker)) {
			return onMatch;
		}
		return onMismatch;
	}

	
	 @Override
	 public String toString() {
	        return mLevel.toString();
	 }

	    /**
	     * Creates an ExactThresholdMarkerFilter.
	     * @param levelName The exact Level to match.
	     * @param marker The name of the marker to match.
	     * @param match The action to perform when an exact match of the level and marker occurs.
	     * @param mismatch The action to perform when an exact match of the level and marker does
     *                  not occur.
	     * @return An ExactThresholdMarkerFilter.
	     */
	    @PluginFactory
	    public static ExactThresholdMarkerFilter createFilter(@PluginAttribute("level") final String levelName,
	                                           @PluginAttribute("marker") final String marker,
	                                           @PluginAttribute("onMatch") final String match,
	                                           @PluginAttribute("onMismatch") final String mismatch) {
	        // A missing or unrecognized level name falls back to ERROR.
	        final Level level = Level.toLevel(levelName, Level.ERROR);
	        String markerStr;
	        if (marker == null) {
	        	markerStr = "";
	        } else {
	        	markerStr = marker;
	        }
	        // With the defaults NEUTRAL and DENY, every event that doesn't match exactly is
	        // dropped unless onMismatch is set.
	        final Result onMatch = Result.toResult(match, Result.NEUTRAL);
	        final Result onMismatch = Result.toResult(mismatch, Result.DENY);
	        return new ExactThresholdMarkerFilter(level, markerStr, onMatch, onMismatch);
	    }

}
