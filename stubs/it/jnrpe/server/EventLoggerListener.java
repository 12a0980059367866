/*
 * Stand-in for it.jnrpe.server.EventLoggerListener, part of the NRPE server library that no registry serves.
 * Written from its caller (JNRPEServer): it writes jnrpe-lib's log events to log4j.
 */
package it.jnrpe.server;

import it.jnrpe.events.LogEvent;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import com.google.common.eventbus.Subscribe;

/**
 * Listener on the NRPE server's event bus that logs its log events.
 */
public class EventLoggerListener {

	private static final Logger mLog = LogManager.getLogger();

	/**
	 * @param event a log event of the NRPE server
	 */
	@Subscribe
	public void receive(LogEvent event) {
		Level level;
		switch (event.getLogType()) {
		case TRACE:
			level = Level.TRACE;
			break;
		case DEBUG:
			level = Level.DEBUG;
			break;
		case INFO:
			level = Level.INFO;
			break;
		case WARNING:
			level = Level.WARN;
			break;
		case ERROR:
			level = Level.ERROR;
			break;
		default:
			level = Level.FATAL;
		}
		mLog.log(level, event.getMessage(), event.getCause());
	}
}
