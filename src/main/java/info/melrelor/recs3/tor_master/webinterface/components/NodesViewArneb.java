package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.server.Resource;

import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;

import java.awt.Dimension;

/** Class represents the nodes view of the Arneb rc ontop of an rack */
public class NodesViewArneb extends AbstractNodesView {
    private static final long serialVersionUID = -8597441450257716735L;

    /**
     * Constructor.
     *
     * @param app main TorMaster WebInterface instance
     * @param rcu the rcu
     * @param sensorMode true if status view is in the sensorview mode
     */
    public NodesViewArneb(final TORMasterWebinterface app, final RCU rcu, final boolean sensorMode) {
        super(app, rcu, sensorMode);
    }

    @Override
    protected Resource getBackgroundImage() {
        if (mSensorMode) {
            return Resources.RCU_ARNEB_SENSORVIEW;
        }
        return Resources.RCU_ARNEB;
    }

    /**
     * Maps the UI component position to the RCU level id, depending on the
     * management/sensor mode.
     *
     * @param index UI component position
     * @return mapped RCU level id
     */
    @Override
    protected int getIdFromIndex(int index) {
        // Sensor mode: indices 0 to 8 give ids 9 down to 1, and indices 9 to 17 give ids 10 to 18.
        // Management mode: even index i gives i/2 + 1 (index 16 gives 9), and odd index i gives 18
        // - i/2 (index 1 gives 18, index 17 gives 10).
        if (mSensorMode) {
            if (index < 9) {
                return 9 - index;
            }
            return index + 1;
        }

        if ((index & 0x01) == 0) {
            return (index >> 1) + 1;
        }
        return 18 - (index >> 1);
    }

    /**
     * Arneb nodes view depening on the mode.
     *
     * @param index UI component position
     * @return true = reversed output; false normal output (0, 1, 2, 3, ...)
     */
    @Override
    protected boolean isReverseOrder(int index) {
        // Must agree with getIdFromIndex. The reversed positions are ids 10 to 18 in sensor mode
        // and the odd indices in management mode.
        if (mSensorMode) {
            return index >= 9;
        }
        return ((index & 0x01) != 0);
    }

    /**
     * Returns the Id of the last baseboard
     *
     * @return the id of the last baseboard
     */
    @Override
    protected int getMaxBaseBoardID() {
        // 18 = 2 columns × 9 rows, the largest id getIdFromIndex yields.
        return 18;
    }

    @Override
    protected String getPixelOffset() {
        if (mSensorMode) {
            return "top: 48px; left: 86px";
        }
        return "top: 42px; left: 21px";
    }

    /**
     * Returns the layout columns .
     *
     * This method returns the number of columns contained within the grid layout.
     *
     * @return the columns
     */
    @Override
    protected int getLayoutColumns() {
        return 2;
    }

    /**
     * Returns the layout rows.
     *
     * This method returns the number of rows contained within the grid layout.
     *
     * @return the rows
     */
    @Override
    protected int getLayoutRows() {
        return 9;
    }

    /**
     * Returns the dimension size of the node view, which is displayed in
     * managment and sensor mode.
     *
     * @return dimension of the node view
     */
    @Override
    protected Dimension getLayoutDimension() {
        if (mSensorMode) {
            return new Dimension(1376, 556);
        }
        return new Dimension(278, 688);
    }
}
