package info.melrelor.recs3.ipmi.rmcpp;

import info.melrelor.recs3.ipmi.IIpmiCommand.IpmiError;
import info.melrelor.recs3.ipmi.IpmiErrorException;
import info.melrelor.recs3.ipmi.Session;
import info.melrelor.recs3.ipmi.model.IManagementController;
import info.melrelor.recs3.ipmi.protocol.IpmiMessage;
import info.melrelor.recs3.ipmi.protocol.RmcppRequest;
import info.melrelor.recs3.ipmi.rmcpp.AuthManager.IpmiAuthType;
import info.melrelor.recs3.ipmi.rmcpp.AuthManager.IpmiAuthentication;
import info.melrelor.recs3.ipmi.rmcpp.AuthManager.IpmiConfidentiality;
import info.melrelor.recs3.ipmi.rmcpp.AuthManager.IpmiIntegrity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OpenSessionPayloadHandler implements IRmcppPayloadHandler {

	// Default algorithms
	private static final int default_auth = 0x01;
	private static final int default_integ = 0x01;
	private static final int default_conf = 0x01;

	private static final Logger mLog = LogManager.getLogger();

	@Override
	public int getRmcppPayloadId() {
		return RmcppPayloadType.RMCPP_OPEN_SESSION_REQUEST.value;
	}

	@Override
	public void handleRmcppPayload(RmcppRequest msg, IManagementController controller) {

		mLog.debug("Handling open session payload");

		// Remote console session ID, stays 0 until read from the packet
		long rem_sid = 0;

		try {
			// Check if our SID is set to zero
			if (msg.getSid() != 0) {
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_INVALID_SESSION_ID);
			}

			// Check packet length
			if (msg.getLength() < 32) {
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_ILLEGAL_PARAMETER);
			}

			// Check requested privilege against the configured limit
			int priv = msg.getData()[1] & 0x0f;
			if (priv > AuthManager.getPriviledgeLimit()) {
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_ILLEGAL_PARAMETER);
			}

			// Get Remote Console Session ID from packet
			rem_sid = msg.getUInt32(4);
			if (rem_sid == 0) {
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_INVALID_SESSION_ID);
			}

			// Check requested authentication data
			if (msg.getData()[8] != 0) {
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_ILLEGAL_PARAMETER);
			}

			// Check requested authentication algorithm
			int auth;
			if (msg.getData()[11] == 0) {
				// Default
				auth = default_auth;
			} else if (msg.getData()[11] == 0x08) {
				// Proposed
				auth = msg.getData()[12] & 0x3f;
			} else {
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_ILLEGAL_PARAMETER);
			}

			// Enforce allowed authentication types
			if (auth != 0 && AuthManager.getAuthentication(IpmiAuthentication.getById(auth),controller) == null) {
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_INVALID_AUTHENTICATION_ALGORITHM);
			}

			// Check requested integrity data
			if (msg.getData()[16] != 1) {
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_ILLEGAL_PARAMETER);
			}

			// Check requested integrity algorithm
			int integ;
			if (msg.getData()[19] == 0) {
				// Default
				integ = default_integ;
			} else if (msg.getData()[19] == 0x08) {
				// Proposed
				integ = msg.getData()[20] & 0x3f;
			} else {
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_ILLEGAL_PARAMETER);
			}

			// Enforce allowed integrity types
			if (integ != 0 && AuthManager.getIntegrity(IpmiIntegrity.getById(integ)) == null) {
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_INVALID_INTEGRITY_ALGORITHM);
			}

			// Check requested confidentiality data
			if (msg.getData()[24] != 2) {
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_ILLEGAL_PARAMETER);
			}

			// Check requested confidentiality algorithm
			int conf;
			if (msg.getData()[27] == 0) {
				// Default
				conf = default_conf;
			} else if (msg.getData()[27] == 0x08) {
				// Proposed
				conf = msg.getData()[28] & 0x3f;
			} else {
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_ILLEGAL_PARAMETER);
			}

			// Enforce allowed confidentiality types
			if (conf != 0 && AuthManager.getConfidentiality(IpmiConfidentiality.getById(conf)) == null) {
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_INVALID_CONFIDENTIALITY_ALGORITHM);
			}

			// Check if this is a valid cipher suite
			if (!AuthManager.isValidCipherSuite(auth, integ, conf)) {
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_NO_CIPHER_SUITE_MATCHES);
			}

			// Check requested priviledge level
			int max_priv = AuthManager.getMaxPriviledgeForCipherSuite(priv >> 1);
			if ((max_priv & 1) != 0) {
				// We got the encoded IPMI 1.5 cipher suite value
				max_priv >>= 4;
			}
			max_priv &= 0x0f;

			if (priv > max_priv) {
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_UNAUTHORIZED_ROLE_OR_PRIVILEGE);
			}

			// Activate session
			Session session = msg.getServer().getSessionManager().activateSession(
				msg.getSourceIp(),
				msg.getSourcePort(),
				true,
				IpmiAuthType.IPMI_AUTHTYPE_RMCP_PLUS,
				0,
				rem_sid,
				controller,
				IpmiAuthentication.getById(auth),
				IpmiIntegrity.getById(integ),
				IpmiConfidentiality.getById(conf)
			);
			if (session == null) {
				mLog.error("Activate session failed: out of free sessions");
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_INSUFFICIENT_RESOURCES_FOR_SESSION);
			}

			mLog.info("Activate session: Session " + session.getHandle() + " started, max priv " + priv);
			byte[] data = new byte[36];

			// Msg Tag
			data[0] = msg.getData()[0];

			// Status Code
			data[1] = 0;

			// Maximum Priviledge Level
			data[2] = (byte)priv;

			// Remote Console ID
			IpmiMessage.setUInt32(data, 4, session.getRemSid());

			// Managed System Session ID
			IpmiMessage.setUInt32(data, 8, session.getSid());

			// Auth Payload Type
			data[12] = 0;
			data[15] = 0x08;
			data[16] = (byte)auth;

			// Intg Payload Type
			data[20] = 0x01;
			data[23] = 0x08;
			data[24] = (byte)integ;

			// Conf Payload Type
			data[28] = 0x02;
			data[31] = 0x08;
			data[32] = (byte)conf;

			msg.setSession(session);
			msg.respond(RmcppPayloadType.RMCPP_OPEN_SESSION_RESPONSET.value, 0, data).send();
		}
		catch (IpmiErrorException e) {
			IpmiError err = e.getError();
			mLog.error("Error processing Open Session packet: " + err);
			byte[] data = new byte[8];

			// Msg Tag
			data[0] = msg.getData()[0];

			// Status Code
			data[1] = (byte)err.value;

			// Maximum Priviledge Level
			data[2] = 0;

			// Remote Console ID
			IpmiMessage.setUInt32(data, 4, rem_sid);

			msg.respond(RmcppPayloadType.RMCPP_OPEN_SESSION_RESPONSET.value, 0, data).send();
		}
	}

}
