/*
 * Runs a UDP listener thread that receives RMCP datagrams and drops any shorter than the four-byte
 * header or with a version byte other than 0x06. The rest go to the handler registered for the
 * class byte at offset 3. Handlers get a copy trimmed to the received length plus this server, so
 * they can reply through sendPacket and reach the shared SessionManager. Call startup once to bind
 * the socket and start the thread; shutdown closes the socket and waits for the thread to end.
 */
package info.melrelor.recs3.ipmi;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RmcpServer extends Thread 
{
	private static final byte RMCP_VERSION = 0x06;

	/**
	 * The RMCP header holds version, reserved, sequence number and class bytes, and index 3 is
	 * read for dispatch.
	 */
	private static final int RMCP_HEADER_SIZE = 4;

	/**
	 * The socket truncates longer datagrams to their first 256 bytes before any handler sees them.
	 */
	private static final int BUFFER_SIZE = 256;

	public RmcpServer(int ipmiPort) 
	{
		super("IpmiLanServer");
		mIpmiPort = ipmiPort;
		mSocket = null;
		mHandlers = new HashMap<Integer, IRmcpHandler>();
		mSessionManager = new SessionManager();
	}

	public void startup() throws SocketException 
	{
		mSocket = new DatagramSocket(mIpmiPort);
		mShutdown = false;
		mLog.debug("Listening for IPMI messages on port " + mIpmiPort + "...");
		start();
	}

	public void run() {
		byte[] buf = new byte[BUFFER_SIZE];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);
		// Covers a thread started through start() without startup, which leaves no socket to read.
		if (mSocket == null)
			return;
		while (!mShutdown) 
		{
			try 
			{
				// Blocks until a datagram arrives; when shutdown closes the socket this throws
				// SocketException, which is swallowed so the loop re-checks mShutdown and exits.
				mSocket.receive(packet);
				if (packet.getLength() < RMCP_HEADER_SIZE) 
				{
					mLog.warn("Received packet from " + packet.getAddress() + " too short");
					continue;
				}
				if (packet.getData()[0] != RMCP_VERSION) 
				{
					mLog.warn("Received packet from " + packet.getAddress() + " has wrong version");
					continue;
				}
				// The byte is sign-extended, so a class byte of 0x87 looks up key -121.
				int msgClass = packet.getData()[3];
				IRmcpHandler h = mHandlers.get(msgClass);
				if (h == null) 
				{
					mLog.warn("Received packet from " + packet.getAddress() + " has unknown message class "
						+ packet.getData()[3]);
					continue;
				}
				// Copies only the received bytes, so the handler gets its own array while buf is
				// reused for the next datagram.
				h.handleRmcpMessage(ArrayUtils.subarray(packet.getData(), 0, packet.getLength()), this, packet
						.getAddress(), packet.getPort());
			} 
			catch (SocketException e) 
			{} 
			catch (RuntimeException e) 
			{
				e.printStackTrace();
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		mSocket.close();
		mLog.debug("Shutting down IPMI server");
	}

	public void shutdown() 
	{
		// Set the flag before closing so the woken loop exits instead of waiting to receive again.
		mShutdown = true;
		if (mSocket != null)
			mSocket.close();
		try 
		{
			// Waits for run to finish, and returns at once if the thread was never started.
			join();
		} 
		catch (InterruptedException e) 
		{
			Thread.currentThread().interrupt();
		}
	}

	public void addProtocolHandler(IRmcpHandler h) 
	{
		int msgClass = h.getRmcpMessageClass();
		// A second handler for the same class is rejected instead of replacing the first.
		if (mHandlers.containsKey(msgClass))
				throw new IllegalStateException("Handler for message class " + msgClass + " already set");
		mHandlers.put(msgClass, h);
	}

	public SessionManager getSessionManager() 
	{
		return mSessionManager;
	}
	
	public void sendPacket(byte[] data, int length, InetAddress destination, int destinationPort)
	{
		// Sends nothing before startup has bound the socket, and send failures are only logged.
		if (mSocket == null)
			return;
		DatagramPacket p = new DatagramPacket(data, length, destination, destinationPort);
		try 
		{
			mSocket.send(p);
		} 
		catch (IOException e) 
		{
				mLog.error("Could not send message to " + destination + ":" + destinationPort + ": " + e.toString());
		}
	}

	public byte getRmcpVersion() 
	{
		return RMCP_VERSION;
	}

	private static final Logger mLog = LogManager.getLogger();
	private final int mIpmiPort;
	private DatagramSocket mSocket;
	private volatile boolean mShutdown;
	private final Map<Integer, IRmcpHandler> mHandlers;
	private final SessionManager mSessionManager;
}
