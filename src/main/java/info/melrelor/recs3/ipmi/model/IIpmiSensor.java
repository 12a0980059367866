package info.melrelor.recs3.ipmi.model;

import info.melrelor.recs3.ipmi.sdr.ISdr;

/**
 * Interface for all sensor types.
 */
public interface IIpmiSensor {
    /**
     * Gets the unique sensor number identifying the sensor.
     * @return The unique sensor number identifying the sensor.
     */
    int getSensorNumber();
    
    /**
     * Gets the current value of the sensor.
     * This value is converted to a value representing the type of value
     * the sensor returns. The return type can be decoded from SDR type 1
     * record data.
     * @return The current value of the sensor.
     */
    int getValue();
    
    /**
     * Gets the SDR descriptor associated with the sensor.
     * @return The SDR descriptor associated with the sensor.
     */
    ISdr getSdr();
}
