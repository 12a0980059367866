package it.jnrpe.server;

import info.melrelor.recs3.utils.Config;

import it.jnrpe.JNRPE;
import it.jnrpe.JNRPEBuilder;
import it.jnrpe.commands.CommandRepository;
import it.jnrpe.plugins.IPluginRepository;
import it.jnrpe.plugins.PluginConfigurationException;
import it.jnrpe.server.plugins.DynaPluginRepository;

import java.io.File;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * JNRPE Server instance.
 */
public final class JNRPEServer {

	private JNRPE mJnrpe = null;
	
	private static final Logger mLog = LogManager.getLogger();

	/**
	 * Default JNRPE TCP backlog.
	 */
	public static final int DEFAULT_BACKLOG = 128;

	/**
	 * The standard NRPE port.
	 */
	
	private static final int DEFAULT_PORT = 5666;
	
	private static final String PLUGIN_PATH = "bin/info/melrelor/recs3/nagios/";
	private static final String CONFIG_FILE = "conf/jnrpe.ini";

	/**
	 * Loads the configuration and instantiate the requested ConfigurationParser.
	 * 
	 * @param configurationFilePath path of the configuration file
	 * @return The ConfigurationParser instance.
	 * @throws ConfigurationException - in case of error loading the configuration including a missing configuration file
	 */
	private static JNRPEConfiguration loadConfiguration(final String configurationFilePath) throws ConfigurationException {
				
		File confFile = new File(configurationFilePath);

		if (!confFile.exists() || !confFile.canRead()) {
			throw new ConfigurationException("Cannot access config file : " + configurationFilePath);
		}

		return JNRPEConfigurationFactory.createConfiguration(configurationFilePath);
	}

    /**
     * Loads the plugin definitions found in the given directory.
     * 
     * @param sPluginDirPath directory path which contains the plugin definitions
     * @return The loaded {@link IPluginRepository}
     * @throws PluginConfigurationException - if the plugin definitions cannot be loaded
     */
		private static IPluginRepository loadPluginDefinitions(final String sPluginDirPath) throws PluginConfigurationException {

			File fDir = new File(sPluginDirPath);

			DynaPluginRepository repo = new DynaPluginRepository();

			repo.load(fDir);

			return repo;
		}
	
	public void start() {
		
		mLog.debug("Starting JNRPE server...");
		
		JNRPEConfiguration conf = null;
		
		IPluginRepository pr = null;
		
		try {
			conf = loadConfiguration(CONFIG_FILE);
		} catch (Exception e) {
			mLog.error("Could not load configuration: " + e.getMessage());
			return;
		}
				
		try {
			pr = loadPluginDefinitions(PLUGIN_PATH);
		} catch (PluginConfigurationException e) {
			mLog.error("An error has occurred while parsing the plugin packages: " + e.getMessage());
			return;
		}
		
		CommandRepository cr = conf.createCommandRepository();
		
		JNRPEBuilder builder = JNRPEBuilder.forRepositories(pr, cr)
				.acceptParams(true)
				.withMaxAcceptedConnections(DEFAULT_BACKLOG)
				.withReadTimeout(10)
				.withWriteTimeout(60)
				.withListener(new EventLoggerListener());
		
		List<String> allowedAddresses = Config.getPropertyList("NagiosAllowedAddresses", "localhost");
		
		mLog.debug("Accepting host(s) " + allowedAddresses);
		
		for (String allowedAdr : allowedAddresses) {
			builder.acceptHost(allowedAdr);
		}

		mJnrpe = builder.build();

		try {
			mJnrpe.listen("0.0.0.0", DEFAULT_PORT, true);
		} catch (final UnknownHostException e) {
			mLog.error("Error binding the server to 0.0.0.0:" + DEFAULT_PORT, new Object[] {e.getMessage()});
		}
	}		
	
	public void shutdown() {
		if (mJnrpe != null) {
			mJnrpe.shutdown();
		}
	}
	
	public void restart() {
		shutdown();
		start();
	}
}
