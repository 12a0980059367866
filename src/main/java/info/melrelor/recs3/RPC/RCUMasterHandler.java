/*
 * Handles commands sent to one RCU master. Node power, KVM, USB mode, VLAN, lighting and daemon
 * calls go to the management interface, and fan changes go to the master's mutable model. Boot
 * sources are kept per node in a properties file under conf: setBootSource writes a one-shot value
 * and, if asked, a persistent one, and nodePowerOn later reads them, uses up the one-shot value
 * and passes the chosen source to management before powering on. A single serial console is shared
 * state: setReverseUSBMode(true) creates it, selectKVM or setReverseUSBMode(false) shut it down,
 * and sendConsoleText and setConsoleBaudrate act only while it exists.
 */
package info.melrelor.recs3.RPC;

import info.melrelor.recs3.RCUMaster;
import info.melrelor.recs3.comm.SerialConsole;
import info.melrelor.recs3.management.IRCUManagementInterface;
import info.melrelor.recs3.model.Fan;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.mutable.MutableRCU;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All connection specific calls of an RCU master are handled with this class permanently bound to the master.
 * 
 */
public class RCUMasterHandler extends MasterHandler implements IRCUCommands
{
	/**
	 * Number of one-second polls setReverseUSBMode makes while waiting for the serial port to
	 * open, so it waits about six seconds at most.
	 */
	private static final int MAX_WAIT_FOR_SERIAL = 6;

	/**
	 * Interface to the management
	 */
	private final IRCUManagementInterface mManagement;
	/**
	 * Null means no console is active, which makes sendConsoleText and setConsoleBaudrate return
	 * false.
	 */
	private SerialConsole mSerialConsole = null;

	/**
	 * Standard logger
	 */
	private static final Logger mLog = LogManager.getLogger();

	/**
	 * 
	 * @param master : The master for this handler instance
	 * @param management : The reference to the management
	 */
	public RCUMasterHandler(RCUMaster master, IRCUManagementInterface management)
	{
		super(master);
		mManagement = management;
	}

	@Override
	public boolean nodePowerOn(int baseboardID, int nodeID)
	{
		// The path is relative to the working directory; baseboard 2, node 5 gives
		// conf/Node_2-5.cfg.
		File nodeConfigFile = FileSystems.getDefault().getPath("conf", "Node_" + baseboardID + "-" + nodeID + ".cfg").toFile();
		Properties data = new Properties();
		// A missing file leaves the properties empty, so both boot sources fall back to NONE
		// below. A read failure is only logged, and power-on continues with those defaults.
		if( nodeConfigFile.exists() == true ) 
		{
			try (InputStream is = Files.newInputStream(nodeConfigFile.toPath())) {
				data.load(is);
			} catch (IOException e) {
				mLog.error("Could not open/parse configuration for node " + baseboardID + "-" + nodeID + ": " + e.toString());
			}
		}
		
		// valueOf throws IllegalArgumentException for a stored name that is not a BootSource
		// constant, and nothing here catches it.
		Node.BootSource bootSource = Node.BootSource.valueOf(Node.BootSource.class, data.getProperty("bootSource","NONE"));
		Node.BootSource bootSourcePersistent = Node.BootSource.valueOf(Node.BootSource.class, data.getProperty("bootSourcePersistent", "NONE"));
		Node.BootSource actual = bootSourcePersistent;
		// A one-shot source overrides the persistent one for this start only. With bootSource=X
		// and bootSourcePersistent=Y, this start uses X and the file then holds NONE and Y. If
		// saving fails, the node is not powered on and false is returned.
		if( Node.BootSource.NONE.equals(bootSource) == false )
		{
			actual = bootSource;
			data.setProperty("bootSource", "NONE");
			try (OutputStream os = Files.newOutputStream(nodeConfigFile.toPath())) {
				data.store(os, "Node configuration");
			} catch (IOException e) {
				mLog.error("Could not save configuration for node " + baseboardID + "-" + nodeID + ": " + e.toString());
				return false;
			}
		}
		// The boot source is handed to management before the power-on call.
		mManagement.setBootSource(baseboardID, nodeID, actual);
		if( mLog.isDebugEnabled() == true )
			mLog.debug(new StringBuilder("Starting node ").append(nodeID).append(" on baseboard ").append(baseboardID).toString());
		mManagement.nodePowerOn(baseboardID, nodeID);
		return true;
	}

	@Override
	public boolean nodePowerHardOff(int baseboardID, int nodeID)
	{
		if( mLog.isInfoEnabled() == true )
			mLog.info(new StringBuilder("Hard powering off node ").append(nodeID).append(" on baseboard ").append(baseboardID).toString());
		mManagement.nodePowerHardOff(baseboardID, nodeID);
		return true;
	}

	@Override
	public boolean nodePowerButton(int baseboardID, int nodeID)
	{
		if( mLog.isInfoEnabled() == true )
			mLog.info(new StringBuilder("Soft powering off node ").append(nodeID).append(" on baseboard ").append(baseboardID).toString());
		mManagement.nodePowerButton(baseboardID, nodeID);
		return true;
	}

	@Override
	public boolean nodeReset(int baseboardID, int nodeID)
	{
		if( mLog.isInfoEnabled() == true )
			mLog.info(new StringBuilder("Resetting node ").append(nodeID).append(" on baseboard ").append(baseboardID).toString());
		mManagement.nodeReset(baseboardID, nodeID);
		return true;
	}

	@Override
	public boolean nodeSleep(int baseboardID, int nodeID)
	{
		if( mLog.isInfoEnabled() == true )
			mLog.info(new StringBuilder("Sending node ").append(nodeID).append(" on baseboard ").append(baseboardID).append(" to sleep").toString());
		mManagement.nodeSleep(baseboardID, nodeID);
		return true;
	}

	@Override
	public boolean selectKVM(int baseboardID, int nodeID)
	{
		if( mLog.isInfoEnabled() == true )
			mLog.info(new StringBuilder("Selecting KVM for node ").append(nodeID).append(" on baseboard ").append(baseboardID).toString());
		
		// An open console is closed before switching KVM; its shutdown waits for the console's
		// read thread to end.
		if( mSerialConsole != null )
		{
			mSerialConsole.shutdown();
			mSerialConsole = null;
		}
		// Management is switched first, then the local model records the selected node.
		mManagement.selectKVM(baseboardID, nodeID);
		((MutableRCU)mMaster.getModelRepresentation()).selectKVMLocal(baseboardID, nodeID);
		return true;
	}

	@Override
	public boolean setReverseUSBMode(int baseboardID, boolean status)
	{
		if( mLog.isInfoEnabled() == true )
			mLog.info(new StringBuilder("Switching baseboard ").append(baseboardID).append(" to reverse USB mode").toString());
		mManagement.setReverseUSBMode(baseboardID, status);
		// On ATLAS RCUs no console is opened and true is returned at once; otherwise the console
		// is reused or created and the call waits for its port.
		if( status == true )
		{
			if( RCU.RcuType.ATLAS.equals(((MutableRCU)mMaster.getModelRepresentation()).getType()) == true )
				return true;
			// The SerialConsole constructor tries the port once and, if the port does not exist
			// yet, keeps retrying on a timer, which is why isOpen is polled below.
			if( mSerialConsole == null )
				mSerialConsole = new SerialConsole(mMaster.getCluster().getTORMasterInstance(), mMaster.getModelRepresentation());
			// Polling continues until the port opens, the rounds run out or the thread is
			// interrupted.
			for( int i = 0; i < MAX_WAIT_FOR_SERIAL && mSerialConsole.isOpen() == false; i++ )
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			// False means the port did not open within the polling rounds; the console object
			// stays and may still open later through its own retries.
			return mSerialConsole.isOpen();
		}
		else
		{
			if( mSerialConsole != null )
			{
				mSerialConsole.shutdown();
				mSerialConsole = null;
			}
		}
		return true;
	}
	
	@Override
	public boolean executeDaemonCommand(int baseboardAddress,
			int nodeAddress, String command, String parameters)
	{
		// Returns true whatever the command's outcome.
		mManagement.getDaemonManagement().executeCommand(baseboardAddress, nodeAddress, command, parameters);
		return true;
	}
	
	@Override
	public boolean setBootSource(int baseboardAddress, int nodeAddress,
			String source, boolean persistent)
	{
		File nodeConfigFile = FileSystems.getDefault().getPath("conf", "Node_" + baseboardAddress + "-" + nodeAddress + ".cfg").toFile();
		Properties data = new Properties();
		// Unlike nodePowerOn, a read failure here returns false, so a file that could not be read
		// is not overwritten with only the new keys.
		if( nodeConfigFile.exists() == true ) 
		{
			try (InputStream is = Files.newInputStream(nodeConfigFile.toPath())) {
				data.load(is);
			} catch (IOException e) {
				mLog.error("Could not open/parse configuration for node " + baseboardAddress + "-" + nodeAddress + ": " + e.toString());
				return false;
			}
		}
		try {
			// Only checks the name; the result is discarded, and an unknown name returns false
			// before the file is touched.
			Node.BootSource.valueOf(Node.BootSource.class, source);
		} catch (IllegalArgumentException e) {
			mLog.error("Unknown boot source for node " + baseboardAddress + "-" + nodeAddress + ": " + source);
			return false;
		}
		// The one-shot key is written in both cases, so the next power-on uses this source and
		// then resets it, while a persistent value stays for later starts.
		if( persistent == true )
			data.setProperty("bootSourcePersistent", source);
		// The text must be an exact constant name, since nodePowerOn later converts it with BootSource.valueOf.
		data.setProperty("bootSource", source);
		// Creates the file if it is absent; if the conf directory is missing, the IOException
		// leads to false.
		try (OutputStream os = Files.newOutputStream(nodeConfigFile.toPath())) {
			data.store(os, "Node configuration");
			return true;
		} catch (IOException e) {
			mLog.error("Could not save configuration for node " + baseboardAddress + "-" + nodeAddress + ": " + e.toString());
		}
		return false;
	}
	
	@Override
	public boolean sendConsoleText(String text)
	{
		if( mSerialConsole != null )
		{
			try {
				// Write errors are only logged inside send, so true is returned even if nothing
				// reached the port.
				mSerialConsole.send(text.getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	@Override
	public boolean setConsoleBaudrate(int baudrate)
	{
		if( mSerialConsole != null )
		{
			// The console keeps the rate even if its port is not open yet and uses it when the
			// port opens.
			mSerialConsole.setBaudrate(baudrate);
			return true;
		}
		return false;
	}
	
	@Override
	public boolean updateLocalFirmware(boolean doNotUpdateFirmware)
	{
		// The handler was constructed with an RCUMaster, which the cast relies on.
		return ((RCUMaster)mMaster).updateLocalFirmware(doNotUpdateFirmware);
	}
	
	/**
	 * Fan settings change only the local model; the management interface is not called.
	 */
	@Override
	public boolean setOverallFanSpeed(int percent)
	{
		((MutableRCU)mMaster.getModelRepresentation()).setOverallFanSpeedLocal(percent);
		return true;
	}
	
	/**
	 * The position is a FanPosition ordinal converted by fromOrdinal.
	 */
	@Override
	public boolean setFanSpeed(int position, int percent) 
	{
		((MutableRCU)mMaster.getModelRepresentation()).getMutableFan(Fan.FanPosition.fromOrdinal(position)).setSpeedLocal(percent, true);
		return true;
	}
	
	@Override
	public boolean setFanInstalled(int position, boolean installed) 
	{
		((MutableRCU)mMaster.getModelRepresentation()).setFanInstalledLocal(Fan.FanPosition.fromOrdinal(position), installed);
		return true;
	}
	
	@Override
	public boolean setSwitchPortVlanIDs(int backplaneAddress, int switchPort,
			List<Integer> vlanIds)
	{
		if( mLog.isInfoEnabled() == true )
			mLog.info(new StringBuilder("Setting VLAN on backplane switch ").append(backplaneAddress).append(" on Port ").append(switchPort).append(" to IDs ").append(vlanIds).toString());
		// The VLAN ID list is passed on unchanged; the method returns true once forwarded.
		mManagement.setSwitchPortVlanIds(backplaneAddress, switchPort, vlanIds);
		return true;
	}
	
	@Override
	public boolean setLighting(boolean status)
	{
		mManagement.setLighting(status);
		return true;
	}

	
}
