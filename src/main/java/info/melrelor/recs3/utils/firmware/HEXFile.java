package info.melrelor.recs3.utils.firmware;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * A memory image read from an Intel HEX file (records 00 data, 01 end of file, 02 extended segment
 * address, 04 extended linear address; 03 and 05 start addresses are skipped). Bytes not defined
 * by the file stay 0xFF, the value of erased flash. The used range covers the lowest to the highest
 * defined address; it is empty (start above end) until data is read or the range is set.
 */
public class HEXFile {

	private final byte[] mData;
	private int mRangeStart;
	private int mRangeEnd;

	/**
	 * @param size the memory size in bytes; addresses run from 0 to size-1
	 */
	public HEXFile(int size) {
		mData = new byte[size];
		Arrays.fill(mData, (byte) 0xFF);
		mRangeStart = size;
		mRangeEnd = 0;
	}

	/**
	 * Reads the file into the image and sets the used range to the addresses it defines.
	 * @throws FirmwareUploadExecption if the file cannot be read, a record is malformed or its
	 *         checksum is wrong, or data lies outside the image
	 */
	public void readFile(File file) throws FirmwareUploadExecption {
		int base = 0;
		int lineNo = 0;
		try (BufferedReader in = Files.newBufferedReader(file.toPath(), StandardCharsets.US_ASCII)) {
			String line;
			while ((line = in.readLine()) != null) {
				lineNo++;
				line = line.trim();
				if (line.isEmpty())
					continue;
				HEXRecord rec = parseRecord(line, lineNo);
				int len = rec.length & 0xFF;
				switch (rec.type) {
				case 0x00:
					int start = base + rec.offset;
					if (start < 0 || start + len > mData.length)
						throw new FirmwareUploadExecption("Line " + lineNo + ": data at 0x" + Integer.toHexString(start)
								+ " lies outside the memory of " + mData.length + " bytes");
					System.arraycopy(rec.data, 0, mData, start, len);
					if (len > 0) {
						mRangeStart = Math.min(mRangeStart, start);
						mRangeEnd = Math.max(mRangeEnd, start + len - 1);
					}
					break;
				case 0x01:
					return;
				case 0x02:
					base = (((rec.data[0] & 0xFF) << 8) | (rec.data[1] & 0xFF)) << 4;
					break;
				case 0x04:
					base = (((rec.data[0] & 0xFF) << 8) | (rec.data[1] & 0xFF)) << 16;
					break;
				default:
					break;
				}
			}
		} catch (IOException e) {
			throw new FirmwareUploadExecption("Could not read HEX file '" + file + "': " + e.getMessage());
		}
	}

	/**
	 * Parses one line ":LLAAAATT<data>CC" and checks its length and checksum.
	 */
	private static HEXRecord parseRecord(String line, int lineNo) throws FirmwareUploadExecption {
		if (line.charAt(0) != ':' || line.length() < 11 || line.length() % 2 == 0)
			throw new FirmwareUploadExecption("Line " + lineNo + ": not an Intel HEX record");
		byte[] raw = new byte[(line.length() - 1) / 2];
		int sum = 0;
		try {
			for (int i = 0; i < raw.length; i++) {
				raw[i] = (byte) Integer.parseInt(line.substring(1 + 2 * i, 3 + 2 * i), 16);
				sum += raw[i];
			}
		} catch (NumberFormatException e) {
			throw new FirmwareUploadExecption("Line " + lineNo + ": not an Intel HEX record");
		}
		HEXRecord rec = new HEXRecord();
		rec.length = raw[0];
		rec.offset = ((raw[1] & 0xFF) << 8) | (raw[2] & 0xFF);
		rec.type = raw[3];
		int len = rec.length & 0xFF;
		if (raw.length != len + 5 || ((rec.type == 0x02 || rec.type == 0x04) && len != 2))
			throw new FirmwareUploadExecption("Line " + lineNo + ": wrong record length");
		if ((sum & 0xFF) != 0)
			throw new FirmwareUploadExecption("Line " + lineNo + ": checksum error");
		rec.data = Arrays.copyOfRange(raw, 4, 4 + len);
		return rec;
	}

	/**
	 * @return the lowest address of the used range
	 */
	public int getRangeStart() {
		return mRangeStart;
	}

	/**
	 * @return the highest address of the used range
	 */
	public int getRangeEnd() {
		return mRangeEnd;
	}

	/**
	 * Sets the range that is written, read or compared.
	 */
	public void setUsedRange(int start, int end) {
		mRangeStart = start;
		mRangeEnd = end;
	}

	/**
	 * @return the byte at the address
	 */
	public byte getData(int address) {
		return mData[address];
	}

	/**
	 * Sets the byte at the address, e.g. with data read back from a chip.
	 */
	public void setData(int address, byte value) {
		mData[address] = value;
	}
}
