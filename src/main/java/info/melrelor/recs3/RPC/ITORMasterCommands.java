package info.melrelor.recs3.RPC;

import info.melrelor.recs3.tor_master.UnsupportedNodeException;

import javax.naming.CommunicationException;

public interface ITORMasterCommands {
	/**
	 * Appends the given text to the given node's serial console buffer.
	 *
	 * @param nodeAddress the node to which to append the text.
	 * @param text the text to append.
	 * @return true on success, false on errors.
	 */
	boolean appendToSerialConsole(String nodeAddress, String text);

	/**
	 * Starts the given node using the given command.
	 *
	 * @param nodeAddress Full qualified node address.
	 * @param command     The command to execute.
	 * @throws IllegalStateException If the command is not known.
	 */
	boolean startNode(String nodeAddress, String command) throws IllegalStateException, UnsupportedNodeException,
			CommunicationException;
}
