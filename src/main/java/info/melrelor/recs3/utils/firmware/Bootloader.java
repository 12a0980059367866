package info.melrelor.recs3.utils.firmware;

import info.melrelor.recs3.comm.AbstractCommunicator;
import info.melrelor.recs3.comm.ReceiveTimeoutException;

import java.util.Arrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Talks to the AVR bootloader of a board over the raw bus link. The bootloader reads the bus as a
 * byte stream and answers the AVR109 commands: 'S' (7 character software identifier), 's' (3
 * signature bytes, lowest first), 'e' (chip erase), 'A' hi lo (set word address), 'B' hi lo 'F'
 * data (write a flash block), 'g' hi lo 'F' (read a flash block) and 'E' (exit); commands without
 * data answer a carriage return. Flash is written and read in blocks of one page, starting at page
 * boundaries.
 */
public class Bootloader {

	/** Bytes sent per transfer at most: the limit of the Atlas USB adapter. */
	private static final int MAX_TRANSFER = 61;
	private static final byte CR = 0x0D;

	private final AbstractCommunicator mComm;
	private final int mAddress;
	private final int mPageSize;

	private static final Logger mLog = LogManager.getLogger();

	/**
	 * @param comm the bus link
	 * @param address the bus address of the bootloader
	 * @param pageSize the flash page size in bytes
	 */
	public Bootloader(AbstractCommunicator comm, int address, int pageSize) {
		mComm = comm;
		mAddress = address;
		mPageSize = pageSize;
	}

	/**
	 * @return the identifier the bootloader reports, or an empty string if the reply holds no
	 *         printable characters (no bootloader answering)
	 */
	public String readSoftwareIdentifier() throws ReceiveTimeoutException {
		byte[] reply = transfer(new byte[] { 'S' }, 7);
		StringBuilder id = new StringBuilder();
		for (byte b : reply) {
			if (b < 0x20 || b > 0x7E)
				break;
			id.append((char) b);
		}
		return id.toString();
	}

	/**
	 * @return true if the chip's signature bytes, in the order the bootloader sends them, are
	 *         s0, s1, s2
	 */
	public boolean checkSignature(byte s0, byte s1, byte s2) throws ReceiveTimeoutException {
		byte[] sig = transferFull(new byte[] { 's' }, 3);
		mLog.debug(String.format("Chip signature %02X %02X %02X", sig[0], sig[1], sig[2]));
		return sig[0] == s0 && sig[1] == s1 && sig[2] == s2;
	}

	/**
	 * Erases the whole application flash.
	 */
	public void chipErase() throws ReceiveTimeoutException {
		command(new byte[] { 'e' });
	}

	/**
	 * Writes the used range of the image, page by page.
	 */
	public void writeFlash(HEXFile hex) throws ReceiveTimeoutException {
		for (int addr = firstPage(hex); addr <= hex.getRangeEnd(); addr += mPageSize) {
			int len = blockLength(hex, addr);
			setAddress(addr);
			byte[] cmd = new byte[len + 4];
			cmd[0] = 'B';
			cmd[1] = (byte) (len >> 8);
			cmd[2] = (byte) len;
			cmd[3] = 'F';
			for (int i = 0; i < len; i++)
				cmd[4 + i] = hex.getData(addr + i);
			command(cmd);
		}
	}

	/**
	 * Reads the flash into the used range of the image.
	 */
	public void readFlash(HEXFile hex) throws ReceiveTimeoutException {
		for (int addr = firstPage(hex); addr <= hex.getRangeEnd(); addr += mPageSize) {
			int len = blockLength(hex, addr);
			setAddress(addr);
			byte[] data = transferFull(new byte[] { 'g', (byte) (len >> 8), (byte) len, 'F' }, len);
			for (int i = 0; i < len; i++)
				hex.setData(addr + i, data[i]);
		}
	}

	/**
	 * Leaves the bootloader, which then starts the application.
	 */
	public void exitBootloader() throws ReceiveTimeoutException {
		command(new byte[] { 'E' });
	}

	private int firstPage(HEXFile hex) {
		return hex.getRangeStart() - hex.getRangeStart() % mPageSize;
	}

	private int blockLength(HEXFile hex, int addr) {
		return Math.min(mPageSize, hex.getRangeEnd() + 1 - addr);
	}

	/** Sets the flash address; the bootloader counts in 16-bit words. */
	private void setAddress(int byteAddress) throws ReceiveTimeoutException {
		int word = byteAddress >> 1;
		command(new byte[] { 'A', (byte) (word >> 8), (byte) word });
	}

	/** Sends a command that the bootloader confirms with a carriage return. */
	private void command(byte[] cmd) throws ReceiveTimeoutException {
		byte reply = transferFull(cmd, 1)[0];
		if (reply != CR)
			throw new ReceiveTimeoutException(reply);
	}

	/** Like transfer, but a short reply counts as a timeout. */
	private byte[] transferFull(byte[] cmd, int replyLength) throws ReceiveTimeoutException {
		byte[] reply = transfer(cmd, replyLength);
		if (reply.length < replyLength)
			throw new ReceiveTimeoutException(reply.length);
		return reply;
	}

	/**
	 * Sends the command in pieces of at most MAX_TRANSFER bytes and reads the reply after the
	 * last one.
	 */
	private byte[] transfer(byte[] cmd, int replyLength) throws ReceiveTimeoutException {
		int pos = 0;
		while (cmd.length - pos > MAX_TRANSFER) {
			mComm.sendReceiveDataRaw(mAddress, Arrays.copyOfRange(cmd, pos, pos + MAX_TRANSFER), 0);
			pos += MAX_TRANSFER;
		}
		return mComm.sendReceiveDataRaw(mAddress, Arrays.copyOfRange(cmd, pos, cmd.length), replyLength);
	}
}
