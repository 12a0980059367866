/*
 * Builds the management cell for one node. The constructor keeps the node, builds a popup of power
 * command buttons, creates a hidden selection checkbox and creates a status label from the node's
 * current health. Each command button first hides the popup and then passes its command with the
 * cell's RCU and node to the web interface; any exception becomes an error notification. The
 * protected components are created here but not added to the layout in this class. updateValues
 * refreshes the status label and the powerOn style, and setSelectionMode switches between checkbox
 * and status label.
 */
package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.VerticalLayout;

import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;

/**
 * Abstract class for node cell views that handle the management of specific nodes.
 */
public abstract class AbstractNodeMgmtCell extends AbstractNodeCell {
	private static final long serialVersionUID = -8128627424838395182L;
	
	protected final PopupView mPopup;
	protected final CheckBox mChkSelect;
	private final Node mNode;
	protected final StatusLabel mStatus;
	
	public AbstractNodeMgmtCell(final RCU rcu, final Node nde, final TORMasterWebinterface app) {
		// init internal variables
		mNode = nde;
		
		// popup
		mPopup = new PopupView("", getManagePopup(app, rcu, nde));
		// A zero pixel height keeps the popup's empty minimized text from taking vertical space in
		// the cell.
		mPopup.setHeight(0f, Unit.PIXELS);

		mChkSelect = new CheckBox();
		mChkSelect.setVisible(false);
		// The checkbox carries its node as data, so a checkbox alone is enough to find its node.
		mChkSelect.setData(nde);
		
		mStatus = new StatusLabel(nde.getHealth(), true);
	}
	
	/**
	 * This runs before mPopup is assigned, but the listeners read mPopup only when clicked, after
	 * the constructor has finished.
	 */
	private Component getManagePopup(final TORMasterWebinterface app, final RCU rcu, final Node node) {
		VerticalLayout l = new VerticalLayout();
		l.setSizeUndefined();
		
		Button b = new Button("On");
		b.addClickListener(new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				// The popup is hidden before the command runs, so it closes even when the command
				// throws.
				closePopup();
				try {
					app.checkAndExecuteNodeCommand(rcu, node, TORMasterWebinterface.NodeCommand.Start, null);
				} catch (Exception e) {
					Notification.show("Could not start node\n", e.getMessage(), Notification.Type.ERROR_MESSAGE);
				}
			}
		});
		b.setWidth(200f, Unit.PIXELS);
		l.addComponent(b);
		
		// exclude press power button on APLS nodes
		if (node.getNodeType().isCXP()) {
			// Only nodes whose type reports CXP get the power button entry.
			b = new Button("Press power button");
			b.addClickListener(new Button.ClickListener() {
				@Override
				public void buttonClick(Button.ClickEvent event) {
					closePopup();
					try {
						app.checkAndExecuteNodeCommand(rcu, node, TORMasterWebinterface.NodeCommand.Powerbutton, null);
					} catch (Exception e) {
						Notification.show("Could not press power button\n", e.getMessage(), Notification.Type.ERROR_MESSAGE);
					}
				}
			});
			b.setWidth(200f, Unit.PIXELS);
			l.addComponent(b);
		}
		
		b = new Button("Hard off");
		b.addClickListener(new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				closePopup();
				try {
					app.checkAndExecuteNodeCommand(rcu, node, TORMasterWebinterface.NodeCommand.HardOff, null);
				} catch (Exception e) {
					Notification.show("Could not turn off node\n", e.getMessage(), Notification.Type.ERROR_MESSAGE);
				}
			}
		});
		b.setWidth(200f, Unit.PIXELS);
		l.addComponent(b);
		
		b = new Button("Reset");
		b.addClickListener(new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				closePopup();
				try {
					app.checkAndExecuteNodeCommand(rcu, node, TORMasterWebinterface.NodeCommand.Reset, null);
				} catch (Exception e) {
					Notification.show("Could not reset node\n", e.getMessage(), Notification.Type.ERROR_MESSAGE);
				}
			}
		});
		b.setWidth(200f, Unit.PIXELS);
		l.addComponent(b);
		
		b = new Button("To KVM");
		b.addClickListener(new Button.ClickListener() {
			@Override
			public void buttonClick(Button.ClickEvent event) {
				closePopup();
				// KVM selection goes straight to the node rather than through the web interface's
				// command check.
				node.selectKVM();
			}
		});
		b.setWidth(200f, Unit.PIXELS);
		l.addComponent(b);
		
		return l;
	}
	
	private void closePopup() {
		mPopup.setPopupVisible(false);
	}
	
	public void updateValues() {
		mStatus.update(mNode.getHealth());
		// The powerOn style is added or removed on every update, so the cell always follows the
		// node's latest power state.
		if (mNode.isOn()) {
			addStyleName("powerOn");
		} else {
			removeStyleName("powerOn");
		}
	}

	/**
	 * Checkbox and status label are never visible together; selection mode shows the checkbox and
	 * hides the status.
	 */
	public void setSelectionMode(boolean selectionMode) {
		mChkSelect.setVisible(selectionMode);
		mStatus.setVisible(!selectionMode);
	}

	public void setCheckboxValue(boolean state) {
		mChkSelect.setValue(state);
	}

	public boolean getCheckboxValue() { 
		return mChkSelect.getValue(); 
	}

	public Node getNode() {
		return mNode;
	}
}
