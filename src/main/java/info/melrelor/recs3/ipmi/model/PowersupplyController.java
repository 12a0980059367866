/*
 * Builds the management controller for one power supply. It holds an SDR repository subdevice, a
 * sensor subdevice bound to it with a single +12 V reading as sensor number 1, and a device
 * locator record stored in that repository.
 */
package info.melrelor.recs3.ipmi.model;

import info.melrelor.recs3.ipmi.SensorSubdevice;
import info.melrelor.recs3.ipmi.sdr.FullSensorSdr;
import info.melrelor.recs3.ipmi.sdr.ISDRDevice;
import info.melrelor.recs3.ipmi.sdr.ISdr;
import info.melrelor.recs3.ipmi.sdr.ManagementControllerDeviceLocatorSdr;
import info.melrelor.recs3.ipmi.sdr.SdrRepositorySubdevice;
import info.melrelor.recs3.model.Powersupply;

public class PowersupplyController extends AbstractManagementController {

    private final ISdr mSdr;

    public PowersupplyController(Powersupply supply, int address) {
        final ISDRDevice sdr = new SdrRepositorySubdevice();
        addSubdevice(sdr);

        final SensorSubdevice sensors = new SensorSubdevice(sdr);
        addSubdevice(sensors);

        sensors.addSensor(new SensorWrapper(supply.getVoltage(), "+12 V", 0, 15, address, 0, 1, ISdr.EntityId.POWER_SUPPLY, false, 1,
                FullSensorSdr.SensorType.VOLTAGE));

        // Unlike the node controller, the name and entity instance use the supply address as is,
        // without adding 1.
        mSdr = new ManagementControllerDeviceLocatorSdr("Powersupply " + supply.getAddress(), address, 0, true, ISdr.EntityId.POWER_SUPPLY,
                supply.getAddress(), this);
        sdr.addSdr(mSdr);
    }

    @Override
    public int getProductId() {
        return 4;
    }

    @Override
    public void shutdown() {
    }

    @Override
    public IIpmiSubdevice.SubdeviceType getType() {
        return null;
    }

    public ISdr getSdr() {
        return mSdr;
    }
}
