/*
 * Answers only IPMI Get Sensor Reading requests, returning a GetSensorReadingCommand that is
 * handed this subdevice. The subdevice also holds sensors keyed by sensor number, which getSensor
 * looks up. When an SDR device was given, addSensor also passes each added sensor's SDR to it.
 */
package info.melrelor.recs3.ipmi;

import info.melrelor.recs3.ipmi.commands.GetSensorReadingCommand;
import info.melrelor.recs3.ipmi.model.IIpmiSensor;
import info.melrelor.recs3.ipmi.model.IIpmiSubdevice;
import info.melrelor.recs3.ipmi.sdr.ISDRDevice;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SensorSubdevice implements IIpmiSubdevice {
	private static final Logger mLog = LogManager.getLogger();
	private final Map<Integer, IIpmiSensor> mSensors;
	private final ISDRDevice mSdr;

	public SensorSubdevice() {
		// With no SDR device, addSensor only stores the sensor in the map.
		this(null);
	}

	public SensorSubdevice(ISDRDevice sdr) {
		mSdr = sdr;
		mSensors = new HashMap<Integer, IIpmiSensor>();
	}

	@Override
	public IIpmiCommand getCommand(int netFn, int command, byte[] data) {
		if (netFn == IIpmiCommand.IpmiNetFn.IPMI_SENSOR_EVENT_NETFN.value &&
				command == IIpmiCommand.IpmiCommand.IPMI_GET_SENSOR_READING_CMD.value) {
			mLog.debug("Handling IPMI_GET_SENSOR_READING_CMD");
			return new GetSensorReadingCommand(this, data);
		} else {
			// Any other netFn and command pair gets null, even within the sensor/event netFn.
			return null;
		}
	}

	@Override
	public SubdeviceType getType() {
		return SubdeviceType.Sensor;
	}

	public void addSensor(IIpmiSensor sensor) {
		// A sensor whose number is already present replaces the earlier one in the map, but its
		// SDR is still added as well.
		mSensors.put(sensor.getSensorNumber(), sensor);
		if (mSdr != null) {
			mSdr.addSdr(sensor.getSdr());
		}
	}

	public IIpmiSensor getSensor(int sensorNr) {
		return mSensors.get(sensorNr);
	}

}
