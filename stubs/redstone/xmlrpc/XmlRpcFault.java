/*
 * Stand-in for redstone.xmlrpc.XmlRpcFault of the redstone XML-RPC library, which no registry serves.
 * Checked, as the callers declare and catch it.
 */
package redstone.xmlrpc;

/**
 * The called master answered with an XML-RPC fault.
 */
public class XmlRpcFault extends Exception {

	private static final long serialVersionUID = -1609358357387049387L;

	/**
	 * @param errorCode The fault code sent by the server
	 * @param message The fault string sent by the server
	 */
	public XmlRpcFault(int errorCode, String message) {
		super(message + " (fault code " + errorCode + ")");
	}
}
