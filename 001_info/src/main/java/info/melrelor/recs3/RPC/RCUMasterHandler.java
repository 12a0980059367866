/*
 * Carries out the node, console, fan, VLAN and lighting commands for an RCU master. Most commands
 * go to the management interface; fan settings go to the mutable model instead. Boot sources live
 * in per-node property files under conf. setBootSource writes them, and nodePowerOn reads them,
 * uses up a one-time source and otherwise falls back to the persistent one. A single serial
 * console is opened when reverse USB mode is switched on, and closed by switching it off or by
 * selecting KVM.
 */
package info.melrelor.recs3.RPC;

import info.melrelor.recs3.RCUMaster;
import info.melrelor.recs3.comm.SerialConsole;
import info.melrelor.recs3.management.IRCUManagementInterface;
import info.melrelor.recs3.model.Fan;
import info.melrelor.recs3.model.Node;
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

public class RCUMasterHandler extends MasterHandler implements IRCUCommands
{
	/**
	 * Reference to the management class
	 */
	private final IRCUManagementInterface mManagement;
	/**
	 * Holds the console opened by setReverseUSBMode(true) and is null while none is open, which
	 * makes sendConsoleText and setConsoleBaudrate return false.
	 */
	private SerialConsole mSerialConsole = null;
	/**
	 * Total number of 1 second tries before the serial console is assumed
	 * lost and actions are stopped.
	 */
	private static final int MAX_WAIT_FOR_SERIAL = 6;

	/**
	 * Logging facility.
	 */
	private static final Logger mLog = LogManager.getLogger();

	/**
	 * @param master - Reference to the RECSMaster associated with this handler
	 * @param management - Reference to the management class associated with this handler
	 */
	public RCUMasterHandler(RCUMaster master, IRCUManagementInterface management) {
		super(master);
		mManagement = management;
	}

	/**
	 * Enum.valueOf needs the exact, case-sensitive constant name. Any unknown value is logged and
	 * gives NONE, so a bad entry does not abort the power-on.
	 */
	private static Node.BootSource parseBootSource(String value) {
		try {
			return Node.BootSource.valueOf(Node.BootSource.class, value);
		} catch (IllegalArgumentException ex) {
			mLog.error("Unknown boot source " + value);
			return Node.BootSource.NONE;
		}
	}

	@Override
	public boolean nodePowerOn(int baseboardID, int nodeID) {
		// The path is relative to the working directory, so baseboard 1, node 3 gives
		// conf/Node_1-3.cfg; setBootSource builds the same name.
		File nodeConfigFile = FileSystems.getDefault().getPath("conf", "Node_" + baseboardID + "-" + nodeID  + ".cfg").toFile();
		Properties data = new Properties();

		// A missing or unreadable file leaves the properties empty, so both lookups fall back to
		// NONE. Unlike setBootSource, a read error does not stop the method here.
		if (nodeConfigFile.exists()) {
			try (InputStream is = Files.newInputStream(nodeConfigFile.toPath())) {
				data.load(is);
			} catch (IOException ex) {
				mLog.error("Could not open/parse configuration for node " + baseboardID + "-" + nodeID + ": " + ex.toString());
			}
		}

		// Get boot sources.
		// If the node BootSource was set, use that ONCE and reset it in the config file
		Node.BootSource bootSource = parseBootSource(data.getProperty("bootSource", "NONE"));
		Node.BootSource bootSourcePersistent = parseBootSource(data.getProperty("bootSourcePersistent", "NONE"));

		// The one-time source wins over the persistent one. For example, bootSource S and
		// bootSourcePersistent P boot with S, the file is rewritten with bootSource NONE, and the
		// next power-on uses P.
		Node.BootSource actual = bootSourcePersistent;
		if (!Node.BootSource.NONE.equals(bootSource)) {
			actual = bootSource;
			// Remove the boot source from configuration directly
			data.setProperty("bootSource", "NONE");
			// The reset is saved before the node is powered on. If the save fails, the node is not
			// started and false is returned.
			try (OutputStream os = Files.newOutputStream(nodeConfigFile.toPath())) {
				data.store(os, "Node configuration");
			} catch (IOException e) {
				mLog.error("Could not save configuration for node " + baseboardID + "-" + nodeID + ": " + e.toString());
				return false;
			}
		}

		mManagement.setBootSource(baseboardID, nodeID, actual);

		if (mLog.isDebugEnabled()) {
			mLog.debug("Starting node " + nodeID + " on baseboard " + baseboardID);
		}
		mManagement.nodePowerOn(baseboardID, nodeID);
		return true;
	}

	@Override
	public boolean nodePowerHardOff(int boardID, int nodeID) {
		if (mLog.isInfoEnabled()) {
			mLog.info("Hard powering off node " + nodeID + " on baseboard " + boardID);
		}
		mManagement.nodePowerHardOff(boardID, nodeID);
		return true;
	}

	@Override
	public boolean nodePowerButton(int boardID, int nodeID) {
		if (mLog.isInfoEnabled()) {
			mLog.info("Soft powering off node " + nodeID + " on baseboard " + boardID);
		}
		mManagement.nodePowerButton(boardID, nodeID);
		return true;
	}

	@Override
	public boolean nodeReset(int boardID, int nodeID) {
		if (mLog.isInfoEnabled()) {
			mLog.info("Resetting node " + nodeID + " on baseboard " + boardID);
		}
		mManagement.nodeReset(boardID, nodeID);
		return true;
	}

	@Override
	public boolean nodeSleep(int boardID, int nodeID) {
		if (mLog.isInfoEnabled()) {
			mLog.info("Sending node " + nodeID + " on baseboard " + boardID + " to sleep");
		}
		mManagement.nodeSleep(boardID, nodeID);
		return true;
	}

	@Override
	public boolean selectKVM(int boardID, int nodeID) {
		if (mLog.isInfoEnabled()) {
			mLog.info("Selecting KVM for node " + nodeID + " on baseboard " + boardID);
		}
		// Any open console is shut down first, so sendConsoleText returns false until reverse USB
		// mode is enabled again.
		if (mSerialConsole != null) {
			mSerialConsole.shutdown();
			mSerialConsole = null;
		}
		mManagement.selectKVM(boardID, nodeID);
		return true;
	}

	@Override
	public boolean setReverseUSBMode(int baseboardID, boolean status) {
		if (mLog.isInfoEnabled()) {
			mLog.info("Switching baseboard " + baseboardID + " to reverse USB mode");
		}

		mManagement.setReverseUSBMode(baseboardID, status);
		// Try to open serial console after reverse USB mode is enabled
		if (status) {
			if (mSerialConsole == null) {
				// An existing console object is reused; a new one is bound to the cluster's TOR
				// master instance and this master's model.
				mSerialConsole = new SerialConsole(mMaster.getCluster().getTORMasterInstance(), mMaster.getModelRepresentation());
			}
			// Wait for TTY console to come online
			for (int i=0; i<MAX_WAIT_FOR_SERIAL && !mSerialConsole.isOpen(); i++) {
				// Polls once per second for up to MAX_WAIT_FOR_SERIAL (6) tries, so the call can
				// block about six seconds. An interrupt restores the thread's interrupt flag and
				// stops the wait early.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			// When enabling, the result reports whether the console opened, not how the mode
			// switch went.
			return mSerialConsole.isOpen();
		} else {
			// Disconnect on switching back
			if (mSerialConsole != null) {
				mSerialConsole.shutdown();
				mSerialConsole = null;
			}
		}
		return true;
	}

	@Override
	public boolean executeDaemonCommand(int baseboardAddress, int nodeAddress, String command, String parameters) {
		mManagement.getDaemonManagement().executeCommand(baseboardAddress, nodeAddress, command, parameters);
		return true;
	}

	@Override
	public boolean setBootSource(int baseboardAddress, int nodeAddress, String source, boolean persistent) {
		File nodeConfigFile = FileSystems.getDefault().getPath("conf", "Node_" + baseboardAddress + "-" + nodeAddress  + ".cfg").toFile();
		Properties data = new Properties();

		// A read error returns false before anything is written. A missing file starts from empty
		// properties and is created by the store below.
		if (nodeConfigFile.exists()) {
			try (InputStream in = Files.newInputStream(nodeConfigFile.toPath())) {
				data.load(in);
			} catch (IOException ex) {
				mLog.error("Could not open/parse configuration for node " + baseboardAddress + "-" + nodeAddress + ": " + ex.toString());
				return false;
			}
		}

		// Set the property
		if (persistent) {
			// A persistent request also sets bootSource below, so the next power-on uses it once
			// and later power-ons read bootSourcePersistent.
			data.setProperty("bootSourcePersistent", source);
		}
		// The source text is stored unchecked; an unknown name only surfaces at power-on, where
		// parseBootSource logs it and uses NONE.
		data.setProperty("bootSource", source);

		try (OutputStream os = Files.newOutputStream(nodeConfigFile.toPath())) {
			data.store(os, "Node configuration");
		} catch (IOException e) {
			mLog.error("Could not save configuration for node " + baseboardAddress + "-" + nodeAddress + ": " + e.toString());
			return false;
		}
		return true;
	}

	@Override
	public boolean sendConsoleText(String text) {
		if (mSerialConsole != null) {
			try {
				mSerialConsole.send(text.getBytes("UTF-8"));
				return true;
			} catch (UnsupportedEncodingException e) {
			}
		}
		return false;
	}

	@Override
	public boolean setConsoleBaudrate(int baudrate) {
		if (mSerialConsole != null) {
			mSerialConsole.setBaudrate(baudrate);
			return true;
		}
		return false;
	}

	@Override
	public boolean updateLocalFirmware(boolean doNotUpdateFirmware) {
		// mMaster is final and set from the RCUMaster constructor argument, so this cast holds.
		// Unlike the base version, this one passes the flag on.
		return ((RCUMaster)mMaster).updateLocalFirmware(doNotUpdateFirmware);
	}

	/**
	 * Sets the speed on the model rather than through management. The model representation must be
	 * a MutableRCU, or the cast throws ClassCastException.
	 */
	@Override
	public boolean setOverallFanSpeed(int percent) {
		((MutableRCU)mMaster.getModelRepresentation()).setOverallFanSpeedLocal(percent);
		return true;
	}

	@Override
	public boolean setFanSpeed(int position, int percent) {
		((MutableRCU)mMaster.getModelRepresentation()).getMutableFan(Fan.FanPosition.fromOrdinal(position)).setSpeedLocal(percent, true);
		return true;
	}

	@Override
	public boolean setFanInstalled(int position, boolean installed) {
		((MutableRCU)mMaster.getModelRepresentation()).setFanInstalledLocal(Fan.FanPosition.fromOrdinal(position), installed);
		return true;
	}

	@Override
	public boolean setSwitchPortVlanIDs(int backplaneAddress, int switchPort, List<Integer> vlanIDs) {
		if (mLog.isInfoEnabled()) {
			mLog.info("Setting VLAN on backplane switch " + backplaneAddress + " on Port " + switchPort + " to IDs " + vlanIDs);
		}
		mManagement.setSwitchPortVlanIds(backplaneAddress, switchPort, vlanIDs);
		return true;
	}

	@Override
	public boolean setLighting(boolean enable) {
		mManagement.setLighting(enable);
		return true;
	}
}
