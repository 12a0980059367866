package info.melrelor.recs3.management.daemon;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a single multipath daemon managment from other daemon management
 * implementations
 */
public final class MultipathDaemonManagement extends AbstractDaemonManagement {

    private final List<AbstractDaemonManagement> mDaemonManagements;

    public MultipathDaemonManagement() {
        mDaemonManagements = new ArrayList<AbstractDaemonManagement>();
    }

    @Override
    public void updateSensorValues() {
        for (AbstractDaemonManagement dm : mDaemonManagements) {
            dm.updateSensorValues();
        }
    }

    @Override
    public void shutdown() {
        for (AbstractDaemonManagement dm : mDaemonManagements) {
            dm.shutdown();
        }
    }

    @Override
    public void sendDaemonMessage(final int baseboardID, final int moduleID, final byte[] message) {
        for (AbstractDaemonManagement dm : mDaemonManagements) {
            dm.sendDaemonMessage(baseboardID, moduleID, message);
        }
    }

    @Override
    public void addDaemonSensorsListener(final DaemonSensorsListener listener, final int baseboardID, final int moduleID) {
        for (AbstractDaemonManagement dm : mDaemonManagements) {
            dm.addDaemonSensorsListener(listener, baseboardID, moduleID);
        }
    }

    @Override
    public void removeDaemonSensorsListener(final DaemonSensorsListener listener) {
        for (AbstractDaemonManagement dm : mDaemonManagements) {
            dm.removeDaemonSensorsListener(listener);
        }
    }

    /**
     * Adds a daemon management path to the multipath.
     * 
     * Needs to be called for every path you want to add to this multipath daemon management.
     * 
     * @param daemonManagement daemon management to add
     */
    public void addPath(final AbstractDaemonManagement daemonManagement) {
        mDaemonManagements.add(daemonManagement);
    }
}
