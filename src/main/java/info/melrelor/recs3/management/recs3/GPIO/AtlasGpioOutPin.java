package info.melrelor.recs3.management.recs3.GPIO;

import info.melrelor.recs3.comm.AtlasCommunicator;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One pin of the GPIO register of the Atlas USB adapter. Only this pin's bit is masked in, so the
 * other pins keep their state.
 */
public class AtlasGpioOutPin implements GpioOutPin {
	private static final Logger mLog = LogManager.getLogger();

	private final AtlasCommunicator mComm;
	private final int mPin;

	/**
	 * @param comm the adapter
	 * @param pin bit number in the GPIO register, 0 to 7
	 */
	public AtlasGpioOutPin(AtlasCommunicator comm, int pin) {
		mComm = comm;
		mPin = pin;
	}

	@Override
	public void setValue(boolean value) {
		byte mask = (byte) (1 << mPin);
		try {
			mComm.setGPIORegister(value ? mask : 0, mask);
		} catch (IOException e) {
			mLog.error("Could not set Atlas GPIO pin " + mPin + ": " + e.getMessage());
		}
	}
}
