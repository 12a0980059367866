package info.melrelor.recs3.utils.firmware;

/**
 * Basic data container for a HEX file record line
 */
final class HEXRecord {
	public byte length;
	public int offset;
	public byte type;
	public byte[] data;
	
	public HEXRecord() {
		length = 0;
		offset = 0;
		type = 0;
		// data starts as an empty array rather than null.
		data = new byte[0];
	}
}
