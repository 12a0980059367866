package info.melrelor.recs3.utils;

import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.util.NetworkConfig;
import info.melrelor.recs3.tor_master.TORMaster;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The IPv4 configuration of this host. It is read from the network interfaces, the default route
 * (/proc/net/route) and /etc/resolv.conf, and written as a Debian ifupdown interfaces file whose
 * path is the setting <code>networkInterfacesFile</code>.
 */
public final class NetworkConfiguration {

	private static final Logger mLog = LogManager.getLogger();

	private NetworkConfiguration() {
	}

	/**
	 * Reads the address and netmask of the interface that holds the default route (else of the
	 * first other interface that is up, else of the loopback), the default gateway and the first
	 * IPv4 name server.
	 *
	 * @return this host's configuration; gateway and DNS server are <code>null</code> if unknown.
	 * @throws IOException if the host has no IPv4 address at all
	 */
	public static NetworkConfig getNetworkConfig() throws IOException {
		String[] route = readDefaultRoute();
		InterfaceAddress address = null;
		NetworkInterface routeInterface = route == null ? null : NetworkInterface.getByName(route[0]);
		if (routeInterface != null) {
			address = ipv4Of(routeInterface);
		}
		for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			if (address == null && nif.isUp() && !nif.isLoopback()) {
				address = ipv4Of(nif);
			}
		}
		if (address == null) {
			address = ipv4Of(NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress()));
		}
		if (address == null) {
			throw new IOException("This host has no IPv4 address");
		}
		int mask = address.getNetworkPrefixLength() == 0 ? 0 : -1 << (32 - address.getNetworkPrefixLength());
		String netmask = ((mask >>> 24) & 0xFF) + "." + ((mask >>> 16) & 0xFF) + "." + ((mask >>> 8) & 0xFF) + "." + (mask & 0xFF);
		return new NetworkConfig(address.getAddress().getHostAddress(), netmask,
				route == null ? null : route[1], readDnsServer());
	}

	/**
	 * Writes the configuration as ifupdown interfaces file (setting
	 * <code>networkInterfacesFile</code>) for the interface that carries this host's address. The
	 * system takes it on its next start, so the caller ends the master afterwards.
	 *
	 * @return <code>true</code> once the file is written.
	 * @throws IOException if the file can not be written
	 */
	public static boolean setNetworkConfig(NetworkConfig config) throws IOException {
		String name = "eth0";
		NetworkInterface current = NetworkInterface.getByInetAddress(InetAddress.getByName(getNetworkConfig().getIPAddress()));
		if (current != null && !current.isLoopback()) {
			name = current.getName();
		}
		StringBuilder text = new StringBuilder();
		text.append("# Written by the RECS master network settings\n");
		text.append("auto lo\niface lo inet loopback\n\n");
		text.append("auto ").append(name).append("\niface ").append(name).append(" inet static\n");
		text.append("\taddress ").append(config.getIPAddress()).append('\n');
		text.append("\tnetmask ").append(config.getNetmask()).append('\n');
		if (config.getGateway() != null && !config.getGateway().isEmpty()) {
			text.append("\tgateway ").append(config.getGateway()).append('\n');
		}
		if (config.getDNSServer() != null && !config.getDNSServer().isEmpty()) {
			text.append("\tdns-nameservers ").append(config.getDNSServer()).append('\n');
		}
		Path file = Paths.get(Config.getProperty("networkInterfacesFile", "conf/interfaces"));
		Files.write(file, text.toString().getBytes(StandardCharsets.UTF_8));
		mLog.info("Wrote network configuration " + config + " to " + file);
		return true;
	}

	/**
	 * Tells every master of the cluster except <code>target</code> that the address of
	 * <code>target</code> changes to the one in <code>newConf</code>.
	 *
	 * @throws IOException naming the last master that could not be told; the others are told
	 *             regardless
	 */
	public static void distributeNewNetworkConfig(Master target, NetworkConfig newConf, TORMaster tor) throws IOException {
		String oldIP = target.getIPAddress().getHostAddress();
		IOException failure = null;
		List<Master> masters = new ArrayList<Master>(tor.getCluster().getMasters());
		// the master of this process last: telling it re-points its models of the masters at oldIP
		if (masters.remove(tor.getCluster().getTORMasterHost())) {
			masters.add(tor.getCluster().getTORMasterHost());
		}
		for (Master m : masters) {
			if (m.equals(target)) {
				continue;
			}
			try {
				m.updateRemoteMasterIP(oldIP, newConf.getIPAddress());
			} catch (Exception e) {
				mLog.error("Could not tell master " + m.getName() + " the new address of " + target.getName() + ": " + e.toString());
				failure = new IOException("Could not tell master " + m.getName() + " the new address", e);
			}
		}
		if (failure != null) {
			throw failure;
		}
	}

	private static InterfaceAddress ipv4Of(NetworkInterface nif) {
		if (nif != null) {
			for (InterfaceAddress a : nif.getInterfaceAddresses()) {
				if (a.getAddress() instanceof Inet4Address) {
					return a;
				}
			}
		}
		return null;
	}

	/**
	 * @return interface name and gateway of the default route, or <code>null</code> if there is
	 *         none (or no /proc/net/route).
	 */
	private static String[] readDefaultRoute() {
		Path routes = Paths.get("/proc/net/route");
		try {
			if (Files.isReadable(routes)) {
				for (String line : Files.readAllLines(routes, StandardCharsets.US_ASCII)) {
					String[] f = line.trim().split("\\s+");
					if (f.length > 2 && "00000000".equals(f[1])) {
						// the gateway is a hex number of the address bytes in reverse order; 0: on-link, none
						long gw = Long.parseLong(f[2], 16);
						return new String[]{f[0], gw == 0 ? null : (gw & 0xFF) + "." + ((gw >> 8) & 0xFF) + "." + ((gw >> 16) & 0xFF) + "." + ((gw >> 24) & 0xFF)};
					}
				}
			}
		} catch (IOException | NumberFormatException e) {
			mLog.warn("Could not read the default route: " + e.toString());
		}
		return null;
	}

	/**
	 * @return the first IPv4 name server of /etc/resolv.conf, or <code>null</code>.
	 */
	private static String readDnsServer() {
		Path resolv = Paths.get("/etc/resolv.conf");
		try {
			if (Files.isReadable(resolv)) {
				List<String> lines = Files.readAllLines(resolv, StandardCharsets.UTF_8);
				for (String line : lines) {
					String[] f = line.trim().split("\\s+");
					if (f.length > 1 && "nameserver".equals(f[0]) && f[1].matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
						return f[1];
					}
				}
			}
		} catch (IOException e) {
			mLog.warn("Could not read the name server: " + e.toString());
		}
		return null;
	}
}
