package info.melrelor.recs3.tor_master;

import com.vaadin.server.ErrorHandler;

import info.melrelor.recs3.RECSMaster;
import info.melrelor.recs3.RPC.ITORMasterCommands;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RECSCluster;
import info.melrelor.recs3.model.util.NotifyUserListener;
import info.melrelor.recs3.model.util.SerialConsoleListener;

import it.jnrpe.server.JNRPEServer;

import java.nio.file.AccessDeniedException;

import javax.naming.CommunicationException;

/**
 * Operations a TOR master offers to the rest of the program. The String-based startNode is also
 * declared by ITORMasterCommands.
 */
public interface TORMaster extends ITORMasterCommands {

    // ----------------------------------------------------------------------------------------------------------------
    // Public Methods
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Starts the {@link TORMaster} implementation.
     */
    void start();

    /**
     * DummyTORMaster implements this as a no-op, so callers cannot rely on it blocking.
     */
    void run();

    /**
     * Shuts down the {@link TORMaster} instance.
     */
    void shutdown();

    /**
     * Returns a reference to the RECSCluster from this TORMaster.
     */
    RECSCluster getCluster();

    /**
     * May return null; DummyTORMaster always does.
     */
    JNRPEServer getJnrpeServer();

    /**
     * Sets the update interval for the sensors update.
     *
     * @param updateInterval The new interval, in ms.
     */
    void setSensorsUpdateInterval(int updateInterval);

    /**
     * Returns the update interval for the sensors update.
     *
     * @return The update interval, in ms.
     */
    int getSensorsUpdateInterval();

    /**
     * Starts or restarts a node.
     *
     * The result of this operation can be checked by observing the current state of the node.
     *
     * @param rcu The RCU of the node
     * @param node The node to (re)start.
     * @throws IllegalStateException No RCULevelID specified or no node at the RCULevelID available
     * @throws UnsupportedNodeException Unsupported node configuration
     * @throws CommunicationException Unable to communicate with service processor (initiating node reset)
     */
    void startNode(RCU rcu, Node node)
            throws IllegalStateException, UnsupportedNodeException, CommunicationException;

    /**
     * Starts or restarts a node.
     *
     * The result of this operation can be checked by observing the current state of the node.
     *
     * @param rcuId The id of the RCU of the node
     * @param nodeId The id of the node to (re)start.
     * @return True if the node exists and was (re-)started, false otherwise.
     * @throws IllegalStateException Node already on
     * @throws UnsupportedNodeException Unsupported node configuration
     * @throws CommunicationException Unable to communicate with service processor (initiating node reset)
     */
    @Override
    boolean startNode(String rcuId, String nodeId)
            throws IllegalStateException, UnsupportedNodeException, CommunicationException;

    /**
     * May return null; DummyTORMaster always does.
     */
    RECSMaster getHost();

    /**
     * Returns the custom {@link ErrorHandler} used for Vaadin error handling
     * @return The {@link ErrorHandler}
     */
    ErrorHandler getCustomVaadinErrorHandler();

    /**
     * Sets a custom ErrorHandler to use for Vaadin error handling.
     * @param errorHandler The {@link ErrorHandler} to set
     */
    void setCustomVaadinErrorHandler(ErrorHandler errorHandler);

    /**
     * Adds a NotifyUserListener, which is used to show notifications on the client
     * when a node state changes.
     *
     * @param listener The listener to store
     */
    void addNotifyUserListener(NotifyUserListener listener);

    /**
     * Removes a previously added NotifyUserListener
     *
     * @param listener The listener to remove, as passed to {@link #addNotifyUserListener(NotifyUserListener)}
     */
    void removeNotifyUserListener(NotifyUserListener listener);

    /**
     * Counterpart of removeSerialConsoleListener. DummyTORMaster ignores both.
     */
    void addSerialConsoleListener(SerialConsoleListener listener);

    /**
     * Takes the listener as it was passed to addSerialConsoleListener.
     */
    void removeSerialConsoleListener(SerialConsoleListener listener);

    /**
     * @return The time of the last warning or critical event, in ms since epoch. 0 if no warning or
     *         critical event occurred since application start.
     */
    long getLastWarningOrCriticalEvent();

    /**
     * Resets the status of the last warning or critical event to 0.
     */
    void resetLastWarningOrCriticalEvent();

    /**
     * Takes the RCU whose serial console is served, while the stop and query calls take none.
     */
    void startSerialTelnetServer(RCU rcu);

    void stopSerialTelnetServer();

    /**
     * Reports whether a server started by startSerialTelnetServer is still running. DummyTORMaster
     * always returns false.
     */
    boolean isSerialTelnetServerRunning();

    /**
     * Locks a node on a specified server so that only a specified user can perform actions on it.
     *
     * @param node The node to lock
     * @param userName The user that should be able to perform actions on the node
     * @param state The lock state to set. Set to true to lock it or to false to unlock it.
     */
    void lockNode(Node node, String userName, boolean state) throws AccessDeniedException;

    /**
     * Returns if this node is locked on this server
     *
     * @param node The node to check
     * @return null if the node is unlocked, else the user name that locked the node
     */
    String getNodeLocked(Node node);

    /**
     * Set the service status.
     * @param enableRest true if the REST service should be enabled
     * @param enableIpmi true if the IPMI service should be enabled
     * @param enableNagios true if the Nagios service should be enabled
     */
    void setServiceStatus(boolean enableRest, boolean enableIpmi, boolean enableNagios);

}
