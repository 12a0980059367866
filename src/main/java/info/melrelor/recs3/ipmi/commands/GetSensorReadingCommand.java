package info.melrelor.recs3.ipmi.commands;

import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.SensorSubdevice;
import info.melrelor.recs3.ipmi.model.IIpmiSensor;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;

/**
 * Command to get a sensor reading.
 */
public class GetSensorReadingCommand implements IIpmiCommand {
    private final SensorSubdevice mSensors;
    private final int mSensorNr;

    /**
     * Constructor.
     *
     * @param sensors container for all sensor subdevices
     * @param data request bytestream
     */
    public GetSensorReadingCommand(SensorSubdevice sensors, byte[] data) {
        mSensors = sensors;
        mSensorNr = data[0] & 0xff;
    }

    /**
     * Get the sensor value and return it as response.
     *
     * @param msg the request packet
     * @return response packet
     */
    @Override
    public IpmiResponse execute(IpmiRequest msg) {
        IIpmiSensor sensor = mSensors.getSensor(mSensorNr);

        byte[] data = new byte[3];
        if (sensor == null) {
            data[1] = 0x60;
        } else {
            data[0] = (byte)(sensor.getValue() & 0xff);
            data[1] = 0x40;
        }

        return msg.respond(IpmiError.IPMI_NO_ERROR.value, data);
    }
}
