/*
 * Stand-in for it.jnrpe.server.ConfigurationException, part of the NRPE server library that no registry serves.
 * Written from its callers (JNRPEServer, IniJNRPEConfiguration).
 */
package it.jnrpe.server;

/**
 * The NRPE server configuration could not be read.
 */
public class ConfigurationException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what went wrong
	 */
	public ConfigurationException(String message) {
		super(message);
	}

	/**
	 * @param cause the error met while reading the configuration
	 */
	public ConfigurationException(Throwable cause) {
		super(cause);
	}
}
