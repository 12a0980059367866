/*
 * Handles the RPU commands. Supply power switching goes to the management interface. Power budget,
 * manual mode and redundancy are set on the master's model, which must be a MutableRPU. Redundancy
 * is also written to Config.
 */
package info.melrelor.recs3.RPC;

import info.melrelor.recs3.RPUMaster;
import info.melrelor.recs3.management.IRPUManagementInterface;
import info.melrelor.recs3.model.mutable.MutableRPU;
import info.melrelor.recs3.utils.Config;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RPUMasterHandler extends MasterHandler implements IRPUCommands {
	/**
	 * Reference to the management class
	 */
	private final IRPUManagementInterface mManagement;

	/**
	 * Logging facility.
	 */
	private static final Logger mLog = LogManager.getLogger();

	/**
	 * @param master - Reference to the RECSMaster associated with this handler
	 * @param management - Reference to the management class associated with this handler
	 */
	public RPUMasterHandler(RPUMaster master, IRPUManagementInterface management) {
		super(master);
		mManagement = management;
	}

	@Override
	public boolean powerOnSupply(int pno) {
		if (mLog.isInfoEnabled()) {
			mLog.info("Turning on supply " + pno);
		}
		mManagement.powerOn(pno);
		return true;
	}

	@Override
	public boolean powerOffSupply(int pno) {
		if (mLog.isInfoEnabled()) {
			mLog.info("Turning off supply " + pno);
		}
		mManagement.powerOff(pno);
		return true;
	}

	/**
	 * The budget is written straight into the model's required budget; no range is checked here.
	 */
	@Override
	public boolean setPowerBudget(int powerBudget) {
		((MutableRPU)mMaster.getModelRepresentation()).setRequiredPowerBudgetInternal(powerBudget);
		if (mLog.isDebugEnabled()) {
			mLog.debug("Externally needed power budget set to " + powerBudget + " W");
		}
		return true;
	}

	@Override
	public boolean setManualMode(boolean mode) {
		((MutableRPU)mMaster.getModelRepresentation()).setManualModeLocal(mode);
		if (mLog.isInfoEnabled()) {
			mLog.info("Switched manual mode " + (mode ? "on" : "off"));
		}
		return true;
	}

	@Override
	public boolean setRedundancy(int redundancy) {
		((MutableRPU)mMaster.getModelRepresentation()).setRedundancyLocal(redundancy);
		// The key is spelled rpuRendundancy, and anything reading this value must use that exact
		// spelling.
		Config.setProperty("rpuRendundancy", redundancy);
		if (mLog.isInfoEnabled()) {
			mLog.info("Set redundancy to " + redundancy);
		}
		return true;
	}
}
