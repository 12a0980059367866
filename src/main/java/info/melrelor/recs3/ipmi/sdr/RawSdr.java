package info.melrelor.recs3.ipmi.sdr;

import java.util.Arrays;

/**
 * Use to transmit an SDR without interpreting its data. This is useful to use predefined data.
 * Feed this class with a complete SDR record including its 5 byte header.
 *
 */
public class RawSdr implements ISdr {
	
	public final byte mVersion;
	public final byte mType;
	public final byte[] mData;

	/**
	 * Needs at least 5 bytes. Version and type come from header bytes 2 and 3; the rest of the
	 * header is dropped.
	 */
	public RawSdr(final byte[] data) {
		mVersion = data[2];
		mType = data[3];
		mData = Arrays.copyOfRange(data, 5, data.length);
	}
	
	@Override
	public byte getType() {
		return mType;
	}

	@Override
	public byte getVersion() {
		return mVersion;
	}

	@Override
	public byte[] getData() {
		// A copy is returned, so callers cannot change the stored record.
		return mData.clone();
	}
}
