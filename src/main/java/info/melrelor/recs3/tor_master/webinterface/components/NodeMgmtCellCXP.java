/*
 * Builds a 105 by 64 pixel management cell for one node, placing a node button group, a status
 * indicator and a selection checkbox at fixed absolute positions. A plain click on the node button
 * selects the node in the main app. A shift click, like the manage button, opens the inherited
 * popup, but only when control is not disabled by config and the user is not read-only.
 */
package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.Button;

import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.utils.Config;

import org.vaadin.peter.buttongroup.ButtonGroup;

public class NodeMgmtCellCXP extends AbstractNodeMgmtCell {
    private static final long serialVersionUID = -6002619700110767228L;

    /**
     * Constructor.
     * Creates a new Management node Cell for one node.
     * The nodes are labeled as horizontal blades.
     * 
     * @param rcu the rcu the node belongs to
     * @param baseb not used by this method
     * @param nde the node data
     * @param app reference to main app
     */
    public NodeMgmtCellCXP(final RCU rcu, final Baseboard baseb, final Node nde, final TORMasterWebinterface app) {
        super(rcu, nde, app);
        
        setWidth(105, Sizeable.Unit.PIXELS);
        setHeight(64, Sizeable.Unit.PIXELS);

        addComponent(mPopup, "top: 58px; left: 72px");

        ButtonGroup btnGroup = new ButtonGroup();
        Button btnNode       = new Button("Node " + nde.getRCULevelId());
        btnNode.setWidth(59, Sizeable.Unit.PIXELS);

        // This listener does no role or config check of its own; it relies on the manage button
        // being added to the group only when control is allowed.
        final Button btnManage = new Button();
        btnManage.setIcon(Resources.ICON_MANAGE);
        btnManage.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 1611985274852753983L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                mPopup.setPopupVisible(true);
            }
        });

        btnGroup.addButton(btnNode);
        if (!Config.getPropertyBool("disableControl", false) &&
                !TORMasterWebinterface.isUserInRole(TORMasterWebinterface.UserRole.ReadOnly)) {
            btnGroup.addButton(btnManage);
        }
        else {
            // Without the manage button, the node button widens from 59 to 95 pixels to fill the
            // space in the group.
            btnNode.setWidth(95, Sizeable.Unit.PIXELS);
        }
        btnNode.addClickListener(new Button.ClickListener() {
            private static final long serialVersionUID = 18774556045731034L;

            @Override
            public void buttonClick(Button.ClickEvent event) {
                // The shift path repeats the same role and config checks, so read-only users, or a
                // disabled control setting, fall through to plain node selection.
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

        addComponent(btnGroup, "top: 5px; left: 5px");
        addComponent(mStatus, "top: 38px; left: 72px");
        // The checkbox sits 2 pixels left of and 1 pixel above the status indicator, so the two
        // overlap almost exactly.
        addComponent(mChkSelect, "top: 37px; left: 70px");
    }
}
