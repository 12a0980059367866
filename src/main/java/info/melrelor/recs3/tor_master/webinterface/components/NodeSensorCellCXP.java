package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.server.Sizeable;

import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.tor_master.webinterface.components.flot.Flot;

/**
 * Sensor cell for one node, drawn as a horizontal blade. It holds power and temperature plots side
 * by side.
 */
public class NodeSensorCellCXP extends AbstractNodeSensorCell {
    private static final long serialVersionUID = -6002619700110767228L;
    
    /**
     * Constructor.
     * Creates a new sensor node Cell for one node.
     * The nodes are labeled as horizontal blades.
     * 
     * @param rcu the rcu the node belongs to
     * @param baseb not used by this method
     * @param nde the node data
     */
    public NodeSensorCellCXP(final RCU rcu, final Baseboard baseb, final Node nde) {
        super(rcu, nde);

        setWidth(128, Sizeable.Unit.PIXELS);
        setHeight(214, Sizeable.Unit.PIXELS);

        mNodeLbl.setWidth(126, Sizeable.Unit.PIXELS);
        addComponent(mNodeLbl, "left: 0px;");   
        
        mPowerUsagePlot.setSize(68, 198);
        // The X axis carries the unit: watts here, °C for the temperature plot.
        mPowerUsagePlot.setAxisLabel(Flot.AxisID.X, "W");
        addComponent(mPowerUsagePlot, "left: -1px; top: 14px;");
        
        mTemperaturePlot.setSize(68, 198);
        mTemperaturePlot.setAxisLabel(Flot.AxisID.X, "°C");
        addComponent(mTemperaturePlot, "left: 58px; top: 14px;");
    }

    /**
     * Sensor cells have no selection checkbox, so this is a no-op.
     */
    @Override
    public void setSelectionMode(boolean v) {

    }

    /**
     * No checkbox to set, so this is a no-op.
     */
    @Override
    public void setCheckboxValue(boolean state) {
    	
    }
}
