package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.server.Resource;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import info.melrelor.recs3.model.Powersupply;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

/**
 * Class represents the nodes view of the Antares rc ontop of an rack
 */
public class NodesViewAntares extends AbstractNodesView {
    private static final long serialVersionUID = 2512903906085012967L;
    
    /**
     * Keyed by supply number as a string ("1", "2"). Only installed supplies are stored, and
     * placeholders are never updated.
     */
    private final Map<String, AbstractPowerSupplyCell> mSupplyStatus = new HashMap<String, AbstractPowerSupplyCell>();

    /**
     * Constructor.
     * 
     * @param app main TorMaster WebInterface instance
     * @param rcu the rcu
     * @param sensorMode true if status view is in the sensorview mode
     */
    public NodesViewAntares(final TORMasterWebinterface app, final RCU rcu, final boolean sensorMode) {
        super(app, rcu, sensorMode);
        
        if (sensorMode) {
            // In sensor mode the supplies sit to the right of the nodes; in management mode they
            // sit at the top left.
            addComponent(getPowerSupplies(app, rcu), "top: 32px; left: 708px");
        }
        else {
            addComponent(getPowerSupplies(app, rcu), "top: -4px; left: 6px");
        }
    }
    
    /**
     * Returns a layout which contains a cell UI component for every existing powersupply.
     * If a powersupply does not exist at a given position, a dummy {@link Label} with an
     * appropriate caption is added to the layout instead
     *  
     * @param app main TorMaster WebInterface instance
     * @param rcu the rcu whose first partner holds the powersupplies
     * @return layout which contains every powersupply at a given position
     */
    private GridLayout getPowerSupplies(final TORMasterWebinterface app, final RCU rcu) {
        GridLayout supplies;
        
        if (mSensorMode) {
            // Three cells in order: supply 1, spacer, supply 2. They are stacked vertically in
            // sensor mode and horizontal in management mode.
            supplies = new GridLayout(1, 3);
        }
        else {
            supplies = new GridLayout(3, 1);
        }
        supplies.setMargin(true);

        RPU rpu = null;
        // Only the first partner is used. With no partners the grid stays empty.
        if (!rcu.getPartners().isEmpty()) {
            rpu = rcu.getPartners().get(0);
        }
        
        if (rpu != null) {
            // Supplies are numbered 1 and 2, hence i + 1.
            for (int i=0; i<2; i++) {
                final Powersupply p      = rpu.getPowersupply(i + 1);
                final Component component;
                
                // A missing supply gets a placeholder with a per-mode fixed size and the "missing"
                // style.
                if (p == null) {
                    final VerticalLayout l = new VerticalLayout();
                    
                    if (mSensorMode) {
                        l.setWidth(198, Sizeable.Unit.PIXELS);
                        l.setHeight(208, Sizeable.Unit.PIXELS);
                    }
                    else {
                        l.setWidth(104, Sizeable.Unit.PIXELS);
                        l.setHeight(94, Sizeable.Unit.PIXELS);
                    }
                    l.addStyleName("missing");

                    final Label notInstalled = new Label("Supply " + (i+1) + "<br />not installed", ContentMode.HTML);
                    notInstalled.setSizeUndefined();
                    l.addComponent(notInstalled);
                    l.setComponentAlignment(notInstalled, Alignment.MIDDLE_CENTER);

                    component = l;
                }
                else {
                    final AbstractPowerSupplyCell c;
                    if (mSensorMode) {
                        c = new PowerSupplySensorCell(rpu, p, app);
                    }
                    else {
                        c = new PowerSupplyMgmtCell(rpu, p, app);
                    }
                    
                    // Only real cells are registered, so that updateValues can refresh them.
                    mSupplyStatus.put(Integer.toString(i+1), c);
                    component = c;
                }

                ((AbstractLayout) component).addStyleName("bottomRightBorder");
                supplies.addComponent(component);

                // True only for i = 0, so one spacer always separates supply 1 from supply 2. It
                // is 32 px tall in sensor mode and 21 px wide in management mode.
                if (((i) & 0x01) == 0) {
                    final Label l = new Label();
                    if (mSensorMode) {
                        l.setHeight(32, Sizeable.Unit.PIXELS);
                    }
                    else {
                        l.setWidth(21, Sizeable.Unit.PIXELS );
                    }
                    
                    supplies.addComponent(l);
                }
            }
        }

        return supplies;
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
            return Resources.RCU_ANTARES_SENSORVIEW;
        }
        return Resources.RCU_ANTARES;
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
        // Sensor mode: indices 0, 1, 2 give ids 3, 2, 1, and indices 3, 4, 5 give ids 4, 5, 6.
        // Management mode: even indices give 1, 2, 3 (index 4 gives 3), and odd indices give 6, 5,
        // 4 (index 1 gives 6).
        if (mSensorMode) {
            if (index < 3) {
                return 3 - index;
            }
            return  index + 1;
        }

        if ((index & 0x01) == 0) {
            return (index >> 1) + 1;
        }
        return 6 - (index >> 1);
    }
    
    /**
     * Antares nodes view depening on the mode.
     * 
     * @param index UI component position
     * @return true = reversed output; false normal output (0, 1, 2, 3, ...)
     */
    @Override
    protected boolean isReverseOrder(int index) {
        // Must agree with getIdFromIndex. The reversed positions are ids 4 to 6 in sensor mode and
        // the odd indices in management mode.
        if (mSensorMode) {
            return index >= 3;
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
        // 6 = 2 columns × 3 rows.
        return 6;
    }
    
    /**
     * Returns the correct pixel offset for the first baseboard at the background image,
     * depening on the mgmt/sensor view
     * 
     * @return the pixel position (css)
     */
    @Override
    protected String getPixelOffset() {
        if (mSensorMode) {
            return "top: 52px; left: 96px";
        }
        return "top: 197px; left: 24px";
    }

    /**
     * Updates the values of the nodes view and of all power supply cells
    */
    @Override
    public void updateValues() {
        // Node cells are refreshed first, then each installed supply.
        super.updateValues();
        
        for (AbstractPowerSupplyCell c: mSupplyStatus.values()) {
            c.updateValues();
        }
    }
    
    /**
     * Returns the layout columns .
     * This method returns the number of columns contained within the grid layout.
     * 
     * @return the  columns
     */
    @Override
    protected int getLayoutColumns() {
        return 2;
    }
    
    /**
     * Returns the layout rows.
     * This method returns the number of rows contained within the grid layout.
     * 
     * @return the rows
     */
    @Override
    protected int getLayoutRows() {
        return 3;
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
            return new Dimension(920, 556);
        }
        return new Dimension(278, 460);
    }
}
