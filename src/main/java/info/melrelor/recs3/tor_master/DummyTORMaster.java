/*
 * Stands in for a TORMaster with a fixed cluster. The constructor builds one RCU with two
 * baseboards and a backplane, wires it to a simulated management layer through a local RPC
 * handler, and registers it as the cluster's master. Every other method is a no-op or returns a
 * constant, so only getCluster exposes real state. Nothing started, locked or configured through
 * this class has any effect.
 */
package info.melrelor.recs3.tor_master;

import com.vaadin.server.ErrorHandler;

import info.melrelor.recs3.RECSMaster;
import info.melrelor.recs3.RPC.RCUMasterHandler;
import info.melrelor.recs3.management.BackplaneInitData;
import info.melrelor.recs3.management.BaseboardInitData;
import info.melrelor.recs3.management.IRCUManagementInterface;
import info.melrelor.recs3.management.hardwareconfig.AbstractRcuHardwareConfiguration;
import info.melrelor.recs3.management.hardwareconfig.HardwareDatabase;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RECSCluster;
import info.melrelor.recs3.model.mutable.MutableRCU;
import info.melrelor.recs3.model.mutable.MutableRECSCluster;
import info.melrelor.recs3.model.util.NotifyUserListener;
import info.melrelor.recs3.model.util.SerialConsoleListener;
import info.melrelor.recs3.simulation.RCUSimulationManagement;
import info.melrelor.recs3.utils.firmware.Version;

import it.jnrpe.server.JNRPEServer;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.AccessDeniedException;

import javax.naming.CommunicationException;

public class DummyTORMaster implements TORMaster {

    // ----------------------------------------------------------------------------------------------------------------
    // Fields
    // ----------------------------------------------------------------------------------------------------------------

    private MutableRECSCluster mCluster;

    // ----------------------------------------------------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------------------------------------------------

    public DummyTORMaster() {

        // If the local host cannot be resolved, the exception is swallowed and mCluster stays
        // null, so getCluster then returns null.
        try {
            MutableRCU rcu = new MutableRCU("Dummy", InetAddress.getLocalHost());
            // The two baseboards, keyed 1 and 2, use different board and node types, each with
            // firmware version 3.0.0.
            rcu.addBaseboard(1,
                    new BaseboardInitData(Baseboard.BaseboardType.APLS, 4, Node.NodeType.APLS, new Version(3, 0, 0), 3));
            rcu.addBaseboard(2,
                    new BaseboardInitData(Baseboard.BaseboardType.CXP, 1, Node.NodeType.CXP_TYPE_6, new Version(3, 0, 0), 2));

            rcu.addBackplane(1, new BackplaneInitData(true, true, new Version(3, 0, 0), 0));

            // The configuration looked up for the ANTARES type is cast to the concrete class the
            // simulation takes; a configuration of any other class would throw ClassCastException
            // here.
            final IRCUManagementInterface management = new RCUSimulationManagement(
                    (AbstractRcuHardwareConfiguration)HardwareDatabase.getConfiguration(RCU.RcuType.ANTARES));

            final RCUMasterHandler rpcImplementation = new RCUMasterHandler(null, management);
            rcu.connectLocal(rpcImplementation, management);

            // The cluster is created only after the RCU is fully wired, and this RCU is its only
            // master.
            mCluster = new MutableRECSCluster();
            mCluster.addMaster(rcu);
        } catch (UnknownHostException e) {
            // do nothing
        }
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Methods
    // ----------------------------------------------------------------------------------------------------------------

    @Override
    public boolean appendToSerialConsole(String data, String rcuId) {
        // Serial data is never accepted.
        return false;
    }

    @Override
    public void start() {
        // do nothing
    }

    @Override
    public void run() {
        // do nothing
    }

    @Override
    public void shutdown() {
        // do nothing
    }

    @Override
    public RECSCluster getCluster() {
        return mCluster;
    }

    /**
     * Returns null, as no JNRPE server exists here.
     */
    @Override
    public JNRPEServer getJnrpeServer() {
        return null;
    }

    @Override
    public void setSensorsUpdateInterval(int updateInterval) {
        // do nothing
    }

    /**
     * Always 1000 ms, because setSensorsUpdateInterval above discards its argument.
     */
    @Override
    public int getSensorsUpdateInterval() {
        return 1000;
    }

    @Override
    public void startNode(RCU rcu, Node node)
            throws IllegalStateException, UnsupportedNodeException, CommunicationException {
        // do nothing
    }

    /**
     * Reports that no node was started, whatever the ids. Together with the other overload doing
     * nothing, node state never changes through this class.
     */
    @Override
    public boolean startNode(String rcuId, String nodeId)
            throws IllegalStateException, UnsupportedNodeException, CommunicationException {
        return false;
    }

    /**
     * No host RECSMaster; callers get null.
     */
    @Override
    public RECSMaster getHost() {
        return null;
    }

    @Override
    public void addNotifyUserListener(NotifyUserListener listener) {
        // do nothing
    }

    @Override
    public void removeNotifyUserListener(NotifyUserListener listener) {
        // do nothing
    }

    @Override
    public void addSerialConsoleListener(SerialConsoleListener listener) {
        // do nothing
    }

    @Override
    public void removeSerialConsoleListener(SerialConsoleListener listener) {
        // do nothing
    }

    /**
     * Per the interface contract, 0 means no warning or critical event has occurred.
     */
    @Override
    public long getLastWarningOrCriticalEvent() {
        return 0L;
    }

    @Override
    public void resetLastWarningOrCriticalEvent() {
        // do nothing
    }

    @Override
    public void startSerialTelnetServer(RCU rcu) {
        // do nothing
    }

    @Override
    public void stopSerialTelnetServer() {
        // do nothing
    }

    @Override
    public boolean isSerialTelnetServerRunning() {
        return false;
    }

    /**
     * Never throws and stores nothing, so getNodeLocked below reports every node as unlocked.
     */
    @Override
    public void lockNode(Node node, String userName, boolean state) throws AccessDeniedException {
        // do nothing
    }

    @Override
    public String getNodeLocked(Node node) {
        return null;
    }

    @Override
    public void setServiceStatus(boolean enableRest, boolean enableIpmi, boolean enableNagios) {
        // do nothing
    }

    /**
     * No custom error handler is kept; the setter below discards its argument.
     */
    @Override
    public ErrorHandler getCustomVaadinErrorHandler() {
        return null;
    }

    @Override
    public void setCustomVaadinErrorHandler(ErrorHandler errorHandler) {
        // do nothing
    }

}
