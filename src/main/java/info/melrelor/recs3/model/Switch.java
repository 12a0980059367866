package info.melrelor.recs3.model;

public interface Switch extends IHealthMonitored {

	/**
	 * Returns a unique ID of this switch.
	 */
	public String getID();

	/**
	 * Returns the I2C address of this switch (could be shared with other switches).
	 */
	public int getAddress();

	/**
	 * Returns the state of the specified port.<br>
	 * If a port is part of a link aggregation group, the state of the group will be returned.<br>
	 * Note: The port numbering depends on the BaseboardType (see RECS3000Documentation.pdf).
	 * @param port start port number (inclusive, i.e. the first port is 1)
	 * @return state of the specified port
	 */
	public abstract PortLink getPortLink(int port);
	
	/**
	 * Returns a HealthProvider for this switch.
	 */
	@Override
	public abstract IHealthProvider getHealth();

	/**
	 * Plain mutable holder for one virtual switch port. The constructor only copies its arguments,
	 * without checks.
	 */
	public static class VirtualSwitchPort {
		
		public enum Type {
			NODE,
			FRONT,
			BACK
		};
		
		public Type type;
		public int baseboardBackplaneNr;
		public int nodeNr;
		public String name;
		
		/**
		 * The baseboardNr argument is stored in baseboardBackplaneNr.
		 */
		public VirtualSwitchPort(Type type, int baseboardNr, int nodeNr, String name) {
			this.type = type;
			this.baseboardBackplaneNr = baseboardNr;
			this.nodeNr = nodeNr;
			this.name = name;
		}
		
	}
	
	
	/**
	 * Enumeration defining the line speed and duplex mode on a DyNAMITE switch port.
	 */
	public static enum PortLink{ DOWN, UP_100_HALF_DUPLEX, UP_100_FULL_DUPLEX, UP_1000_HALF_DUPLEX, UP_1000_FULL_DUPLEX, UNKNOWN}
	
	/**
	 * Enumeration defining the port VLAN types.
	 */
	public static enum PortVlanType{UNAWARE, C_PORT, S_PORT, S_CUSTOM_PORT};
	
	/**
	 * Enumeration defining the port VLAN modes.
	 */
	public static enum PortVlanMode{
		/** None - No matter what are ingress rules.*/
		NONE,
		/** UntagedSet - Assign PVID and only admit the following types of frames:
					1. Tagged frames with non-zero VID.
					2. Tagged frames with VID zero and non-zero user-priority. */
		SPECIFIC,
	};
	
	/**
	 * Enumeration defining the Vlan frame types.
	 */
	public static enum VlanFrameType{ALL, TAGGED, UNTAGGED};
	
	/**
	 * Enumeration defining the port Vlan TxTag types.
	 */
	public static enum PortVlanTxTag{UNTAG_PVID, UNTAG_ALL, TAG_ALL};
	}
