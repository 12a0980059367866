package info.melrelor.recs3.model;

import info.melrelor.recs3.model.util.HardwareChangedListener;
import info.melrelor.recs3.model.util.SensorValueHealthAggregate;
import info.melrelor.recs3.utils.firmware.Version;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The baseboard is a component of RECS highscale RU-System (RECS²). It contains the infrastructure to control the CPU modules.
 */
public interface Baseboard extends IHealthMonitored
{
	/**
	 * Coarser than Node.NodeType. All five CXP connector variants of a module, including
	 * CXP_UNKNOWN, fall under the single CXP value here. APLS and JETSON exist in both enums. The
	 * constant names match the strings Node.NodeType.getTypeString returns for CXP, APLS and
	 * JETSON types, so a type string can be matched by name. That does not hold for "NONE", which
	 * has no constant here.
	 */
	public enum BaseboardType	{CXP, APLS, JETSON};

	/**
	 * Returns the address of this baseboard
	 */
	public int getAddress ();

	/**
	 * Returns the unique ID of this baseboard
	 */
	public String getID();

	
	/**
	 * Indicates comm. error between RCU and Baseboard
	 */
	public boolean isCommFailed();

	/**
	 * Returns the maximum cpu module address supported by the baseboard
	 */
	public int getMaxNodeAddress();

	/**
	 * Returns the baseboard type
	 */
	public BaseboardType getBaseboardType();

	/**
	 * Returns the current total power usage (including infrastructure power)
	 */
	public ISensorValueProvider getPower();

	/**
	 * Returns the current infrastructure power usage
	 */
	public SensorValue getInfrastructurePower();

	/**
	 * Returns a list of currently available voltage sensors
	 */
	public List<SensorValue> getVoltages();

	/**
	 * Returns a list of currently available temperature sensors
	 */
	public List<SensorValue> getTemperatures();

	/**
	 * Returns the number of on cpu modules and the used power budget (sum of on nodes neededPowerBudget)
	 */
	public ISensorValueProvider getOnNodes();

	/**
	 * Returns the sensor providing the temperature of the highest temperature sensor and the sensor itself.
	 */
	public ISensorValueProvider getHighestTemperature();

	/**
	 * Returns the CPU module from the specified address.
	 */
	public Node getNode(int address);

	/**
	 * Returns the map of cpu modules indexed by their address.
	 */
	public Map<Integer, Node> getNodes();

	/**
	 *  Returns the node types (Connector Type 1-2, 6, 7, 10)
	 */
	public Node.NodeType[] getNodeTypes();

	/**
	 * Returns the uppler RCU.
	 */
	public RCU getMaster();

	/**
	 * Returns a sensor aggregate of the inlet temperatures.
	 */
	public SensorValueHealthAggregate getInletTemperature();
	/**
	 * Returns a sensor aggregate of the outlet temperatures.
	 */
	public SensorValueHealthAggregate getOutletTemperature();

	/**
	 * Returns the count of installed fans.
	 */
	public int getFanCount ();

	/**
	 * Register on RCU or microserver health state changes.
	 */
	public void addHardwareChangedListener (HardwareChangedListener listener);
	/**
	 * Unregister from RCU or microserver health state changes.
	 */
	public void removeHardwareChangedListener (HardwareChangedListener listener);

	/**
	 * Returns the connected RCU's id
	 */
	public String getRCUId();
	
	/**
	 * Returns the node ids
	 */
	public Vector<String> getNodeIds();

	/**
	 * Returns the firmware version
	 */
	public Version getFirmwareVersion();

	/**
	 * Returns the PCB revision (0, A, B, ...)
	 * @return
	 */
	public int getPCBRevision();

	/**
	 * Returns the count of node sockets
	 */
	public int getSlotCount();
}
