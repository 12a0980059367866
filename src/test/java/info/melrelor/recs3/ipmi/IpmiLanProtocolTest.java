/*
 * Feeds hand-built IPMI 1.5 LAN packets to IpmiLanProtocol and inspects the replies, which the
 * overridden sendPacket stores in mSent instead of sending. ipmb frames a request, lan wraps it in
 * RMCP and session headers, and ipmitoolMd5 computes the auth code. With these, send signs with
 * the right password, while a test can also sign with a wrong one. md5Session must run first to
 * create the session whose SID is signed and whose auth data comes from "secret". Tests check
 * reply counts and single reply bytes at fixed offsets.
 */
package info.melrelor.recs3.ipmi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import info.melrelor.recs3.ipmi.rmcpp.AuthManager;
import info.melrelor.recs3.ipmi.rmcpp.AuthManager.IpmiAuthType;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * IPMI 1.5 (ipmitool -I lan) messages through the LAN protocol handler, the replies taken from the
 * server instead of the network.
 */
public class IpmiLanProtocolTest {

	private final List<byte[]> mSent = new ArrayList<>();

	private final RmcpServer mServer = new RmcpServer(0) {
		@Override
		public void sendPacket(byte[] data, int length, InetAddress destination, int destinationPort) {
			// Copies just the first length bytes, so later changes to the caller's array cannot
			// alter what was recorded.
			mSent.add(Arrays.copyOf(data, length));
		}
	};

	private final IpmiLanProtocol mProtocol = new IpmiLanProtocol(1, null);

	/** An IPMB request from the remote console (0x81) to the BMC (0x20). */
	private static byte[] ipmb(int netFn, int cmd, byte... data) {
		byte[] m = new byte[7 + data.length];
		m[0] = 0x20;
		m[1] = (byte) (netFn << 2);
		// Header checksum: for netFn 0x06, m[1] is 0x18 and m[2] is 0xC8, so 0x20 + 0x18 + 0xC8 is
		// 0 modulo 256.
		m[2] = (byte) -(m[0] + m[1]);
		m[3] = (byte) 0x81;
		m[4] = 1 << 2;
		m[5] = (byte) cmd;
		System.arraycopy(data, 0, m, 6, data.length);
		// Second checksum over bytes 3 up to the end of the data; signed byte values don't matter
		// because only the low 8 bits of the negated sum are kept. For ipmb(0x06, 0x42, 0x0E) the
		// sum is 0x81 + 0x04 + 0x42 + 0x0E = 0xD5, and the frame ends with 0x2B.
		int sum = 0;
		for (int i = 3; i < 6 + data.length; i++)
			sum += m[i];
		m[6 + data.length] = (byte) -sum;
		return m;
	}

	/** RMCP header, IPMI 1.5 session header (with an auth code unless it is null) and message. */
	private static byte[] lan(int authType, int seq, int sid, byte[] code, byte[] msg) {
		// 14 header bytes: four RMCP bytes, the auth type, sequence and SID as little-endian ints,
		// and the message length byte, plus 16 more when an auth code is given.
		ByteBuffer b = ByteBuffer.allocate(14 + (code == null ? 0 : 16) + msg.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put(new byte[] { 6, 0, (byte) 0xff, 7, (byte) authType }).putInt(seq).putInt(sid);
		if (code != null)
			b.put(code);
		return b.put((byte) msg.length).put(msg).array();
	}

	/** The per-message MD5 auth code as ipmitool computes it: password padded to 16 bytes, SID, message, sequence, password. */
	private static byte[] ipmitoolMd5(String password, int sid, byte[] msg, int seq) throws Exception {
		// Zero-padded, or cut, to 16 bytes; the same array opens and closes the digest.
		byte[] pw = Arrays.copyOf(password.getBytes(StandardCharsets.UTF_8), 16);
		MessageDigest md = MessageDigest.getInstance("MD5");
		md.update(pw);
		md.update(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(sid).array());
		md.update(msg);
		md.update(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(seq).array());
		md.update(pw);
		return md.digest();
	}

	/** The SID of an MD5 session with password "secret", at user privilege as activated. */
	private int md5Session() {
		Session session = mServer.getSessionManager().activateSession(InetAddress.getLoopbackAddress(), 623, false,
				IpmiAuthType.IPMI_AUTHTYPE_MD5, 2, 0L, null, null, null, null);
		session.getAuthData().setAuthCode(AuthManager.getAuth(IpmiAuthType.IPMI_AUTHTYPE_MD5, "secret".getBytes(StandardCharsets.UTF_8)));
		return (int) session.getSid();
	}

	private void send(int sid, int seq, byte[] msg) throws Exception {
		mProtocol.handleRmcpMessage(lan(2, seq, sid, ipmitoolMd5("secret", sid, msg, seq), msg), mServer, InetAddress.getLoopbackAddress(), 623);
	}

	@Test
	public void md5SessionRequestIsAnsweredAndWrongPasswordRefused() throws Exception {
		int sid = md5Session();
		byte[] getChannelInfo = ipmb(0x06, 0x42, (byte) 0x0E);

		send(sid, 2, getChannelInfo);
		assertEquals(1, mSent.size());
		byte[] reply = mSent.get(0);
		assertEquals("completion code", 0, reply[36]);
		assertArrayEquals("IPMI forum vendor id 0x001BF2", new byte[] { (byte) 0xF2, 0x1B, 0x00 }, Arrays.copyOfRange(reply, 41, 44));

		byte[] forged = lan(2, 3, sid, ipmitoolMd5("wrong", sid, getChannelInfo, 3), getChannelInfo);
		// A code made with the wrong password is rejected with IllegalArgumentException and no
		// reply is sent, so mSent keeps its single entry.
		assertThrows(IllegalArgumentException.class, () -> mProtocol.handleRmcpMessage(forged, mServer, InetAddress.getLoopbackAddress(), 623));
		assertEquals(1, mSent.size());
	}

	@Test
	public void sessionChallengeTakesSixteenCharacterName() {
		byte[] data = new byte[17];
		data[0] = 2; // MD5
		// Exactly 16 characters fill the name field with no terminating zero byte.
		System.arraycopy("nosuchipmiuser16".getBytes(StandardCharsets.US_ASCII), 0, data, 1, 16);

		mProtocol.handleRmcpMessage(lan(0, 0, 0, null, ipmb(0x06, 0x39, data)), mServer, InetAddress.getLoopbackAddress(), 623);
		assertEquals(1, mSent.size());
		assertEquals("invalid user name", (byte) 0x81, mSent.get(0)[20]);
	}

	@Test
	public void repeatedSequenceNumberIsRefused() throws Exception {
		int sid = md5Session();
		byte[] getChannelInfo = ipmb(0x06, 0x42, (byte) 0x0E);

		send(sid, 3, getChannelInfo);
		// Sequence 2 after 3 is still accepted; only reusing 3 is refused.
		send(sid, 2, getChannelInfo);
		assertThrows(IllegalArgumentException.class, () -> send(sid, 3, getChannelInfo));
		assertEquals(2, mSent.size());
	}

	@Test
	public void userSessionMayNotControlChassisDirectlyOrBridged() throws Exception {
		int sid = md5Session();
		byte[] powerOn = ipmb(0x00, 0x02, (byte) 0x01);
		byte[] bridged = ipmb(0x06, 0x34, concat((byte) 0x40, ipmb(0x06, 0x34, concat((byte) 0x40, powerOn))));

		send(sid, 2, powerOn);
		send(sid, 3, bridged);
		assertEquals(2, mSent.size());
		for (byte[] reply : mSent)
			assertEquals("insufficient privilege", (byte) 0xD4, reply[36]);
	}

	private static byte[] concat(byte first, byte[] rest) {
		byte[] m = new byte[1 + rest.length];
		m[0] = first;
		System.arraycopy(rest, 0, m, 1, rest.length);
		return m;
	}
}
