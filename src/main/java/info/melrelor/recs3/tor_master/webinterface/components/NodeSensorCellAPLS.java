package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.server.Sizeable;

import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;

/**
 * Class represents an compute node sensor cell of the under rack
 * compute nodes of an RC under rack
 */
public class NodeSensorCellAPLS extends AbstractNodeSensorCell {
    private static final long serialVersionUID = -8128627424838395182L;
    
    /**
     * Constructor.
     * Creates a new sensor node Cell for one node.
     * The nodes are labeled as vertical blades 
     * 
     * @param rcu the rcu the node belongs to
     * @param baseb not used by this method
     * @param nde the node data
     */
    public NodeSensorCellAPLS(final RCU rcu, final Baseboard baseb, final Node nde) {
        super(rcu, nde);
        
        // The cell is 214 px tall, which holds the plots at top 14 px plus 198 px height (212 px).
        setWidth(32, Sizeable.Unit.PIXELS);
        setHeight(214, Sizeable.Unit.PIXELS);

        mNodeLbl.setWidth(30, Sizeable.Unit.PIXELS);
        addComponent(mNodeLbl, "left: 0px;");   
        
        mPowerUsagePlot.setSize(20, 198);
        addComponent(mPowerUsagePlot, "left: -1px; top: 14px;");
        
        mTemperaturePlot.setSize(20, 198);
        addComponent(mTemperaturePlot, "left: 10px; top: 14px;");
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
