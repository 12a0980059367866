/*
 * Tests both GpioOutPin implementations. AtlasGpioOutPin gets a RecordingAtlas that stores each
 * register write as a values and mask pair. SysFsGpioOutPin works on files under a temporary
 * folder given as its root, where it writes export, direction and value.
 */
package info.melrelor.recs3.management.recs3.GPIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import info.melrelor.recs3.comm.AtlasCommunicator;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The output pins the lighting and reverse-USB jobs drive.
 */
public class GpioOutPinTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	/** An adapter that records the GPIO register writes; made without its constructor, which looks for the USB device. */
	public static class RecordingAtlas extends AtlasCommunicator {
		/**
		 * Null until the first write: the instance is made without a constructor, so field
		 * initializers never run and the list is created lazily.
		 */
		List<byte[]> mWrites;

		public RecordingAtlas() throws Exception {
			super();
		}

		@Override
		public void setGPIORegister(byte values, byte mask) {
			if (mWrites == null)
				mWrites = new ArrayList<>();
			mWrites.add(new byte[] { values, mask });
		}
	}

	@Test
	public void atlasPinSetsOnlyItsOwnBit() throws Exception {
		Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
		Field f = unsafeClass.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		// allocateInstance creates the object without running any constructor, so the USB device
		// search is skipped.
		RecordingAtlas comm = (RecordingAtlas) unsafeClass.getMethod("allocateInstance", Class.class).invoke(f.get(null), RecordingAtlas.class);

		GpioOutPin lighting = new AtlasGpioOutPin(comm, 1);
		lighting.setValue(true);
		lighting.setValue(false);

		// Pin 1 maps to bit 1: mask 0x02 on both writes, value 0x02 for true and 0x00 for false.
		assertArrayEquals(new byte[] { 0x02, 0x02 }, comm.mWrites.get(0));
		assertArrayEquals(new byte[] { 0x00, 0x02 }, comm.mWrites.get(1));
	}

	@Test
	public void sysFsPinExportsSetsDirectionAndWritesValue() throws Exception {
		File root = mTmp.getRoot();
		// With no gpio19 folder in root the pin is not exported yet, so it writes "19" to the
		// export file.
		new SysFsGpioOutPin(root, 19);
		assertEquals("19", read(new File(root, "export")));

		File exported = new File(mTmp.newFolder(), "gpio19");
		exported.mkdir();
		GpioOutPin pin = new SysFsGpioOutPin(exported.getParentFile(), 19);
		assertFalse("an exported pin is not exported again", new File(exported.getParentFile(), "export").exists());
		assertEquals("out", read(new File(exported, "direction")));
		pin.setValue(true);
		assertEquals("1", read(new File(exported, "value")));
		pin.setValue(false);
		assertEquals("0", read(new File(exported, "value")));
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.US_ASCII);
	}
}
