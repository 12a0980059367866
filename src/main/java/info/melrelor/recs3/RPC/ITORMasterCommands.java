package info.melrelor.recs3.RPC;

import info.melrelor.recs3.tor_master.UnsupportedNodeException;

import javax.naming.CommunicationException;

public interface ITORMasterCommands {
	/**
	 * Appends the given text from the given RCU's serial console to the serial console buffer.
	 *
	 * @param data the text to append.
	 * @param rcuId the id of the RCU whose serial console sent the text.
	 * @return true on success, false on errors.
	 */
	boolean appendToSerialConsole(String data, String rcuId);

	/**
	 * Starts the given node.
	 *
	 * @param rcuId  The id of the RCU of the node.
	 * @param nodeId The id of the node to start.
	 * @throws IllegalStateException If the node is already on.
	 */
	boolean startNode(String rcuId, String nodeId) throws IllegalStateException, UnsupportedNodeException,
			CommunicationException;
}
