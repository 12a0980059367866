/*
 * Serves IPMI LAN messages received by an RmcpServer. handleRmcpMessage checks the header, then
 * does one of two things: it sends an RMCP+ payload to a registered IRmcppPayloadHandler, or it
 * routes a plain IPMI message by session id to the no-session, temporary-session or normal-session
 * path. A client first asks for a challenge without a session and receives an odd temporary
 * session id, which encodes a counter and the user id. Its activate-session request on that id is
 * verified against the challenge and a password-derived auth code before the session manager
 * allocates a real session. Messages on normal sessions are checked against a static privilege
 * table, then answered here for session and channel commands or passed to the
 * IManagementController.
 */
package info.melrelor.recs3.ipmi;

import info.melrelor.recs3.ipmi.IIpmiCommand.IpmiCommand;
import info.melrelor.recs3.ipmi.IIpmiCommand.IpmiError;
import info.melrelor.recs3.ipmi.IIpmiCommand.IpmiNetFn;
import info.melrelor.recs3.ipmi.authcode.AuthCodeMD5;
import info.melrelor.recs3.ipmi.model.AbstractManagementController;
import info.melrelor.recs3.ipmi.model.IManagementController;
import info.melrelor.recs3.ipmi.protocol.IpmiMessage;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;
import info.melrelor.recs3.ipmi.protocol.RmcpRequest;
import info.melrelor.recs3.ipmi.protocol.RmcppRequest;
import info.melrelor.recs3.ipmi.rmcpp.AuthManager;
import info.melrelor.recs3.ipmi.rmcpp.AuthManager.IpmiAuthType;
import info.melrelor.recs3.ipmi.rmcpp.AuthManager.IpmiPrivResult;
import info.melrelor.recs3.ipmi.rmcpp.AuthManager.IpmiPrivilege;
import info.melrelor.recs3.ipmi.rmcpp.IRmcppPayloadHandler;
import info.melrelor.recs3.user.IpmiUserFilter;
import info.melrelor.recs3.user.User;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IpmiLanProtocol implements IRmcpHandler
{
	private static final Logger mLog = LogManager.getLogger();
	/**
	 * Caps three things: the highest user index accepted from a temporary sid, the number of open
	 * sessions before challenges and activations are refused, and the maximum session count
	 * reported by Get Session Info.
	 */
	private static final int MAX_USERS = 63;
	/**
	 * Extracts the six user-id bits that handleGetSessionChallenge packs into bits 1-6 of a
	 * temporary session id.
	 */
	private static final int USER_MASK = 63;
	/**
	 * Keyed by RMCP+ payload id; an entry here takes precedence over the built-in handling of IPMI
	 * message payloads.
	 */
	private final Map<Integer, IRmcppPayloadHandler> mRmcppPayloadHandlers = new HashMap<>();
	/**
	 * Both issues challenges (generate) and verifies them (check) from the sid bytes alone, so no
	 * table of outstanding challenges is kept. It is built from 16 random bytes drawn in the
	 * constructor.
	 */
	private final AuthCodeMD5 mChallengeAuth;
	private final IManagementController mController;
	private final Random mRandom;
	/**
	 * Fills bits 7 and up of each temporary sid, so repeated challenges for the same user get
	 * distinct ids.
	 */
	private int mNextChallengeSeq = 0;
	/**
	 * The channel this instance answers for; requests naming channel 0x0E are treated as naming
	 * this one.
	 */
	private final int mChannelNumber;
	
	public IpmiLanProtocol(final int channelNumber, final IManagementController controller)
	{
		final byte[] challengeData = new byte[16];
		mRandom = new SecureRandom();
		mRandom.nextBytes(challengeData);
		mChallengeAuth = new AuthCodeMD5(challengeData);
		mChannelNumber = channelNumber;
		mController = controller;
	}
	
	@Override
	public int getRmcpMessageClass()
	{
		return 7;
	}
	
	/**
	 * Needs at least 5 bytes: byte 2 must be 0xFF, byte 4 selects the auth type, and the request
	 * is parsed from offset 5 onward.
	 */
	@Override
	public void handleRmcpMessage(final byte[] message, final RmcpServer server, final InetAddress sourceIp, final int sourcePort)
	{
		if (message.length < 5)
		{
			mLog.warn("LAN msg failure: message too short");
			return;
		}
				
		if (message[2] != (byte)0xFF)
		{
			mLog.warn("LAN msg failure: seq not 0xff");
			return;
		}
		
		final IpmiAuthType authType = IpmiAuthType.getById(message[4]);
		
		if (authType == null)
		{
			mLog.warn("LAN msg failure: invalid auth type");
			return;
		}
		
		// RMCP+ requests first try a registered payload handler; only an unclaimed IPMI message
		// payload falls through to the session routing below.
		if (authType == IpmiAuthType.IPMI_AUTHTYPE_RMCP_PLUS)
		{
			final RmcppRequest req = RmcppRequest.parse(server, sourceIp, sourcePort, authType, message, 5);
			final IRmcppPayloadHandler handler = mRmcppPayloadHandlers.get(req.getPayload());
			
			if (handler == null)
			{
				if (req.getPayload() == IRmcppPayloadHandler.RmcppPayloadType.IPMI_MESSAGE.value)
				{
					// Session id 0 means no session, an odd id is a temporary id from a session
					// challenge, and any other id must name an open session.
					if (req.getSid() == 0)
						handleNoSession(req);
					else if ((req.getSid() & 0x1) != 0)
						handleTempSession(req);
					else
						handleNormalSession(req);
				}
				else
				{
					mLog.warn("No RMCP+ payload handler for " + req.getPayload() + " found");
				}
			}
			else
			{
				handler.handleRmcppPayload(req, mController);
			}
		}
		else
		{
			// Non-RMCP+ packets go straight to the same sid routing, without any payload handler
			// lookup.
			final RmcpRequest req = RmcpRequest.parse(server, sourceIp, sourcePort, authType, message, 5);
			
			if (req.getSid() == 0)
				handleNoSession(req);
			else if ((req.getSid() & 0x1) != 0)
				handleTempSession(req);
			else
				handleNormalSession(req);
		}
	}
	
	/**
	 * Every request on an open session lands here. The command is checked against the session's
	 * current privilege before it is answered locally or handed to the controller.
	 */
	private void handleNormalSession(final RmcpRequest msg)
	{
		final Session session = msg.getServer().getSessionManager().getSession(msg.getSid());
		
		if (session == null)
		{
			mLog.error("Normal session message failure: Invalid SID");
			return;
		}
		
		// The timeout is refreshed for any message with a valid sid, even one that is then refused
		// for lack of privilege.
		session.resetTimeout();
		msg.setSession(session);
		
		IpmiPrivResult rv = getCmdPermitted(session.getPrivilege(), msg.getNetworkFunction(), msg.getCommand());
		
		switch (rv)
		{
		case IPMI_PRIV_PERMITTED:
			break;
			
		case IPMI_PRIV_SEND:
			/*
			 * We end up here if a command is sent using send message.
			 * In this case, we have to check if the command inside a send
			 * message is allowed, and in a message sent on from there (ipmitool -B -T -b -t),
			 * whose inner request starts 7 bytes further.
			 */
			for (int offset = 0; rv == IpmiPrivResult.IPMI_PRIV_SEND && offset + 6 < msg.getData().length; offset += 7)
				rv = getCmdPermitted(session.getPrivilege(), (msg.getData()[offset + 2] & 0xFF) >> 2, msg.getData()[offset + 6] & 0xFF);
			
			if (rv == IpmiPrivResult.IPMI_PRIV_PERMITTED)
				break;
			
			/* fall through */
		case IPMI_PRIV_DENIED:
		case IPMI_PRIV_BOOT:
			mLog.error("Normal session message failure: no privilege");
			msg.respondError(IpmiError.IPMI_INSUFFICIENT_PRIVILEGE_CC).send();
			return;
			
		default:
			mLog.error("Normal session message failure: Internal error 1");
			msg.respondError(IpmiError.IPMI_UNKNOWN_ERR_CC).send();
			return;
		}
		
		// Session and channel commands of the App net function are answered here. Everything else,
		// including unlisted App commands, goes to the controller, and only a non-null response is
		// sent.
		if (msg.getNetworkFunction() == IpmiNetFn.IPMI_APP_NETFN.value)
		{
			if (msg.getCommand() == IpmiCommand.IPMI_GET_SYSTEM_GUID_CMD.value)
			{
				handleGetSystemGuid(msg);
			}
			else if (msg.getCommand() == IpmiCommand.IPMI_GET_CHANNEL_CIPHER_SUITES_CMD.value)
			{
				handleGetChannelCipherSuites(msg);
			}
			else if (msg.getCommand() == IpmiCommand.IPMI_GET_CHANNEL_AUTH_CAPABILITIES_CMD.value)
			{
				// Capability and challenge handshakes belong to the no-session path, so inside a
				// session they are refused.
				msg.respondError(IpmiError.IPMI_NOT_SUPPORTED_IN_PRESENT_STATE_CC).send();
			}
			else if (msg.getCommand() == IpmiCommand.IPMI_GET_SESSION_CHALLENGE_CMD.value)
			{
				msg.respondError(IpmiError.IPMI_NOT_SUPPORTED_IN_PRESENT_STATE_CC).send();
			}
			else if (msg.getCommand() == IpmiCommand.IPMI_ACTIVATE_SESSION_CMD.value)
			{
				mLog.error("IPMI_ACTIVATE_SESSION_CMD not yet implemented");
			}
			else if (msg.getCommand() == IpmiCommand.IPMI_SET_SESSION_PRIVILEGE_CMD.value)
			{
				handleSetSessionPrivilege(msg);
			}
			else if (msg.getCommand() == IpmiCommand.IPMI_CLOSE_SESSION_CMD.value)
			{
				handleCloseSession(msg);
			}
			else if (msg.getCommand() == IpmiCommand.IPMI_GET_SESSION_INFO_CMD.value)
			{
				handleGetSessionInfo(msg);
			}
			else if (msg.getCommand() == IpmiCommand.IPMI_GET_CHANNEL_INFO_CMD.value)
			{
				handleGetChannelInfo(msg);
			}
			else
			{		
				final IpmiResponse response = mController.handleIpmiRequest(msg);
				
				if (response == null)
					mLog.error("handleIpmiRequest did not return a response");
				else
					response.send();
			}
		}
		else
		{		
			final IpmiResponse response = mController.handleIpmiRequest(msg);
			
			if (response == null)
				mLog.error("handleIpmiRequest did not return a response");
			else
				response.send();
		}
	}
	
	/**
	 * Runs the second login step. The odd sid from handleGetSessionChallenge must come back with
	 * its challenge and with an auth code made from the user's password, and only then is a real
	 * session allocated. Failures before authentication are dropped without a reply.
	 */
	private void handleTempSession(final RmcpRequest msg)
	{
		if (msg.getCommand() != IpmiCommand.IPMI_ACTIVATE_SESSION_CMD.value)
		{
			mLog.error("Temporary session failed: Invalid command: 0x" + Integer.toHexString(msg.getCommand()));
			return;
		}
		
		// Data layout: byte 0 is the auth type, byte 1 the requested privilege, bytes 2-17 the
		// challenge and bytes 18-21 the initial outbound sequence, so 22 bytes are needed.
		if (msg.getLength() < 22)
		{
			mLog.error("Activate session failed: message too short");
			return;
		}
		
		final byte[] sidBytes = new byte[4];
		IpmiMessage.setUInt32(sidBytes, 0, msg.getSid());
		
		// Recomputes the challenge from the sid bytes and compares it with the 16 bytes at offset
		// 2. A sid not issued by this instance, or an altered challenge, fails here.
		if (!mChallengeAuth.check(sidBytes, msg.getData(), 2))
		{
			mLog.error("Activate session failed: challenge failed");
			return;
		}
		
		// Undoes the sid packing from handleGetSessionChallenge: for counter 2 and user 3 the sid
		// is 2<<7 | 3<<1 | 1 = 263, and (263 >> 1) & 63 = 3.
		final int user_idx = (int)((msg.getSid() >> 1) & USER_MASK);
		int auth;

		if (user_idx > MAX_USERS || user_idx == 0)
		{
			mLog.error("Activate session failed: Invalid sid: 0x" + Long.toHexString(msg.getSid()));
			return;
		}
		
		// The low nibble of byte 0 is the auth type the session will use once it is activated.
		auth = msg.getData()[0] & 0x0F;
		
		User user = IpmiUserFilter.getUser(user_idx);
		
		if (user == null)
		{
			mLog.error("Activate session failed: Invalid user idx: 0x" + Integer.toHexString(user_idx));
			return;
		}
		
		// Checked again here, because sessions may have been opened since the challenge was
		// issued.
		if (msg.getServer().getSessionManager().getActiveSessions() >= MAX_USERS)
		{
			mLog.error("Session challenge failed: To many open sessions");
			return;
		}

		/* Create the dummy session and set up the authentication for it. */
		
		final int xmit_seq = (int)msg.getUInt32(18);
		
		// The dummy session only carries the password-derived auth code used to check this one
		// message; it is not handed to the session manager here.
		final Session dummySession = new Session(0, msg.getSourceIp(), msg.getSourcePort(), false, msg.getAuthType(), user.getId());

		dummySession.setXmitSeq(xmit_seq);
		dummySession.setSid(msg.getSid());
		
		try
		{
			dummySession.getAuthData().setAuthCode(AuthManager.getAuth(msg.getAuthType(), user.getIpmiPassword().getBytes("UTF-8")));
		}
		catch (UnsupportedEncodingException e)
		{
			mLog.error("Activate session failed: Message auth init failed");
			return;
		}
		
		final byte[] tsid = new byte[4];
		final byte[] tseq = new byte[4];
		
		IpmiMessage.setUInt32(tsid, 0, msg.getSid());
		IpmiMessage.setUInt32(tseq, 0, msg.getSequence());

		/* Now check the authentication of the message. */
		final List<byte[]> authdata = new ArrayList<>();
		
		// The auth code covers the sid, the raw packet and the sequence, in that order, and is
		// compared with the code carried in the RMCP header.
		authdata.add(tsid);
		authdata.add(msg.getRawPacket());
		authdata.add(tseq);
		
		if (!dummySession.getAuthData().getAuthCode().check(authdata, msg.getRmcpAuthCode(), 0))
		{
			mLog.error("Activate session failed: Message auth failed");
			return;
		}
		
		// Attached before the remaining checks, so the error replies below have a session.
		msg.setSession(dummySession);
		
		// A zero starting sequence is rejected only after authentication, so it gets an error
		// reply instead of being dropped silently.
		if (xmit_seq == 0)
		{
			mLog.error("Activate session failed: Invalid sequence number");
			msg.respondError(IpmiError.IPMI_INVALID_SEQUENCE).send();
			return;
		}
		
		final int priv = msg.getData()[1] & 0x0F;
		
		/* The requested privilege must not exceed the user's limit nor the global
		   limit; a user limit of 15 allows no session. */
		if (user.getIpmiPrivilegeLimit().value == 15 || priv > user.getIpmiPrivilegeLimit().value
		|| priv > AuthManager.getPriviledgeLimit())
		{
			mLog.error("Activate session failed: Privilege " + priv + " for user 0x" + Integer.toHexString(user_idx) + " failed");
			msg.respondError(IpmiError.IPMI_PRIVILEGE_ERROR).send();
			return;
		}
		
		// getAllowedAuths returns a bit mask indexed by auth type, so auth type 2 needs bit 1 << 2
		// = 4 set for the requested privilege.
		if ((AuthManager.getAllowedAuths(priv) & (1 << auth)) == 0)
		{
			mLog.error("Activate session failed: Auth level " + auth + " invalid for privilege " + priv);
			msg.respondError(IpmiError.IPMI_INVALID_DATA_FIELD_CC).send();
			return;
		}
		
		/* Allocate the real session. */
		final Session session = msg.getServer().getSessionManager().activateSession(msg.getSourceIp(), msg.getSourcePort(), false, IpmiAuthType.getById(auth), user.getId(), 0L, mController, null, null, null);
		
		if (session == null)
		{
			mLog.error("Activate session failed: out of free sessions");
			msg.respondError(IpmiError.IPMI_NO_SESSION_SLOT).send();
			return;
		}
		
		// The real session takes over the auth data already verified on the dummy session, so
		// later messages are checked with the same password-derived code.
		session.setAuthData(dummySession.getAuthData());
		
		// Masking with 0x7ffe gives an even number from 0 to 32766; zero is replaced by 2, so the
		// starting inbound sequence is never zero.
		long recvSeq = mRandom.nextInt() & 0x7ffe;
		
		if (recvSeq == 0)
			recvSeq = 2;
		
		session.setRecvSequence(recvSeq);
		session.setXmitSeq(xmit_seq);
		session.setMaxPriv(IpmiPrivilege.getById(priv));
		mLog.info("Activate session: Session opened for user 0x" + Integer.toHexString(user_idx) + ", max priv " + priv);
		
		// Reply layout: byte 0 is the auth type, bytes 1-4 the new session id, bytes 5-8 the
		// starting inbound sequence and byte 9 the granted maximum privilege.
		final byte[] data = new byte[10];
		
		data[0] = (byte)auth;
		
		IpmiMessage.setUInt32(data, 1, session.getSid());
		IpmiMessage.setUInt32(data, 5, session.getRecvSequence());
		data[9] = (byte)session.getMaxPriv().value;
		
		msg.respond(0, data).send();
	}
	
	/**
	 * Answers the few commands allowed before any session exists. A sessionless packet must have
	 * sequence 0; any other sequence is dropped without a reply.
	 */
	private void handleNoSession(final RmcpRequest msg)
	{
		// Make sure the packet is a valid "no session" packet
		if (msg.getSequence() != 0)
		{
			mLog.error("No session message failed: Invalid seq");
			return;
		}
		
		if (msg.getCommand() == IpmiCommand.IPMI_GET_SYSTEM_GUID_CMD.value)
		{
			handleGetSystemGuid(msg);
		}
		else if (msg.getCommand() == IpmiCommand.IPMI_GET_CHANNEL_AUTH_CAPABILITIES_CMD.value)
		{
			handleGetChannelAuthCapabilities(msg);
		}
		else if (msg.getCommand() == IpmiCommand.IPMI_GET_SESSION_CHALLENGE_CMD.value)
		{
			handleGetSessionChallenge(msg);
		}
		else if (msg.getCommand() == IpmiCommand.IPMI_GET_CHANNEL_CIPHER_SUITES_CMD.value)
		{
			handleGetChannelCipherSuites(msg);
		}
		else
		{
			mLog.error("No session message failed: Invalid command: 0x" + Integer.toHexString(msg.getCommand()));
			msg.respondError(IpmiError.IPMI_NOT_SUPPORTED_IN_PRESENT_STATE_CC).send();
		}
	}
	
	/**
	 * The low nibble of byte 0 is the requested level, with 0 meaning keep the current one.
	 * Callback is refused, and a level above the session's maximum fails; a null maximum skips
	 * that ceiling. For example, with a maximum of 3, a request for 4 fails while a request for 2
	 * is granted and echoed back.
	 */
	private void handleSetSessionPrivilege(final RmcpRequest msg)
	{
		mLog.debug("Handling set session privilege command");
		
		if (msg.getLength() < 1)
		{
			mLog.error("Set session priv failure: message too short");
			msg.respondError(IpmiError.IPMI_REQUEST_DATA_LENGTH_INVALID_CC).send();
			return;
		}
		
		final Session session = msg.getSession();
		int priv = msg.getData()[0] & 0x0F;

		if (priv == 0)
			priv = session.getPrivilege().value;

		if (priv == IpmiPrivilege.IPMI_PRIVILEGE_CALLBACK.value)
		{
			/* Callback privilege is not allowed. */
			msg.respondError(IpmiError.IPMI_PRIVILEGE_TOO_LOW).send();
			return;
		}
		
		if (session.getMaxPriv() != null && priv > session.getMaxPriv().value)
		{
			msg.respondError(IpmiError.IPMI_PRIVILEGE_TOO_HIGH).send();
			return;
		}
		
		session.setPrivilege(IpmiPrivilege.getById(priv));
		
		final byte[] data = new byte[1];

		data[0] = (byte)session.getPrivilege().value;
		
		msg.respond(0, data).send();
	}
	
	/**
	 * Closes the requester's own session or, for an admin only, another session named by the
	 * 4-byte sid in the data.
	 */
	private void handleCloseSession(final RmcpRequest msg)
	{
		mLog.debug("Handling close session command");
		
		Session nses = msg.getSession();

		if (msg.getLength() < 4)
		{
			mLog.error("Close session failure: message too short");
			msg.respondError(IpmiError.IPMI_REQUEST_DATA_LENGTH_INVALID_CC).send();
			return;
		}

		final long sid = msg.getUInt32(0);
		
		if (sid != msg.getSession().getSid())
		{
			/*
			 * Only administrators can close other people's sessions.
			 */
			if (msg.getSession().getPrivilege() != IpmiPrivilege.IPMI_PRIVILEGE_ADMIN)
			{
				msg.respondError(IpmiError.IPMI_INSUFFICIENT_PRIVILEGE_CC).send();
				return;
			}

			nses = msg.getServer().getSessionManager().getSession(sid);

			if (nses == null)
			{
				msg.respondError(IpmiError.IPMI_SESSION_NOT_FOUND).send();
				return;
			}
		}

		mLog.info("Session closed: Closed due to request");
		// The success reply goes out before closeSession is called, while the requesting session
		// is still open.
		msg.respondError(IpmiError.IPMI_NO_ERROR).send();

		msg.getServer().getSessionManager().closeSession(nses);
	}
	
	/**
	 * Byte 0 selects the session. 0xFF looks it up by the sid in bytes 1-4, 0xFE by the handle in
	 * byte 1, 0 means the caller's own session, and 1..n picks the n-th entry in the session map's
	 * iteration order.
	 */
	private void handleGetSessionInfo(final RmcpRequest msg)
	{
		Session nses = null;

		if (msg.getLength() < 1)
		{
			mLog.error("Get session failure: message too short");
			msg.respondError(IpmiError.IPMI_REQUEST_DATA_LENGTH_INVALID_CC).send();
			return;
		}

		int idx = msg.getData()[0] & 0xFF;

		mLog.debug("Handling get session info command, index=" + idx);

		if (idx == 0xFF)
		{
			if (msg.getLength() < 5)
			{
				msg.respondError(IpmiError.IPMI_REQUEST_DATA_LENGTH_INVALID_CC).send();
				return;
			}

			final long sid = msg.getUInt32(1);
			nses = msg.getServer().getSessionManager().getSession(sid);
		}
		else if (idx == 0xFE)
		{
			if (msg.getLength() < 2)
			{
				msg.respondError(IpmiError.IPMI_REQUEST_DATA_LENGTH_INVALID_CC).send();
				return;
			}

			final int handle = msg.getData()[1];

			if (handle >= MAX_USERS)
			{
				msg.respondError(IpmiError.IPMI_INVALID_DATA_FIELD_CC).send();
				return;
			}

			final Session s = msg.getServer().getSessionManager().getSessionByHandle(handle);

			if (s != null && s.isActive())
				nses = s;
		}
		else if (idx == 0)
		{
			nses = msg.getSession();
		}
		else if (idx <= msg.getServer().getSessionManager().getActiveSessions())
		{
			for (final Session s : msg.getServer().getSessionManager().getSessions().values())
			{
				// Counts down from idx, so idx 1 picks the first session iterated.
				if (--idx == 0)
				{
					nses = s;
					break;
				}
			}
		}

		// Only a prefix of the 18-byte buffer is sent. If no session matched, that is 3 bytes:
		// handle 0 plus the maximum and active counts. If one did, it is 6 bytes, adding user,
		// privilege and channel.
		final byte[] data = new byte[18];

		data[1] = (byte)MAX_USERS;
		data[2] = (byte)msg.getServer().getSessionManager().getActiveSessions();

		if (nses == null)
		{
			data[0] = 0;
			msg.respond(0, data, 3).send();
		}
		else
		{
			data[0] = (byte)nses.getHandle();
			data[3] = (byte)nses.getUserId();
			data[4] = (byte)nses.getPrivilege().value;
			// Bit 0x10 marks an RMCP+ session; the low bits carry this channel's number.
			data[5] = (byte)(mChannelNumber | (nses.isRmcpPlus() ? 0x10 : 0));

			msg.respond(0, data, 6).send();
		}
	}
	
	private void handleGetSystemGuid(final IpmiRequest msg)
	{
		final byte[] systemGuid = AbstractManagementController.getSystemGuid();
		msg.respond(0, systemGuid).send();
	}
	
	/**
	 * Bit 7 of byte 0 asks for RMCP+ details and its low nibble names the channel. The low nibble
	 * of byte 1 is the privilege whose allowed auth types are reported.
	 */
	private void handleGetChannelAuthCapabilities(final IpmiRequest msg)
	{
		final byte[] data = new byte[8];
		
		if (msg.getLength() < 2)
		{
			msg.respondError(IpmiError.IPMI_REQUEST_DATA_LENGTH_INVALID_CC).send();
			return;
		}
		
		final boolean do_rmcpp = (msg.getData()[0] & 0x80) > 0;
		int chan = msg.getData()[0] & 0x0F;
		final int priv = msg.getData()[1] & 0x0F;
		
		if (chan == 0x0E)
			chan = mChannelNumber;
		
		if (chan != mChannelNumber)
		{
			msg.respondError(IpmiError.IPMI_INVALID_DATA_FIELD_CC).send();
		}
		else if (priv > AuthManager.getPriviledgeLimit())
		{
			msg.respondError(IpmiError.IPMI_INVALID_DATA_FIELD_CC).send();
		}
		else
		{
			data[0] = (byte)(chan & 0xFF);
			
			/*
			 * Auth types available.
			 */
			data[1] = (byte)AuthManager.getAllowedAuths(priv);
			if (do_rmcpp)
				data[1] |= (1 << 7);
			
			data[2] = 0x04;
			
			// 0x20 is added to byte 2 only when the controller has a non-empty BMC key.
			if (mController.getBmcKey().length > 0)	
				data[2] |= 0x20;
			
			data[3] = 0;
			
			if (do_rmcpp)
				data[3] |= (1 << 0) | (1 << 1);
			
			// The manufacturer id goes out low byte first in bytes 4-6, so 0x012345 is sent as 45
			// 23 01.
			data[4] = (byte)(mController.getManufacturerId() & 0xFF);
			data[5] = (byte)((mController.getManufacturerId() >> 8) & 0xFF);
			data[6] = (byte)((mController.getManufacturerId() >> 16) & 0xFF);
			data[7] = 0;
			
			msg.respond(0, data).send();
		}
	}
	
	/**
	 * Bit 7 of byte 2 chooses cipher suite records over the algorithm list, and its low five bits
	 * pick a 16-byte page. With 40 bytes of records, page 2 starts at 32 and returns 8 bytes, 9
	 * with the channel byte. Page 3 starts at 48, past the end, and returns only the channel byte.
	 */
	private void handleGetChannelCipherSuites(final IpmiRequest msg)
	{
		final byte[] data = new byte[17];
		
		if (msg.getLength() < 3)
		{
			msg.respondError(IpmiError.IPMI_REQUEST_DATA_LENGTH_INVALID_CC).send();
			return;
		}
		
		int chan = msg.getData()[0] & 0x0F;
		
		if (chan == 0x0E)
			chan = mChannelNumber;
		
		if (chan != mChannelNumber)
		{
			msg.respondError(IpmiError.IPMI_INVALID_DATA_FIELD_CC).send();
			return;
		}
		
		byte[] adata;
		
		if ((msg.getData()[2] & 0x80) > 0)
			adata = AuthManager.getCipherSuiteRecords();
		else
			adata = AuthManager.getCipherAlgos();
		
		int size = adata.length;
		int start = (msg.getData()[2] & 0x1F) * 16;
		
		if (start >= size)
		{
			start = 0;
			size = 0;
		}
		else
		{
			size = size - start;
		}
		
		if (size > 16)
			size = 16;
		
		data[0] = (byte)chan;
		
		// Because size is reset to 0 when start is past the end, this copy then moves nothing
		// rather than reading out of bounds.
		System.arraycopy(adata, start, data, 1, size);
		
		msg.respond(0, data, size + 1).send();
	}
	
	/**
	 * Reports fixed channel properties; besides the channel number, only byte 3 varies, carrying
	 * the active session count with bit 0x80 set.
	 */
	private void handleGetChannelInfo(final RmcpRequest msg)
	{
		final byte[] data = new byte[9];
		
		if (msg.getLength() < 1)
		{
			msg.respondError(IpmiError.IPMI_REQUEST_DATA_LENGTH_INVALID_CC).send();
			return;
		}
		
		int chan = msg.getData()[0] & 0x0F;
		
		if (chan == 0x0E)
			chan = mChannelNumber;
		
		if (chan != mChannelNumber)
		{
			msg.respondError(IpmiError.IPMI_INVALID_DATA_FIELD_CC).send();
			return;
		}
		
		data[0] = (byte)chan;
		data[1] = 0x04;
		data[2] = 0x01;
		data[3] = (byte)(0x80 | msg.getServer().getSessionManager().getActiveSessions());
		data[4] = (byte)0xf2;
		data[5] = 0x1B;
		data[6] = 0x00;
		
		msg.respond(0, data).send();
	}
	
	/**
	 * Byte 0 is the requested auth type and bytes 1-16 hold the user name, cut at the first zero
	 * byte, so the 17-byte minimum covers a full-length name.
	 */
	private void handleGetSessionChallenge(final RmcpRequest msg)
	{
		final byte[] data = new byte[20];
		
		if (msg.getLength() < 17)
		{
			mLog.error("Session challenge failed: message too short");
			msg.respondError(IpmiError.IPMI_REQUEST_DATA_LENGTH_INVALID_CC).send();
			return;
		}
		
		final int authType = msg.getData()[0] & 0x0F;
		int i = 0;

		while (i < 16 && msg.getData()[1 + i] != 0)
			i++;

		String username = "";

		try
		{
			username = new String(msg.getData(), 1, i, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
		}
		
		// Unknown users, and users without an IPMI password, are refused before the auth type is
		// checked; an empty name gets its own error code.
		final User user = IpmiUserFilter.getUser(username);
		
		if (user == null || user.hasIpmiPassword() == false)
		{
			mLog.error("Session challenge failed: Invalid user");
			
			if ("".equals(username))
				msg.respondError(IpmiError.IPMI_NULL_USER_NAME_NOT_ENABLED).send();
			else
				msg.respondError(IpmiError.IPMI_INVALID_USER_NAME).send();
			
			return;
		}
		
		// Only MD5 is accepted for the challenge step.
		if (IpmiAuthType.IPMI_AUTHTYPE_MD5.equals(IpmiAuthType.getById(authType)) == false)
		{
			mLog.error("Session challenge failed: Invalid authorization type");
			msg.respondError(IpmiError.IPMI_INVALID_DATA_FIELD_CC).send();
			return;
		}
			
		if (msg.getServer().getSessionManager().getActiveSessions() >= MAX_USERS)
		{
			mLog.error("Session challenge failed: To many open sessions");
			msg.respondError(IpmiError.IPMI_OUT_OF_SPACE_CC).send();
			return;
		}
		
		// Packs a temporary sid: the counter goes from bit 7 up, the user id into bits 1-6, and
		// bit 0 is set so handleRmcpMessage routes the follow-up to handleTempSession. Counter 0
		// and user 5 give 0x0B.
		final int sid = (mNextChallengeSeq << 7) | (user.getId() << 1) | 1;
		mNextChallengeSeq++;
		final byte[] sidBytes = new byte[4];
		IpmiMessage.setUInt32(sidBytes, 0, sid);
		System.arraycopy(sidBytes, 0, data, 0, 4);
		
		final byte[] challenge = mChallengeAuth.generate(sidBytes);
		
		if (challenge.length == 0)
		{
			mLog.error("Session challenge failed: Error generating challenge");
			msg.respondError(IpmiError.IPMI_UNKNOWN_ERR_CC).send();
			return;
		}
		
		// The reply is the 4-byte sid followed by the challenge bytes.
		System.arraycopy(challenge, 0, data, 4, challenge.length);
		
		msg.respond(0, data).send();
	}

	/**
	 * Lowest session privilege for each command this BMC runs, keyed by net function << 8 |
	 * command, as IPMI's command table gives it. A command that is not listed is one the BMC
	 * doesn't know, and the controller answers it as such.
	 */
	private static final Map<Integer, IpmiPrivilege> CMD_PRIVILEGES = new HashMap<>();
	
	/**
	 * This block must stay after the CMD_PRIVILEGES initializer, since static initializers run in
	 * textual order and permit would otherwise see a null map.
	 */
	static
	{
		permit(IpmiNetFn.IPMI_APP_NETFN, IpmiPrivilege.IPMI_PRIVILEGE_CALLBACK, IpmiCommand.IPMI_GET_SYSTEM_GUID_CMD,
				IpmiCommand.IPMI_GET_CHANNEL_AUTH_CAPABILITIES_CMD, IpmiCommand.IPMI_GET_SESSION_CHALLENGE_CMD,
				IpmiCommand.IPMI_ACTIVATE_SESSION_CMD, IpmiCommand.IPMI_CLOSE_SESSION_CMD, IpmiCommand.IPMI_GET_CHANNEL_CIPHER_SUITES_CMD);
		permit(IpmiNetFn.IPMI_APP_NETFN, IpmiPrivilege.IPMI_PRIVILEGE_USER, IpmiCommand.IPMI_GET_DEVICE_ID_CMD,
				IpmiCommand.IPMI_GET_SELF_TEST_RESULTS_CMD, IpmiCommand.IPMI_SET_SESSION_PRIVILEGE_CMD,
				IpmiCommand.IPMI_GET_SESSION_INFO_CMD, IpmiCommand.IPMI_GET_CHANNEL_INFO_CMD, IpmiCommand.IPMI_SEND_MSG_CMD);
		permit(IpmiNetFn.IPMI_APP_NETFN, IpmiPrivilege.IPMI_PRIVILEGE_OPERATOR, IpmiCommand.IPMI_GET_USER_ACCESS_CMD,
				IpmiCommand.IPMI_GET_USER_NAME_CMD);
		permit(IpmiNetFn.IPMI_APP_NETFN, IpmiPrivilege.IPMI_PRIVILEGE_ADMIN, IpmiCommand.IPMI_SET_CHANNEL_SECURITY_KEY_CMD);
		permit(IpmiNetFn.IPMI_CHASSIS_NETFN, IpmiPrivilege.IPMI_PRIVILEGE_USER, IpmiCommand.IPMI_GET_CHASSIS_STATUS_CMD);
		permit(IpmiNetFn.IPMI_CHASSIS_NETFN, IpmiPrivilege.IPMI_PRIVILEGE_OPERATOR, IpmiCommand.IPMI_CHASSIS_CONTROL_CMD);
		permit(IpmiNetFn.IPMI_SENSOR_EVENT_NETFN, IpmiPrivilege.IPMI_PRIVILEGE_USER, IpmiCommand.IPMI_GET_SENSOR_READING_CMD);
		permit(IpmiNetFn.IPMI_STORAGE_NETFN, IpmiPrivilege.IPMI_PRIVILEGE_USER, IpmiCommand.IPMI_GET_SDR_REPOSITORY_INFO_CMD,
				IpmiCommand.IPMI_RESERVE_SDR_REPOSITORY_CMD, IpmiCommand.IPMI_GET_SDR_CMD, IpmiCommand.IPMI_GET_SEL_INFO_CMD,
				IpmiCommand.IPMI_RESERVE_SEL_CMD, IpmiCommand.IPMI_GET_SEL_ENTRY_CMD, IpmiCommand.IPMI_GET_SEL_TIME_CMD);
		permit(IpmiNetFn.IPMI_STORAGE_NETFN, IpmiPrivilege.IPMI_PRIVILEGE_OPERATOR, IpmiCommand.IPMI_ADD_SDR_CMD,
				IpmiCommand.IPMI_CLEAR_SDR_REPOSITORY_CMD, IpmiCommand.IPMI_ADD_SEL_ENTRY_CMD, IpmiCommand.IPMI_CLEAR_SEL_CMD,
				IpmiCommand.IPMI_SET_SEL_TIME_CMD);
	}
	
	/**
	 * Keys are net function << 8 | command, so net function 2 with command 5 gives 0x205. A later
	 * call for the same pair overwrites the earlier level.
	 */
	private static void permit(final IpmiNetFn netfn, final IpmiPrivilege privilege, final IpmiCommand... commands)
	{
		for (final IpmiCommand command : commands)
			CMD_PRIVILEGES.put(netfn.value << 8 | command.value, privilege);
	}
	
	/**
	 * Send Message answers IPMI_PRIV_SEND when the session may send at all; its inner command is
	 * checked in turn.
	 */
	private IpmiPrivResult getCmdPermitted(final IpmiPrivilege privilege, final int netfn, final int cmd)
	{
		// Compares numeric privilege values, and a value below the listed minimum is denied; an
		// unlisted command has no minimum. For example, a USER session sending Chassis Control,
		// which is listed at OPERATOR, is denied.
		final IpmiPrivilege required = CMD_PRIVILEGES.get(netfn << 8 | cmd);
		
		if (required != null && privilege.value < required.value)
			return IpmiPrivResult.IPMI_PRIV_DENIED;
		
		if (netfn == IpmiNetFn.IPMI_APP_NETFN.value && cmd == IpmiCommand.IPMI_SEND_MSG_CMD.value)
			return IpmiPrivResult.IPMI_PRIV_SEND;
		
		return IpmiPrivResult.IPMI_PRIV_PERMITTED;
	}
	
	/**
	 * Each payload id may have one handler. Registering a second handler for the same id throws
	 * IllegalStateException and leaves the first in place.
	 */
	public void addRmcppPayloadHandler(final IRmcppPayloadHandler handler)
	{
		final int payload = handler.getRmcppPayloadId();
		
		if (mRmcppPayloadHandlers.containsKey(payload))
			throw new IllegalStateException("Handler for payload " + payload + " already set");
		
		mRmcppPayloadHandlers.put(payload, handler);
	}
}
