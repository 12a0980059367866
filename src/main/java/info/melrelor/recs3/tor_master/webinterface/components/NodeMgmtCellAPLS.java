package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.Button;

import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.utils.Config;

/**
 * Class represents an compute node management cell of the under rack
 * compute nodes of an RC under rack
 */
public class NodeMgmtCellAPLS extends AbstractNodeMgmtCell {
    private static final long serialVersionUID = -8128627424838395182L;
    
    /**
     * Constructor.
     * Creates a new Management node Cell for one node.
     * The nodes are labeled as vertical blades 
     * 
     * @param rcu the rcu the node belongs to
     * @param baseb not used by this method
     * @param nde the node data
     * @param app reference to main app
     */
    public NodeMgmtCellAPLS(final RCU rcu, final Baseboard baseb, final Node nde, final TORMasterWebinterface app) {
        // baseb is unused. This cell only needs the RCU and the node.
        super(rcu, nde, app); 

        setWidth(105, Sizeable.Unit.PIXELS);
        setHeight(16, Sizeable.Unit.PIXELS);
        
        addComponent(mPopup, "top: 58px; left: 72px");
        
        Button btnNode = new Button("Node " + nde.getRCULevelId());
        btnNode.setStyleName("small");
        btnNode.setWidth(79, Sizeable.Unit.PIXELS);
        btnNode.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = -6713375913594274290L;
            
            @Override
            public void buttonClick(Button.ClickEvent event) {
                // Shift-click is the only way to open the management popup in this cell. It only
                // works for users who are not read-only while "disableControl" is false (the
                // default). Any other click selects the node.
                if (event.isShiftKey() &&
                        !TORMasterWebinterface.isUserInRole(TORMasterWebinterface.UserRole.ReadOnly) &&
                        !Config.getPropertyBool("disableControl", false)) {
                    mPopup.setPopupVisible(true);
                }
                else {
                    app.selectNode(rcu, nde);
                }
            }
        });
        addComponent(btnNode, "top: -2px; left: 2px");
        
        // The status indicator and the selection checkbox share nearly the same position.
        addComponent(mStatus, "top: -1px; left: 84px"); 
        addComponent(mChkSelect, "top: -2px; left: 82px");
    }
}
