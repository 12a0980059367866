/*
 * Mutable model of one backplane: presence flags, firmware version, PCB revision, and voltage,
 * current and temperature sensor lists that grow as readings arrive. The update methods take raw
 * value lists or another Backplane and route each value by index into a SensorValue. Newly created
 * sensors are registered with the health aggregate, and temperature sensors also with the
 * highest-temperature aggregate. Hardware actions (enabling the switch, setting flags, uploading
 * firmware) go through the master RCU's management interface and are addressed by mAddress. With
 * access type NONE, JAXB sees only the annotated members.
 */
package info.melrelor.recs3.model.mutable;

import info.melrelor.recs3.management.BackplaneInitData;
import info.melrelor.recs3.management.IRCUManagementInterface;
import info.melrelor.recs3.model.Backplane;
import info.melrelor.recs3.model.IHealthProvider;
import info.melrelor.recs3.model.ISensorValueProvider;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.SensorValue;
import info.melrelor.recs3.model.util.HealthAggregate;
import info.melrelor.recs3.model.util.SensorValueAggregate;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.utils.Config;
import info.melrelor.recs3.utils.firmware.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class models a backplane as described in the RECS 3 specifications (see RECS3000Documentation.pdf).
 * 
 */
@XmlRootElement(name = "backplane")
@XmlAccessorType(XmlAccessType.NONE)
public class MutableBackplane implements Backplane {

	@XmlAttribute(name = "position")
	private int mAddress;
	/**
	 * Has only upper thresholds, from config with defaults 10 (warning) and 12 (critical).
	 */
	private final SensorValue mInfrastructurePower;
	private final List<SensorValue> mVoltages;
	private final List<SensorValue> mCurrents;
	private final List<SensorValue> mTemperatures;

	/**
	 * Used by getID and by every hardware action; the no-argument constructor passes null.
	 */
	private transient RCU mMaster;
	
	private boolean mNextBackplanePresent;
	private boolean[] mBaseboardsPresent;
	private Version mFirmwareVersion;
	private int mPCBRevision;
	/**
	 * A non-null value means communication failed; it holds the time of the most recent failure
	 * report.
	 */
	private Date mCommFailedDate;
	private transient HealthAggregate mHealth;
	private transient SensorValueAggregate mPowerUsage;
	private transient SensorValueAggregate mHighestTemperature;
	
	private static transient Logger mLog = LogManager.getLogger();
	
	/**
	 * The presence array is taken by reference here, while getBaseboardsPresent hands out clones.
	 */
	public MutableBackplane(RCU master, int address, BackplaneInitData bpData) {
		mMaster = master;
		mAddress = address;
		
		mNextBackplanePresent = bpData.nextBackplanePresent;
		mBaseboardsPresent = bpData.baseboardsPresent;
		mFirmwareVersion = bpData.version;
		mPCBRevision = bpData.pcbRevision;
		mCommFailedDate = null;
		
		mInfrastructurePower = new SensorValue(ISensorValueProvider.Unit.POWER, Config.getPropertyInt("BPInfrastructurePowerWarning", 10), Config.getPropertyInt("BPInfrastructurePowerCritical", 12), "Backplane " + address + " infrastructure power");
		mVoltages = new ArrayList<>();
		mCurrents = new ArrayList<>();
		mTemperatures = new ArrayList<>();

		// set up health provider:
		mHealth = new HealthAggregate(mInfrastructurePower);
		
		// set up aggregated temperature:
		mHighestTemperature = new SensorValueAggregate(ISensorValueProvider.Unit.TEMPERATURE,
				SensorValueAggregate.Mode.Highest, "Backplane " + address + " highest temperature");
		
		// set up aggregated power usage:
		mPowerUsage = new SensorValueAggregate(ISensorValueProvider.Unit.POWER, SensorValueAggregate.Mode.Sum, "Backplane " + address + " power usage");
	}
	
	@Deprecated
	private MutableBackplane() {
		// Used for XML binding: no master, address 0, no presence flags, version 3.0.0, revision
		// 0.
		this(null, 0, new BackplaneInitData(false, false, new Version(3, 0, 0), 0)); // no-argument constructor for XML binding
	}
	
	@Override
	public int getAddress() {
		return mAddress;
	}
	
	@Override
	@XmlAttribute(name = "id")
	public String getID() {
			// Example: a master ID "M" and address 2 give "M_BP_2".
			StringBuilder s = new StringBuilder();
			s.append(mMaster.getID());
			s.append("_BP_");
			s.append(mAddress);
			return s.toString();
	}
	
	public void setCommFailed(boolean state) {
		if (state) {
			// Each call with true replaces the stored time.
			mCommFailedDate = new Date();
		} else {
			mCommFailedDate = null;
		}
	}
	
	@Override
	public boolean isCommFailed() {
		return (mCommFailedDate != null);
	}
	
	@Override
	public ISensorValueProvider getPower(){
		return mPowerUsage;
	}
	
	@XmlAttribute(name = "infrastructurePower")
	public double getInfrastructurePowerDouble() {
		return mInfrastructurePower.getValue();
	}
	
	@Override
	public SensorValue getInfrastructurePower() {
		return mInfrastructurePower;
	}
	
	@Override
	public List<SensorValue> getVoltages() {
		return mVoltages;
	}
	
	@Override
	public List<SensorValue> getCurrents() {
		return mCurrents;
	}
	
	@XmlElement(name="temperatures")
	public Vector<Double> getTemperaturesREST() {
		// Builds a fresh snapshot of the current temperature values in sensor-index order.
		Vector<Double> ret = new Vector<>();
		for (SensorValue temp : mTemperatures) {
			ret.add(temp.getValue());
		}
		return ret;
	}
	
	@Override
	public List<SensorValue> getTemperatures() {
		return mTemperatures;
	}
	
	@Override
	public ISensorValueProvider getHighestTemperature(){
		return mHighestTemperature;
	}
	
	@Override
	public IHealthProvider getHealth(){
		return mHealth;
	}


	/**
	 * Updates the infrastructure power.
	 */
	public void updateInfrastructurePower(double power) {
		mInfrastructurePower.updateValue(power);
	}

	/**
	 * Updates the voltages, creating new sensor objects if necessary.
	 * @param voltages list of voltage sensors
	 */
	private void updateVoltagesFromSensors(List<SensorValue> voltages) {
		// Extracts plain values so that sensor creation and health registration stay in
		// updateVoltages.
		List<Double> vlts = new ArrayList<>(voltages.size());
		for (SensorValue v : voltages) {
			vlts.add(v.getValue());
		}
		updateVoltages(vlts);
	}

	public void updateVoltages(List<Double> voltages) {
		// The list only grows; a shorter input updates its leading sensors and leaves the rest at
		// their old values.
		while (voltages.size() > mVoltages.size()) {
			// All voltage sensors share the 12 V rail thresholds (defaults 11.0/11.5/14.5/15.0)
			// and the same name, with no index.
			SensorValue s = new SensorValue(ISensorValueProvider.Unit.VOLTAGE, 
					Config.getPropertyDouble("12V_RailLowCritical", 11.0),
					Config.getPropertyDouble("12V_RailLowWarning", 11.5),
					Config.getPropertyDouble("12V_RailUpWarning", 14.5),
					Config.getPropertyDouble("12V_RailUpCritical", 15.0),
					"Backplane " + mAddress + " voltage");
			mVoltages.add(s);
			// Registering the sensor makes an out-of-range voltage count toward the backplane's
			// health.
			mHealth.addSensor(s);
		}
		for (int i = 0; i < voltages.size(); ++i) {
			mVoltages.get(i).updateValue(voltages.get(i));
		}
	}
	
	/**
	 * Updates the currents, creating new sensor objects if necessary.
	 * @param currents list of current sensors
	 */
	private void updateCurrentsFromSensors(List<SensorValue> currents) {
		List<Double> values = new ArrayList<>(currents.size());
		for (SensorValue c : currents) {
			values.add(c.getValue());
		}
		updateCurrents(values);
	}

	/**
	 * Updates the currents, creating new sensor objects if necessary.
	 * @param currents list of currents; the indices denote the sensor positions
	 */
	public void updateCurrents(List<Double> currents) {
		while (currents.size() > mCurrents.size()) {
			// Current sensors have no thresholds, so their own status is always NONE.
			SensorValue s = new SensorValue(ISensorValueProvider.Unit.CURRENT, "Backplane " + mAddress + " current");
			mCurrents.add(s);
			mHealth.addSensor(s);
		}
		for (int i = 0; i < currents.size(); ++i) {
			mCurrents.get(i).updateValue(currents.get(i));
		}
	}

	
	/**
	 * Updates the temperatures.
	 * @param temps list of temperature sensors
	 */
	private void updateTemperaturesFromSensors(List<SensorValue> temps) {
		List<Double> tmps = new ArrayList<>(temps.size());
		for (SensorValue v : temps) {
			tmps.add(v.getValue());
		}
		updateTemperatures(tmps);
	}
	
	/**
	 * Updates the temperatures, creating new sensor objects if necessary.
	 * @param temps list of temperatures; the indices denote the sensor positions
	 */
	public void updateTemperatures(List<Double> temps) {
		for (int i=0; i<temps.size(); ++i) {
			// A sensor is added for each index that has no stored sensor yet. The list never
			// shrinks.
			if (i >= mTemperatures.size()) {
				// Upper thresholds only, defaulting to 50 (warning) and 60 (critical); for
				// example, 55 gives WARNING.
				SensorValue s = new SensorValue(ISensorValueProvider.Unit.TEMPERATURE, Config.getPropertyInt("BPTempWarning", 50),
						Config.getPropertyInt("BPTempCritical", 60), "Backplane " + mAddress +
						" temperature " + i);
				mTemperatures.add(s);
				mHealth.addSensor(s);
				// Only temperatures feed the highest-temperature aggregate.
				mHighestTemperature.addSensor(s);
			}
			mTemperatures.get(i).updateValue(temps.get(i));
		}
	}


	/**
	 * Updates the state of this model object corresponding to the state of <code>updated</code>.
	 */
	public void updateModel(Backplane updated){
		// The address is overwritten too, and it is used in every later hardware call.
		mAddress = updated.getAddress();
		mNextBackplanePresent = updated.isNextBackplanePresent();
		mBaseboardsPresent = updated.getBaseboardsPresent();
		mFirmwareVersion = updated.getFirmwareVersion();
		mPCBRevision = updated.getPCBRevision();

		// Copies the other backplane's current infrastructure power into this sensor's history.
		mInfrastructurePower.updateModel(updated.getInfrastructurePower());
		// Null lists are skipped, and their sensors keep their last values.
		if (updated.getTemperatures() != null) {
			updateTemperaturesFromSensors(updated.getTemperatures());
		}
		if (updated.getVoltages() != null) {
			updateVoltagesFromSensors(updated.getVoltages());
		}
		if (updated.getCurrents() != null) {
			updateCurrentsFromSensors(updated.getCurrents());
		}
	}
	
	private void setFlag(IRCUManagementInterface.BaseboardFlag flag, boolean state) {
		// Routes the flag through the master's management interface for this backplane's address.
		mMaster.getManagement().setBackplaneFlag(mAddress, flag, state);
	}
	
	public void updateFirmware() {
		// The ID and file name are built together: PCB revision 2 gives ID "XBootB2" and file
		// "RcuBackplane_rev2.hex" appended to LOCAL_FIRMWARE_FILE_PATH.
		StringBuffer id = new StringBuffer("XBoot");
		StringBuffer fileName = new StringBuffer(Resources.LOCAL_FIRMWARE_FILE_PATH);
		id.append('B');
		fileName.append("RcuBackplane");
		id.append(getPCBRevision());
		fileName.append("_rev");
		fileName.append(getPCBRevision());
		fileName.append(".hex");
		File updateFile = new File(fileName.toString());
		// A missing file is only logged, and no update is attempted.
		if(updateFile.exists()){
			mLog.info("Updating firmware on backplane " + getAddress() + " with file "+updateFile.getName()+"...");
			mMaster.getManagement().updateBackplaneFirmware(mAddress, updateFile, id.toString());
		}else{
			mLog.error("Firmware file " + updateFile + " not found");
		}
	}

	public void initializeHardware() {
		mLog.debug("Initializing Backplane " + mAddress + "...");
		
		// Enable switch:
		mMaster.getManagement().enableSwitch(mAddress);
		
		// The configured flag is set after the switch is enabled.
		setFlag(IRCUManagementInterface.BaseboardFlag.IsConfigured, true);
	}
	
	@Override
	public boolean isNextBackplanePresent() {
		return mNextBackplanePresent;
	}

	@Override
	public boolean[] getBaseboardsPresent() {
		// Returns a copy, so writing to the result does not change this backplane's flags.
		return mBaseboardsPresent.clone();
	}
	
	@Override
	public Version getFirmwareVersion() {
		return mFirmwareVersion;
	}

	@Override
	public int getPCBRevision() {
		return mPCBRevision;
	}
	
	@Override
	public String toString() {
		return "Backplane " + mAddress;
	}

}
