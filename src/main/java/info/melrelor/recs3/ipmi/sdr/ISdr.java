package info.melrelor.recs3.ipmi.sdr;

public interface ISdr {
	
	/**
	 * Values written into the entity ID byte of sensor and locator records.
	 */
	public static enum EntityId {
		UNSPECIFIED(0x00),				// Unspecified
		OTHER(0x01),								// Other
		UNKNOWN(0x02),							// Unknown
		SYSTEM_MANAGEMENT_MODULE(0x06),	// SystemManagementModule
		SYSTEM_BOARD(0x07),				// SystemBoard, e.g. Blade
		POWER_SUPPLY(0x0a),		// PowerSupply
		SYSTEM_CHASSIS(0x17),		// SystemChassis
		SUB_CHASSIS(0x18),			// SubChassis (e.g. II/III)
		FAN(0x1d),									// Fan
		PROCESSING_BLADE(0x29),	// Processing Blade
		AIR_INLET(0x37);					// Air Inlet
		
		public final int value;
		private EntityId(final int value) {
			this.value = value;
		}
	}

	public byte getType();
	public byte getVersion();
	/**
	 * Record body without the 5-byte header. Type and version are supplied separately.
	 */
	public byte[] getData();
}
