/*
 * Keeps the cluster's masters and derives cluster-wide views from them. addMaster stores a master
 * and links it back to the cluster. It adds the master's health, and for an RCU its power,
 * temperature and node-count sensors, to aggregates, then fires DETECTED to listeners. Both
 * removeMaster forms fire REMOVED first, then unlink the master and undo the aggregates.
 * determineTORMaster elects the highest-voting master, and getTORMasterInstance lazily builds an
 * XML-RPC proxy to it, so the election must come first. The query methods walk the master list,
 * filter by type, health, host or virtual-RPU configuration, and return new lists.
 */
package info.melrelor.recs3.model.mutable;

import info.melrelor.recs3.RPC.ITORMasterCommands;
import info.melrelor.recs3.comm.HTTPServer;
import info.melrelor.recs3.management.hardwareconfig.HardwareDatabase;
import info.melrelor.recs3.model.Backplane;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Fan;
import info.melrelor.recs3.model.IHealthProvider;
import info.melrelor.recs3.model.ISensorValueProvider;
import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.Powersupply;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RECSCluster;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.model.TORServer;
import info.melrelor.recs3.model.util.HardwareChangedEvent;
import info.melrelor.recs3.model.util.HardwareChangedListener;
import info.melrelor.recs3.model.util.HealthAggregate;
import info.melrelor.recs3.model.util.SensorValueAggregate;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.EventListenerList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import redstone.xmlrpc.XmlRpcProxy;

public class MutableRECSCluster implements RECSCluster
{
	/**
	 * Copy-on-write: each iterator walks a snapshot, so removeMaster can remove entries while
	 * looping and concurrent readers never see a half-changed list.
	 */
	private final List<MutableMaster> mMasters;
	private transient Master mTORMaster;
	private transient ITORMasterCommands mTORMasterInstance;
	private transient SensorValueAggregate mPowerUsage;
	private transient SensorValueAggregate mAverageTemperature;
	private transient HealthAggregate mHealth;
	private transient SensorValueAggregate mCPUModulesOnCount;
	private transient SensorValueAggregate mCPUModulesCount;
	private transient EventListenerList mListeners;

	private final static transient Logger mLog = LogManager.getLogger();
	
	public MutableRECSCluster()
	{
		mTORMaster = null;
		mTORMasterInstance = null;
		// Discovery adds masters while the TOR master iterates over them
		mMasters = new CopyOnWriteArrayList<MutableMaster>();
		mPowerUsage = new SensorValueAggregate(ISensorValueProvider.Unit.POWER, SensorValueAggregate.Mode.Sum, "Cluster power usage");
		mAverageTemperature = new SensorValueAggregate(ISensorValueProvider.Unit.TEMPERATURE, SensorValueAggregate.Mode.Average, "Cluster average temperature");
		mHealth = new HealthAggregate();
		mCPUModulesOnCount = new SensorValueAggregate(ISensorValueProvider.Unit.DIMENSIONLESS, SensorValueAggregate.Mode.Sum, "Cluster CPU modules on");
		mCPUModulesCount = new SensorValueAggregate(ISensorValueProvider.Unit.DIMENSIONLESS, SensorValueAggregate.Mode.Sum, "Cluster CPU modules count");
		mListeners = new EventListenerList();		
	}
	
	@Override
	public List<Master> getMasters() {
		// A read-only view of the live list, not a copy, so later additions and removals show
		// through it.
		return Collections.unmodifiableList(mMasters);
	}
	
	public List<MutableMaster> getMutableMasters()
	{
		// Returns the backing list itself; adding or removing through it skips the aggregate and
		// listener bookkeeping that addMaster and removeMaster do.
		return mMasters;
	}
	
	@Override
	public List<Master> getUserVisibleMasters() 
	{
		List<Master> ret = new ArrayList<Master>(mMasters.size());
		for (Master m : mMasters) 
		{
			// && binds tighter than ||. An RPU is hidden when its hardware configuration has a
			// virtual RPU (or its type is not known yet), and every TOR server is hidden.
			if (m instanceof RPU && isVirtualRPU((RPU)m)  || m instanceof TORServer)
				continue;
			ret.add(m);
		}
		return ret;
	}
	
	@Override
	public boolean exists(Master master)
	{
		return mMasters.contains(master);
	}
	
	public void addMaster(MutableMaster master)
	{
		mMasters.add(master);
		master.setCluster(this);
		mHealth.addSensor(master.getHealth());
		if (master instanceof RCU)
		{
			mPowerUsage.addSensor(((RCU) master).getPowerUsage());
			// Both the RCU's power usage and its infrastructure power usage go into the same
			// summing aggregate, so the cluster total includes both.
			mPowerUsage.addSensor(((RCU) master).getInfrastructurePowerUsage());
			mAverageTemperature.addSensor(((RCU) master).getAverageTemperature());
			mCPUModulesOnCount.addSensor(((RCU) master).getOnNodeCount());
			mCPUModulesCount.addSensor(((RCU) master).getNodeCount());
		}
		
		// Listeners are called only after the master is in the list and in every aggregate, so
		// they can already query it through the cluster.
		HardwareChangedEvent event = new HardwareChangedEvent(this, master, HardwareChangedEvent.HardwareChangeType.DETECTED);
		for (HardwareChangedListener l : mListeners.getListeners(HardwareChangedListener.class))
		{
			l.hardwareChanged(event);
		}
	}

	public void removeMaster(MutableMaster master)
	{
		// Matching uses equals on the snapshot, so every stored entry equal to the argument is
		// removed, and the event carries the stored entry rather than the argument.
		for (Iterator<MutableMaster> it = mMasters.iterator(); it.hasNext();)
		{
			Master mstr = it.next();
			if (mstr.equals(master)) {
				HardwareChangedEvent event = new HardwareChangedEvent(this, mstr, HardwareChangedEvent.HardwareChangeType.REMOVED);
				for (HardwareChangedListener l : mListeners.getListeners(HardwareChangedListener.class))
				{
					l.hardwareChanged(event);
				}
				
				// Listeners ran before this unlinking, so during the REMOVED event the master is
				// still in the list and still counted in the aggregates.
				master.setCluster(null);
				removeFromAggregates(mstr);
				mMasters.remove(mstr);
			}
		}
	}
	
	public void removeMaster(InetAddress address)
	{
		for (Iterator<MutableMaster> it = mMasters.iterator(); it.hasNext();)
		{
			MutableMaster master = it.next();
			// Compares textual IP addresses, so two InetAddress objects for the same IP match even
			// if their host names differ.
			if (master.getIPAddress().getHostAddress().equals(address.getHostAddress()))
			{
				HardwareChangedEvent event = new HardwareChangedEvent(this, master, HardwareChangedEvent.HardwareChangeType.REMOVED);
				
				// send "removed" event to listeners
				for (HardwareChangedListener l : mListeners.getListeners(HardwareChangedListener.class))
				{
					l.hardwareChanged(event);
				}
				
				master.setCluster(null);
				removeFromAggregates(master);
				mMasters.remove(master);
			}			
		}
	}
	
	/**
	 * Takes a master's health and sensors out of the aggregates, as addMaster put them in.
	 */
	private void removeFromAggregates(Master master)
	{
		mHealth.removeSensor(master.getHealth());
		if (master instanceof RCU)
		{
			mPowerUsage.removeSensor(((RCU) master).getPowerUsage());
			mPowerUsage.removeSensor(((RCU) master).getInfrastructurePowerUsage());
			mAverageTemperature.removeSensor(((RCU) master).getAverageTemperature());
			mCPUModulesOnCount.removeSensor(((RCU) master).getOnNodeCount());
			mCPUModulesCount.removeSensor(((RCU) master).getNodeCount());
		}
	}
	
	/**
	 * Picks the master with the highest vote. Because maxVote starts at 0 and the comparison is
	 * strict, only a positive vote can win, and ties go to the earlier master. For example, votes
	 * 5, 8, 8 elect the second master; if all votes are 0 or less, the TOR master becomes null.
	 */
	public void determineTORMaster()
	{
		Master candidate = null;
		long maxVote = 0;
		if (mLog.isInfoEnabled())
			mLog.info("Determining TOR Master among " + mMasters.size() + " participants...");
		for (Master m : mMasters)
		{
			long vote = m.getTORMasterVote();
			if (mLog.isDebugEnabled())
				mLog.debug("Participant " + m + ": " + vote + " points");
			if (vote > maxVote)
			{
				candidate = m;
				maxVote = vote;
			}
		}
		if (mLog.isInfoEnabled())
			mLog.info("Master '" + (candidate == null ? null : candidate.getName()) + "' won election with score of " + maxVote);
		mTORMaster = candidate;
	}
	
	@Override
	public Master getTORMasterHost() 
	{
		return mTORMaster;
	}

	@Override
	public ITORMasterCommands getTORMasterInstance() 
	{
		// The proxy is built once and then cached. The URL is the preferred protocol, the master's
		// host, the preferred port and the path /xml-rpc/tor/, and every request carries a Basic
		// Authorization header.
		if (mTORMasterInstance == null)
		{
			if (mTORMaster == null)
				throw new IllegalStateException("TORMaster not yet determined while accessing getTORMasterInstance()");
			try 
			{
				mTORMasterInstance = (ITORMasterCommands)XmlRpcProxy.createProxy(new URL(HTTPServer.getPreferredProtocol() + HTTPServer.getUrlHost(mTORMaster.getIPAddress()) + ":" + HTTPServer.getPreferredPort() + "/xml-rpc/tor/"), new Class<?>[]{ITORMasterCommands.class}, false);
				((XmlRpcProxy)Proxy.getInvocationHandler(mTORMasterInstance)).setRequestProperty("Authorization", "Basic " + HTTPServer.getRpcHttpAuthString());
			} 
			catch (MalformedURLException e) 
			{
				// On a malformed URL the cached instance stays null and null is returned, so the
				// next call tries again.
				e.printStackTrace();
			}
		}
		return mTORMasterInstance;
	}
	
	public void setTORMasterInstance(ITORMasterCommands instance)
	{
		// Replaces the cached proxy; a non-null value stops getTORMasterInstance from building its
		// own.
		mTORMasterInstance = instance;
	}

	@Override
	public List<RCU> getRCUs() 
	{
		return getRCUs(null);
	}

	@Override
	public List<RCU> getRCUs(IHealthProvider.HealthStatus status) 
	{
		// A null status means no health filter: every RCU is returned.
		List<RCU> lst = new LinkedList<RCU>();
		for (Master m : mMasters)
		{
			if (m instanceof RCU)
			{
				if (status == null)
					lst.add((RCU)m);
				else if (m.getHealth().getStatus().equals(status))
					lst.add((RCU)m);
			}
		}
		return lst;
	}
	
	@Override
	public RCU getRCU(String rcuID) 
	{
		for (Master m : mMasters)
		{
			if (m instanceof RCU)
			{
				if (m.getID().equals(rcuID))
					return (RCU)m;
			
			}
		}
		return null;
	}
	

	/**
	 * A remote RPU has no type before its first update; until then it counts as virtual (hidden).
	 */
	private static boolean isVirtualRPU(RPU rpu) {
		// The null-type check runs first, so HardwareDatabase is consulted only for an RPU whose
		// type is already known.
		return rpu.getType() == null || HardwareDatabase.getConfiguration(rpu).hasVirtualRPU();
	}

	@Override
	public List<RPU> getRPUs(boolean hideVirtualRPUs) 
	{
		return getRPUs(null, hideVirtualRPUs);
	}

	@Override
	public List<RPU> getRPUs(IHealthProvider.HealthStatus status, boolean hideVirtualRPUs) 
	{
		List<RPU> lst = new LinkedList<RPU>();
		for (Master m : mMasters)
		{
			if (m instanceof RPU)
			{
				if (hideVirtualRPUs && isVirtualRPU((RPU)m))
					continue;
				if (status == null)
					lst.add((RPU)m);
				else if (m.getHealth().getStatus().equals(status))
					lst.add((RPU)m);
			}
		}
		return lst;
	}

	@Override
	public List<Backplane> getBackplanes() 
	{
		return getBackplanes(null);
	}
	
	@Override
	public List<Backplane> getBackplanes(IHealthProvider.HealthStatus status) 
	{
		return getBackplanes(status, null);
	}

	@Override
	public List<Backplane> getBackplanes(IHealthProvider.HealthStatus status, InetAddress hostname) 
	{
		List<Backplane> lst = new LinkedList<Backplane>();
		for (Master m : mMasters)
		{
			// A null hostname selects every RCU. Otherwise an RCU matches by IP text or by host
			// name; host name lookup may involve a reverse DNS query. The null check in this first
			// branch keeps the second branch from dereferencing hostname.
			if (m instanceof RCU && hostname == null)
			{
				for (Backplane b : ((RCU)m).getBackplanes().values())
				{
					if (status == null)
						lst.add(b);
					else if (b.getHealth().getStatus().equals(status))
						lst.add(b);
				}
			}
			else if (m instanceof RCU && (m.getIPAddress().getHostAddress().equals(hostname.getHostAddress()) || m.getIPAddress().getHostName().equals(hostname.getHostName())  ))
			{
				for (Backplane b : ((RCU)m).getBackplanes().values())
				{
					if (status == null)
						lst.add(b);
					else if (b.getHealth().getStatus().equals(status))
						lst.add(b);
				}
			}
		}
		return lst;
	}

	@Override
	public List<Baseboard> getBaseboards() 
	{
		return getBaseboards(null);
	}

	@Override
	public List<Baseboard> getBaseboards(IHealthProvider.HealthStatus status) 
	{
		return getBaseboards(status, null);
	}

	@Override
	public List<Baseboard> getBaseboards(IHealthProvider.HealthStatus status, InetAddress hostname) 
	{
		List<Baseboard> lst = new LinkedList<Baseboard>();
		for (Master m : mMasters)
		{
			// Same host and status filtering as getBackplanes, applied to baseboards.
			if (m instanceof RCU && hostname == null)
			{
				for (Baseboard b : ((RCU)m).getBaseboards().values())
				{
					if (status == null)
						lst.add(b);
					else if (b.getHealth().getStatus().equals(status))
						lst.add(b);
				}
			}
			else if (m instanceof RCU && (m.getIPAddress().getHostAddress().equals(hostname.getHostAddress()) || m.getIPAddress().getHostName().equals(hostname.getHostName())  ))
			{
				for (Baseboard b : ((RCU)m).getBaseboards().values())
				{
					if (status == null)
						lst.add(b);
					else if (b.getHealth().getStatus().equals(status))
						lst.add(b);
				}
			}
		}
		return lst;
	}

	@Override
	public List<Node> getNodes() 
	{
		return getNodes(null);
	}

	@Override
	public List<Node> getNodes(IHealthProvider.HealthStatus status) 
	{
		List<Node> lst = new LinkedList<Node>();
		for (Master m : mMasters)
		{
			if (m instanceof RCU)
			{
				for (Baseboard b : ((RCU)m).getBaseboards().values())
				{
					// Nodes are collected across every RCU's baseboards, with no host filter.
					for (Node n : b.getNodes().values())
					{
						if (status == null)
							lst.add(n);
						else if (n.getHealth().getStatus().equals(status))
							lst.add(n);
					}
				}
			}
		}
		return lst;
	}

	@Override
	public List<Powersupply> getPowersupplies(boolean hideVirtualRPUs, boolean virtualRPUsOnly) 
	{
		return getPowersupplies(null, hideVirtualRPUs, virtualRPUsOnly);
	}

	@Override
	public List<Powersupply> getPowersupplies(IHealthProvider.HealthStatus status, boolean hideVirtualRPUs, boolean virtualRPUsOnly) 
	{
		List<Powersupply> lst = new LinkedList<Powersupply>();
		for (Master m : mMasters)
		{
			if (m instanceof RPU)
			{
				// If hideVirtualRPUs and virtualRPUsOnly are both true, virtual RPUs are skipped
				// here and non-virtual ones on the next check, so the result is always empty.
				if (hideVirtualRPUs && isVirtualRPU((RPU)m))
					continue;
				if (virtualRPUsOnly && ! isVirtualRPU((RPU)m))
					continue;
				for (Powersupply p : ((RPU)m).getPowersupplies().values())
				{
					if (status == null)
						lst.add(p);
					else if (p.getHealth().getStatus().equals(status))
						lst.add(p);
				}
			}
		}
		return lst;		
	}

	@Override
	public List<Fan> getFans() 
	{
		List<Fan> lst = new LinkedList<Fan>();
		for (Master m : mMasters)
		{
			if (m instanceof RCU)
			{
				// Unlike the other queries, fans are returned without any health filter.
				for (Fan f : ((RCU)m).getFans().values())
				{
					lst.add(f);
				}
			}
		}
		return lst;
	}

	/**
	 * Returns true if the data of all masters is updated and false otherwise
	 * 
	 * @return Update status
	 */
	@Override
	public boolean isDataUpdated()
	{
		boolean ret = true;
		for (Master m : mMasters)
		{
			// Stops at the first master that is not updated; an empty cluster reports true.
			if (!m.isDataUpdated())
			{
				ret = false;
				break;
			}
		}

		return ret;
	}

	@Override
	public ISensorValueProvider getPowerUsage()
	{
		return mPowerUsage;
	}

	@Override
	public ISensorValueProvider getAverageTemperature()
	{
		return mAverageTemperature;
	}
	
	@Override
	public IHealthProvider getHealth()
	{
		return mHealth;
	}

	@Override
	public ISensorValueProvider getCPUModulesOnCount() {
		return mCPUModulesOnCount;
	}

	@Override
	public ISensorValueProvider getCPUModulesCount() {
		return mCPUModulesCount;
	}

	/**
	 * Adds a <code>HardwareChangedListener</code>.
	 * 
	 * @param listener
	 *            the <code>HardwareChangedListener</code> to be added
	 */
	@Override
	public void addHardwareChangedListener(HardwareChangedListener listener)
	{
		mListeners.add(HardwareChangedListener.class, listener);
	}

	/**
	 * Removes a previously registered <code>HardwareChangedListener</code>.
	 * 
	 * @param listener
	 *            the <code>HardwareChangedListener</code> to be removed
	 */
	@Override
	public void removeHardwareChangedListener(HardwareChangedListener listener)
	{
		mListeners.remove(HardwareChangedListener.class, listener);
	}
}
