/*
 * Holds one request for a board together with its outcome: executeCommand reads the address, data
 * and hasReturn flag, then fills in the status, answer, exception and execution time.
 */
package info.melrelor.recs3.comm;

/**
 * This type represents a command which is to be sent to a specific board.
 *
 */
public class Command {
	public static enum ReturnStatus {
		WAITING, OK, TIMEOUT
	}
	private final int mAddress;
	/**
	 * Kept by reference, so later changes to the caller's array change what gets sent.
	 */
	private final byte[] mData;
	private final boolean mHasReturn;
	private ReturnStatus mReturnStatus;
	private byte[] mReturn;
	private Exception mException;

	/**
	 * Stays -1 until setExecuted is called; executeCommand skips that call on a timeout.
	 */
	private long mExecutionTimestamp;

	public Command(int address, byte[] data, boolean hasReturn) {
		mAddress = address;
		mData = data;
		mHasReturn = hasReturn;
		mReturnStatus = ReturnStatus.WAITING;
		mExecutionTimestamp = -1;
	}

	public int getAddress() {
		return mAddress;
	}

	public byte[] getData() {
		return mData;
	}

	public boolean hasReturn() {
		return mHasReturn;
	}

	public void setReturnStatus(ReturnStatus status) {
		mReturnStatus = status;
	}

	public ReturnStatus getReturnStatus() {
		return mReturnStatus;
	}

	public void setReturn(byte[] data) {
		mReturn = data;
	}

	public byte[] getReturn() {
		return mReturn;
	}

	public void setException(Exception e) {
		mException = e;
	}

	public Exception getException() {
		return mException;
	}

	public void setExecuted() {
		mExecutionTimestamp = System.currentTimeMillis();
	}

	public long getExecutionTimestamp() {
		return mExecutionTimestamp;
	}
}
