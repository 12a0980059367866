package info.melrelor.recs3.management.recs3.GPIO;

/**
 * A digital output pin. Failures are logged, not thrown.
 */
public interface GpioOutPin {
	/**
	 * Drives the pin.
	 * @param value true for high, false for low
	 */
	void setValue(boolean value);
}
