package info.melrelor.recs3.management.recs3.GPIO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A Linux GPIO driven through sysfs: exported if needed, set as output, then written "1" or "0".
 */
public class SysFsGpioOutPin implements GpioOutPin {
	private static final Logger mLog = LogManager.getLogger();

	private final File mPinDir;

	/**
	 * Exports the GPIO and makes it an output.
	 * @param gpio kernel GPIO number
	 */
	public SysFsGpioOutPin(int gpio) {
		this(new File("/sys/class/gpio"), gpio);
	}

	/**
	 * @param gpioRoot the sysfs GPIO folder
	 * @param gpio kernel GPIO number
	 */
	SysFsGpioOutPin(File gpioRoot, int gpio) {
		mPinDir = new File(gpioRoot, "gpio" + gpio);
		if (!mPinDir.exists())
			write(new File(gpioRoot, "export"), Integer.toString(gpio));
		write(new File(mPinDir, "direction"), "out");
	}

	@Override
	public void setValue(boolean value) {
		write(new File(mPinDir, "value"), value ? "1" : "0");
	}

	private static void write(File file, String text) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.US_ASCII));
		} catch (IOException e) {
			mLog.error("Could not write GPIO file " + file + ": " + e.getMessage());
		}
	}
}
