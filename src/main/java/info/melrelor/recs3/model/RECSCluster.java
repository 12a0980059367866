package info.melrelor.recs3.model;

import info.melrelor.recs3.RPC.ITORMasterCommands;
import info.melrelor.recs3.model.util.HardwareChangedListener;

import java.net.InetAddress;
import java.util.List;

/**
 * Aggregate view over the masters of one cluster. Most queries come in an unfiltered form and a
 * form filtered by IHealthProvider.HealthStatus. The backplane and baseboard queries add a third
 * form limited to the room master host at a given address. getRPUs and getPowersupplies take their
 * boolean flags in every overload, so the health filter combines with them rather than replacing
 * them. hideVirtualRPUs leaves out the virtual RPUs, those whose hardware configuration has a
 * virtual RPU or whose type is not known yet, and virtualRPUsOnly keeps only those.
 * getHealth has the same signature as in IHealthMonitored, but this
 * interface does not extend it, so a cluster cannot be passed where an IHealthMonitored is
 * expected.
 */
public interface RECSCluster {

	/**
	 * Returns all masters inside the cluster. If you create the cluster with a room master
	 * this method returns all TOR master hosts and that particular room master. Otherwise
	 * this method returns all TOR master hosts.
	 */
	public List<Master> getMasters();

	/**
	 * Returns the masters of this cluster that are visible to the user.
	 */
	public List<Master> getUserVisibleMasters();

	/**
	 * Returns true if the passed master is part of this cluster.
	 */
	public boolean exists (Master master);

	/**
	 * Returns the TOR master host of this cluster.
	 */
	public Master getTORMasterHost();

	/**
	 * Returns the RPC implementation of the TOR master host.
	 */
	public ITORMasterCommands getTORMasterInstance();

	/**
	 * Returns all RECS highscale RCU systems inside this cluster.
	 */
	public List<RCU> getRCUs();

	/**
	 * Returns all RECS highscale RCU systems with the given health state inside this cluster.
	 */
	public List<RCU> getRCUs(IHealthProvider.HealthStatus status);
	
	/**
	 * Get Specific RCU by ID
	 */
	public RCU getRCU(String id);

	/**
	 * Returns all RECS highscale RPU systems inside this cluster.
	 */
	public List<RPU> getRPUs(boolean hideVirtualRPUs);

	/**
	 * Returns all RECS highscale RPU systems with the given health state inside this cluster.
	 */
	public List<RPU> getRPUs(IHealthProvider.HealthStatus status, boolean hideVirtualRPUs);

	/**
	 * Returns all backplanes of the RECS highscale RU-Systems inside this cluster.
	 */
	public List<Backplane> getBackplanes();

	/**
	 * Returns all backplanes of the RECS highscale RU-Systems with the given health state inside this cluster.
	 */
	public List<Backplane> getBackplanes(IHealthProvider.HealthStatus status);

	/**
	 * Returns all backplanes of the RECS highscale RU-Systems with the given health state and part of the room master host specified with the ip parameter.
	 */
	public List<Backplane> getBackplanes(IHealthProvider.HealthStatus status, InetAddress ip);

	/**
	 * Returns all baseboards of the RECS highscale RU-Systems inside this cluster.
	 */
	public List<Baseboard> getBaseboards();

	/**
	 * Returns all baseboards of the RECS highscale RU-Systems with the given health state inside this cluster.
	 */
	public List<Baseboard> getBaseboards(IHealthProvider.HealthStatus status);

	/**
	 * Returns all baseboards of the RECS highscale RU-Systems with the given health state and part of the room master host specified with the ip parameter.
	 */
	public List<Baseboard> getBaseboards(IHealthProvider.HealthStatus status, InetAddress ip);

	/**
	 * Returns all CPU modules present in every baseboard.
	 */
	public List<Node> getNodes();

	/**
	 * Returns all CPU modules present in every baseboard with the given health state.
	 */
	public List<Node> getNodes(IHealthProvider.HealthStatus status);

	/**
	 * Returns all installed RECS highscale RPU systems power supplies.
	 */
	public List<Powersupply> getPowersupplies(boolean hideVirtualRPUs, boolean virtualRPUsOnly);

	/**
	 * Returns all installed RECS highscale RPU systems power supplies with the given health state.
	 */
	public List<Powersupply> getPowersupplies(IHealthProvider.HealthStatus status, boolean hideVirtualRPUs, boolean virtualRPUsOnly);


	/**
	 * Returns all installed fans of the RCU or Baseboard inside this cluster.
	 */
	public List<Fan> getFans();


	/**
	 * Indicates if this cluster gave some valid and correct response since the last health update;
	 * true after the polling task was run successfully, even though all values could be 0.
	 * @return
	 */
	public boolean isDataUpdated();


	/**
	 * Returns the sensor with the current power usage inside this cluster sum all its CXP Modules power usage
	 */
	public ISensorValueProvider getPowerUsage();
	/**
	 * Returns the sensor with the current mean temperature inside this cluster from all its CXP Mudules
	 */
	public ISensorValueProvider getAverageTemperature();

	/**
	 * User might want to Monitor the Cluster Health Status Online
	 */
	public IHealthProvider getHealth();

	/**
	 * Count used to mark how many used CXP modules are on.
	 */
	public ISensorValueProvider getCPUModulesOnCount();

	/**
	 * Count of the CXP modules inside this cluster.
	 */
	public ISensorValueProvider getCPUModulesCount();

	/**
	 * Register on RCU or microserver health state changes.
	 */
	public void addHardwareChangedListener(HardwareChangedListener listener);

	/**
	 * Unregister from RCU or microserver health state changes.
	 */
	public void removeHardwareChangedListener(HardwareChangedListener listener);

}
