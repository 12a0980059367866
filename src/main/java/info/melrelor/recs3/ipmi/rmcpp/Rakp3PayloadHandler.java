/*
 * Answers RAKP message 3 with RAKP message 4 to finish the key exchange for a session set up
 * earlier. The session is found from the managed system session ID at offset 4. If the session has
 * an auth algorithm, that algorithm checks the console's key exchange code and appends its own
 * code to the reply. The session leaves startup only after a successful reply is sent. Any error
 * found after the session lookup also closes the session.
 */
package info.melrelor.recs3.ipmi.rmcpp;

import info.melrelor.recs3.ipmi.IIpmiCommand.IpmiError;
import info.melrelor.recs3.ipmi.IpmiErrorException;
import info.melrelor.recs3.ipmi.Session;
import info.melrelor.recs3.ipmi.model.IManagementController;
import info.melrelor.recs3.ipmi.protocol.IpmiMessage;
import info.melrelor.recs3.ipmi.protocol.RmcppRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Rakp3PayloadHandler implements IRmcppPayloadHandler {

	private static final Logger mLog = LogManager.getLogger();

	@Override
	public int getRmcppPayloadId() {
		return RmcppPayloadType.RAKP_MESSAGE_3.value;
	}

	@Override
	public void handleRmcppPayload(RmcppRequest msg, IManagementController controller) {

		mLog.debug("Handling RAKP3 payload");

		// Check if our SID is set to zero
		if (msg.getSid() != 0) {
			// Packets with a nonzero header session ID are dropped with no reply.
			return;
		}

		// Check packet length
		if (msg.getLength() < 8) {
			// Eight bytes cover the tag, the status byte and the 4-byte session ID at offset 4.
			return;
		}

		Session session = null;
		try {
			long sid = msg.getUInt32(4);
			if (sid == 0) {
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_INVALID_SESSION_ID);
			}

			// Get session
			session = msg.getServer().getSessionManager().getSession(sid);
			if (session == null) {
				throw new IpmiErrorException(IpmiError.IPMI_RMCPP_INACTIVE_SESSION_ID);
			}

			// Check HMAC
			if (session.getAuth() != null) {
				try {
					// check3 signals a mismatch by throwing; both runtime and checked exceptions
					// map to an invalid integrity check value.
					session.getAuth().check3(session, msg.getData());
				} catch (RuntimeException e) {
					mLog.error("RAKP msg: check3 failed: " + e.toString());
					throw (IpmiErrorException)new IpmiErrorException(IpmiError.IPMI_RMCPP_INVALID_INTEGRITY_CHECK_VALUE).initCause(e);
				} catch (Exception e) {
					mLog.error("RAKP msg: check3 failed: " + e.toString());
					throw (IpmiErrorException)new IpmiErrorException(IpmiError.IPMI_RMCPP_INVALID_INTEGRITY_CHECK_VALUE).initCause(e);
				}
			}

			// Check error code
			if (msg.getData()[1] != 0) {
				// Remote console reported an error: close the session
				msg.getServer().getSessionManager().closeSession(session);
				// The code is checked before the status byte, so an error RAKP3 with a bad code
				// gets an error reply; otherwise the session is closed and no RAKP4 is sent.
				return;
			}

			// Prepare response
			byte[] data = new byte[32];

			// Msg Tag
			data[0] = msg.getData()[0];

			// Status Code
			data[1] = 0;

			// Remote Console Session ID
			IpmiMessage.setUInt32(data, 4, session.getRemSid());

			// Optional Key Exchange Auth Code
			int len = 8;
			// set4 writes after the 8-byte header and returns the new total length; with no auth
			// algorithm the reply stays 8 bytes.
			if (session.getAuth() != null) {
				try {
					len = session.getAuth().set4(session, data, len);
				} catch (RuntimeException e) {
					mLog.error("RAKP msg: set4 failed: " + e.toString());
					throw (IpmiErrorException)new IpmiErrorException(IpmiError.IPMI_RMCPP_INVALID_INTEGRITY_CHECK_VALUE).initCause(e);
				} catch (Exception e) {
					mLog.error("RAKP msg: set4 failed: " + e.toString());
					throw (IpmiErrorException)new IpmiErrorException(IpmiError.IPMI_RMCPP_INVALID_INTEGRITY_CHECK_VALUE).initCause(e);
				}
			}

			// Send response
			msg.setSession(session);
			msg.respond(RmcppPayloadType.RAKP_MESSAGE_4.value, 0, data, len).send();
			session.setInStartup(false);
		}
		catch (IpmiErrorException e) {
			IpmiError err = e.getError();
			mLog.error("Error processing RAKP3/4 packet: " + err);
			byte[] data = new byte[8];

			// Msg Tag
			data[0] = msg.getData()[0];

			// Status Code
			data[1] = (byte)err.value;

			// Remote Console Session ID
			IpmiMessage.setUInt32(data, 4, (session==null)?0:session.getRemSid());

			// The session ID field is 0 when the lookup failed.
			msg.respond(RmcppPayloadType.RAKP_MESSAGE_4.value, 0, data, data.length).send();

			// On the first error close the session
			if (session != null) {
				msg.getServer().getSessionManager().closeSession(session);
			}
		}
	}
}
