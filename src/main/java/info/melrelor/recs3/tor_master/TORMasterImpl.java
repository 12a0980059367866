package info.melrelor.recs3.tor_master;

import com.thoughtworks.xstream.converters.reflection.AbstractReflectionConverter;
import com.vaadin.server.ErrorHandler;

import info.melrelor.recs3.RECSMaster;
import info.melrelor.recs3.comm.HTTPServer;
import info.melrelor.recs3.comm.SerialTelnetServer;
import info.melrelor.recs3.ipmi.model.ChassisController;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Fan;
import info.melrelor.recs3.model.IHealthProvider;
import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.Powersupply;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RECSCluster;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.model.mutable.MutableMaster;
import info.melrelor.recs3.model.mutable.MutableRECSCluster;
import info.melrelor.recs3.model.util.HardwareChangedEvent;
import info.melrelor.recs3.model.util.HardwareChangedListener;
import info.melrelor.recs3.model.util.HealthStatusChangedEvent;
import info.melrelor.recs3.model.util.HealthStatusChangedListener;
import info.melrelor.recs3.model.util.NotifyUserEvent;
import info.melrelor.recs3.model.util.NotifyUserListener;
import info.melrelor.recs3.model.util.SerialConsoleListener;
import info.melrelor.recs3.tor_master.webinterface.TORMasterAccessSingleton;
import info.melrelor.recs3.utils.Config;

import it.jnrpe.server.JNRPEServer;

import java.io.IOException;
import java.net.SocketException;
import java.nio.file.AccessDeniedException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.CommunicationException;
import javax.swing.event.EventListenerList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.LogMarkers;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ModifyingSocketServer;

import redstone.xmlrpc.XmlRpcException;

/**
 * Main implementation of the 'tor_master' executable. 
 * 
 * Will communicate with all Controllers (RCU) to retrieve
 * general cluster status and to control compute nodes. Also manages 
 * the Power Budgets of the Power Units (RPU), if necessary.
 */
public class TORMasterImpl implements Runnable, HealthStatusChangedListener, HardwareChangedListener, TORMaster {
	/** Max time in ms to wait for node power to become available */
	private static final int POWER_READY_TIMEOUT = 20000;
	/** Max time in ms to wait for node to actually start */
	private static final int NODE_START_TIMEOUT = 10000;

	private final static Logger mLog = LogManager.getLogger();

	// remote log server
	private ModifyingSocketServer mLogServer;
	private Thread mLogServerThread;
	
	/** Worker thread periodically querying all RCUs */
	private final Thread mThread;

	/** The cluster */
	private final MutableRECSCluster mCluster;
	/** The RECS|Master that hosts this TOR Master */
	private final RECSMaster mHost;

	/** The NRPE server to handle incoming checks from Nagios */
	private JNRPEServer mJnrpeServer = null;
	/** The IPMI Chassis controller to accept IPMI commands */
	private ChassisController mIpmiChassisController = null;
	/** The telnet server to display the Serial console */
	private SerialTelnetServer mTelnet = null;

	/** All event listeners of this TOR Master instance */
	private final EventListenerList mListeners;

	/** Set when the worker thread should stop */
	private volatile boolean mShutdown;
	
	private final TORMasterState mState;
	
	private ErrorHandler mCustomVaadinErrorHandler = null;

	/**
	 * Convenience data structure containing a Node, its corresponding RCU / Master
	 * and the time when it should be started 
	 */
	public static class StartingNode {
		/** The RCU / Master */
		public RCU rcu;
		/** The node */
		public Node node;
		/** The timestamp when node was added or started */
		public long timestamp;
		
		/**
		 * The timestamp starts at queue time and is later reset by updateTimestamp at power-on.
		 */
		public StartingNode(RCU rcu, Node node) {
			this.rcu = rcu;
			this.node = node;
			timestamp = System.currentTimeMillis();
		}
		
		public void updateTimestamp() {
			this.timestamp = System.currentTimeMillis();
		}
		
		public long getElapsedMS() {
			return System.currentTimeMillis() - timestamp;
		}
	}
	
	/**
	 * Default constructor for this class
	 * 
	 * @param cluster the cluster containing the RCUs we'll monitor
	 * @param host the RECS|Master that hosts this TOR Master
	 */
	public TORMasterImpl(MutableRECSCluster cluster, RECSMaster host) {
		mState = new TORMasterState();
		mListeners = new EventListenerList();
		mCluster = cluster;
		
		//Set listeners for RCUs
		mCluster.addHardwareChangedListener(this);
		// Listeners are attached here only to hardware that exists at construction time. Hardware
		// found later gets its listener in hardwareChanged.
		for (Master m : mCluster.getMasters()) {
			m.addHardwareChangedListener(this);
			
			if (m instanceof RCU) {
				RCU rcu = (RCU) m;
				for (Baseboard b : rcu.getBaseboards().values()) {
					b.addHardwareChangedListener(this);
					for (Node n : b.getNodes().values()) {
						n.addHealthStatusChangedListener(this);
					}
				}
				for (Fan f : rcu.getFans().values()) {
					f.addHealthStatusChangedListener(this);
				}
			} else if (m instanceof RPU) {
				for (Powersupply p : ((RPU) m).getPowersupplies().values()) {
					p.addHealthStatusChangedListener(this);
				}
			}
		}
		
		mHost = host;

		// make sure the TORMasterAccess-API is aware of this instance right away
		TORMasterAccessSingleton.createInstance(this);
		
		mThread = new Thread(this, "TORMaster");
	}

	@Override
	public void start() {
		try {
			// A failure to open the log server on port 9500 is only logged. The other services
			// still start.
			mLogServer = new ModifyingSocketServer(9500);
			mLogServerThread = new Thread(mLogServer, "LogServer");
			mLogServerThread.start();
		} catch (IOException e) {
			mLog.error("Could not start logServerThread: " + e.getMessage());
		}

		HTTPServer.getInstance().enableWebinterface();
		// With IPMI enabled but no RCUs present, startIpmiServer creates nothing.
		if (Config.getPropertyBool("enableIPMI", false)) {
			startIpmiServer();
		}
		if (Config.getPropertyBool("enableREST", true)) {
			HTTPServer.getInstance().enableRESTInterface();
		}

		if (Config.getPropertyBool("enableNRPE", true)) {
			mJnrpeServer = new JNRPEServer();
			mJnrpeServer.start();
		}

		HTTPServer.getInstance().addRPC(this);

		// START!
		mThread.start();

		mShutdown = false;
	}

	@Override
	public void setServiceStatus(boolean enableRest, boolean enableIpmi, boolean enableNagios) {
		// Each service is switched only when the requested state differs from the stored
		// configuration, and the configuration is written after the switch. The comparison uses
		// the stored flag, not whether the service is actually running.
		if (Config.getPropertyBool("enableREST", true) != enableRest) {
			if (enableRest) {
				HTTPServer.getInstance().enableRESTInterface();
			} else {
				HTTPServer.getInstance().disableRESTInterface();
			}
			Config.setProperty("enableREST", enableRest);
		}
		if (Config.getPropertyBool("enableIPMI", false) != enableIpmi) {
			if (enableIpmi) {
				startIpmiServer();
			} else {
				if (mIpmiChassisController != null) {
					mIpmiChassisController.shutdown();
				}
				mIpmiChassisController = null;
			}
			Config.setProperty("enableIPMI", enableIpmi);
		}
		if (Config.getPropertyBool("enableNRPE", true) != enableNagios) {
			if (enableNagios) {
				mJnrpeServer = new JNRPEServer();
				mJnrpeServer.start();
			} else {
				if (mJnrpeServer != null) {
					mJnrpeServer.shutdown();
				}
				mJnrpeServer = null;
			}
			Config.setProperty("enableNRPE", enableNagios);
		}
	}

	private void startIpmiServer() {
		if (!getCluster().getRCUs().isEmpty()) {
			// The chassis controller only ever serves the first RCU in the list.
			mIpmiChassisController = new ChassisController(getCluster().getRCUs().get(0)); // FIXME handle multiple RCUs
			try {
				mIpmiChassisController.start();
			} catch (SocketException e) {
				mLog.error("Could not start IPMI server: " + e.toString());
			}
		}
	}

	/**
	 * Worker method. Get's called periodically to fetch status and update RPU power budgets
	 */
	@Override
	public void run() {
		int sleepInterval = Config.getPropertyInt("sleepInterval", 10);
		long nextUpdateTime = System.currentTimeMillis();

		do {
			// Resync to the current time when the schedule is more than five intervals off, so the
			// loop does not fire a burst of back-to-back updates to catch up. Math.abs also covers
			// the clock moving backwards. With a 1000 ms interval, a gap above 5000 ms resets the
			// schedule.
			if (Math.abs(System.currentTimeMillis() - nextUpdateTime) > 5L * getSensorsUpdateInterval()) {
				nextUpdateTime = System.currentTimeMillis();
			}

			// Sleep in short steps of sleepInterval (default 10 ms) rather than one long sleep, so
			// a shutdown request is seen within one step. The interval is re-read on every pass,
			// so a changed interval applies to the current wait.
			while (System.currentTimeMillis() - nextUpdateTime < getSensorsUpdateInterval() && !mShutdown) {
				try {
					Thread.sleep(sleepInterval);
				} catch (InterruptedException e) {
					/* intentionally empty */
				}
			}

			// Advance by exactly one interval instead of setting the schedule to now, so the time
			// spent updating does not push later cycles back. If the interval is 1000 ms and the
			// update takes 300 ms, the next wait is about 700 ms.
			nextUpdateTime += getSensorsUpdateInterval();

			updateMasters();

			// Node starts and budget reductions need complete data. Until every master reports
			// updated data, this cycle only logs which masters are missing.
			if (!mCluster.isDataUpdated()) {
				StringBuilder missing = new StringBuilder();
				for (Master m : mCluster.getMasters()) {
					if (!m.isDataUpdated()) {
						if (missing.length() > 0) {
							missing.append(", ");
						}
						missing.append(m.getName());
					}
				}
				if (mLog.isInfoEnabled()) {
					mLog.info("Not all masters have yet updated their data models, deferring actions (missing: " + missing.toString() + ")");
				}
			} else {
				startStopNodesAndPSUs();
			}
		} while (!mShutdown);
	}

	/**
	 * Starts or stops Nodes and PSUs depending on the corresponding schedule and the current PSU status / power availability.
	 * Will adjust Power Budgets of the RPUs if necessary.
	 */
	private void startStopNodesAndPSUs() {
		// Start nodes when node power was supplied.
		if (!mState.getStartingNodes().isEmpty()) {
			// Only one of the three branches runs per cycle. Budgets are reduced only when both
			// queues are empty, so a budget raised by startNode is not lowered while a start is
			// still pending.
			synchronized(mState.getStartingNodes()) {
				Iterator<StartingNode> iter = mState.getStartingNodes().iterator();
				while (iter.hasNext()) {
					StartingNode n = iter.next();

					if (mLog.isDebugEnabled()) {
						mLog.debug("Node " + n.node.getAddress() + " on baseboard " + n.node.getBaseboard().getAddress() + " of RCU " + n.rcu.getName() + " should be started, checking power budget...");
					}

					//Check that all partners of that RCU provide the required power budgets
					List<RPU> partners = n.rcu.getPartners();
					// If an RCU has no partners, power counts as available and the node is powered
					// on in the first cycle that sees it.
					boolean powerAvailable = true;
					for (RPU r : partners) {
						if (r.getAvailablePowerBudget() < r.getRequiredPowerBudget()) {
							powerAvailable = false;
							if (mLog.isDebugEnabled()) {
								mLog.debug("RPU " + r.getName() + " does not yet provide required power, deferring node start...");
							}
							break;
						}
					}
					//Power is ready, start the node
					if (powerAvailable) {
						if (mLog.isDebugEnabled()) {
							mLog.debug("Power available, starting node");
						}

						// The timestamp is reset at power-on, so NODE_START_TIMEOUT is measured
						// from this moment and not from when the node was queued.
						n.node.powerOn();
						n.updateTimestamp();
						mState.getWaitingForStartNodes().add(n);
						iter.remove();
					} 
					//Check if the timeout has expired yet
					else if (n.getElapsedMS() >= POWER_READY_TIMEOUT) {
						if (mLog.isWarnEnabled()) {
							mLog.warn("Power did not get available in time!");
						}

						//Don't try to start it again
						iter.remove();

						//Notify that node start has failed
						NotifyUserEvent event = new NotifyUserEvent(this, "Failed to start node", "Power for Node " + n.node.getAddress() + " on baseboard " + n.node.getBaseboard().getAddress() + " of RCU "+ n.rcu.getName() + " did not get available in time", NotifyUserEvent.NotifyUserType.CRITICAL);
						for(NotifyUserListener l : mListeners.getListeners(NotifyUserListener.class))  {
							l.notifyUser(event);
						}
					}
				}
			}
		}
		//Check up on all the nodes for which the start was already tried
		else if (!mState.getWaitingForStartNodes().isEmpty()) {
			synchronized(mState.getWaitingForStartNodes()) {
				Iterator<StartingNode> iter = mState.getWaitingForStartNodes().iterator();
				while (iter.hasNext()) {
					StartingNode n = iter.next();

					if (mLog.isDebugEnabled()) {
						mLog.debug("Waiting for node " + n.node.getAddress() + " on baseboard " + n.node.getBaseboard().getAddress() + " of RCU " + n.rcu.getName() + " to power up...");
					}

					//Check if the node powered up yet
					if (n.node.isOn()) {
						if (mLog.isInfoEnabled()) {
							mLog.info("Node " + n.node.getAddress() + " on baseboard " + n.node.getBaseboard().getAddress() + " of RCU " + n.rcu.getName() + " successfully started");
						}

						//Stop monitoring the node
						iter.remove();
					} 
					//Node did not start in time
					else if (n.getElapsedMS() >= NODE_START_TIMEOUT) {
						if (mLog.isWarnEnabled()) {
							mLog.warn("Node " + n.node.getAddress() + " on baseboard " + n.node.getBaseboard().getAddress() + " of RCU " + n.rcu.getName() + " did not start in time!");
						}

						//Stop monitoring the node
						iter.remove();

						//Notify that node start has failed
						NotifyUserEvent event = new NotifyUserEvent(this, "Failed to start node", "Node " + n.node.getAddress() + " on baseboard " + n.node.getBaseboard().getAddress() + " of RCU "+ n.rcu.getName() + " did not start in time", NotifyUserEvent.NotifyUserType.CRITICAL);
						for(NotifyUserListener l : mListeners.getListeners(NotifyUserListener.class))  {
							l.notifyUser(event);
						}
					}
				}
			}
		}
		//Adjust the power budgets for the PSUs if necessary
		else {
			//First, calculate required power budget for each RPU

			//The required Power Budget each RPU has to make available for it
			Map<RPU, Integer> powerBudgets = new HashMap<RPU, Integer>();

			// This mirrors the calculation in startNode, but without queued nodes, since both
			// queues are empty here. Integer division drops the remainder: 251 W over 2 partners
			// gives 125 W each.
			for (RCU rcu : mCluster.getRCUs()) {
				//Power Budget needed for the node power of each RCU
				int powerBudget = rcu.getNeededPowerBudget();

				//Divide to Power Budget by the number of partners and add it to each one
				List<RPU> partners = rcu.getPartners();
				if (!partners.isEmpty()) {
					powerBudget /= partners.size();

					for (RPU rpu : partners) {
						// An RPU shared by several RCUs receives the sum of its shares from each
						// of them.
						if (powerBudgets.containsKey(rpu)) {
							int oldBudget = powerBudgets.get(rpu);
							powerBudgets.remove(rpu);
							powerBudgets.put(rpu, (oldBudget + powerBudget));
						} else {
							powerBudgets.put(rpu, powerBudget);
						}
					}
				}
			}

			for (Map.Entry<RPU, Integer> e : powerBudgets.entrySet()) {
				// Budgets are only lowered here. They are raised only in startNode. An RPU that no
				// RCU lists as a partner does not appear in the map, so it is left unchanged.
				if (e.getKey().getRequiredPowerBudget() > e.getValue()) {
					//Has to be reduced
					if (mLog.isDebugEnabled()) {
						mLog.debug("Setting power budget of RPU " + e.getKey().getName() + " from " + e.getKey().getRequiredPowerBudget() + " W to " + e.getValue() + " W...");
					}
					try {
						e.getKey().setRequiredPowerBudget(e.getValue());
					} catch (XmlRpcException ex) {
						mLog.error("Failed to set power budget!");
						NotifyUserEvent event = new NotifyUserEvent(this, "Comm failed", "Failed to update power budget for RPU " + e.getKey().getName(), NotifyUserEvent.NotifyUserType.CRITICAL);
						for(NotifyUserListener l : mListeners.getListeners(NotifyUserListener.class))  {
							l.notifyUser(event);
						}
					}
				}
			}
		}
	}

	/**
	 * Updates all RC-/ PU objects in the nodes cluster
	 */
	private void updateMasters() {
		//Update all masters from baseboard or RPU-level
		for (MutableMaster m : mCluster.getMutableMasters()) {
			//Skip it if it is ourselves - we are local, no need to update
			if (m.equals(mHost.getModelRepresentation())) {
				// The host's own model is local and is never fetched remotely.
				continue;
			}

			try {
				m.update();
				// A successful update on a master marked as failed clears the mark and sends one
				// "restored" notice.
				if (m.isCommFailed()) {
					//Communication has been restored
					if (mLog.isInfoEnabled()) {
						mLog.info("Communication with master " + m.getName() + " restored!");
					}
					m.setCommFailed(false);

					//Notify that communication has been restored
					NotifyUserEvent event = new NotifyUserEvent(this, "Comm restored", "Communication with master " + m.getName() + " restored!", NotifyUserEvent.NotifyUserType.OK);
					for(NotifyUserListener l : mListeners.getListeners(NotifyUserListener.class)) {
						l.notifyUser(event);
					}
				}
			} catch (AbstractReflectionConverter.UnknownFieldException ex) {
				// Only the transition into the failed state is logged and reported. A master that
				// keeps failing does not flood the log or the listeners every cycle.
				if (!m.isCommFailed()) {
					//A new field was deserialized that's not in our model class. This means the two versions are incompatible
					mLog.error("Error updating master " + m.getName() + ": Incompatible model classes: " + ex.toString() + ". Will log when communication resumes.", ex);
					m.setCommFailed(true);

					NotifyUserEvent event = new NotifyUserEvent(this, "Comm failed", "Communication with master " + m.getName() + " failed! Incompatible model classes: " + ex.toString(), NotifyUserEvent.NotifyUserType.CRITICAL);
					for(NotifyUserListener l : mListeners.getListeners(NotifyUserListener.class))  {
						l.notifyUser(event);
					}
				}
			} catch (Exception ex) {
				if (!m.isCommFailed()) {
					//General Exception. Could either be a comm failure or - depending on the exact exception - some case that has not
					//been checked for
					mLog.error("Error updating master " + m.getName() + ": " + ex.toString() + ". Will log when communication resumes.", ex);
					m.setCommFailed(true);

					NotifyUserEvent event = new NotifyUserEvent(this, "Comm failed", "Communication with master " + m.getName() + " failed! " + ex.toString(), NotifyUserEvent.NotifyUserType.CRITICAL);
					for(NotifyUserListener l : mListeners.getListeners(NotifyUserListener.class))  {
						l.notifyUser(event);
					}
				}
			}
		}
	}

	/**
	 * Listener method for HealthStatusChangedEvents. Logs the change and notifies all NotifyUserListeners.
	 * 
	 * @param e The event
	 */
	@Override
	public void healthStatusChanged(HealthStatusChangedEvent e) {
		String msg;
		// The location stays empty when the source is not a Node, Fan or Powersupply.
		String location = "";
		if (e.getSource() instanceof Node) location = ((Node) e.getSource()).getMaster().toString();
		else if (e.getSource() instanceof Fan) location = ((Fan) e.getSource()).getMaster().toString();
		else if (e.getSource() instanceof Powersupply) location = ((Powersupply) e.getSource()).getMaster().toString();

		if (e.getOldStatus().equals(e.getNewStatus())) {
			msg = "Health of " + e.getSource() + " in " + location + " is " + e.getNewStatus();
		} else {
			msg = "Health of " + e.getSource() + " in " + location + " changed from " + e.getOldStatus() + " to " + e.getNewStatus();
		}
		// Only WARNING and CRITICAL update the last-event timestamp. A status other than these
		// three produces no log entry and no notice.
		if (e.getNewStatus().equals(IHealthProvider.HealthStatus.CRITICAL)) {
			mLog.error(LogMarkers.HEALTH,msg);
			mState.setLastWarningOrCriticalEvent(System.currentTimeMillis());
			//Notify TOR_Master-web interface
			NotifyUserEvent event = new NotifyUserEvent(this, "Health critical", msg, NotifyUserEvent.NotifyUserType.CRITICAL);
			for(NotifyUserListener l : mListeners.getListeners(NotifyUserListener.class))  {
				l.notifyUser(event);
			}
		} else if (e.getNewStatus().equals(IHealthProvider.HealthStatus.WARNING)) {
			mLog.warn(LogMarkers.HEALTH,msg);
			mState.setLastWarningOrCriticalEvent(System.currentTimeMillis());
			//Notify TOR_Master-web interface
			NotifyUserEvent event = new NotifyUserEvent(this, "Health warning", msg, NotifyUserEvent.NotifyUserType.WARNING);
			for(NotifyUserListener l : mListeners.getListeners(NotifyUserListener.class))  {
				l.notifyUser(event);
			}
		} else if (e.getNewStatus().equals(IHealthProvider.HealthStatus.OK)) {
			mLog.info(LogMarkers.HEALTH,msg);
			NotifyUserEvent event = new NotifyUserEvent(this, "Health OK", msg, NotifyUserEvent.NotifyUserType.OK);
			for(NotifyUserListener l : mListeners.getListeners(NotifyUserListener.class))  {
				l.notifyUser(event);
			}
		}
	}

	@Override
	public void shutdown() {
		// The flag is set first so the worker leaves its sleep loop within one step, and the join
		// below can return.
		mShutdown = true;
		if (mIpmiChassisController != null) {
			mIpmiChassisController.shutdown();
		}
		if (mJnrpeServer != null) {
			mJnrpeServer.shutdown();
		}
		stopSerialTelnetServer();
		try {
			if (mLogServer != null) {
				mLogServer.shutdown();
				if (mLogServerThread != null) {
					mLogServerThread.join();
				}
			}
			// An interrupt here ends the shutdown wait silently, and the worker may still be
			// running.
			mThread.join();
		} catch (InterruptedException e) {
			/* intentionally empty */
		}
	}

	@Override
	public RECSCluster getCluster() {
		return mCluster;
	}

	@Override
	public JNRPEServer getJnrpeServer() {
		return mJnrpeServer;
	}

	@Override
	public final void setSensorsUpdateInterval(int updateInterval) {
		mState.setSensorsUpdateInterval(updateInterval);
	}

	@Override
	public final int getSensorsUpdateInterval() {
		return mState.getSensorsUpdateInterval();
	}

	/**
	 * Turns on a node and updates the power budgets of the partner-RPUs if necessary.
	 *
	 * @param rcu The RCU the node resides on
	 * @param node The node to start
	 * @throws CommunicationException if the power budget of a partner RPU could not be set
	 * @throws UnsupportedNodeException if the node is of a CXP type that can't be turned on
	 * @throws IllegalStateException if node is already on
	 */
	@Override
	public void startNode(RCU rcu, Node node) throws IllegalStateException, UnsupportedNodeException, CommunicationException {
		// A node in standby gets a power-button press and then continues through the type check
		// and the queue, the same as a node that is off. Only a node that is fully on is rejected.
		if (node.isOn()) {
			if (!node.isStandby()) {
				if (mLog.isDebugEnabled()) {
					mLog.debug("Node " + node.getAddress() + " on baseboard " + node.getBaseboard().getAddress() + " is already on");
				}
				throw new IllegalStateException("Node already on"); 
			} else {
				if (mLog.isDebugEnabled()) {
					mLog.debug("Node " + node.getAddress() + " on baseboard " + node.getBaseboard().getAddress() + " is in standby, pressing power button");
				}
				node.powerButton();
			}
		}

		//Check if node is of a type that can be powered on
		if (node.getNodeType().isCXP() && 
				!(node.getNodeType().equals(Node.NodeType.CXP_TYPE_6) ||
						node.getNodeType().equals(Node.NodeType.CXP_TYPE_7) ||
						node.getNodeType().equals(Node.NodeType.CXP_TYPE_10) ||
						rcu.getType().equals(RCU.RcuType.SIRIUS))) {
			//Type 6, Type 7 node, Type 10 node or a sirius RCU may be turned on. Any other type doesn't
			mLog.error("Node " + node.getAddress() + " on baseboard " + node.getBaseboard().getAddress() + " is of unsupported CXP type " + node.getNodeType());
			throw new UnsupportedNodeException("Unsupported CXP type " + node.getNodeType());
		}

		if (mLog.isDebugEnabled()) {
			mLog.debug("Node " + node.getAddress() + " on baseboard " + node.getBaseboard().getAddress() + " is off, turning on. " + node.getPowerBudget() + " W more power needed");
		}

		//Add the node to queue
		synchronized (mState.getStartingNodes()) {
			// The node is queued before the budgets are computed, so its own budget is part of its
			// RCU's sum. It stays queued even if raising a budget fails below. The worker then
			// drops it once POWER_READY_TIMEOUT expires.
			mState.getStartingNodes().add(new StartingNode(rcu, node));
		}

		//Check how much power budget we now need for this RCU
		Map<RPU,Integer> powerBudgets = new HashMap<RPU, Integer>();
		// Each RCU's needed budget is increased by the budgets of its nodes in both queues. Nodes
		// are matched to an RCU by reference.
		for (RCU r : mCluster.getRCUs()) {
			int powerBudget = r.getNeededPowerBudget();

			//Also take nodes that are set to be started into account
			synchronized (mState.getStartingNodes()) {
				for (StartingNode sn : mState.getStartingNodes()) {
					if (sn.rcu == r) {
						powerBudget += sn.node.getPowerBudget();
					}
				}
			}

			synchronized (mState.getWaitingForStartNodes()) {
				for (StartingNode sn : mState.getWaitingForStartNodes()) {
					if (sn.rcu == r) {
						powerBudget += sn.node.getPowerBudget();
					}
				}
			}

			//Divide to Power Budget by the number of partners and add it to each one
			List<RPU> partners = r.getPartners();
			if (!partners.isEmpty()) {
				powerBudget /= partners.size();

				for (RPU rpu : partners) {
					if (powerBudgets.containsKey(rpu)) {
						int oldBudget = powerBudgets.get(rpu);
						powerBudgets.remove(rpu);
						powerBudgets.put(rpu, (oldBudget + powerBudget));
					} else {
						powerBudgets.put(rpu, powerBudget);
					}
				}
			}
		}

		for (Map.Entry<RPU, Integer> e : powerBudgets.entrySet()) {
			// Budgets are only raised here, never lowered. Lowering is left to the worker once no
			// start is pending.
			if (e.getKey().getRequiredPowerBudget() < e.getValue()) {
				//New Power Budget is higher - update it
				if (mLog.isDebugEnabled()) {
					mLog.debug("Setting power budget of RPU " + e.getKey().getName() + " from " + e.getKey().getRequiredPowerBudget() + " W to " + e.getValue() + " W...");
				}
				try {
					e.getKey().setRequiredPowerBudget(e.getValue());
				} catch (XmlRpcException ex) {
					mLog.error("[TORMaster] Failed to set power budget!");
					// javax.naming.CommunicationException has no constructor that takes a cause.
					// initCause returns Throwable, so the cast is needed to rethrow the checked
					// type.
					throw (CommunicationException) new CommunicationException("Could not set required power budget for RPU " + e.getKey().getName()).initCause(ex);
				}
			}
		}
	}

	/**
	 * Gets the RECS|Master instance this TOR Master is running on
	 * 
	 * @return the RECS|Master
	 */
	@Override
	public RECSMaster getHost() {
		return mHost;
	}

	/**
	 * Listener method. Called whenever a piece of hardware is added to / removed from a monitored object.
	 * Adds listeners to newly detected objects.
	 * 
	 * @param e The event
	 */
	@Override
	public void hardwareChanged(HardwareChangedEvent e) {
		if (e.getChangeType().equals(HardwareChangedEvent.HardwareChangeType.DETECTED)) {
			mLog.info("Hardware changed: " + e.getHardwareItem() + " added to " + e.getSource());
			//New hardware detected, add a listener to it
			Object newHw = e.getHardwareItem();
			if (newHw instanceof Node) {
				((Node) newHw).addHealthStatusChangedListener(this);
			} else if (newHw instanceof Fan) {
				((Fan) newHw).addHealthStatusChangedListener(this);
			} else if (newHw instanceof Powersupply) {
				((Powersupply) newHw).addHealthStatusChangedListener(this);
			} else if (newHw instanceof Baseboard) {
				Baseboard b = (Baseboard) newHw;
				b.addHardwareChangedListener(this);
				for (Node n : b.getNodes().values()) {
					n.addHealthStatusChangedListener(this);
				}
			} else if (newHw instanceof Master) {
				Master m = (Master) newHw;
				m.addHardwareChangedListener(this);
				if (m instanceof RCU) {
					RCU rcu = (RCU) m;
					for (Baseboard b : rcu.getBaseboards().values()) {
						b.addHardwareChangedListener(this);
						for (Node n : b.getNodes().values()) {
							n.addHealthStatusChangedListener(this);
						}
					}
					for (Fan f : rcu.getFans().values()) {
						f.addHealthStatusChangedListener(this);
					}
				} else if (m instanceof RPU) {
					for (Powersupply p : ((RPU) m).getPowersupplies().values()) {
						p.addHealthStatusChangedListener(this);
					}
				}
			}
		} else {
			mLog.info("Hardware changed: " + e.getHardwareItem() + " removed from " + e.getSource());
		}
	}

	@Override
	public void addNotifyUserListener(NotifyUserListener listener) {
		mListeners.add(NotifyUserListener.class, listener);
	}

	@Override
	public void removeNotifyUserListener(NotifyUserListener listener) {
		mListeners.remove(NotifyUserListener.class, listener);		
	}

	@Override
	public void addSerialConsoleListener(SerialConsoleListener listener) {
		mListeners.add(SerialConsoleListener.class, listener);
	}

	@Override
	public void removeSerialConsoleListener(SerialConsoleListener listener) {
		mListeners.remove(SerialConsoleListener.class, listener);
	}

	/**
	 * Returns the timestamp of the last WARNING or CRITICAL event.
	 * 
	 * @return the current UNIX timestamp representing the time of the last Warning or Critical Health change, or 0 if not available
	 */
	@Override
	public long getLastWarningOrCriticalEvent() {
		return mState.getLastWarningOrCriticalEvent();
	}

	/**
	 * Resets the last Warning/Critical event status to 0.
	 */
	@Override
	public void resetLastWarningOrCriticalEvent() {
		// Zero is the same value that getLastWarningOrCriticalEvent documents as "not available".
		mState.setLastWarningOrCriticalEvent(0L);
	}

	@Override
	public boolean appendToSerialConsole(String data, String rcuId) {
		// Returns false when no console listener is registered, meaning nothing received the data.
		if (mListeners.getListenerCount(SerialConsoleListener.class) > 0) {
			for (SerialConsoleListener l : mListeners.getListeners(SerialConsoleListener.class)) {
				l.dataReceived(data);
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns false if either the RCU or the node is unknown. Exceptions from startNode propagate
	 * to the caller.
	 */
	@Override
	public boolean startNode(String rcuId, String nodeId) throws IllegalStateException, UnsupportedNodeException, CommunicationException {
		RCU rcu = mCluster.getRCU(rcuId);
		if (rcu != null) {
			Node node = rcu.getNode(nodeId);
			if (node != null) {
				startNode(rcu, node);
				return true;
			}
		}
		return false;
	}

	@Override
	public void startSerialTelnetServer(final RCU rcu) {
		// A running server is detached and shut down first, so only one telnet server exists at a
		// time.
		if (mTelnet != null) {
			removeSerialConsoleListener(mTelnet);
			mTelnet.shutdown();
		}

		mTelnet = new SerialTelnetServer();
		addSerialConsoleListener(mTelnet);

		// Input typed into the telnet session is forwarded to the console of the RCU given here.
		mTelnet.addSerialConsoleListener(new SerialConsoleListener() {

			@Override
			public void dataReceived(String data) {
				rcu.sendConsoleText(data);
			}
		});
	}

	@Override
	public void stopSerialTelnetServer() {
		if (mTelnet != null) {
			removeSerialConsoleListener(mTelnet);
			mTelnet.shutdown();
		}
		mTelnet = null;
	}

	@Override
	public boolean isSerialTelnetServerRunning() {
		return mTelnet != null;
	}

	@Override
	public void lockNode(Node node, String userName, boolean state) throws AccessDeniedException {
		mState.lockNode(node, userName, state);
	}

	@Override
	public String getNodeLocked(Node node) {
		return mState.getNodeLocked(node);
	}

	@Override
	public ErrorHandler getCustomVaadinErrorHandler() {
		return mCustomVaadinErrorHandler;
	}

	@Override
	public void setCustomVaadinErrorHandler(ErrorHandler errorHandler) {
		mCustomVaadinErrorHandler = errorHandler;
	}
}
