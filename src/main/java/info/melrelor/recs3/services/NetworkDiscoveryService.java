package info.melrelor.recs3.services;

import info.melrelor.recs3.RECSMaster;
import info.melrelor.recs3.model.Master;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Random;

import javax.swing.event.EventListenerList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Service to be run in background and discover RECS|Box devices as well as master instances on the network.<br />
 * The discovery is done by sending/receiving UDP broadcast packets on a fixed (network-wide) port.
 * Masters announced by other hosts are handed to the registered listeners.
 */
public class NetworkDiscoveryService implements Runnable {

	private static final int DISCOVERY_PORT = 8081;
	
	private volatile boolean mRunning;
	private final Thread mDiscoveryThread;
	private final RECSMaster mMaster;
	private DatagramSocket mSocket;
	private final int mMyDelay;
	private int mPartnerCount;
	private final EventListenerList mListeners = new EventListenerList();
	private static final Logger mLog = LogManager.getLogger();

	/**
	 * Creates a new NetworkDiscoveryService.
	 */
	public NetworkDiscoveryService(RECSMaster master) {
		mMaster = master;
		mRunning = false;
		mPartnerCount = 0;
		
		try {
			// If binding fails the socket stays null, so run ends at once and doDiscovery sends
			// nothing.
			mSocket = new DatagramSocket(DISCOVERY_PORT);
			mSocket.setBroadcast(true);
		} catch (SocketException e) {
			e.printStackTrace();
		}
		
		// Seeding with the address hash gives each host a fixed delay of 0 to 499 ms that stays
		// the same across restarts.
		Random r = new Random(mMaster.getMyIPAddress().hashCode());
		mMyDelay = r.nextInt(500);
		
		mDiscoveryThread = new Thread(this, "NetworkDiscoveryService");
	}
	
	/**
	 * Starts the background discovery thread for this NetworkDiscoveryService-object.
	 */
	public void start() {
		mDiscoveryThread.start();
	}
	
	@Override
	public void run() {
		mRunning = true;
		while (mRunning) {
			try {
				// Datagrams longer than 1024 bytes are truncated to this buffer.
				byte[] recvBuf = new byte[1024];
				DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);
				if (mSocket != null) {
					mSocket.receive(packet);
					
					if (mLog.isDebugEnabled()) {
						mLog.debug("Discovery packet received from: " + packet.getAddress().getHostAddress());
						mLog.debug("Packet received; data: " + new String(packet.getData(), "UTF-8"));
					}
					// own broadcasts come back too; the serialized master follows "B<n>|"
					if (!packet.getAddress().equals(mMaster.getModelRepresentation().getIPAddress())) {
						String data = new String(packet.getData(), 0, packet.getLength(), "ISO-8859-1");
						int partners = countPartners();
						DevicesChangedEvent event = new DevicesChangedEvent(this, data.substring(data.indexOf('|') + 1));
						for (DevicesChangedListener l : mListeners.getListeners(DevicesChangedListener.class))
							l.deviceDiscovered(event);
						if (isAnswered(data, countPartners() > partners)) {
							doDiscovery();
						}
					}
				} else {
					mRunning = false;
				}
			} catch (SocketException e) {
				// close() in shutdown makes a blocked receive throw here, and the loop then
				// rechecks mRunning and exits.
				continue;
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			} catch (IllegalArgumentException e) {
				mLog.debug("Discovery packet is no master: " + e.getMessage());
			}
		}
		
		if (mSocket != null && !mSocket.isClosed()) {
			mSocket.close();
		}
	}
	
	/**
	 * Stops the thread of this NetworkDiscoveryService-object and disallows further use.
	 */
	public void shutdown() {
		// The flag must be cleared before the socket is closed, or run would loop on the resulting
		// exception instead of ending. join then waits for run to finish.
		mRunning = false;
		mDiscoveryThread.interrupt();
		if (mSocket != null) {
			mSocket.close();
		}
		try {
			mDiscoveryThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends out a broadcast message to discover devices in the same network segment.
	 */
	public void doDiscovery() {
		if (mSocket == null) {
			return;
		}
		
		try {
			// Delay derived from the host address, to reduce collisions of
			// roughly simultaneous broadcasts from different hosts.
			Thread.sleep(mMyDelay);
		} catch (InterruptedException e) {
			
		}
		try {
			// Payload format is "B", the partner count, "|", then the serialized model, such as
			// "B0|...", encoded as ISO-8859-1.
			mPartnerCount = countPartners();
			byte[] sendData = ("B"+Integer.toString(mPartnerCount)+"|"+mMaster.getModelRepresentation().serialize()).getBytes("ISO-8859-1");
			// The limited broadcast address reaches only the local network segment, on the same
			// port every instance listens on.
			DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, InetAddress.getByName("255.255.255.255"), DISCOVERY_PORT);
			mSocket.send(sendPacket);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tells whether an announcement is answered: that of a master new to the cluster, so that it learns of this
	 * one too, and that of a master that knows no partner ("B0|", just started or restarted), which this one may
	 * know already. An answer always counts a partner, so masters that know each other do not answer it again.
	 * @param data The received packet, "B" + partner count + "|" + serialized master.
	 * @param newMaster Whether the announcing master was added to the cluster by this packet.
	 */
	static boolean isAnswered(String data, boolean newMaster) {
		return newMaster || data.startsWith("B0|");
	}

	/**
	 * Counts the masters of the cluster at other addresses than this one (an embedded RPU shares its RCU's).
	 */
	private int countPartners() {
		int partners = 0;
		for (Master m : mMaster.getCluster().getMasters()) {
			if (!mMaster.getModelRepresentation().getIPAddress().equals(m.getIPAddress())) {
				partners++;
			}
		}
		return partners;
	}

	/**
	 * Registers a listener for masters announced by other hosts.
	 * @param listener Object that listens for new discoveries.
	 */
	public void addDevicesChangedListener(DevicesChangedListener listener) {
		mListeners.add(DevicesChangedListener.class, listener);
	}
	
	/**
	 * Removes a listener registered with addDevicesChangedListener.
	 * @param listener Object that listens for new discoveries.
	 */
	public void removeDevicesChangedListener(DevicesChangedListener listener) {
		mListeners.remove(DevicesChangedListener.class, listener);
	}
}
