package info.melrelor.recs3.model;

import info.melrelor.recs3.management.daemon.BasicInformationBlock;
import info.melrelor.recs3.management.daemon.DaemonSensor;
import info.melrelor.recs3.management.daemon.DaemonSensorsListener;
import info.melrelor.recs3.model.util.HealthStatusChangedListener;

import java.util.Collection;
import java.util.Map;

/**
 * A Node is a component of the Compute Express Plug (CXP) group of the RECS highscale RU-System (RECS²). It can be a Compute-Express-Plug-Module or a Apollo-Lake-SiP.
 */
public interface Node extends IHealthMonitored, DaemonSensorsListener
{
	/**
	 * CXP_UNKNOWN counts as CXP, so an unrecognised module still reports "CXP". NONE, by contrast,
	 * means the slot is empty.
	 */
	public enum NodeType
	{
		NONE,				//No node connected to backplane
		CXP_TYPE_1_2,		//CPU Module MCX-90x and MCX-80x (CXP Module Size 1-2 /Double Braid Version)
		CXP_TYPE_6,			//CPU Module MCX-226x (CXP Module Size 6,7/Quad Braid Version)
		CXP_TYPE_7,			//CPU Module MCX-225x (CXP Module Size 6,7/Quad Braid Version)
		CXP_TYPE_10,		//CPU Module MCX-324x (CXP Module Size 10/Quad Braid Version)
		CXP_UNKNOWN,		//Unknown node type connected to backplane
		APLS,				//Advanced Apollo-Lake SiP
		JETSON;				//Jetson Nano Module

		/**
		 * Returns true if this is one of the CXP Module connector types
		 *
		 * @return true for CPU Module Type CXP
		 */
		public boolean isCXP()
		{
			// Enum equals is an identity check. NONE, APLS and JETSON are the only types for which
			// this returns false. A new CXP size constant must be added to this list, otherwise
			// getTypeString reports it as "NONE".
			return (equals(CXP_TYPE_1_2) || equals(CXP_TYPE_6) || equals(CXP_TYPE_7) || equals(CXP_TYPE_10) || equals(CXP_UNKNOWN));
		}

		/**
		 * Returns the simple Node type string
		 *
		 * @return CPU Module Type: CXP, APLS, JETSON)
		 */
		public String getTypeString()
		{
			// isCXP is checked first. Any type not covered by one of these branches falls through
			// to "NONE", the same string as an empty slot, so callers cannot tell the two apart.
			if(isCXP())
				return "CXP";
			else if(equals(NodeType.APLS))
				return "APLS";
			else if(equals(NodeType.JETSON))
				return "JETSON";
			else
				return "NONE";
		}
	}

	/**
	 * Represents the possible boot source
	 */
	public enum BootSource { NONE, HDD, CD, PXE };

	/**
	 * Returns the address of this Node in the backplane. This is an integer value, but what is really needed for communication is a byte value.
	 * The specification says nothing about the value of the highest byte. This value should be zero as long as there are not
	 * more than 256 CPU modules in one baseboard. At the moment it is assumed that the byte value is 0.
	 */
	public int getAddress ();

	/**
	 * Returns the ID of this node. The ID is stored in the EEPROM of the CPU Module.
	 */
	public String getID ();


	/**
	 * Returns the RCU ID.
	 * @see RCU#getRCUId()
	 */
	public String getRCULevelId ();

	/////////////////////////PM Commands
	/**
	 * Activates a node.
	 */
	public void powerOn();

	/**
	 * Deactivates a node.
	 */
	public void powerHardOff();

	/**
	 * Activates or deactivates a node by emulating a press of the power button.
	 */
	public void powerButton();

	/**
	 * Resets a node.
	 */
	public void reset();

	/**
	 * Deactivates a node into hibernate mode. (Supported by Tegra Nodes)
	 */
	public void sleep ();

	/**
	 * Establishes an IP connection to the Node and maps its USB to the USB Port of the RCU. So it is posible to map e.g. an ISO to the node.
	 */
	public void selectKVM();

	/**
	 * Maps the USB Devices of the RCU to the Node
	 */
	public boolean setReverseUSBMode (boolean enabled);

	/**
	 * Executes the specified Command on the CXP Module the Daemon Port. With this command it is possible to create or invoke services, which are not reachable by the RECS Monitoring tool,
	 * for example.
	 */
	public void executeDaemonCommand (String program, String args);

	/**
	 * Sets the boot source of the Node.
	 */
	public void setBootSource (BootSource source, boolean persistent);
	

	///////////////////////////Sensors

	/**
	 * Returns the current power usage of node
	 */
	public SensorValue getNodePower ();

	/**
	 * 
	 * Returns the current power usage of a PEG that is connected
	 * to a CXP
	 */
	public SensorValue getPEGPower ();

	/**
	 * Returns the current power state of a node
	 */
	public SensorValue getPowerState ();

	/**
	 * True if the current power state is ON.
	 */
	public boolean isOn();

	/**
	 * True if the current power state is STANDBY.
	 */
	public boolean isStandby();

	//////////////////////////////Meta data
	/**
	 * Returns the current health status of this node.
	 */
	@Override
	public IHealthProvider getHealth ();
		
	/**
	 * Returns the node type
	 */
	public NodeType getNodeType ();

	/**
	 * Returns the type combined needed power budget of this node as bit fields.
	 * As of now only bit 0-7 are used.
	 * The bit 0 is set in all low power consuming nodes(<50W). Meaning it needs <50W of the maximum build in power in a baseboard.
	 * The bit 1 is set in all middle power consuming nodes(50W - 100W). Needs 50-100W of the maximum build in power.
	 * The bit 2 is set in all high power consuming nodes(100W - 125W). Needs 100-125W of the maximum build in power.
	 * The bit 3 is set in all extrem power consuming nodes(>125W). Needs more than 125W of the maximum possible power delivery of the Node Connector Type.
	 * The bit 4 is set in all redundant powersupplied nodes. Currently not defined in the CXP specification.
	 * Bit 5-7 need to be defined.
	 */
	public int getPowerBudget ();

	/**
	 * Returns the RCU this node is connected to.
	 */
	public RCU getMaster ();

	/**
	 * Returns the Baseboard this CPU Module is connected to.
	 */
	public Baseboard getBaseboard ();
	/**
	 * Returns the baseboard ID
	 * @return String
	 */
	public String getBaseboardId ();

	/**
	 * Returns the system time of the last successful sensor update
	 */
	public long getLastSensorUpdate();

	/**
	 * Returns the system time of the last received byte from the daemon port
	 */
	public long getLastDaemonUpdate();

	/**
	 * Returns a map of all so far collected daemon sensors.
	 */
	public Map<Integer, DaemonSensor> getDaemonSensors();

	/**
	 * Returns a flag indicating if the daemon port communication is active.
	 */
	public boolean isDeaemonActive ();

	/**
	 * Returns the basic information block of this node.
	 */
	public BasicInformationBlock getBasicInformationBlock();

	/**
	 * Returns the current list of daemon sensors this node has.
	 */
	public Collection<DaemonSensor> getDaemonSensorsList();

	/**
	 * Register on health state changes.
	 * @param listener
	 */
	public void addHealthStatusChangedListener(HealthStatusChangedListener listener);

	/**
	 * Unregister from health state changes.
	 * @param listener
	 */
	public void removeHealthStatusChangedListener(HealthStatusChangedListener listener);	
}
