/*
 * Runs FirmwareUpdater against FakeBoard, an AbstractCommunicator that buffers the bytes sent to
 * bus address 32. FakeBoard answers the bootloader commands S, s, e, A, B, g and E from a 128 KiB
 * flash array. writeHex turns a random 70000-byte image into an Intel HEX file, so the tests cover
 * the full path of writing, read-back and exit. They also cover a verify failure located at one
 * flipped byte, a signature mismatch that stops before erase, and HEXFile's checksum check on a
 * single record.
 */
package info.melrelor.recs3.utils.firmware;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import info.melrelor.recs3.comm.AbstractCommunicator;
import info.melrelor.recs3.comm.ReceiveTimeoutException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives FirmwareUpdater against a fake board whose bootloader answers the AVR109 commands.
 */
public class FirmwareUpdaterTest {

	/**
	 * FakeBoard asserts that every transfer targets this address.
	 */
	private static final int BUS_ADDRESS = 32;

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/** A board in bootloader mode: 128 KiB flash, reached as a byte stream over sendReceiveDataRaw. */
	static class FakeBoard extends AbstractCommunicator {
		/**
		 * Seeded random bytes, so a block the updater skips would differ from the image on
		 * read-back.
		 */
		final byte[] flash = new byte[128 * 1024];
		byte[] signature = { 0x4C, (byte) 0x97, 0x1E };
		/**
		 * Byte address whose written value gets bit 0 inverted; -1 matches no address.
		 */
		int corruptAddress = -1;
		boolean erased;
		boolean exited;
		/**
		 * Set only by 'A'; B and g work at twice this value, as a byte offset.
		 */
		private int mWordAddress;
		/**
		 * mIn gathers request bytes across transfers until a whole command is present; mOut queues
		 * reply bytes until a transfer asks for them.
		 */
		private final ArrayDeque<Byte> mIn = new ArrayDeque<>();
		private final ArrayDeque<Byte> mOut = new ArrayDeque<>();

		FakeBoard() {
			new Random(1).nextBytes(flash);
		}

		@Override
		public byte[] sendReceiveDataRaw(int address, byte[] data, int receiveLength) throws ReceiveTimeoutException {
			assertEquals(BUS_ADDRESS, address);
			// Limits a single transfer to 61 bytes, so the updater has to split larger block
			// writes.
			assertTrue("transfer of " + data.length + " bytes", data.length <= 61);
			for (byte b : data)
				mIn.add(b);
			// One transfer may carry several commands, so the loop runs until no complete command
			// remains.
			while (handleCommand())
				;
			if (mOut.size() < receiveLength)
				throw new ReceiveTimeoutException();
			byte[] reply = new byte[receiveLength];
			for (int i = 0; i < receiveLength; i++)
				reply[i] = mOut.poll();
			return reply;
		}

		/**
		 * Returns false without consuming anything while the buffer holds only part of a command,
		 * so a command split over transfers waits for its remainder.
		 */
		private boolean handleCommand() {
			if (mIn.isEmpty())
				return false;
			Byte[] in = mIn.toArray(new Byte[0]);
			// Lengths: A is 3 bytes and g is 4; B is 4 plus the 16-bit size once the size bytes
			// have arrived, so a 16-byte block needs 20; any other command is 1 byte.
			int need = in[0] == 'A' ? 3 : in[0] == 'g' ? 4 : in[0] == 'B' ? (in.length < 3 ? 3 : 4 + size(in)) : 1;
			if (in.length < need)
				return false;
			for (int i = 0; i < need; i++)
				mIn.poll();
			// Nothing advances mWordAddress after B or g, so each block lands only where a
			// preceding A put it.
			int addr = mWordAddress * 2;
			switch (in[0]) {
			case 'S':
				// This identifier makes testBootloaderActive succeed for XBootC2 and fail for
				// XBootA2.
				for (byte b : "XBootC2".getBytes())
					mOut.add(b);
				return true;
			case 's':
				// S, s and g reply with their data only, without the carriage return.
				for (byte b : signature)
					mOut.add(b);
				return true;
			case 'e':
				// Chip erase sets every byte to 0xFF and records that it ran, for
				// otherChipIsNotErased.
				Arrays.fill(flash, (byte) 0xFF);
				erased = true;
				break;
			case 'A':
				mWordAddress = ((in[1] & 0xFF) << 8) | (in[2] & 0xFF);
				break;
			case 'B':
				for (int i = 0; i < size(in); i++)
					flash[addr + i] = (byte) (in[4 + i] ^ (addr + i == corruptAddress ? 0x01 : 0));
				break;
			case 'g':
				for (int i = 0; i < size(in); i++)
					mOut.add(flash[addr + i]);
				return true;
			case 'E':
				exited = true;
				break;
			default:
				// Unknown commands get '?' and no carriage return.
				mOut.add((byte) '?');
				return true;
			}
			// e, A, B and E are acknowledged with one carriage return, 0x0D.
			mOut.add((byte) 0x0D);
			return true;
		}

		/**
		 * Big-endian 16-bit value from bytes 1 and 2, used as the block size of B and g.
		 */
		private static int size(Byte[] in) {
			return ((in[1] & 0xFF) << 8) | (in[2] & 0xFF);
		}

		/**
		 * The remaining overrides do nothing or return empty values; the exchange runs through
		 * sendReceiveDataRaw.
		 */
		@Override
		public void shutdown() {}

		@Override
		protected void sendData(int address, byte[] data) {}

		@Override
		protected byte[] sendReceiveData(int address, byte[] data) {
			return new byte[0];
		}

		@Override
		protected void synchronize() {}

		@Override
		public long getLastSynchronized() {
			return 0;
		}

		@Override
		public void resetBoard(int address) {}

		@Override
		public void resetAll() {}
	}

	/** Writes the image as Intel HEX from address 0, 16 bytes a record, with extended linear addresses. */
	private File writeHex(byte[] image) throws IOException {
		File f = mTmp.newFile("image.hex");
		try (PrintWriter out = new PrintWriter(f)) {
			for (int addr = 0; addr < image.length; addr += 16) {
				// At every 64 KiB boundary, including 0, a type 04 record with the upper address
				// bits precedes the data; 70000 bytes get two of them, for segments 0 and 1.
				if (addr % 0x10000 == 0)
					out.println(record(0, 0x04, new byte[] { 0, (byte) (addr >> 16) }));
				// The offset keeps the low 16 bits; 70000 / 16 = 4375 records, each holding 16
				// bytes.
				out.println(record(addr & 0xFFFF, 0x00, Arrays.copyOfRange(image, addr, Math.min(addr + 16, image.length))));
			}
			// Type 01 end-of-file record, written as ':00000001FF'.
			out.println(record(0, 0x01, new byte[0]));
		}
		return f;
	}

	/**
	 * Sums the count, offset, type and data bytes and appends the two's complement of the low
	 * byte. Adding offset unmasked to offset >> 8 gives the same low byte as adding its two bytes;
	 * for the end record the sum is 1, so the checksum is 0xFF.
	 */
	private static String record(int offset, int type, byte[] data) {
		StringBuilder s = new StringBuilder(String.format(":%02X%04X%02X", data.length, offset, type));
		int sum = data.length + (offset >> 8) + offset + type;
		for (byte b : data) {
			s.append(String.format("%02X", b));
			sum += b;
		}
		return s.append(String.format("%02X", -sum & 0xFF)).toString();
	}

	/**
	 * Seed 2 gives the same image on every call, and 70000 bytes reach past 64 KiB into a second
	 * segment.
	 */
	private static byte[] image() {
		byte[] image = new byte[70000];
		new Random(2).nextBytes(image);
		return image;
	}

	@Test
	public void goodImageIsWrittenVerifiedAndStarted() throws Exception {
		FakeBoard board = new FakeBoard();
		FirmwareUpdater updater = new FirmwareUpdater(board, BUS_ADDRESS);
		// FakeBoard replies XBootC2 to S, so only that identifier is accepted.
		assertTrue(updater.testBootloaderActive("XBootC2"));
		assertFalse(updater.testBootloaderActive("XBootA2"));

		byte[] image = image();
		updater.update(writeHex(image));

		assertTrue(board.exited);
		// Only the image's first 70000 flash bytes are compared.
		assertArrayEquals(image, Arrays.copyOf(board.flash, image.length));
	}

	@Test
	public void changedByteReportsItsAddress() throws Exception {
		FakeBoard board = new FakeBoard();
		// 0x1034A lies in the second segment, so the reported address must include the extended
		// bits; the message prints it in lower-case hex.
		board.corruptAddress = 0x1034A;
		try {
			new FirmwareUpdater(board, BUS_ADDRESS).update(writeHex(image()));
			fail("verify passed");
		} catch (FirmwareUploadExecption e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Verify failed at address 0x1034a:"));
		}
		// The updater still sends E to leave the bootloader after a verify failure.
		assertTrue(board.exited);
	}

	@Test
	public void otherChipIsNotErased() throws Exception {
		FakeBoard board = new FakeBoard();
		// The first signature byte differs from FakeBoard's default, so the updater must stop
		// before the chip erase.
		board.signature = new byte[] { 0x42, (byte) 0x97, 0x1E };
		try {
			new FirmwareUpdater(board, BUS_ADDRESS).update(writeHex(image()));
			fail("wrong signature accepted");
		} catch (FirmwareUploadExecption e) {
			assertFalse(board.erased);
		}
	}

	@Test
	public void hexRecordWithWrongChecksumIsRefused() throws Exception {
		File f = mTmp.newFile("one.hex");
		try (PrintWriter out = new PrintWriter(f)) {
			// One 16-byte data record at offset 0x0100, loading 0x100 to 0x10F, with 0xFE at 0x10B
			// (its twelfth data byte).
			out.println(":10010000214601360121470136007EFE09D2190140");
		}
		HEXFile hex = new HEXFile(1024);
		hex.readFile(f);
		assertEquals(0x100, hex.getRangeStart());
		assertEquals(0x10F, hex.getRangeEnd());
		assertEquals((byte) 0xFE, hex.getData(0x10B));

		try (PrintWriter out = new PrintWriter(f)) {
			// Only FE changes to FF while the checksum byte 40 stays the same, so readFile must
			// report a checksum error.
			out.println(":10010000214601360121470136007EFF09D2190140");
		}
		try {
			new HEXFile(1024).readFile(f);
			fail("checksum error not found");
		} catch (FirmwareUploadExecption e) {
			assertTrue(e.getMessage(), e.getMessage().contains("checksum"));
		}
	}
}
