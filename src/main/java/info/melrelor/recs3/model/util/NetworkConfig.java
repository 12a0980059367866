/*
 * Holds IP address, netmask, gateway and DNS server as strings, built either directly or from the
 * colon-separated form that serialize produces. tryConvert checks that each value resolves through
 * InetAddress.getByName and throws UnknownHostException otherwise.
 */
package info.melrelor.recs3.model.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.cli2.validation.InvalidArgumentException;

public class NetworkConfig
{
	private final String mIPAddress;
	private final String mNetmask;
	private final String mGateway;
	private final String mDNSServer;
	
	public NetworkConfig(String ip,
			String netmask,
			String gateway,
			String dns)
	{
		mIPAddress = ip;		mNetmask = netmask;
		mGateway = gateway;
		mDNSServer = dns;
	}

	public NetworkConfig(String serializedNetworkConfig) throws InvalidArgumentException
	{
		// Expects "ip:netmask:gateway:dns", exactly four colon-separated parts, empty ones kept.
		String[] parts = serializedNetworkConfig.split(":", -1);
		// Values must not contain a colon, since that changes the part count and fails this check.
		if (parts.length != 4)
			throw new InvalidArgumentException("Expected 4 parts, got " + parts.length + ": " + serializedNetworkConfig);

		mIPAddress = parts[0];
		mNetmask = parts[1];
		mGateway = parts[2];
		mDNSServer = parts[3];
	}

	public String getIPAddress() {
		return mIPAddress;
	}

	public String getNetmask() {
		return mNetmask;
	}

	public String getGateway() {
		return mGateway;
	}

	public String getDNSServer() {
		return mDNSServer;
	}
	
	public void tryConvert() throws UnknownHostException
	{
		InetAddress.getByName(mIPAddress);
		InetAddress.getByName(mNetmask);
		InetAddress.getByName(mGateway);
		InetAddress.getByName(mDNSServer);
	}
	
	public String toString()
	{
		// A null gateway or DNS server is printed as empty text.
		return "IP: " + mIPAddress + " Netmask: " + mNetmask + " Gateway: " + (mGateway == null? "": mGateway) + " DNS: " + (mDNSServer== null? "": mDNSServer);
	}
	
	public String serialize()
	{
		StringBuilder ret = new StringBuilder(30);

		ret.append(mIPAddress);
		ret.append(":");

		ret.append(mNetmask);
		ret.append(":");
		
		if (mGateway != null)
			ret.append(mGateway);					
		ret.append(":");
		
		if (mDNSServer != null)
			ret.append(mDNSServer);
		
		return ret.toString();
	}
}
