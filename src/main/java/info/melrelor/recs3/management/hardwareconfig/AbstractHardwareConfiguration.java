package info.melrelor.recs3.management.hardwareconfig;

/**
 * The hardware configuration abstract class.
 * Depending on the RecS-Box type, this class will return specific values for the detected hardware configuration.
 */
public abstract class AbstractHardwareConfiguration {

    // Abstract methods
    public abstract int getMaxPowersupplies();
    public abstract int getMaxFans();
    public abstract boolean hasVirtualRPU();
    /**
     * How a temperature sensor is classified by position; UNKNOWN covers any sensor index a box
     * type does not map.
     */
    public enum TemperatureSensorType{
        INLET, OUTLET, UNKNOWN;
    }
}
