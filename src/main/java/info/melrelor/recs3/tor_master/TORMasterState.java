package info.melrelor.recs3.tor_master;

import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.utils.Config;

import java.nio.file.AccessDeniedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class containing the state of a {@link TORMasterImpl}.
 */
public class TORMasterState {

    // ----------------------------------------------------------------------------------------------------------------
    // Fields
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * List of all nodes that are currently starting.
     */
    private final List<TORMasterImpl.StartingNode> mStartingNodes;
    /**
     * List of all nodes that are currently in Initialize and are waiting for being set to Start.
     */
    private final List<TORMasterImpl.StartingNode> mWaitingForStartNodes;

    /** Update timer period in ms, defaults to 1s */
    private int mSensorsUpdateInterval =    Config.getPropertyInt("updateInterval", 1 * 1000);
    /** The time of the last warning or critical event, in ms since epoch */
    private long mLastWarningOrCriticalEvent = 0L;

    /**
     * Locked nodes, mapped to the name of the user who locked them
     */
    private final Map<Node, String> mLockedNodes;

    // ----------------------------------------------------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------------------------------------------------

    /**
     * Creates a new {@link TORMasterState} instance.
     */
    public TORMasterState() {
        // These lists are not guarded here; the getters return them live, so callers must
        // coordinate access.
        mStartingNodes = new ArrayList<>(1);
        mWaitingForStartNodes = new ArrayList<>(1);
        // Keyed by Node, so lookups depend on Node's equals and hashCode. It is read and written
        // only under its own monitor.
        mLockedNodes = new HashMap<>();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Methods
    // ----------------------------------------------------------------------------------------------------------------

    /**
    * Sets the sensors update interval.
    *
    * @param updateInterval The new interval, in ms.
    */
    public final void setSensorsUpdateInterval(int updateInterval) {
        // Stored as given, with no range check. The initial value comes from the "updateInterval"
        // property, default 1000.
        mSensorsUpdateInterval = updateInterval;
    }

    /**
     * Returns the sensors update interval.
     *
     * @return The update interval, in ms.
     */
    public final int getSensorsUpdateInterval() {
        return mSensorsUpdateInterval;
    }

    /**
     * @return The time of the last warning or critical event, in ms since epoch. 0 if no warning or
     *         critical event occurred since application start.
     */
    public long getLastWarningOrCriticalEvent() {
        return mLastWarningOrCriticalEvent;
    }

    /**
     * Sets the time of the last warning or critical event to the specified value
     * @param time The time to set
     */
    public void setLastWarningOrCriticalEvent(long time) {
        mLastWarningOrCriticalEvent = time;
    }

    /**
     * Returns a mutable list of all nodes currently starting.
     */
    public List<TORMasterImpl.StartingNode> getStartingNodes() {
        return mStartingNodes;
    }

    /**
     * Returns a mutable list of all nodes that are currently in Initialize and are waiting for being set to Start.
     */
    public List<TORMasterImpl.StartingNode> getWaitingForStartNodes() {
        return mWaitingForStartNodes;
    }


    /**
     * Locks a node on a specified server so that only a specified user can perform actions on it.
     *
     * @param node The node to lock
     * @param userName The user that should be able to perform actions on the node
     * @param state The lock state to set. Set to true to lock it or to false to unlock it.
     */
    public void lockNode(Node node, String userName, boolean state) throws AccessDeniedException {
        // The whole check-then-update runs under the map's monitor, so two users cannot both lock
        // the same node.
        synchronized (mLockedNodes) {
            String user = mLockedNodes.get(node);
            if (state) {
                if (user != null) {
                    // The same user locking again leaves the lock unchanged; another user is
                    // refused. A null userName never equals the owner, so it is refused.
                    if (!user.equals(userName)) {

                        throw new AccessDeniedException("Node " + node.getRCULevelId() + " is already locked by user " + user);
                    }
                } else {
                    // A null userName stores null, which getNodeLocked reports as unlocked.
                    mLockedNodes.put(node, userName);
                }
            } else {
                // Unlocking a node that is not locked does nothing. Only the user who holds the
                // lock may unlock it.
                if (user != null) {
                    if (!user.equals(userName)) {
                        throw new AccessDeniedException("Node " + node.getRCULevelId() + " was locked by user " + user);
                    } else {
                        mLockedNodes.remove(node);
                    }
                }
            }
        }
    }

    /**
     * Returns if this node is locked on this server
     *
     * @param node The node to check
     * @return null if the node is unlocked, else the user name that locked the node
     */
    public String getNodeLocked(Node node) {
        synchronized (mLockedNodes) {
            // Read under the same monitor as lockNode, so the result never reflects half an
            // update.
            return mLockedNodes.get(node);
        }
    }

}
