/*
 * Base class for a RECS master process, which keeps a cluster model of all known masters. The
 * constructor sends System.out and System.err into Log4j, creates the mutable cluster holding this
 * master's own model, creates the HTTP server and reads the sensor intervals from Config. start()
 * must follow: it starts the HTTP server and adds masters listed in the configuration, linking
 * each configured RCU to its partner RPU. When enabled, it then runs network discovery and elects
 * the host that runs the TOR master, and a host that does not run it sends its logging there.
 * Masters found by discovery reach the same cluster through deviceDiscovered, and shutdown stops
 * the TOR master and the HTTP server before optionally exiting.
 */
package info.melrelor.recs3;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import info.melrelor.recs3.comm.HTTPServer;
import info.melrelor.recs3.management.daemon.DaemonSensor;
import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RECSCluster;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.model.SensorValue;
import info.melrelor.recs3.model.TORServer;
import info.melrelor.recs3.model.mutable.MutableBackplane;
import info.melrelor.recs3.model.mutable.MutableBaseboard;
import info.melrelor.recs3.model.mutable.MutableEthernetSwitch;
import info.melrelor.recs3.model.mutable.MutableFan;
import info.melrelor.recs3.model.mutable.MutableMaster;
import info.melrelor.recs3.model.mutable.MutableNode;
import info.melrelor.recs3.model.mutable.MutablePowersupply;
import info.melrelor.recs3.model.mutable.MutableRCU;
import info.melrelor.recs3.model.mutable.MutableRECSCluster;
import info.melrelor.recs3.model.mutable.MutableRPU;
import info.melrelor.recs3.model.mutable.MutableTORServer;
import info.melrelor.recs3.services.DevicesChangedEvent;
import info.melrelor.recs3.services.DevicesChangedListener;
import info.melrelor.recs3.services.NetworkDiscoveryService;
import info.melrelor.recs3.tor_master.TORMasterImpl;
import info.melrelor.recs3.utils.Config;
import info.melrelor.recs3.utils.NetworkConfiguration;
import info.melrelor.recs3.utils.firmware.Version;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.channels.FileLock;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.appender.SocketAppender;

/**
 * Abstract class for any RECS Master (TOR, RCU, RPU)
 */
public abstract class RECSMaster implements DevicesChangedListener {

	public static final int RECS_MASTER_VERSION_MAJOR = 3;
	public static final int RECS_MASTER_VERSION_MINOR = 6;
	/**
	 * Each constant carries a one-letter code that toString returns instead of the constant name;
	 * for example RPU.toString() gives "N".
	 */
	public enum DeviceType { RCU("R"), RPU("N"), RHX("X"), TOR("T");
		private String mType;
		private DeviceType(String type) {
			mType = type;
		}
		@Override
		public String toString() {
			return mType;
		}
	};
	/**
	 * Built when the class loads as major.minor.0 plus the getBuildDate suffix, giving "3.6.0
	 * (<build.date>)" when buildinfo.properties is on the classpath and plain "3.6.0" when it is
	 * missing or unreadable.
	 */
	public static final String RECS_MASTER_VERSION = RECS_MASTER_VERSION_MAJOR + "." + RECS_MASTER_VERSION_MINOR + ".0" + getBuildDate();

	/**
	 * The model of this process itself, created once by initModelRepresentation and placed in the
	 * cluster, so start() and the election can compare other hosts against it.
	 */
	private MutableMaster mModelRepresentation;
	private info.melrelor.recs3.tor_master.TORMaster mTORMaster;
	protected MutableRECSCluster mCluster;
	/**
	 * mStartTORMaster decides whether start() runs discovery and the election;
	 * mDoNotExitOnShutdown makes shutdown return instead of calling System.exit.
	 */
	private boolean mStartTORMaster, mDoNotExitOnShutdown;
	/**
	 * Read from Config in the constructor, with defaults 1000 and -1; the setters change them and
	 * write the same keys back.
	 */
	protected int mSensorsUpdateInterval, mSensorsUpdateSeldomInterval;
	/**
	 * Set once this process holds the lock file, so later calls to isAlreadyRunning return false
	 * without opening the file again.
	 */
	private static boolean mAlreadyCheckedIsRunning = false;

	private static final Logger mLog = LogManager.getLogger();
	
	public RECSMaster()
	{
		this(true);
	}
	
	public RECSMaster(boolean startTORMaster)
	{		
		// getMyName and initModelRepresentation are called from this constructor before subclass
		// field initializers have run, so implementations must not depend on subclass instance
		// fields.
		if (mLog.isInfoEnabled()) mLog.info("Initializing " + getMyName() + " v" + RECSMaster.RECS_MASTER_VERSION + " with" + (startTORMaster?"":"out") + " TORmaster");
		// Done early so that console output from everything built after this point ends up in the
		// Log4j appenders.
		System.setOut(outToLog4J(System.out));
		System.setErr(errorToLog4J(System.err));
		
		mStartTORMaster = startTORMaster;
		mDoNotExitOnShutdown = false;
		
		//Initialize the RECS Cluster
		mCluster = new MutableRECSCluster();
		
		//Initialize myself
		mModelRepresentation = initModelRepresentation();
		mCluster.addMaster(mModelRepresentation);

		//Create HTTP Server instance
		HTTPServer.getInstance();

		//Read update interval from config
		mSensorsUpdateInterval = Config.getPropertyInt("updateInterval", 1000);
		// The keys read here are the same keys the two setters write.
		mSensorsUpdateSeldomInterval = Config.getPropertyInt("updateSeldomInterval", -1);
	}

	/**
	 * Only print(String) is overridden, which println(String) also goes through; output that
	 * reaches the stream another way, such as write or print(int), still goes to the wrapped
	 * stream.
	 */
	public static PrintStream errorToLog4J(PrintStream realPrintStream) {
		return new PrintStream(realPrintStream){
			@Override
			public void print(String s) {
				mLog.error(s);
			}
		};
	}

	/**
	 * Same wrapping as errorToLog4J, but the text is logged at info level and dropped when info
	 * logging is off.
	 */
	public static PrintStream outToLog4J(PrintStream realPrintStream) {
		return new PrintStream(realPrintStream){
			@Override
			public void print(String s) {
				if (mLog.isInfoEnabled()) mLog.info(s);
			}
		};
	}
	
	/**
	 * Returns a new XStream configured for the model classes. Default security denies all types,
	 * so the wildcard whitelist is needed before any model object can be read. Aliases give short
	 * element names, aliasField renames fields per class, implicit maps and collections write
	 * entries inline without a wrapper element, and useAttributeFor writes scalars as attributes.
	 * For example, a baseboard's temperature list becomes repeated temp elements, each with a v
	 * attribute, instead of a single mTemperatures element.
	 */
	public static XStream getNewXStream() {
		XStream xStream = new XStream(new StaxDriver());
		XStream.setupDefaultSecurity(xStream);
		// "**" also matches subpackages; the java.net.Inet pattern admits the InetAddress
		// subclasses held by the masters.
		xStream.allowTypesByWildcard(new String[] { "info.melrelor.recs3.**", "java.net.Inet**" });
		xStream.alias("rcu", MutableRCU.class);
		xStream.alias("rpu", MutableRPU.class);
		xStream.alias("powersupply", MutablePowersupply.class);
		xStream.alias("baseboard", MutableBaseboard.class);
		xStream.alias("backplane", MutableBackplane.class);
		xStream.alias("switch", MutableEthernetSwitch.class);
		xStream.alias("node", MutableNode.class);
		xStream.alias("sensor", SensorValue.class);
		xStream.alias("fan", MutableFan.class);
		xStream.alias("daemonSensor", DaemonSensor.class);
		
		// Field aliases are scoped by class, so one name such as "addr" or "type" can be reused on
		// several classes.
		xStream.aliasField("v", SensorValue.class, "mCurrentValue");
		xStream.aliasField("type", DaemonSensor.class, "mDataType");
		xStream.aliasField("addr", MutablePowersupply.class, "mAddress");
		xStream.aliasField("maxPower", MutablePowersupply.class, "mMaximumPower");
		xStream.aliasField("monitorFan", MutablePowersupply.class, "mMonitorFan");
		xStream.aliasField("addr", MutableBaseboard.class, "mAddress");
		xStream.aliasField("addr", MutableBackplane.class, "mAddress");
		xStream.aliasField("addr", MutableNode.class, "mAddress");
		xStream.aliasField("type", MutableBaseboard.class, "mBaseboardType");
		xStream.aliasField("type", MutableNode.class, "mNodeType");
		xStream.aliasField("power", MutableNode.class, "mNodePower");
		xStream.aliasField("pegPower", MutableNode.class, "mPEGPower");
		xStream.aliasField("state", MutableNode.class, "mPowerState");
		xStream.aliasField("budget", MutableNode.class, "mPowerBudget");
		xStream.aliasField("lastDaemonUpdate", MutableNode.class, "mLastDaemonUpdate");
		xStream.aliasField("lastSensorUpdate", MutableNode.class, "mLastSensorUpdate");
		xStream.aliasField("infrastructure", MutableBaseboard.class, "mInfrastructurePower");
		xStream.aliasField("position", MutableFan.class, "mPosition");
		xStream.aliasField("connector", MutableFan.class, "mFanConnector");
		xStream.aliasField("installed", MutableFan.class, "mInstalled");
		xStream.aliasField("rpm", MutableFan.class, "mRotationalSpeed");
		xStream.aliasField("name", MutableMaster.class, "mName");
		xStream.aliasField("id", MutableMaster.class, "mID");
		xStream.aliasField("dataUpdated", MutableMaster.class, "mIsDataUpdated");
		xStream.aliasField("rackPosition", MutableMaster.class, "mRackPosition");

		// Map entries are written inline, and on reading, each key is taken from the value's named
		// field (mAddress or mPosition), so keys must equal that field.
		xStream.addImplicitMap(MutableBaseboard.class, "mNodes", MutableNode.class, "mAddress");
		xStream.addImplicitMap(MutableRCU.class, "mBaseboards", MutableBaseboard.class, "mAddress");
		xStream.addImplicitMap(MutableRCU.class, "mBackplanes", MutableBackplane.class, "mAddress");
		xStream.addImplicitMap(MutableRCU.class, "mFans", MutableFan.class, "mPosition");
		xStream.addImplicitMap(MutableRPU.class, "mPowersupplies", MutablePowersupply.class, "mAddress");
		xStream.addImplicitCollection(MutableBaseboard.class, "mTemperatures", "temp", SensorValue.class);
		xStream.addImplicitCollection(MutableBaseboard.class, "mVoltages", "voltage", SensorValue.class);
		xStream.addImplicitCollection(MutableBackplane.class, "mTemperatures", "temp", SensorValue.class);
		xStream.addImplicitCollection(MutableBackplane.class, "mVoltages", "voltage", SensorValue.class);
		xStream.addImplicitCollection(MutableBackplane.class, "mCurrents", "current", SensorValue.class);
		
		// Attributes hold only single values that convert to strings; the matching aliasField
		// names above also become the attribute names.
		xStream.useAttributeFor(SensorValue.class, "mCurrentValue");
		xStream.useAttributeFor(DaemonSensor.class, "mDataType");
		xStream.useAttributeFor(MutablePowersupply.class, "mAddress");
		xStream.useAttributeFor(MutablePowersupply.class, "mMaximumPower");
		xStream.useAttributeFor(MutablePowersupply.class, "mMonitorFan");
		xStream.useAttributeFor(MutableBaseboard.class, "mAddress");
		xStream.useAttributeFor(MutableBackplane.class, "mAddress");
		xStream.useAttributeFor(MutableNode.class, "mAddress");
		xStream.useAttributeFor(MutableNode.class, "mLastDaemonUpdate");
		xStream.useAttributeFor(MutableNode.class, "mLastSensorUpdate");
		xStream.useAttributeFor(MutableBaseboard.class, "mBaseboardType");
		xStream.useAttributeFor(MutableNode.class, "mPowerBudget");
		xStream.useAttributeFor(MutableNode.class, "mNodeType");
		xStream.useAttributeFor(MutableFan.class, "mPosition");
		xStream.useAttributeFor(MutableFan.class, "mFanConnector");
		xStream.useAttributeFor(MutableFan.class, "mInstalled");
		xStream.useAttributeFor(MutableMaster.class, "mName");
		xStream.useAttributeFor(MutableMaster.class, "mID");
		xStream.useAttributeFor(MutableMaster.class, "mIsDataUpdated");
		xStream.useAttributeFor(MutableMaster.class, "mRackPosition");
		xStream.useAttributeFor(Version.class, "major");
		xStream.useAttributeFor(Version.class, "minor");
		xStream.useAttributeFor(Version.class, "revision");
		return xStream;
	}

	/**
	 * Works in two passes over Master1..MasterN: the first adds every configured master, and the
	 * second links partners. This lets an RCU find its RPU no matter which entry lists it first.
	 */
	public void start() throws Exception {
		if (mLog.isDebugEnabled()) mLog.debug("Starting up RECSMaster Services");

		//Start HTTP server
		HTTPServer.getInstance().start();

		//Add manually configured masters
		int nrOfMasters = Config.getPropertyInt("Master_nrOfMasters", 0);
		for (int i=1; i<=nrOfMasters; i++) {
			String hostname = Config.getProperty("Master" + i + "_hostName", "");
			// When no name is configured, the host name is used as the name.
			String name = Config.getProperty("Master" + i + "_name", hostname);
			String type = Config.getProperty("Master" + i + "_type", "");
			if (hostname.isEmpty()) {
				mLog.error("Could not add manually configured master: Master" + i + "_hostName empty");
			} else {
				try {
					InetAddress host = InetAddress.getByName(hostname);
					// An entry is skipped only when both the address and the type match this
					// process, so an entry with this host's IP but a different type, such as an
					// RPU on the same machine as this RCU, is still added.
					String modelType = "";
					if (mModelRepresentation instanceof RCU) modelType = "RCU";
					else if (mModelRepresentation instanceof RPU) modelType = "RPU";
					else if (mModelRepresentation instanceof TORServer) modelType = "TOR";
					if (!(host.equals(mModelRepresentation.getIPAddress()) && type.equals(modelType))) {
						if ("RCU".equals(type)) {
							MutableRCU rcu = new MutableRCU(name, host);
							// A master the cluster already has, for example one listed twice, is
							// not added again.
							if (!mCluster.exists(rcu)) {
								mCluster.addMaster(rcu);
								mLog.info("Added manually configured RCU '" + name + "' at " + hostname);
							}
						} else if ("RPU".equals(type)) {
							MutableRPU rpu = new MutableRPU(name, host, true);
							if (!mCluster.exists(rpu)) {
								mCluster.addMaster(rpu);
								mLog.info("Added manually configured RPU '" + name + "' at " + hostname);
							}
						} else if ("TOR".equals(type)) {
							MutableTORServer tor = new MutableTORServer(name, host);
							if (!mCluster.exists(tor)) {
								mCluster.addMaster(tor);
								mLog.info("Added manually configured TORServer '" + name + "' at " + hostname);
							}
						} else {
							mLog.error("Could not add manually configured master: Master" + i + "_type invalid");
						}
					} else {
						if (mLog.isDebugEnabled()) mLog.debug("Skipping manually configured master " + i + ": That's me!");
					}
				} catch (UnknownHostException e) {
					mLog.error("Could not add manually configured master: Master" + i + "_hostname unknown: " + e.getMessage());
				}
			}
		}
		// All masters added, now search for partners
		for (int i=1; i<=nrOfMasters; i++) {
			String hostname = Config.getProperty("Master" + i + "_hostName", "");
			String type = Config.getProperty("Master" + i + "_type", "");
			// Empty host names were already reported in the first pass, so they are skipped
			// without logging.
			if (hostname.isEmpty()) {
			} else {
				if ("RCU".equals(type)) {
					String partner = Config.getProperty("Master" + i + "_rpu", "");
					if (partner.isEmpty()) {
						mLog.error("No RPU given for manually configured RCU master " + i);
					} else {
						try {
							InetAddress masterAddr = InetAddress.getByName(hostname);
							// Both host names are resolved again, and the RCU and RPU are found by
							// comparing IP addresses against the cluster lists.
							MutableRCU master = null;
							for (Master m : mCluster.getRCUs()) {
								if (m.getIPAddress().equals(masterAddr)) {
									master = (MutableRCU) m;
									break;
								}
							}
							if (master == null) {
								mLog.error("Could not find RCU at " + hostname + " in cluster");
							} else {
								InetAddress partnerAddr = InetAddress.getByName(partner);
								RPU partnerInst = null;
								for (Master m : mCluster.getRPUs(false)) {
									if (m.getIPAddress().equals(partnerAddr)) {
										partnerInst = (RPU) m;
										break;
									}
								}
								if (partnerInst == null) {
									mLog.error("Could not find RPU at " + partner + " in cluster");
								} else {
									master.addPartner(partnerInst);
									if (mLog.isInfoEnabled()) mLog.info("Added RPU '" + partnerInst.getName() + "' as partner for RCU '" + master.getName() + "'");
								}
							}
						} catch (UnknownHostException e) {
							mLog.error("Could not find manually configured master: Master" + i + "_hostname unknown: " + e.getMessage());
						}
					}
				}
			}
		}

		//Should we start the TOR Master?
		if (mStartTORMaster) {
			// Masters of the network segment announce themselves and answer before the election
			NetworkDiscoveryService discovery = new NetworkDiscoveryService(this);
			discovery.addDevicesChangedListener(this);
			discovery.start();
			discovery.doDiscovery();
			// The fixed two-second wait is the only time allowed for answers; a master that
			// answers later is not part of the election.
			Thread.sleep(2000);

			//Only start TOR Master on one server
			mCluster.determineTORMaster();
			// The elected host starts TORMasterImpl and registers it in the cluster. With
			// forceTorMaster set, this host starts one too even when another host was elected.
			if (mCluster.getTORMasterHost().equals(mModelRepresentation)) {
				if (mLog.isInfoEnabled()) mLog.info("I am the TOR Master!");
				mTORMaster = new TORMasterImpl(mCluster, this);
				mCluster.setTORMasterInstance(mTORMaster);
				mTORMaster.start();
			} else if (Config.getPropertyBool("forceTorMaster", false)) {
				if (mLog.isInfoEnabled()) mLog.info("Running TOR Master because beeing forced by config");
				mTORMaster = new TORMasterImpl(mCluster, this);
				mCluster.setTORMasterInstance(mTORMaster);
				mTORMaster.start();
			} else {
				//Set up a remote appender that redirects log messages to the TOR Master
				redirectLogging(mCluster.getTORMasterHost());
			}
		}

	}
	
	/**
	 * Must be called before shutdown to take effect.
	 */
	public void doNotExitOnShutdown() {
		mDoNotExitOnShutdown = true;
	}
	
	/**
	 * Stops the TOR master before the HTTP server. exitCode is used only when exiting, and
	 * System.exit also runs the lock-file shutdown hook set up by isAlreadyRunning.
	 */
	public void shutdown(int exitCode) {
		mLog.info("Shutting down RECSMaster");

		//Shutdown TOR Master
		if (mTORMaster != null) {
			if (mLog.isDebugEnabled()) mLog.debug("Shutting down TOR Master");
			mTORMaster.shutdown();
		}

		//Shutdown Jetty for HTTP
		if (mLog.isDebugEnabled()) mLog.debug("Shutting down HTTP server (jetty)");
		HTTPServer.shutdown();

		if (mDoNotExitOnShutdown) {
			mLog.info("Shutdown complete (but not exiting)");
		} else {
			mLog.info("Shutdown complete, exiting");
			System.exit(exitCode);
		}
	}
	
	/**
	 * Writes the key the constructor reads, so a later instance starts with the new value.
	 */
	public void setSensorsUpdateInterval(int updateInterval) {
		mSensorsUpdateInterval = updateInterval;
		Config.setProperty("updateInterval", updateInterval);
	}
	
	public void setSensorsUpdateSeldomInterval(int updateSeldomInterval) {
		mSensorsUpdateSeldomInterval = updateSeldomInterval;
		Config.setProperty("updateSeldomInterval", updateSeldomInterval);
	}

	/**
	 * Adds a TCP socket appender named toTORMaster, pointing at the TOR master's address on port
	 * 9500, to the root logger and starts it, so every logger also sends its events there. The
	 * cast needs Log4j core as the logging implementation.
	 */
	private void redirectLogging(Master torMaster) {
		if (mLog.isInfoEnabled()) {
			mLog.info("Will now replicate logging to " + torMaster.getIPAddress().getHostAddress());
		}
		SocketAppender remoteLogger = SocketAppender.createAppender(torMaster.getIPAddress().getHostAddress(), "9500", "TCP", null, "0", "false", "toTORMaster", "false", "true", null, null, "false", null);
		org.apache.logging.log4j.core.Logger coreLogger = (org.apache.logging.log4j.core.Logger) LogManager.getRootLogger();
		coreLogger.addAppender(remoteLogger);
		remoteLogger.start();
	}

	@Override
	public void deviceDiscovered(DevicesChangedEvent e) {
		// Rebuilds a master model from the data in the announcement; a master already in the
		// cluster, as when it announces again, is ignored.
		MutableMaster master = MutableMaster.createMasterFromSerialized(e.getSerializedData());
		// a master new to the cluster is added; NetworkDiscoveryService answers it
		if (!mCluster.exists(master)) {
			mCluster.addMaster(master);
			mLog.info("Discovered " + master.getName());
		}
	}

	/**
	 * Logs the error and returns null if the configured address cannot be read or resolved, so
	 * callers must handle null.
	 */
	public InetAddress getMyIPAddress() {
		try {
			return InetAddress.getByName(NetworkConfiguration.getNetworkConfig().getIPAddress());
		} catch (IOException e) {
			mLog.catching(Level.ERROR, e);
		}
		return null;
	}
	
	public abstract String getMyName();
	
	/**
	 * Called once, from the constructor; the result becomes the model that getModelRepresentation
	 * returns.
	 */
	protected abstract MutableMaster initModelRepresentation();
	
	public final Master getModelRepresentation() {
		return mModelRepresentation;
	}
	
	/**
	 * The result starts with a space so it can be appended straight to the version number.
	 */
	public static String getBuildDate() {
		InputStream prop = null;

		try {
			Properties buildProps = new Properties();
			prop = RECSMaster.class.getResourceAsStream("/buildinfo.properties");

			if (prop == null) return "";
			buildProps.load(prop);
			return " (" + buildProps.getProperty("build.date") + ")";
		} catch (IOException e) {
			return "";
		} finally {
			if(prop!=null) {
				try {
					prop.close();
				} catch (IOException e) {
					mLog.error("Could not close buildinfo.properties");
				}
			}
		}
	}

	/**
	 * Returns false when this process gets the lock, meaning no other instance holds it, and true
	 * when another process holds it or the file cannot be opened or locked. The static flag
	 * matters because a second tryLock from the same JVM on a lock it already holds throws
	 * OverlappingFileLockException instead of returning null.
	 */
	public static boolean isAlreadyRunning() {
		if (mAlreadyCheckedIsRunning) return false;
		try {
			// Try to grab a TRUE Global Lock utilizing FileChannel...
			final File file = new File(System.getProperty("java.io.tmpdir", null), "RECS_Master.lock");
			final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
			// tryLock returns null when another process holds the lock, which falls through to
			// returning true. Once the lock is taken, the file and channel stay open on purpose:
			// closing them would release the lock, so only the shutdown hook closes them.
			final FileLock fileLock;
			try {
				fileLock = randomAccessFile.getChannel().tryLock();
			} catch (IOException e) {
				// Closes the file if locking fails and rethrows, so the outer catch returns true.
				randomAccessFile.close();
				throw e;
			}
			if (fileLock != null) {
				// Register shutdown hook to cleanly remove the lock...
				Runtime.getRuntime().addShutdownHook(new Thread() {
					public void run() {
						try {
							fileLock.release();
							randomAccessFile.close();
							if (!file.delete()) {
								mLog.error("Unable to delete lock file: " + file);
							}
						} catch (Exception e) {
							mLog.error("Unable to remove lock file: " + file, e);
						}
					}
				});
				mAlreadyCheckedIsRunning = true;
				return false;
			}
			// Another process holds the lock: this handle is closed and the method reports that an
			// instance is already running.
			randomAccessFile.close();
		} catch (IOException e) {
			return true;
		}
		return true;
	}
	
	/**
	 * Returns the same object as getMutableCluster, typed as the read-only interface.
	 */
	public RECSCluster getCluster() {
		return mCluster;
	}
	
	public MutableRECSCluster getMutableCluster() {
		return mCluster;
	}

	public abstract void requestShutdown();
}
