/*
 * Adapts a model sensor to IPMI. The constructor derives linear conversion factors from the
 * sensor's value range and builds a full sensor record with those factors, the unit and the raw
 * limits. getValue then converts each live reading with the same factors.
 */
package info.melrelor.recs3.ipmi.model;

import info.melrelor.recs3.ipmi.sdr.FullSensorSdr;
import info.melrelor.recs3.ipmi.sdr.ISdr;
import info.melrelor.recs3.model.ISensorValueProvider;

public class SensorWrapper implements IIpmiSensor {

    private final ISensorValueProvider mSensor;
    private final ISdr mSdr;
    private final int mSensorNumber;

    private int mM, mB, mK1, mK2;

    public SensorWrapper(ISensorValueProvider sensor, String name, double minValue, double maxValue, int ownerId, int ownerLun, int sensorNr,
            ISdr.EntityId entityId, boolean isContainer, int entityInstance, FullSensorSdr.SensorType sensorType) {
        mSensor = sensor;
        mSensorNumber = sensorNr;

        // This must run before the record is built, because calcIpmiSensorValue needs M and K2 to
        // compute the raw limits.
        calculateFactors(minValue, maxValue);

        mSdr = new FullSensorSdr(name, ownerId, ownerLun, sensorNr, entityId, isContainer, entityInstance, sensorType, getUnit(sensor.getUnit()),
                mM, mB, mK1, mK2, calcIpmiSensorValue(minValue), calcIpmiSensorValue(maxValue), sensor.hasLowerThresholds(),
                sensor.hasUpperThresholds());
    }

    @Override
    public int getValue() {
        return calcIpmiSensorValue(mSensor.getValue());
    }

    private int calcIpmiSensorValue(double value) {
        if (mM == 0)
            return 0;

        // Inverts y = (M x + B 10^K1) 10^K2 and truncates toward zero; for the 0 to 15 V range (M
        // 1, K2 -1), 12 V becomes 120.
        return (int) ((value - mB * Math.pow(10, mK1 + mK2)) * Math.pow(10, -mK2) / mM);
    }

    private void calculateFactors(double minValue, double maxValue) {
        // m = (max_range * 10^(-k2)) / range_divider
        // b = 0
        // k1 = 0
        // k2 = ceil(log10(max_range) - 3)

        double maxRange = Math.abs(minValue) > Math.abs(maxValue) ? Math.abs(minValue) : Math.abs(maxValue);

        // For maxRange 15, log10 is about 1.18, so K2 = ceil(-1.82) = -1 and the scaled range is
        // 150.
        mK2 = (int) Math.ceil(Math.log10(maxRange) - 3);

        double rangeScaled = (maxRange * Math.pow(10, -mK2));

        // A negative minimum keeps raw values within 127: for -20 to 100, K2 is -1, the scaled
        // range is 1000 and M = ceil(1000 / 127) = 8, so 100 maps to 125 and -20 to -25. Otherwise
        // the limit is 255: 0 to 100 gives M = 4, and 100 maps to 250.
        if (minValue < 0) {
            mM = (int) Math.ceil(rangeScaled / 127);
        } else {
            mM = (int) Math.ceil(rangeScaled / 255);
        }
        mB = 0;
        mK1 = 0;
    }

    @Override
    public int getSensorNumber() {
        return mSensorNumber;
    }

    @Override
    public ISdr getSdr() {
        return mSdr;
    }

    /**
     * Byte rates share the plain byte unit and percent maps to unspecified, so the record does not
     * carry those distinctions.
     */
    private FullSensorSdr.IpmiUnit getUnit(ISensorValueProvider.Unit unit) {
        switch (unit) {
        case BYTE:
            return FullSensorSdr.IpmiUnit.BYTE;
        case BYTE_SECOND:
            return FullSensorSdr.IpmiUnit.BYTE;
        case CURRENT:
            return FullSensorSdr.IpmiUnit.AMPS;
        case DIMENSIONLESS:
            return FullSensorSdr.IpmiUnit.UNSPECIFIED;
        case PERCENT:
            return FullSensorSdr.IpmiUnit.UNSPECIFIED;
        case POWER:
            return FullSensorSdr.IpmiUnit.WATTS;
        case ROTATIONAL_SPEED:
            return FullSensorSdr.IpmiUnit.RPM;
        case TEMPERATURE:
            return FullSensorSdr.IpmiUnit.DEGREES_C;
        case VOLTAGE:
            return FullSensorSdr.IpmiUnit.VOLTS;
        default:
            return FullSensorSdr.IpmiUnit.UNSPECIFIED;
        }
    }
}
