/*
 * Stand-in for it.jnrpe.server.JNRPEConfigurationFactory, part of the NRPE server library that no registry
 * serves. Written from its caller (JNRPEServer); the INI format is the only one the project has.
 */
package it.jnrpe.server;

import java.io.File;

/**
 * Reads an NRPE server configuration file.
 */
public final class JNRPEConfigurationFactory {

	private JNRPEConfigurationFactory() {
	}

	/**
	 * @param configurationFilePath path of the INI configuration file
	 * @return the loaded configuration
	 * @throws ConfigurationException if the file cannot be read
	 */
	public static JNRPEConfiguration createConfiguration(String configurationFilePath) throws ConfigurationException {
		JNRPEConfiguration conf = new IniJNRPEConfiguration();
		conf.load(new File(configurationFilePath));
		return conf;
	}
}
