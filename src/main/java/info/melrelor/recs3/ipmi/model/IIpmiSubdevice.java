package info.melrelor.recs3.ipmi.model;

import info.melrelor.recs3.ipmi.IIpmiCommand;

/**
 * Interface to all subdevices that are assigned to an IPMI device.
 */
public interface IIpmiSubdevice {
    /**
     * All possible subdevice types.
     */
    public enum SubdeviceType {
        Chassis,
        Bridge,
        FRU,
        SEL,
        SDR,
        Sensor
    }
    
    /**
     * Gets the subdevice type.
     * @return The subdevice type.
     */
    SubdeviceType getType();
    
    /**
     * Gets an IPMI command that is handled by the subdevice.
     * @param netFn IPMI request net function.
     * @param command IPMI request command.
     * @param data The raw data included in the request.
     * @return The handler for the request if it is supported by the
     *         subdevice; null otherwise.
     */
    IIpmiCommand getCommand(int netFn, int command, byte[] data);
}
