package info.melrelor.recs3.management;

import info.melrelor.recs3.management.hardwareconfig.AbstractRcuHardwareConfiguration;
import info.melrelor.recs3.model.EthernetSwitch;
import info.melrelor.recs3.model.IHealthProvider;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.Switch;
import info.melrelor.recs3.model.mutable.MutableEthernetSwitch;
import info.melrelor.recs3.model.util.HealthAggregate;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds all Ethernet switches by address and gives access to their port and
 * VLAN state, also via virtual switch port addressing.
 */
public class EthernetSwitchManager {

	/**
	 * Combined health of all registered switches. addSwitch and removeSwitch keep it in step with
	 * the map.
	 */
	private final transient HealthAggregate			mHealth;

	/** switch address is key */
	private final Map<Integer, MutableEthernetSwitch>	mEthernetSwitches;

	/** containing RCU is needed for configuration setting */
	private final RCU							mRCU;
	/**
	 * Stays null until setHardwareConfig is called. Until then, every virtual-port method throws
	 * IllegalStateException.
	 */
	private AbstractRcuHardwareConfiguration	mHardwareConfig;

	public EthernetSwitchManager(RCU rcu) {
		this.mRCU = rcu;
		this.mHardwareConfig = null; // need loading later on!

		mEthernetSwitches = new HashMap<>();

		mHealth = new HealthAggregate();
	}

	/**
	 * Add new switch.
	 *
	 * @param switchAddress
	 * @param ethSwitch
	 */
	public void addSwitch(int switchAddress, MutableEthernetSwitch ethSwitch) {

		mEthernetSwitches.put(switchAddress, ethSwitch);

		// register switch in aggregated health
		mHealth.addSensor(ethSwitch.getHealth());
	}

	/**
	 * Remove switch.
	 *
	 * @param switchAddress
	 */
	public void removeSwitch(int switchAddress) {

		// unregister from aggregated health rating
		mHealth.removeSensor(mEthernetSwitches.get(switchAddress).getHealth());

		// finally, remove
		mEthernetSwitches.remove(switchAddress);
	}

	/**
	 * Remove switch.
	 *
	 * @param ethSwitch
	 */
	public void removeSwitch(EthernetSwitch ethSwitch) {

		// unregister from aggregated health rating
		mHealth.removeSensor(ethSwitch.getHealth());

		// finally, remove
		mEthernetSwitches.remove(ethSwitch.getAddress());
	}

	/**
	 * Fetch switch with specified address.
	 *
	 * @param switchAddress
	 * @return reference, modifications will persist
	 */
	public EthernetSwitch getSwitch(int switchAddress) {
		return mEthernetSwitches.get(switchAddress);
	}

	/**
	 * Retrieves mutable switch by address.
	 * 
	 * @param switchAddress
	 * @return switch object or null
	 */
	public MutableEthernetSwitch getMutableSwitch(int switchAddress) {
		return mEthernetSwitches.get(switchAddress);
	}

	/**
	 * Retrieves all Ethernet switches in system at time of calling.
	 *
	 * @return switches by address
	 */
	public Map<Integer, EthernetSwitch> getSwitches() {
		// Read-only view that still reflects later additions and removals.
		return Collections.unmodifiableMap(mEthernetSwitches);
	}

	/**
	 *
	 * @return switches by address
	 */
	public Map<Integer, MutableEthernetSwitch> getMutableSwitches() {
		// Live map. Changes made through it bypass the health registration done by addSwitch and
		// removeSwitch.
		return mEthernetSwitches;
	}

	/*
	 * EASY ACCESS FOR GUI COMPONENTS
	 */

	public List<Integer> getPortVlanIDs(int switchAddress, int port) {
		// Like the other address-based accessors, this throws NullPointerException for an unknown
		// switch address.
		return mEthernetSwitches.get(switchAddress).getPortVlanIDs(port);
	}

	/**
	 * Public VLAN id access for virtual port addressing.
	 *
	 * @param virtualSwitchPort
	 * @return
	 */
	public List<Integer> getPortVlanIDs(Switch.VirtualSwitchPort virtualSwitchPort) {
		AbstractRcuHardwareConfiguration.SwitchPortConfig port = getSwitchPortConfig(virtualSwitchPort);
		// The virtual port is mapped to a physical switch address and port position through the
		// hardware configuration.
		return getPortVlanIDs(port.switchAddress, port.switchPortPosition);
	}

	/**
	 * Public VLAN id setting for virtual port addressing.
	 *
	 * @param virtualEthPort
	 * @param vlanIDs
	 */
	public void setPortVlanIDs(Switch.VirtualSwitchPort virtualEthPort, List<Integer> vlanIDs) {
		AbstractRcuHardwareConfiguration.SwitchPortConfig port = getSwitchPortConfig(virtualEthPort);
		// The write goes to the RCU, not to the cached switch object that the getters read.
		setPortVlanIDs(port.switchAddress, port.switchPortPosition, vlanIDs);
	}

	public int getPortVlanDefaultID(int switchAddress, int port) {
		return mEthernetSwitches.get(switchAddress).getPortVlanDefaultID(port);
	}

	/**
	 * Public VLAN id access for virtual port addressing.
	 *
	 * @param virtualSwitchPort
	 * @return
	 */
	public int getPortVlanDefaultID(Switch.VirtualSwitchPort virtualSwitchPort) {
		AbstractRcuHardwareConfiguration.SwitchPortConfig port = getSwitchPortConfig(virtualSwitchPort);
		return getPortVlanDefaultID(port.switchAddress, port.switchPortPosition);
	}

	private void setPortVlanIDs(int switchAddress, int switchPortPosition, List<Integer> vlanIDs) {
		mRCU.setSwitchPortVlanIds(switchAddress, switchPortPosition, vlanIDs);
	}

	public Switch.PortLink getPortLink(int switchAddress, int port) {
		return mEthernetSwitches.get(switchAddress).getPortLink(port);
	}

	public IHealthProvider getHealth() {
		return mHealth;
	}

	public Switch.PortVlanType getPortVlanType(int switchAddress, int port) {
		return mEthernetSwitches.get(switchAddress).getPortVlanType(port);
	}

	/**
	 * Fetch VLAN type for specific virtual switch port.
	 *
	 * @param virtualSwitchPort
	 * @return
	 */
	public Switch.PortVlanType getPortVlanType(Switch.VirtualSwitchPort virtualSwitchPort) {
		AbstractRcuHardwareConfiguration.SwitchPortConfig port = getSwitchPortConfig(virtualSwitchPort);
		return getPortVlanType(port.switchAddress, port.switchPortPosition);
	}

	public Switch.PortVlanMode getPortVlanMode(int switchAddress, int port) {
		return mEthernetSwitches.get(switchAddress).getPortVlanMode(port);
	}

	/**
	 * Fetch VLAN mode for specific virtual switch port.
	 *
	 * @param virtualSwitchPort
	 * @return
	 */
	public Switch.PortVlanMode getPortVlanMode(Switch.VirtualSwitchPort virtualSwitchPort) {
		AbstractRcuHardwareConfiguration.SwitchPortConfig port = getSwitchPortConfig(virtualSwitchPort);
		return getPortVlanMode(port.switchAddress, port.switchPortPosition);
	}

	private boolean isIngressFilterActive(int switchAddress, int port) {
		return mEthernetSwitches.get(switchAddress).isIngressFilterActive(port);
	}

	/**
	 * Fetch ingress VLAN confirmation for specific virtual switch port.
	 *
	 * @param virtualSwitchPort
	 * @return
	 */
	public boolean isIngressFilterActive(Switch.VirtualSwitchPort virtualSwitchPort) {
		AbstractRcuHardwareConfiguration.SwitchPortConfig port = getSwitchPortConfig(virtualSwitchPort);
		return isIngressFilterActive(port.switchAddress, port.switchPortPosition);
	}

	private Switch.VlanFrameType getPortFrameType(int switchAddress, int switchPortPosition) {
		return mEthernetSwitches.get(switchAddress).getPortFrameType(switchPortPosition);
	}

	/**
	 * Fetch VLAN frame type for specific virtual switch port.
	 *
	 * @param virtualSwitchPort
	 * @return
	 */
	public Switch.VlanFrameType getPortFrameType(Switch.VirtualSwitchPort virtualSwitchPort) {
		AbstractRcuHardwareConfiguration.SwitchPortConfig port = getSwitchPortConfig(virtualSwitchPort);
		return getPortFrameType(port.switchAddress, port.switchPortPosition);
	}

	private Switch.PortVlanTxTag getPortTxTag(int switchAddress, int switchPortPosition) {
		return mEthernetSwitches.get(switchAddress).getPortTxTag(switchPortPosition);
	}

	/**
	 * Fetch TX VLAN tagging filter for specific virtual switch port.
	 * 
	 * @param virtualSwitchPort
	 * @return
	 */
	public Switch.PortVlanTxTag getPortTxTag(Switch.VirtualSwitchPort virtualSwitchPort) {
		AbstractRcuHardwareConfiguration.SwitchPortConfig port = getSwitchPortConfig(virtualSwitchPort);
		return getPortTxTag(port.switchAddress, port.switchPortPosition);
	}

	/**
	 * Once we know how the switches are connected to the outer world, we can lazy load this configuration.
	 *
	 * @param hardwareConfig
	 */
	public void setHardwareConfig(AbstractRcuHardwareConfiguration hardwareConfig) {
		this.mHardwareConfig = hardwareConfig;
	}

	private AbstractRcuHardwareConfiguration.SwitchPortConfig getSwitchPortConfig(Switch.VirtualSwitchPort port) {
		// Guards every virtual-port lookup until the configuration has been loaded.
		if (mHardwareConfig == null)
			throw new IllegalStateException("Hardware configuration not initialized!");

		return mHardwareConfig.getSwitchPortConfig(port);
	}
}
