/*
 * Holds a SEL event as the input bytes that follow the first two.
 */
package info.melrelor.recs3.ipmi;

import java.util.Arrays;

public class SelEventRecord
{
	public SelEventRecord(byte[] data)
	{
			mData = Arrays.copyOfRange(data, 2, data.length);
	}

	public byte[] getData()
	{
			return mData.clone();
	}

	public final byte[] mData;
}
