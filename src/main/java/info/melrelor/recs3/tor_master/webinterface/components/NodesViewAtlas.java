package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.server.Resource;

import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;

import java.awt.Dimension;

/**
 * Class represents the nodes view of the Atlas rc ontop of an rack
 */
public class NodesViewAtlas extends AbstractNodesView {
    private static final long serialVersionUID = 2512903906085012967L;

    /**
     * Constructor.
     * 
     * @param app main TorMaster WebInterface instance
     * @param rcu the rcu
     * @param sensorMode true if status view is in the sensorview mode
     */
    public NodesViewAtlas(TORMasterWebinterface app, final RCU rcu, final boolean sensorMode) {
        super(app, rcu, sensorMode);
    }

    /**
     * Returns the ressource path to the correct background image depeding on the current
     * management/sensor mode
     * 
     * @return ressource path
     */
    @Override
    protected Resource getBackgroundImage() {
        if (mSensorMode) {
            return Resources.RCU_ATLAS_SENSORVIEW;
        }
        return Resources.RCU_ATLAS;
    }
    
    /**
     * Maps the UI component position to the RCU level id (index 0 = Id 1).
     * 
     * @param index UI component position
     * @return mapped RCU level id
     */
    @Override
    protected int getIdFromIndex(int index) {
        // Index 0 gives id 1. With a 1×1 layout, that is the only index used.
        return index + 1;
    }
    
    /**
     * Atlas nodes view always uses the reversed order.
     * 
     * @param index UI component position
     * @return true = reversed output; false normal output (0, 1, 2, 3, ...)
     */
    @Override
    protected boolean isReverseOrder(int index) {
        // Reversed regardless of index or mode.
        return true;
    }
    
    /**
     * Returns the Id of the last baseboard
     * 
     * @return the id of the last baseboard
     */
    @Override
    protected int getMaxBaseBoardID() {
        // A single baseboard, matching the 1×1 layout and getIdFromIndex(0) = 1.
        return 1;
    }
    
    /**
     * Returns the correct pixel offset for the first baseboard at the background image,
     * depening on the mgmt/sensor view
     * 
     * @return the pixel position (css)
     */
    @Override
    protected String getPixelOffset() {
        // The offset of the single baseboard differs per mode because each mode has its own
        // background image.
        if (mSensorMode) {
            return "top: 123px; left: 0px";
        }
        return "top: 10px; left: 106px";
    }

    /**
     * Returns the layout columns .
     * This method returns the number of columns contained within the grid layout.
     * 
     * @return the  columns
     */
    @Override
    protected int getLayoutColumns() {
        return 1;
    }
    
    /**
     * Returns the layout rows.
     * This method returns the number of rows contained within the grid layout.
     * 
     * @return the rows
     */
    @Override
    protected int getLayoutRows() {
        return 1;
    }
    
    /**
     * Returns the dimension size of the node view, which is displayed in
     * managment and sensor mode.
     * 
     * @return dimension of the node view
     */
    @Override
    protected Dimension getLayoutDimension() {
        // Sensor mode is taller than it is wide, while management mode is wider than it is tall.
        if (mSensorMode) {
            return new Dimension(150, 390);
        }
        return new Dimension(243, 105);
    }
}
