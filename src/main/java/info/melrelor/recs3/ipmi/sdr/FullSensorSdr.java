/*
 * Describes one sensor as a full sensor SDR. The constructor stores owner, entity, type, unit,
 * conversion factors, range and threshold flags. getData packs these into fixed byte offsets of a
 * record body and appends the name. getType and getVersion supply the header values for that body,
 * and any bytes getData does not write stay zero.
 */
package info.melrelor.recs3.ipmi.sdr;

import java.io.UnsupportedEncodingException;

public class FullSensorSdr implements ISdr {

	public static enum SensorType {
		RESERVED(0x00),
		TEMPERATURE(0x01),
		VOLTAGE(0x02),
		CURRENT(0x03),
		FAN(0x04),
		PHYSICAL_SECURITY(0x05),
		POWER_SUPPLY(0x08),
		POWER_UNIT(0x09),
		COOLING_DEVICE(0x0a),
		OTHER_UNITS(0x0b);

		public final int value;

		private SensorType(final int value) {
			this.value = value;
		}
	}

	public static enum IpmiUnit {
		UNSPECIFIED(0),
		DEGREES_C(1),
		VOLTS(4),
		AMPS(5),
		WATTS(6),
		JOULES(7),
		VA(9),
		RPM(18),
		HZ(19),
		BIT(66),
		KILOBIT(67),
		MEGABIT(68),
		GIGABIT(69),
		BYTE(70),
		KILOBYTE(71),
		MEGABYTE(72),
		GIGABYTE(73);
		
		public final int value;
		private IpmiUnit(final int value) {
			this.value = value;
		}
	}

	private final int mOwnerId;
	private final int mOwnerLun;
	private final int mSensorNr;
	private final EntityId mEntityId;
	private final boolean mIsContainer;
	private final int mEntityInstance;
	private final SensorType mSensorType;
	private final IpmiUnit mBaseUnit;
	private final int mM;
	private final int mB;
	private final int mBExponent;
	private final int mRExponent;
	private final int mMinValue;
	private final int mMaxValue;
	private final boolean mHasLowerThresholds;
	private final boolean mHasUpperThresholds;
	
	private String mName;
	
	public FullSensorSdr(final String name,
									final int ownerId,
									final int ownerLun,
									final int sensorNr,
									final EntityId entityId,
									final boolean isContainer,
									final int entityInstance,
									final SensorType sensorType,
									final IpmiUnit baseUnit,
									final int m,
									final int b,
									final int bExponent,
									final int rExponent,
									final int minValue,
									final int maxValue,
									final boolean hasLowerThresholds,
									final boolean hasUpperThresholds) {
		mOwnerId = ownerId;
		mOwnerLun = ownerLun;
		mSensorNr = sensorNr;
		mEntityId = entityId;
		mIsContainer = isContainer;
		mEntityInstance = entityInstance;
		mSensorType = sensorType;
		mBaseUnit = baseUnit;
		mM = m;
		mB = b;
		mBExponent = bExponent;
		mRExponent = rExponent;
		mMinValue = minValue;
		mMaxValue = maxValue;
		mHasLowerThresholds = hasLowerThresholds;
		mHasUpperThresholds = hasUpperThresholds;
		mName = name;
		
		// Names longer than 16 characters are cut to their first 16, which bounds the record
		// length; a null name throws NullPointerException here.
		if (mName.length() > 16) {
			mName = mName.substring(0, 16);
		}
	}

	@Override
	public byte getType() {
		return 1;
	}

	@Override
	public byte getVersion() {
		return 81;
	}

	@Override
	public byte[] getData() {
		// The body is 43 fixed bytes plus the name: the length goes in byte 42 and the text starts
		// at byte 43, so a 4-character name gives 47 bytes.
		final byte[] data = new byte[43 + mName.length()];
		
		data[0] = (byte)(mOwnerId & 0xff);
		data[1] = (byte)(mOwnerLun & 0x3);
		data[2] = (byte)(mSensorNr & 0xff);
		data[3] = (byte)mEntityId.value;
		data[4] = (byte)((mEntityInstance & 0x7f) | (mIsContainer ? 0x80 : 0x00));
		
		// The low two bits are always set, and 0x04 is added when either threshold group is
		// enabled, giving 0x07.
		data[6] = (byte)(0x03 | ((mHasLowerThresholds || mHasUpperThresholds) ? 0x04 : 0x00));
		data[7] = (byte)mSensorType.value;
		data[8] = 0x01; // Event mask should at least be active
		
		// Lower thresholds set bits 0-1 and upper thresholds set bits 3-4, so both together give
		// 0x1B.
		data[13] = (byte) ((mHasLowerThresholds ? 0x03 : 0x00) | (mHasUpperThresholds ? 0x03<<3 : 0x00));
		
		data[15] = mMinValue < 0 ? (byte)0x80 : 0x00;
		
		data[16] = (byte)mBaseUnit.value;
		
		data[19] =(byte) (mM & 0xff);
		// Bits 8-9 of M move to bits 6-7: M = 0x2A5 gives 0xA5 in byte 19 and 0x80 here, and B is
		// split the same way.
		data[20] =(byte) ((mM & 0x300)>>2);
		data[21] =(byte) (mB & 0xff);
		data[22] =(byte) ((mB & 0x300)>>2);
		
		// The R exponent goes in the high nibble and the B exponent in the low one, four bits
		// each: R = -2 and B = 1 give 0xE1.
		data[24] =(byte) (((mRExponent & 0x0f)<<4) | (mBExponent & 0x0f));
		
		data[29] = (byte)(mMaxValue & 0xff);
		data[30] = (byte)(mMinValue & 0xff);
		
		data[42] = (byte)mName.length();
		try {
			System.arraycopy(mName.getBytes("UTF-8"), 0, data, 43, mName.length());
		} catch (UnsupportedEncodingException e) {
			//Shouldn't happen
		}
		
		return data;
	}

}
