/*
 * Accepts only a String holding a decimal integer from 0 to 250 inclusive, and throws a Vaadin
 * validation exception for everything else.
 */
package info.melrelor.recs3.tor_master.webinterface.utils;

import com.vaadin.data.Validator;

public class VlanIdValidator implements Validator {
	private static final long serialVersionUID = -6023086374670914029L;

	@Override
	public void validate(Object value) throws InvalidValueException {
		if (value instanceof String) {
			// An empty string throws EmptyValueException, a subclass of InvalidValueException, so
			// callers can tell a blank field from a wrong one.
			if (((String) value).length() == 0)
				throw new EmptyValueException("Must be a number between 0-250");

			try {
				int vid = Integer.parseInt((String) value);

				if (vid < 0 || vid > 250)
					throw new InvalidValueException("Must be number between 0-250");
			} catch (@SuppressWarnings("unused") NumberFormatException e) {
				// Text that is not a number, such as "12a", or that overflows int, such as
				// "99999999999", is rethrown with the same message. The range error above passes
				// through this catch because the catch handles only NumberFormatException.
				throw new InvalidValueException("Must be number between 0-250");
			}
		} else
			throw new InvalidValueException("Must be number between 0-250");
	}
}
