/*
 * Builds a management controller device locator SDR. The constructor records the address, channel,
 * name and entity values. It also adds up one capability bit per subdevice of the given
 * controller. getData lays these values out and puts the name at the end.
 */
package info.melrelor.recs3.ipmi.sdr;

import info.melrelor.recs3.ipmi.model.IIpmiSubdevice;
import info.melrelor.recs3.ipmi.model.IManagementController;

import java.io.UnsupportedEncodingException;

public class ManagementControllerDeviceLocatorSdr implements ISdr {
	
	public static final int CHASSIS_DEVICE = 0x80;
	public static final int BRIDGE_DEVICE = 0x40;
	public static final int FRU_INVENTORY_DEVICE = 0x08;
	public static final int SEL_DEVICE = 0x04;
	public static final int SDR_REPOSITORY_DEVICE = 0x02;
	public static final int SENSOR_DEVICE = 0x01;
	
	private String mName;
	private final int mSlaveAddress;
	private final int mChannelNumber;
	private final boolean mIsDynamic;
	private final int mCapabilities;
	private final EntityId mEntityId;
	private final int mEntityInstance;
	
	public ManagementControllerDeviceLocatorSdr(final String name,
			final int slaveAddress,
			final int channelNumber,
			final boolean isDynamic,
			final EntityId entityId,
			final int entityInstance,
			final IManagementController controller) {
		mName = name;
		if (mName.length() > 16) {
			mName = mName.substring(0, 16);
		}
		mSlaveAddress = slaveAddress;
		mChannelNumber = channelNumber;
		mIsDynamic = isDynamic;
		
		int capabilities = 0;
		// Each subdevice contributes the bit for its type, so one SDR and one Sensor subdevice
		// give 0x03; the controller is only read here, at construction.
		for (final IIpmiSubdevice sd : controller.getSubdevices()) {
			capabilities += subdeviceTypeToBitmask(sd.getType());
		}
		mCapabilities = capabilities;
		
		mEntityId = entityId;
		mEntityInstance = entityInstance;
	}
	
	/**
	 * A null or unlisted type maps to 0 and adds nothing.
	 */
	private int subdeviceTypeToBitmask(final IIpmiSubdevice.SubdeviceType type) {
		if (type != null) {
			switch (type) {
			case Bridge:
				return BRIDGE_DEVICE;
			case Chassis:
				return CHASSIS_DEVICE;
			case FRU:
				return FRU_INVENTORY_DEVICE;
			case SDR:
				return SDR_REPOSITORY_DEVICE;
			case SEL:
				return SEL_DEVICE;
			case Sensor:
				return SENSOR_DEVICE;
			default:
				return 0x00;
			}
		} else {
			return 0x00;
		}
	}

	@Override
	public byte getType() {
		return 0x12;
	}

	@Override
	public byte getVersion() {
		return 81;
	}

	@Override
	public byte[] getData() {
		final byte[] data = new byte[11 + mName.length()];
		
		data[0] = (byte)mSlaveAddress;
		data[1] = (byte)(mChannelNumber & 0x0f);
		// Dynamic controllers leave this byte 0, and all others get 0x20.
		data[2] = mIsDynamic ? (byte)0x00 : (byte)0x20;
		data[3] = (byte)(mCapabilities & 0xff);
		
		data[7] = (byte)(mEntityId.value & 0xff);
		data[8] = (byte)(mEntityInstance & 0xff);
		data[9] = 0;
		
		// The top two bits are fixed at 0xC0 and the low five hold the name length, e.g. 0xC3 for
		// a 3-character name; the 16-character maximum fits in five bits.
		data[10] = (byte)(0xc0 | (0x1f & mName.length()));
		try {
			// ISO-8859-1 gives one byte per character, so the byte count matches the length used
			// to size the array.
			System.arraycopy(mName.getBytes("ISO-8859-1"), 0, data, 11, mName.length());
		} catch (UnsupportedEncodingException e) {
			//Shouldn't happen
		}
		
		return data;
	}
}
