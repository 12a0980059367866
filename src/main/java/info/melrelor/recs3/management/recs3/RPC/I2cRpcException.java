package info.melrelor.recs3.management.recs3.RPC;

/**
 * Thrown by an I2cRpcProxy call when the board did not answer. Unchecked, so the command
 * interfaces need not declare it.
 */
public class I2cRpcException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * @param message what failed
	 */
	public I2cRpcException(String message) {
		super(message);
	}

	/**
	 * @param message what failed
	 * @param cause the communicator's exception
	 */
	public I2cRpcException(String message, Throwable cause) {
		super(message, cause);
	}
}
