/*
 * Hands out sessions in handle slots 1 to 63, gives each a session ID built from a rolling
 * sequence number and its handle, and maps incoming IDs back to stored, active sessions.
 * activateSession takes the lowest free handle, sets the sequence counters and the chosen
 * algorithms, assigns the ID, and only then stores the session. getSession takes the handle back
 * out of the ID and checks the stored ID in full. closeSession frees the slot for reuse.
 */
package info.melrelor.recs3.ipmi;

import info.melrelor.recs3.ipmi.model.IManagementController;
import info.melrelor.recs3.ipmi.rmcpp.AuthManager;

import java.net.InetAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SessionManager {
	private static final int SESSION_MASK = 63;
	
	public static final int MAX_SESSIONS = SESSION_MASK;
	public static final int SESSION_BITS_REQ = 6;
	public static final int DEFAULT_SESSION_TIMEOUT = 30;
	
	private final Map<Integer, Session> mSessions;
	private int mSidSeq;
	
	private static final Logger mLog = LogManager.getLogger();
	
	public SessionManager() {
		mSessions = new HashMap<Integer, Session>();
		mSidSeq = 0;
	}
	
	public Map<Integer, Session> getSessions() {
		// The wrapper is a read-only view, so it shows sessions added or removed later.
		return Collections.unmodifiableMap(mSessions);
	}
	
	public Session getSession(long sid) {
		if ((sid & 1) != 0) {
			return null;
		}
		// An ID has bit 0 clear, the handle in bits 1 to 6 and the sequence above. For example,
		// sequence 3 and handle 5 give (3<<7)|(5<<1) = 394, and (394>>1)&63 = 5.
		int idx = (int)((sid >> 1) & SESSION_MASK);
		// Handle 0 is never allocated, so an ID with an empty handle field, such as 0, matches
		// nothing.
		if (idx == 0 || idx > SESSION_MASK) {
			return null;
		}
		Session session = mSessions.get(idx);
		if (session == null) {
			mLog.warn("Session " + idx + " not found!");
			return null;
		}
		if (!session.isActive()) {
			mLog.warn("Session " + idx + " not active!");
			return null;
		}
		// The sequence bits must match too, so an ID kept from a closed session is refused after
		// its handle is reused with a new sequence number.
		if (session.getSid() != sid) {
			return null;
		}
		
		return session;
	}
	
	public Session getSessionByHandle(int handle) {
		// Unlike getSession, this does no active or ID check and returns null only when the handle
		// is absent.
		Session session = mSessions.get(handle);
		if (session != null) {
			return session;
		}
		return null;
	}
	
	public Session activateSession(InetAddress source, int sourcePort, boolean isRmcpPlus,
			AuthManager.IpmiAuthType authtype, int userId, long remoteSid, IManagementController controller,
			AuthManager.IpmiAuthentication authentication, AuthManager.IpmiIntegrity integrity,
			AuthManager.IpmiConfidentiality confidentiality) {
		int handle = 0;
		// The search starts at 1 because getSession rejects handle 0.
		for (int i = 1; i <= SESSION_MASK; i++) {
			if (!mSessions.containsKey(i)) {
				handle = i;
				break;
			}
		}
		// When all 63 slots are taken, no session is created and null is returned.
		if (handle == 0) {
			return null;
		}
		
		Session session = new Session(handle, source, sourcePort, isRmcpPlus, authtype, userId);
		session.getAuthData().generateRandom();
		
		// Both the authenticated and the unauthenticated counters start at 1.
		session.setRecvSequence(1);
		session.setXmitSeq(1);
		session.setUnauthRecvSequence(1);
		session.setUnauthXmitSeq(1);
		
		session.setRemSid(remoteSid);
		
		if (authentication != null) {
			// If no authentication instance comes back, init is skipped and the session has none.
			session.setAuth(AuthManager.getAuthentication(authentication, controller));
			if (session.getAuth() != null) {
				session.getAuth().init(session);
			}
		}
		if (integrity != null) {
			session.setIntegrity(AuthManager.getIntegrity(integrity));
		}
		if (confidentiality != null) {
			session.setConfidentiality(AuthManager.getConfidentiality(confidentiality));
		}
		
		// SID layout: sequence number above the handle bits, lowest bit always zero
		session.setSid((getNextSidSeq() << (SESSION_BITS_REQ + 1)) |
				(session.getHandle() << 1));
		
		// The session becomes visible to lookups only after its ID and algorithms are set.
		mSessions.put(handle, session);
		
		mLog.debug("Added Session " + handle);
		
		return session;
	}
	
	private int getNextSidSeq() {
		// The sequence wraps within 8 bits and skips 0, so it runs 1 to 255: after 255,
		// (255+1)&0xFF gives 0, which becomes 1.
		mSidSeq = (mSidSeq + 1) & 0xFF;
		if (mSidSeq == 0) {
			mSidSeq++;
		}
		return mSidSeq;
	}

	public int getActiveSessions() {
		// This counts every stored session, including ones marked inactive.
		return mSessions.size();
	}
	
	public void closeSession(Session session) {
		// Removing by handle frees that slot for the next activateSession.
		mSessions.remove(session.getHandle());
		mLog.debug("Removed session " + session.getHandle());
	}
}
