package info.melrelor.recs3.ipmi;

import info.melrelor.recs3.ipmi.rmcpp.AuthData;
import info.melrelor.recs3.ipmi.rmcpp.AuthManager;
import info.melrelor.recs3.ipmi.rmcpp.authentication.IIpmiAuthentication;
import info.melrelor.recs3.ipmi.rmcpp.confidentiality.IIpmiConfidentiality;
import info.melrelor.recs3.ipmi.rmcpp.integrity.IIpmiIntegrity;

import java.net.InetAddress;

/**
 * Per-session state: sequence counters, negotiated algorithms, privilege and timeout.
 */
public class Session {
	private boolean mActive;
	private boolean mInStartup;
	private AuthManager.IpmiAuthType mAuthType;
	private long mSid;
	private int mXmitSeq;
	private int mUnauthXmitSeq;
	private long mRecvSeq;
	private long mUnauthRecvSeq;
	/**
	 * Bit n is set when the highest received sequence number less n was received.
	 */
	private long mRecvSeqSeen;
	private long mUnauthRecvSeqSeen;
	/**
	 * The handle never changes. SessionManager uses it as the map key and encodes it in the SID.
	 */
	private final int mHandle;
	private int mTimeLeft;
	private AuthData mAuthData;
	private long mRemSid;
	private IIpmiAuthentication mAuth;
	private IIpmiIntegrity mIntegrity;
	private IIpmiConfidentiality mConfidentiality;
	private int mUserId;
	private final boolean mIsRmcpPlus;
	
	private AuthManager.IpmiPrivilege mPrivilege;

	private AuthManager.IpmiPrivilege mMaxPrivilege;
	
	public Session(int handle, InetAddress source, int sourcePort, boolean rmcpPlus,
			AuthManager.IpmiAuthType authtype, int userId) {
		mHandle = handle;
		mIsRmcpPlus = rmcpPlus;
		mAuthType = authtype;
		mActive = true;
		// Sessions start active and in startup. Callers clear the startup flag through
		// setInStartup.
		mInStartup = true;
		mAuthData = new AuthData();
		// This class never counts mTimeLeft down. Only resetTimeout sets it back to
		// DEFAULT_SESSION_TIMEOUT (30).
		mTimeLeft = SessionManager.DEFAULT_SESSION_TIMEOUT;
		// New sessions start at USER privilege. mMaxPrivilege stays null until setMaxPriv is
		// called.
		mPrivilege = AuthManager.IpmiPrivilege.IPMI_PRIVILEGE_USER;
	}
	
	public void setRecvSequence(long sequence) {
		mRecvSeq = sequence;
	}
	
	public long getRecvSequence() {
		return mRecvSeq;
	}
	
	public void setUnauthRecvSequence(long sequence) {
		mUnauthRecvSeq = sequence;
	}
	
	public long getUnauthRecvSequence() {
		return mUnauthRecvSeq;
	}
	
	/**
	 * Records a received sequence number that lies in the window around the highest one, before
	 * that one is raised to it, so that a message received again is refused.
	 *
	 * @param sequence the received sequence number
	 * @param authenticated whether it is of the authenticated or the unauthenticated sequence
	 * @return false if this number was received before
	 */
	public boolean markSequenceReceived(long sequence, boolean authenticated) {
		final long highest = authenticated ? mRecvSeq : mUnauthRecvSeq;
		long seen = authenticated ? mRecvSeqSeen : mUnauthRecvSeqSeen;
		if (sequence > highest) {
			seen = (seen << (sequence - highest)) | 1;
		} else if ((seen & (1L << (highest - sequence))) != 0) {
			return false;
		} else {
			seen |= 1L << (highest - sequence);
		}
		if (authenticated)
			mRecvSeqSeen = seen;
		else
			mUnauthRecvSeqSeen = seen;
		return true;
	}
	
	public AuthManager.IpmiPrivilege getMaxPriv() {
		return mMaxPrivilege;
	}
	
	public void setMaxPriv(AuthManager.IpmiPrivilege privilege) {
		mMaxPrivilege = privilege;
	}
	
	/**
	 * Sets the current privilege of this session.
	 */
	public void setPrivilege(AuthManager.IpmiPrivilege privilege) {
		mPrivilege = privilege;
	}
	
	/**
	 * Gets the current privilege of this session.
	 */
	public AuthManager.IpmiPrivilege getPrivilege() {
		return mPrivilege;
	}

	public boolean isRmcpPlus() {
		return mIsRmcpPlus;
	}
	
	public long getSid() {
		return mSid;
	}

	public boolean isActive() {
		return mActive;
	}

	public AuthManager.IpmiAuthType getAuthType() {
		return mAuthType;
	}
	
	public AuthData getAuthData() {
		return mAuthData;
	}
	
	public void setAuthData(AuthData authData) {
		mAuthData = authData;
	}

	public void setActive(boolean active) {
		mActive = active;
	}

	public void setAuthType(AuthManager.IpmiAuthType authType) {
		mAuthType = authType;
	}

	/**
	 * Returns the next available number for transmitting authenticated messages.
	 */
	public int getXmitSeq() {
		return mXmitSeq;
	}
	
	public void setXmitSeq(int seq) {
		mXmitSeq = seq;
	}
	
	public void setSid(long sid) {
		mSid = sid;
	}
	
	/**
	 * Wraps from 255 to 1, skipping 0, so the value stays within 1..255. For example, 255 becomes
	 * 1.
	 */
	public void nextXmitSeq() {
		mXmitSeq++;
		if (mXmitSeq > 255) {
			mXmitSeq = 1;
		}
	}
	
	public int getUnauthXmitSeq() {
		return mUnauthXmitSeq;
	}
	
	public void setUnauthXmitSeq(int seq) {
		mUnauthXmitSeq = seq;
	}
	
	/**
	 * Same wrap as nextXmitSeq: 255 becomes 1, and 0 is never produced.
	 */
	public void nextUnauthXmitSeq() {
		mUnauthXmitSeq++;
		if (mUnauthXmitSeq > 255) {
			mUnauthXmitSeq = 1;
		}
	}

	public int getHandle() {
		return mHandle;
	}

	public void setRemSid(long sid) {
		mRemSid = sid;
	}
	
	public long getRemSid() {
		return mRemSid;
	}

	public boolean isInStartup() {
		return mInStartup;
	}

	public void setInStartup(boolean state) {
		mInStartup = state;
	}

	public IIpmiAuthentication getAuth() {
		return mAuth;
	}

	public void setAuth(IIpmiAuthentication auth) {
		mAuth = auth;
	}

	public IIpmiConfidentiality getConfidentiality() {
		return mConfidentiality;
	}

	public void setConfidentiality(IIpmiConfidentiality confidentiality) {
		mConfidentiality = confidentiality;
	}

	public IIpmiIntegrity getIntegrity() {
		return mIntegrity;
	}

	public void setIntegrity(IIpmiIntegrity integrity) {
		mIntegrity = integrity;
	}

	public int getUserId() {
		return mUserId;
	}

	public void setUserId(int id) {
		mUserId = id;
	}

	/**
	 * Resets the session timeout counter.
	 */
	public void resetTimeout() {
		mTimeLeft = SessionManager.DEFAULT_SESSION_TIMEOUT;
	}

	/**
	 * Returns the time left until this session times out.
	 */
	public int getTimeLeft() {
		return mTimeLeft;
	}
}
