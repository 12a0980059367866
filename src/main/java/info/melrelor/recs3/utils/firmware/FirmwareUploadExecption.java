/*
 * Checked exception with a message, thrown by update when flashing or verifying fails.
 */
package info.melrelor.recs3.utils.firmware;

public class FirmwareUploadExecption extends Exception {

	private static final long serialVersionUID = 6877461001983768287L;

	public FirmwareUploadExecption(String msg) {
		super(msg);
	}
}
