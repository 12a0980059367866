/*
 * Checked exception raised when a device exchange fails or no reply arrives in time. The int
 * constructors add the communicator's return code to the message; for example, -2 gives "...
 * (return value -2)".
 */
package info.melrelor.recs3.comm;

public class ReceiveTimeoutException extends Exception {

	private static final long serialVersionUID = -8532940930125970786L;
	
	public ReceiveTimeoutException() {
		super("Timeout while waiting for receive data");
	}
	
	public ReceiveTimeoutException(Throwable cause) {
		super("Timeout while waiting for receive data", cause);
	}
	
	public ReceiveTimeoutException(int returnValue) {
		super("Timeout while waiting for receive data (return value " + returnValue + ")");
	}
	
	public ReceiveTimeoutException(int returnValue, Throwable cause) {
		super("Timeout while waiting for receive data (return value " + returnValue + ")", cause);
	}

}
