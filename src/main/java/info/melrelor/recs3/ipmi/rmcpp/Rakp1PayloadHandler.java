package info.melrelor.recs3.ipmi.rmcpp;

import info.melrelor.recs3.ipmi.IIpmiCommand.IpmiError;
import info.melrelor.recs3.ipmi.IpmiErrorException;
import info.melrelor.recs3.ipmi.Session;
import info.melrelor.recs3.ipmi.model.AbstractManagementController;
import info.melrelor.recs3.ipmi.model.IManagementController;
import info.melrelor.recs3.ipmi.protocol.IpmiMessage;
import info.melrelor.recs3.ipmi.protocol.RmcppRequest;
import info.melrelor.recs3.ipmi.rmcpp.AuthManager.IpmiPrivilege;
import info.melrelor.recs3.user.IpmiUserFilter;
import info.melrelor.recs3.user.User;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Rakp1PayloadHandler implements IRmcppPayloadHandler {

	private static final Logger mLog = LogManager.getLogger();

	@Override
	public int getRmcppPayloadId() {
		return RmcppPayloadType.RAKP_MESSAGE_1.value;
	}

	@Override
	public void handleRmcppPayload(RmcppRequest msg, IManagementController controller) {

		mLog.debug("Handling RAKP1 payload");

		// Check if our SID is set to zero
		if (msg.getSid() != 0) {
			return;
		}

		// Check packet length
		if (msg.getLength() < 28) {
			return;
		}

		Session session = null;
		try {
			// Get Managed System Session ID from packet
			long sid = msg.getUInt32(4);
			if (sid == 0) {
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_INVALID_SESSION_ID);
			}

			// Get session
			session = msg.getServer().getSessionManager().getSession(sid);
			if (session == null) {
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_INACTIVE_SESSION_ID);
			}

			// Store remote console random number
			session.getAuthData().setRemoteRandom(Arrays.copyOfRange(msg.getData(), 8, 24));

			// Store requested role
			session.getAuthData().setRole(msg.getData()[24]);

			// Check requested maximum privilege level
			int priv = msg.getData()[24] & 0x0f;
			if (priv > 4) {
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_ILLEGAL_PARAMETER);
			}
			IpmiPrivilege ipmiPriv = IpmiPrivilege.getById(priv);
			session.setMaxPriv(ipmiPriv);
			session.setPrivilege(IpmiPrivilege.IPMI_PRIVILEGE_USER);

			// Check if we have name only lookup
			boolean name_only_lookup = (msg.getData()[24] >> 4 & 1) != 0;

			// Check username length
			int name_len = msg.getData()[27] & 0xff;
			if (name_len > 16) {
				mLog.error("RAKP msg: name length too long: " + name_len);
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_ILLEGAL_PARAMETER);
			}
			if ((28+name_len) > msg.getLength()) {
				mLog.error("RAKP msg: name length doesn't match: " + name_len);
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_ILLEGAL_PARAMETER);
			}

			// Convert username from byte array into String and check for valid user
			String username = "";
			try {
				username = new String(msg.getData(), 28, name_len, "UTF-8");
			} catch (UnsupportedEncodingException e) {}
			User user;
			if (name_only_lookup){
				user = IpmiUserFilter.getUser(username);}
			else {
				user = IpmiUserFilter.getUser(username, ipmiPriv);
			}
			if (user == null || !user.hasIpmiPassword()) {
				mLog.error("RAKP msg: invalid user: " + username);
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_ILLEGAL_PARAMETER);
			}
			session.setUserId(user.getId());
			session.getAuthData().setUsername(username);

			// Update HMAC data
			if (session.getIntegrity() != null) {
				if (!session.getIntegrity().init(session)) {
					throw new IpmiErrorException(IpmiError.IPMI_RMCPP_INSUFFICIENT_RESOURCES_FOR_SESSION);
				}
			}

			// Prepare response
			byte[] data = new byte[64];

			// Msg Tag
			data[0] = msg.getData()[0];

			// Status Code
			data[1] = 0;

			// Remote Console Session ID
			IpmiMessage.setUInt32(data, 4, session.getRemSid());

			// Managed System Random Number
			System.arraycopy(session.getAuthData().getRandom(), 0, data, 8, 16);

			// Managed System GUID
			System.arraycopy(AbstractManagementController.getSystemGuid(), 0, data, 24, 16);

			// Optional Key Exchange Auth Code
			int len = 40;
			if (session.getAuth() != null) {
				try {
					len = session.getAuth().set2(session, data, len);
				} catch (RuntimeException e) {
					mLog.error("RAKP msg: set2 failed: " + e.toString());
					throw (IpmiErrorException)new IpmiErrorException(IpmiError.IPMI_RMCPP_INVALID_INTEGRITY_CHECK_VALUE).initCause(e);
				} catch (Exception e) {
					mLog.error("RAKP msg: set2 failed: " + e.toString());
					throw (IpmiErrorException)new IpmiErrorException(IpmiError.IPMI_RMCPP_INVALID_INTEGRITY_CHECK_VALUE).initCause(e);
				}
			}

			// Send response
			msg.setSession(session);
			msg.respond(RmcppPayloadType.RAKP_MESSAGE_2.value, 0, data, len).send();
		}
		catch (IpmiErrorException e) {
			IpmiError err = e.getError();
			mLog.error("Error processing RAKP1/2 packet: " + err);
			byte[] data = new byte[8];

			// Msg Tag
			data[0] = msg.getData()[0];

			// Status Code
			data[1] = (byte)err.value;

			// Remote Console Session ID
			IpmiMessage.setUInt32(data, 4, (session==null)?0:session.getRemSid());

			msg.respond(RmcppPayloadType.RAKP_MESSAGE_2.value, 0, data, data.length).send();

			// On the first error close the session
			if (session != null) {
				msg.getServer().getSessionManager().closeSession(session);
			}
		}
	}
}
