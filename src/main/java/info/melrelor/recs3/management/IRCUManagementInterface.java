package info.melrelor.recs3.management;

/**
 * Composite interface for both monitoring and controlling RCU subparts.
 */
public interface IRCUManagementInterface extends IRCUManagementMonitoringInterface, IRCUManagementControlInterface {

	/*
	 * FLAG BITS - SENT TO AVR FOR EVALUATION
	 */

	/**
	 * Bits for controlling and monitoring boot process.
	 */
	public static enum BaseboardFlag {

		/**
		 * If Baseboard thinks there are some new baseboards in the system, but nobody knows their ID's, there is the need to do a
		 * initial calibration or assignment. This is done for all baseboards -> we ask them, if they have a wrong ID (which includes
		 * the 0x00 Bootstrap ID). If they do have one, there surely is the need for initialization. This is done by RP-Manager.
		 */
		IsCalibrated(0x0001),

		/**
		 * If the system (Baseboard for example) has been configured, the Baseboard-Manager operation should be able to run. This Flag
		 * is
		 * set when the configuration file of the PR has been set or when the configuration has been enabled by user command.
		 */
		IsConfigured(0x0002),

		/**
		 * If the Baseboard-Manager on the avr does crazy things, they would need a info on the rpmanager, that something is wrong and
		 * that it needs user attention.
		 */
		HasError(0x0004),

		/**
		 * If the system (baseboard) thinks the configuration changed (for example because of power cycle cause of unplugged baseboard),
		 * it will give this flag to enable baseboardManager controll. This flag is reset by user command (app).
		 * Addition: doesnt't hurt if we leave this flag at 1. functions will be the same.
		 */
		ConfigChanged(0x0008),

		/*
		 * If one node needs to write data to it's baseboard (for whom ever reason)
		 */
		SharedMemWritten1(0x0010),
		/**
		 * One bit per shared-memory slot, doubling from 0x0010 up to 0x0800 for eight slots.
		 * Together with the four state bits they fill the 12-bit flag register.
		 */
		SharedMemWritten2(0x0020),
		SharedMemWritten3(0x0040),
		SharedMemWritten4(0x0080),
		SharedMemWritten5(0x0100),
		SharedMemWritten6(0x0200),
		SharedMemWritten7(0x0400),
		SharedMemWritten8(0x0800);

		/**
		 * Single-bit mask, so flags can be combined with OR. Every value must stay a distinct bit.
		 */
		public final int value;

		private BaseboardFlag(int value) {
			this.value = value;
		}
	}
}
