/*
 * Stand-in for redstone.xmlrpc.XmlRpcException of the redstone XML-RPC library, which no registry serves.
 * Unchecked, as the callers catch it around calls to other masters.
 */
package redstone.xmlrpc;

/**
 * An XML-RPC call failed: network, HTTP status, serialization, or a fault where the method declares none.
 */
public class XmlRpcException extends RuntimeException {

	private static final long serialVersionUID = 2180385616475315386L;

	/**
	 * @param message What failed
	 * @param cause Why it failed
	 */
	public XmlRpcException(String message, Throwable cause) {
		super(message, cause);
	}
}
