package info.melrelor.recs3.management;

/**
 * Thrown if protocol violation on communication layer is detected.
 */
public class InvalidProtocolException extends Exception {

	private static final long	serialVersionUID	= 704109761150532118L;

	/**
	 * Raw reply text that triggered the exception. It is an empty string when no reply arrived at
	 * all.
	 */
	private final String		mReceivedData;

	/**
	 *
	 * @param reason
	 *            explaination of protocol violation
	 * @param receivedData
	 *            data that caused exception
	 */
	public InvalidProtocolException(String reason, String receivedData) {
		super(reason);
		this.mReceivedData = receivedData;
	}

	public String getReceivedData() {
		return mReceivedData;
	}
}
