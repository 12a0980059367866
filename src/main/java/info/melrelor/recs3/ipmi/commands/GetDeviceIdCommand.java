package info.melrelor.recs3.ipmi.commands;

import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.model.IIpmiSubdevice;
import info.melrelor.recs3.ipmi.model.IManagementController;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;

/**
 * Command to identify the IPMI device.
 */
public class GetDeviceIdCommand implements IIpmiCommand {
    private final IManagementController mController;

    // Mostly dummy values
    private static final byte DEVICE_ID = 0x03;
    private static final byte DEVICE_REVISION = 0x01;
    private static final byte IPMI_VERSION = 0x02;

    /**
     * Constructor.
     *
     * @param controller controller object (fetching more relevant information from)
     */
    public GetDeviceIdCommand(IManagementController controller) {
        mController = controller;
    }

    /**
     * Gather data from the controller and construct a reply.
     *
     * @param msg the request packet
     * @return response packet
     */
    @Override
    public IpmiResponse execute(IpmiRequest msg) {
        int devSupport = 0;
        boolean sdrProvided = false;

        for (IIpmiSubdevice sd : mController.getSubdevices()) {
            if (sd.getType() != null) {
                switch(sd.getType()) {
                    case Bridge:  devSupport += 0x40; break; // IPMB Event Receiver
                    case Chassis: devSupport += 0x80; break; // Chassis Device
                    case FRU:     devSupport += 0x08; break; // FRU Inventory Device
                    case SDR:     devSupport += 0x02; sdrProvided = true; break; // SDR Repository Device
                    case SEL:     devSupport += 0x04; break; // SEL Device
                    case Sensor:  devSupport += 0x01; break; // Sensor Device
                    default:      break;
                }
            }
        }

        byte[] data = new byte[]{
            DEVICE_ID,
            (byte)(DEVICE_REVISION | (sdrProvided ? 0x80 : 0x00)),
            (byte)0x03, // Firmware rev 1
            (byte)0x06, // Firmware rev 2
            IPMI_VERSION,
            (byte)devSupport,
            (byte)(mController.getManufacturerId() & 0xff), // IANA number, LSB first
            (byte)((mController.getManufacturerId() >> 8) & 0xff), // IANA number, middle bits
            (byte)((mController.getManufacturerId() >> 16) & 0x0f), // IANA number, MSB
            (byte)(mController.getProductId() & 0xff), // Product ID, LSB first
            (byte)((mController.getProductId() >> 8) & 0xff) // Product ID, MSB
        };

        return msg.respond(IpmiError.IPMI_NO_ERROR.value, data);
    }
}
