/*
 * Provides the RPC commands shared by the RCU and RPU handlers, which extend it. Status is
 * returned by serializing the master's model with an XStream instance created once per handler.
 * Firmware is fetched over HTTP from another master into the local firmware file. An IP change is
 * written into both the cluster model and the global config files. changeIPaddress runs that
 * rewrite first, then applies the new network configuration, and shuts the master down when the
 * configuration is accepted.
 */
package info.melrelor.recs3.RPC;

import com.thoughtworks.xstream.XStream;

import info.melrelor.recs3.RECSMaster;
import info.melrelor.recs3.comm.HTTPServer;
import info.melrelor.recs3.model.mutable.MutableMaster;
import info.melrelor.recs3.model.util.NetworkConfig;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.utils.NetworkConfiguration;
import info.melrelor.recs3.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.apache.commons.cli2.validation.InvalidArgumentException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import redstone.xmlrpc.XmlRpcFault;

public class MasterHandler implements IMasterCommands {
	/**
	 * Reference to the RECSMaster
	 */
	protected final RECSMaster mMaster;
	/**
	 * XStream instance to (de)serialize the Master representation.
	 */
	private final XStream mXStream;
	/**
	 * Logging facility.
	 */
	private static final Logger mLog = LogManager.getLogger();

	public MasterHandler(RECSMaster master) {
		mMaster = master;
		mXStream = RECSMaster.getNewXStream();
	}

	/**
	 * Returns the XML String of the serialized RECSMaster.
	 */
	@Override
	public String getSerializedStatus() {
		// Serializes the current model representation on every call; nothing is cached.
		return mXStream.toXML(mMaster.getModelRepresentation());
	}

	@Override
	public boolean notifyPartnerFound(InetAddress RPUAddress, List<InetAddress> RCUPartners) throws XmlRpcFault {
		// Partner notifications are not processed here
		return true;
	}

	@Override
	public boolean downloadFirmwareFile(String remoteIpAddress) {
		// Download the installation archive from the remote master to the local firmware file
		InputStream is = null;

		try {
			mLog.info("Downloading firmware archive from "+ remoteIpAddress + ":" + HTTPServer.getPreferredPort() + "...");
			// Open connection
			URL website = new URL(HTTPServer.getPreferredProtocol() + remoteIpAddress + ":" + HTTPServer.getPreferredPort() + "/VAADIN/firmware/firmware.zip");
			URLConnection uc = website.openConnection();
			// Each download sends Basic authorization built from HTTPServer's RPC credential
			// string.
			uc.setRequestProperty("Authorization", "Basic " + HTTPServer.getRpcHttpAuthString());
			is = uc.getInputStream();
			// Pipe downloaded to local file, in a folder that a checkout does not hold
			File firmwareFile = new File(Resources.LOCAL_FIRMWARE_FILE);
			firmwareFile.getParentFile().mkdirs();
			// The parent directory is created first because Files.copy does not create it;
			// REPLACE_EXISTING overwrites a previous archive.
			Files.copy(is, firmwareFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (FileNotFoundException e) {
			mLog.error("Could not download firmware file from " + remoteIpAddress + ":" + HTTPServer.getPreferredPort() + ": " + e.toString());
			return false;
		} catch (IOException e) {
			if (mLog.isErrorEnabled()) {
				mLog.error("Could not download firmware file from " + remoteIpAddress + ":" + HTTPServer.getPreferredPort() + ": " + e.toString());
			}
			return false;
		} finally {
			// Close errors are swallowed, so they never change the returned value.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				// Do nothing if the stream couldn't be closed
			}
		}
		return true;
	}

	@Override
	public boolean setSensorsUpdateInterval(int interval) {
		mMaster.setSensorsUpdateInterval(interval);
		return true;
	}

	@Override
	public boolean updateRemoteMasterIP(String oldIP, String newIP) {
		// Replace the master's IP in the cluster model
		try {
			InetAddress oldIPAddr = InetAddress.getByName(oldIP);
			InetAddress newIPAddr = InetAddress.getByName(newIP);
			for (MutableMaster m : mMaster.getMutableCluster().getMutableMasters()) {
				// Masters are matched by comparing their host address text with oldIP as given,
				// while the file edits use the resolved address. Any number of masters may match.
				if (m.getIPAddress().getHostAddress().equals(oldIP)) {
					m.setIPAddress(newIPAddr);
				}
			}
			// Replace in config files
			Utils.replaceStringInFileWithContent("conf/global_default.conf", oldIPAddr.getHostAddress(), newIPAddr.getHostAddress(), "Master");
			// An IOException on the first file skips this second one.
			Utils.replaceStringInFileWithContent("conf/global_user.conf", oldIPAddr.getHostAddress(), newIPAddr.getHostAddress(), "Master");
		} catch (UnknownHostException e) {
			mLog.error("Could not parse ip addresses given: " + e.toString());
		} catch (IOException e) {
			mLog.error("Could not change IP address of Master from " + oldIP + " to " + newIP + " in config file: " + e.getMessage());
		}
		// Returns true in every case; unresolvable addresses and file errors are only logged.
		return true;
	}

	@Override
	public String getNetworkConfig() {
		try {
			return NetworkConfiguration.getNetworkConfig().serialize();
		} catch (IOException e) {
			mLog.error("Error reading network configuration: " + e.getMessage());
			return null;
		}
	}

	@Override
	public boolean changeIPaddress(String serializedNetworkConfig) {
		try {
			NetworkConfig config = new NetworkConfig(serializedNetworkConfig);
			// The model and config files are switched to the new address before the system
			// configuration is applied.
			updateRemoteMasterIP(mMaster.getMyIPAddress().getHostAddress(), config.getIPAddress());
			if (NetworkConfiguration.setNetworkConfig(config)) {
				// Shutdown with code 11 happens only when setNetworkConfig reports true; otherwise
				// the method still returns true.
				mMaster.shutdown(11);
			}
			return true;
		} catch (IOException e) {
			mLog.error("Error setting new network config: " + e.getMessage());
			return false;
		} catch (InvalidArgumentException e) {
			mLog.error("Error setting new network config: " + e.getMessage());
			return false;
		}
	}

	@Override
	public boolean updateLocalFirmware(boolean doNotUpdateFirmware) {
		mLog.info("Updating RECSMaster...");
		// Request shutdown of RECSMaster
		mMaster.requestShutdown();
		return true;
	}

	@Override
	public String getRECSMasterVersion() {
		// Prefixes the version constant with a space and a v.
		return " v" + RECSMaster.RECS_MASTER_VERSION;
	}
}
