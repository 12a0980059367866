/*
 * Stand-in for it.jnrpe.server.CommandsSection, part of the NRPE server library that no registry serves.
 * Written from its caller (IniJNRPEConfiguration); the commands are jnrpe-lib CommandDefinitions.
 */
package it.jnrpe.server;

import it.jnrpe.commands.CommandDefinition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The [commands] section of the NRPE server configuration: command name, plugin name and its argument line.
 */
public class CommandsSection {

	private final List<CommandDefinition> mCommands = new ArrayList<CommandDefinition>();

	/**
	 * @param name name of the command, as check_nrpe -c gives it
	 * @param plugin name of the plugin that runs it
	 * @param cmdLine the plugin's arguments; $ARGn$ takes the n-th argument of check_nrpe -a
	 */
	public void addCommand(String name, String plugin, String cmdLine) {
		CommandDefinition cd = new CommandDefinition(name, plugin);
		cd.setArgs(cmdLine);
		mCommands.add(cd);
	}

	/**
	 * @return every command added so far
	 */
	public Collection<CommandDefinition> getAllCommands() {
		return mCommands;
	}
}
