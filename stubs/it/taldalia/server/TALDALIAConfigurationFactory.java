/*
 * Stand-in for it.taldalia.server.TALDALIAConfigurationFactory, part of the NRPE server library that no registry
 * serves. Written from its caller (TALDALIAServer); the INI format is the only one the project has.
 */
package it.taldalia.server;

import java.io.File;

/**
 * Reads an NRPE server configuration file.
 */
public final class TALDALIAConfigurationFactory {

	private TALDALIAConfigurationFactory() {
	}

	/**
	 * @param configurationFilePath path of the INI configuration file
	 * @return the loaded configuration
	 * @throws ConfigurationException if the file cannot be read
	 */
	public static TALDALIAConfiguration createConfiguration(String configurationFilePath) throws ConfigurationException {
		TALDALIAConfiguration conf = new IniTALDALIAConfiguration();
		conf.load(new File(configurationFilePath));
		return conf;
	}
}
