/*
 * Stand-in for it.jnrpe.server.JNRPEConfiguration, part of the NRPE server library that no registry serves.
 * Written from its callers (JNRPEServer, IniJNRPEConfiguration).
 */
package it.jnrpe.server;

import it.jnrpe.commands.CommandDefinition;
import it.jnrpe.commands.CommandRepository;

import java.io.File;

/**
 * The NRPE server configuration; subclasses read it from a file format.
 */
public abstract class JNRPEConfiguration {

	private final CommandsSection mCommandSection = new CommandsSection();

	/**
	 * Reads the configuration file into this configuration.
	 * 
	 * @param confFile the configuration file
	 * @throws ConfigurationException if the file cannot be read
	 */
	public abstract void load(File confFile) throws ConfigurationException;

	/**
	 * @return the commands section, filled by {@link #load(File)}
	 */
	public final CommandsSection getCommandSection() {
		return mCommandSection;
	}

	/**
	 * @return a repository holding every configured command
	 */
	public final CommandRepository createCommandRepository() {
		CommandRepository repo = new CommandRepository();
		for (CommandDefinition cd : mCommandSection.getAllCommands()) {
			repo.addCommandDefinition(cd);
		}
		return repo;
	}
}
