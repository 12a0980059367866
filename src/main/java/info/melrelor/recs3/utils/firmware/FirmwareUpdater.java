/*
 * Flashes a device through a Bootloader built over the given communicator and address, then reads
 * the flash back to verify it. testBootloaderActive checks the bootloader's software identifier.
 * update does the work in a fixed order: parse the HEX file into a 128 KiB image, narrow and pad
 * the range, check the chip signature, erase, write, read back, compare byte by byte, then exit
 * the bootloader. A receive timeout at any step of update becomes a FirmwareUploadExecption.
 */
package info.melrelor.recs3.utils.firmware;

import info.melrelor.recs3.comm.AbstractCommunicator;
import info.melrelor.recs3.comm.I2CCommunicator;
import info.melrelor.recs3.comm.ReceiveTimeoutException;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FirmwareUpdater {
	
	/**
	 * Flash size is 131072 bytes. Both the source and the read-back HEXFile are sized to it, and
	 * it bounds the accepted address range.
	 */
	private static final int FLASHSIZE = 128 * 1024;
	private static final int FLASHPAGESIZE = 512;
	private static final byte[] SIGNATURE = {(byte) 0x4C, (byte) 0x97, (byte) 0x1E};
	private static final int BOOTLOADER_TIMEOUT = 1000;
	
	private final Bootloader mLoader;
	
	//Members
	private static final Logger mLog = LogManager.getLogger();
	
	public FirmwareUpdater(AbstractCommunicator comm, int address) {
		mLoader = new Bootloader(comm, address, FLASHPAGESIZE);
	}
	
	/**
	 * Returns true only when a non-empty identifier comes back and equals expectedID. A timeout
	 * counts as no active bootloader.
	 */
	public boolean testBootloaderActive(String expectedID) {
		try {
			String soft = mLoader.readSoftwareIdentifier();
			if (soft.isEmpty()) {
				return false;
			} else {
				mLog.debug("Found active bootloader with software identifier '" + soft + "'");
				if (!soft.equals(expectedID)) {
					mLog.error("Bootloader has wrong ID! Expected '" + expectedID + "', got '" + soft + "'");
					return false;
				} else {
					return true;
				}
			}
		} catch (ReceiveTimeoutException e) {
			return false;
		}
	}
	
	public void update(File flashHexFile) throws FirmwareUploadExecption {
		
		try {
			//Read HEX-File for flash operations, only care about chip's flash memory
			HEXFile hex = new HEXFile(FLASHSIZE);
			
			mLog.debug("Reading HEX input file '" + flashHexFile + "' for flash operations...");
			hex.readFile(flashHexFile);
			
			//Check for valid addresses
			int flashStartAddress = 0;
			int flashEndAddress = FLASHSIZE - 1;
			
			//Adapt section to consider for writing/erasing/verifying
			if (hex.getRangeStart() > flashEndAddress || hex.getRangeEnd() < flashStartAddress) {
				throw new FirmwareUploadExecption("HEX file defines data outside specified range!");
			} else {
				if (hex.getRangeEnd() < flashEndAddress) {
					flashEndAddress = hex.getRangeEnd();
				}
				//Extend the end address to the end of its 16 byte block
				hex.setUsedRange(flashStartAddress, (16 - (flashEndAddress % 16) - 1) + flashEndAddress);
			}
			
			//Check chip signature to prevent faulty programming
			mLog.debug("Checking AVR signature...");
			if (!mLoader.checkSignature(SIGNATURE[0], SIGNATURE[1], SIGNATURE[2])) {
				throw new FirmwareUploadExecption("AVR signature does not match expected signature!");
			}
			
			//Erase chip contents
			mLog.debug("Erasing chip contents...");
			mLoader.chipErase();
			
			//Write chip contents
			mLog.debug("Programming Flash contents...");
			mLoader.writeFlash(hex);
			
			//Verify flash
			HEXFile hex_v = new HEXFile(FLASHSIZE);
			mLog.debug("Reading Flash contents...");
			// The read-back buffer uses the same range as the written image, so the comparison
			// covers exactly what was programmed.
			hex_v.setUsedRange(hex.getRangeStart(), hex.getRangeEnd());
			mLoader.readFlash(hex_v);
			mLog.debug("Comparing Flash data...");
			int pos;
			for (pos = hex.getRangeStart(); pos <= hex.getRangeEnd(); pos++) {
				if (hex.getData(pos) != hex_v.getData(pos)) {
					//Try to quit bootloader
					mLoader.exitBootloader();
					
					try {
						// Waits for the bootloader to leave before reporting the mismatch, so the
						// device is left running when the exception is thrown.
						Thread.sleep(BOOTLOADER_TIMEOUT);
					} catch (InterruptedException e) {
						//Error waiting for timeout. Bootloader should have timed out by now
					}
					
					StringBuilder str = new StringBuilder();
					// The dump starts at the mismatching byte, so the first value equals the "got"
					// value in the message.
					for (int i = 0; i < 10; i++) {
						str.append(" 0x" + Integer.toHexString((int) hex_v.getData(pos + i) & 0xFF));
					}
					
					throw new FirmwareUploadExecption("Verify failed at address 0x"
							+ Integer.toHexString(pos) + ": Expected 0x"
							+ Integer.toHexString((int) hex.getData(pos) & 0xFF)
							+ ", got 0x"
							+ Integer.toHexString((int) hex_v.getData(pos) & 0xFF)
							+ ". Next 10 bytes read:"
							+ str);
				}
			}
			
			// This branch runs only after every byte in the range has matched, because a mismatch
			// throws out of the loop.
			if (pos > hex.getRangeEnd()) {
				//Try to quit bootloader
				mLog.debug("Verify OK, starting application...");
				mLoader.exitBootloader();
				
				try {
					Thread.sleep(BOOTLOADER_TIMEOUT);
				} catch (InterruptedException e) {
					//Error waiting for timeout. Bootloader should have timed out by now
				}
			}
		} catch (ReceiveTimeoutException e) {
			// Timeouts from any bootloader call in update arrive here, including those from the
			// exit after a failed verify.
			throw new FirmwareUploadExecption("Timeout while waiting for bootloader reply");
		}
	}
	
	
	//
	// MAIN (for testing only)
	//
	public static void main(String[] args) {
		
		FirmwareUpdater loader = new FirmwareUpdater(new I2CCommunicator("conf/devices.cfg"), 0x10);
		
		try {
			loader.update(new File("..\\..\\RCU\\trunk\\firmware\\XPlainedTest\\Debug\\XPlainedTest.hex"));
		} catch (FirmwareUploadExecption e) {
			e.printStackTrace();
		}
	}
}
