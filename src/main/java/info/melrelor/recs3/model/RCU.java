package info.melrelor.recs3.model;

import info.melrelor.recs3.management.EthernetSwitchManager;
import info.melrelor.recs3.management.IRCUManagementInterface;
import info.melrelor.recs3.management.hardwareconfig.AbstractRcuHardwareConfiguration;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A RCU is a component of the RECS highscale RU-System. It controls up to four Baseboards installed in a RU-Systems.
 */
public interface RCU extends Master
{
	/**
	 * RcuType and RPU.RpuType share ANTARES, ATLAS, DENEB and DURIN, but at different ordinals.
	 * For example, ANTARES is 2 here and 1 in RpuType. Convert between the two enums by name,
	 * never by ordinal.
	 */
	public enum RcuType	 {SIRIUS, ARNEB, ANTARES, ATLAS, DENEB, DURIN;

		/**
		 * Returns the RCU type with the given ordinal, or null if none matches.
		 */
		public static RcuType fromOrdinal(int position)
		{
			// Ordinals run from SIRIUS 0 to DURIN 5. Appending a type keeps stored ordinals valid;
			// inserting one shifts every later value onto a different type. A position outside 0-5
			// returns null, where values()[position] would throw.
			for (RcuType pos : values())
			{
				if (pos.ordinal() == position)
					return pos;
			}
			return null;
		}

		/**
		 * The match is exact and case-sensitive against the constant name, so "antares" gives
		 * null. Null input also gives null, because toString().equals(null) is false. Unlike
		 * valueOf, this method never throws.
		 */
		public static RcuType fromString(String name)
		{
			for (RcuType pos : values())
			{
				if (pos.toString().equals(name))
					return pos;
			}
			return null;
		}
	}

	/**
	 * Returns the Management Interface Instance.
	 */
	public IRCUManagementInterface getManagement();

	/**
	 * Returns the RCUHardwareConfiguration which keeps all hardware specific information.
	 */
	public AbstractRcuHardwareConfiguration getHardwareConfig();

	/**
	 * Returns a backplane by its address
	 */
	public Backplane getBackplane(int address);

	/**
	 * Returns the map of backplane indexed by their address.
	 */
	public Map<Integer, Backplane> getBackplanes();

	/**
	 * Returns the RECS highscale Management Interface
	 * This object is the access point for accessing the embedded Ethernet switches and to
	 * manage Ethernet switches, connected to the RCU's management port.
	 */
	public EthernetSwitchManager getEthernetSwitchManager();

	/**
	 * Returns an Ethernet switch by address
	 * @param address
	 * @return Ethernet switch, null if address not present
	 */
	public EthernetSwitch getEthernetSwitch(int address);

	/**
	 * Returns all available managed Ethernet switches
	 * @return
	 */
	public Map<Integer, EthernetSwitch> getEthernetSwitches();

	/**
	 * Retrieves the VLAN IDs a switch port is assigned to (working both for embedded and external switches)
	 * @param address switch address
	 * @param port port number
	 * @return List of VLAN IDs the port is assigned to
	 */
	public List<Integer> getVlansOfSwitchPort(int address, int port) throws Exception;

	/**
	 * Sets a switch port's VLAN IDs the port and initiates task to set the hardware (works only for embedded switches)
	 * @param address switch address
	 * @param port port number
	 * @param vlans list of VLAN IDs
	 */
	public void setSwitchPortVlanIds(int address, int port, List<Integer> vlans);

	/**
	 * Retrieves the link of a switch port
	 * @param address switch address
	 * @param port port number
	 * @return the port link
	 */
	public Switch.PortLink getEthernetSwitchPortLink(int address, int port) throws Exception;

	/**
	 * Returns all installed fans.
	 */
	public Map<Fan.FanPosition, Fan> getInstalledFans ();
	/**
	 * Returns all installed and available fan indexed by their rack position.
	 */
	public Map<Fan.FanPosition, Fan> getFans ();
	/**
	 * Returns all installed and available fan indexed by their rack position with the given health status.
	 */
	public Map<Fan.FanPosition, Fan> getFans (IHealthProvider.HealthStatus status);

	/**
	 * Returns a baseboard by its address
	 */
	public Baseboard getBaseboard (int address);

	/**
	 * Returns the map of baseboard indexed by their address.
	 */
	public Map<Integer, Baseboard> getBaseboards ();

	/**
	 * Returns a view of all installed CPU Modules of every baseboard.
	 */
	public List<Node> getNodes();
	/**
	 * Returns a view of all installed CPU Modules with the given health state of every baseboard.
	 */
	public List<Node> getNodes(IHealthProvider.HealthStatus status);
	/**
	 * Returns the CPU Module which is identified by the given Module ID.
	 */
	public Node getNode(String id);
	/**
	 * Returns the CPU Module which is at the specified position by it's address.
	 */
	public Node getNodeByAddress(int baseboardAddress, int nodeAddress);

	/**
	 * Returns the sensor providing the count of the currently available CPU modules and the sensor itself.
	 */
	public ISensorValueProvider getNodeCount ();

	/**
	 * Returns the currently selected KVM Node.
	 */
	public Node getKVMNode();

	/**
	 * Returns the sensor providing the current Power usage of all nodes including fans and the sensor itself
	 */
	public ISensorValueProvider getPowerUsage ();
	/**
	 * Returns the sensor providing the current Power usage of all infrastructure chips (without installed Fans!) and the sensor itself.
	 */
	public ISensorValueProvider getInfrastructurePowerUsage ();
	/**
	 * Returns the sensor providing the mean temperature sensor value and the sensor itself.
	 */
	public ISensorValueProvider getAverageTemperature ();
	/**
	 * Returns the sensor providing the temperature of the highest temperature sensor and the sensor itself.
	 */
	public Object getHighestTemperature ();
	/**
	 * Returns the sensor providing the count of the on CPU modules and the used power budget and the sensor itself.
	 */
	public ISensorValueProvider getOnNodeCount ();

	/**
	 * Returns the current Power Budget used
	 */
	public int getManagementPowerBudget();

	/**
	 * Returns the Power Budget the RCU needs for all CPU Modules
	 */
	public int getNeededPowerBudget ();

	/**
	 * Returns the type of the RCU.
	 */
	public RcuType getType();

	/**
	 * Wakes the cpu module up from unpowered or standby state.
	 */
	public void nodePowerOn(int baseBoard, int slot);
	/**
	 * Removes the power automatically from the cpu module.
	 */
	public void nodePowerHardOff(int baseBoard, int slot);
	/**
	 * This command emulates an push an release of a power button.
	 */
	public void nodePowerButton(int baseBoard, int slot);
	/**
	 * Resets a cpu module.
	 */
	public void nodeReset(int baseBoard, int slot);
	/**
	 * Moves the cpu module to standby state.
	 */
	public void nodeSleep(int baseBoard, int slot);

	/**
	 * Selects the KVM connection and enables USB to the passed node.
	 */
	public void selectKVM(Node node);

	/**
	 * Enables the USB connection to the passed node.
	 */
	public boolean setReverseUSBMode(Node node, boolean enabled);
	/**
	 * Executes a command on the daemon port with arguments specified.
	 */
	public void executeDaemonCommand(int baseBoard, int slot, String program, String args);

	/**
	 * Sets the boot source in the BIOS
	 */
	public void setBootSource(int baseboardAddress, int nodeAddress, Node.BootSource source, boolean persistent);

	/**
	 * Sends the given text string to the RCU's serial console.
	 * @param txtCmd The command
	 */
	public void sendConsoleText (String txtCmd);

	/**
	 * Sets the baudrate of the RCU's serial console.
	 * @param baudrate new baudrate
	 */
	public void setConsoleBaudrate (int baudrate);

	/**
	 * Sets the speed value of all fans
	 */
	void setOverallFanSpeed(int speed);

	/**
	 * Sets the speed value of a fan
	 */
	void setFanSpeed(Fan.FanPosition fanPosition, int speed);


	/**
	 * FanPosition.fromOrdinal and fromString both return null for unknown input. Check a position
	 * obtained from either of them before passing it here.
	 */
	public void setFanInstalled(Fan.FanPosition fanPosition, boolean installed);


	/**
	 * Read counterpart of setOverallFanSpeed. Fan documents its speed values as 0-255.
	 */
	public int getOverallFanSpeed();


	public void setLighting(boolean power);

	/**
	 * Returns the RPUs partnered with this RCU
	 * @return
	 */
	public List<RPU> getPartners();

	/**
	 * Returns the RCU's id
	 * @return String
	 */
	public String getRCUId ();

	/**
	 * Returns all backplane IDs
	 * @return all backplane IDs
	 */
	public Vector<String> getBackplaneIds();

	/**
	 * Returns all baseboard IDs
	 * @return all baseboard IDs
	 */
	public Vector<String> getBaseboardIds();

	/**
	 * Returns the highscale KVM node ID as string
	 * @return String
	 */
	public String getKVMNodeId();
}
