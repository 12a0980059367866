package info.melrelor.recs3.model;

import java.util.List;

/**
 * An Ethernet switch of the RECS highscale RCU.
 */
public interface EthernetSwitch extends Switch
{
	/**
	 * Returns the IDs of the VLANs a port is assigned to
	 * @param port the port
	 * @return list of VLAN IDs
	 */
	public List<Integer> getPortVlanIDs(int port);

	/**
	 * Gets the port's default VLAN ID
	 * @param port the port
	 * @return the VLAN ID
	 */
	public int getPortVlanDefaultID(int port);

	/**
	 * Sets the VLAN IDs a port should be assigned to
	 * @param port the port
	 * @param vlanIDs the list of VLAN IDs
	 */
	public void setPortVlanIDs(int port, List<Integer> vlanIDs);

	/**
	 * Retrieves the port's VLAN type
	 * @param port the port
	 * @return the VLAN type
	 */
	public PortVlanType getPortVlanType(int port);

	/**
	 * Retrieves the port's VLAN mode
	 * @param port the port
	 * @return the VLAN mode
	 */
	public PortVlanMode getPortVlanMode(int port);

	/**
	 * Checks if the port's ingress filtering is active
	 * @param port the port
	 * @return true if ingress filtering is active
	 */
	public boolean isIngressFilterActive(int port);

	/**
	 * Returns the port's assigned scheduler frame type
	 * @param port the port
	 * @return the VLAN Frame Type
	 */
	public VlanFrameType getPortFrameType(int port);

	/**
	 * Gets the port's TX tag (used when sending egress frames)
	 * @param port the port
	 * @return the TX tag
	 */
	public PortVlanTxTag getPortTxTag(int port);
}
