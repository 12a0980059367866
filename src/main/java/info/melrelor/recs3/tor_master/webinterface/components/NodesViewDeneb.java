package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.server.Resource;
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
 * Implements the node view for Deneb RCUs.
 *
 */
public class NodesViewDeneb extends AbstractNodesView {

	/** Part of the Serializable interface. */
	private static final long serialVersionUID = -6872916590080026848L;

	/** The status of all power supplies. */
	private final Map<String, AbstractPowerSupplyCell> mSupplyStatus = new HashMap<>();

	/**
	 * Creates a new node view for an RCU which is only used for Deneb RCUs.
	 * 
	 * @param app The central web interface.
	 * @param rcu The RCU, for which this node view is created, should be a Deneb RCU.
	 * @param sensorMode {@code true} to use sensor mode or {@code false} for management mode.
	 */
	public NodesViewDeneb(TORMasterWebinterface app, RCU rcu, boolean sensorMode) {
		// The supply grid is placed at a different fixed position in each mode, on top of the
		// mode's background image.
		super(app, rcu, sensorMode);
		if (sensorMode) {
			addComponent(getPowerSupplies(app, rcu), "top: 32px; left: 708px");
		} else {
			addComponent(getPowerSupplies(app, rcu), "top: 400px; left: 6px");
		}
	}

	/**
	 * Creates an image of all power supplies of an RCU.
	 * 
	 * @param app The central web interface.
	 * @param rcu The RCU of which the power supplies should be monitored.
	 * @return an image of all power supplies.
	 */
	private GridLayout getPowerSupplies(TORMasterWebinterface app, RCU rcu) {
		// Sensor mode stacks the cells in one column and management mode lines them up in one row.
		// Four supply cells plus two spacers use six of the seven slots.
		GridLayout supplies;
		if (mSensorMode) {
			supplies = new GridLayout(1, 7);
		} else {
			supplies = new GridLayout(7, 1);
		}
		supplies.setMargin(true);
		RPU rpu = null;
		// Only the first partner is used. With no partner the grid is returned empty.
		if (!rcu.getPartners().isEmpty()) {
			rpu = rcu.getPartners().get(0);
		}
		if (rpu != null) {
			for (int i = 0; i < 4; i++) {
				// Supply addresses are 1-based, so loop index 0..3 asks for supplies 1..4.
				Powersupply p = rpu.getPowersupply(i + 1);
				Component component;
				// A supply that is not installed gets a placeholder of the mode's cell size. It is
				// not put into mSupplyStatus, so updateValues never touches it.
				if (p == null) {
					VerticalLayout l = new VerticalLayout();
					if (mSensorMode) {
						l.setWidth(198, Unit.PIXELS);
						l.setHeight(208, Unit.PIXELS);
					} else {
						l.setWidth(52, Unit.PIXELS);
						l.setHeight(94, Unit.PIXELS);
					}
					l.addStyleName("missing");
					Label notInstalled = new Label("Supply " + (i + 1) + "<br />not installed", ContentMode.HTML);
					notInstalled.setSizeUndefined();
					l.addComponent(notInstalled);
					l.setComponentAlignment(notInstalled, Alignment.MIDDLE_CENTER);
					component = l;
				} else {
					AbstractPowerSupplyCell c;
					if (mSensorMode) {
						c = new PowerSupplySensorCell(rpu, p, app);
					} else {
						c = new PowerSupplyMgmtCell(rpu, p, app);
					}
					// The key is the supply address as text, "1" to "4". Only installed supplies
					// get an entry.
					mSupplyStatus.put(Integer.toString(i + 1), c);
					component = c;
				}
				((AbstractLayout) component).addStyleName("bottomRightBorder");
				supplies.addComponent(component);
				// A spacer follows supplies 1 and 3 (i = 0 and 2), giving the order 1, gap, 2, 3,
				// gap, 4. It is tall in a column and wide in a row.
				if ((i & 1) == 0) {
					Label l = new Label();
					if (mSensorMode) {
						l.setHeight(32, Unit.PIXELS);
					} else {
						l.setWidth(10, Unit.PIXELS);
					}
					supplies.addComponent(l);
				}
			}
		}
		return supplies;
	}

	/**
	 * @see AbstractNodesView#getBackgroundImage()
	 */
	@Override
	protected Resource getBackgroundImage() {
		if (mSensorMode) {
			return Resources.RCU_DENEB_SENSORVIEW;
		}
		return Resources.RCU_DENEB;
	}

	/**
	 * @see AbstractNodesView#getIdFromIndex(int)
	 */
	@Override
	protected int getIdFromIndex(int index) {
		// Slot indices are 0-based and IDs 1-based: index 0 shows ID 1, index 29 shows ID 30.
		return index + 1;
	}

	/**
	 * @see AbstractNodesView#isReverseOrder(int)
	 */
	@Override
	protected boolean isReverseOrder(int index) {
		// Every slot of this view is shown in reverse order.
		return true;
	}

	/**
	 * @see AbstractNodesView#getMaxBaseBoardID()
	 */
	@Override
	protected int getMaxBaseBoardID() {
		// Matches the one column by 30 rows of the layout, one slot per ID.
		return 30;
	}

	/**
	 * @see AbstractNodesView#getPixelOffset()
	 */
	@Override
	protected String getPixelOffset() {
		if (mSensorMode) {
			return "top: 123px; left: 0px";
		}
		return "top: 10px; left: 106px";
	}

	/**
	 * Overridden to also include the values of the power supplies.
	 * @see AbstractNodesView#updateValues()
	 */
	@Override
	public void updateValues() {
		// Node values are refreshed first, then each installed supply cell.
		super.updateValues();
		for (AbstractPowerSupplyCell c : mSupplyStatus.values()) {
			c.updateValues();
		}
	}

	/**
	 * @see AbstractNodesView#getLayoutColumns()
	 */
	@Override
	protected int getLayoutColumns() {
		return 1;
	}

	/**
	 * @see AbstractNodesView#getLayoutRows()
	 */
	@Override
	protected int getLayoutRows() {
		return 30;
	}

	/**
	 * @see AbstractNodesView#getLayoutDimension()
	 */
	@Override
	protected Dimension getLayoutDimension() {
		if (mSensorMode) {
			return new Dimension(150, 390);
		} else {
			return new Dimension(243, 2000);
		}
	}
}
