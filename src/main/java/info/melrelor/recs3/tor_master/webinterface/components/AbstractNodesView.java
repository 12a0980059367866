package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Fan;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Abstract Class that shows a graphical representation of in the RCU
 * installed nodes. This view is based on the abstract class
 * {@link AbstractNodeCell} and supports two main views:
 * {@link AbstractNodeMgmtCell} handles the management aspect of the webinterface in
 * showing the status and giving a management popup
 * {@link AbstractNodeSensorCell} shows the node power usage and the temperature
 * of the node
 */
public abstract class AbstractNodesView extends AbsoluteLayout {
	private static final long serialVersionUID = -6238837395488653318L;

	private final RCU mRCU;
	/**
	 * Keys have the form "baseboardAddress-nodeAddress". The constructor and updateValues must
	 * build them the same way. HashMap iteration gives no positional order.
	 */
	private final Map<String, AbstractNodeCell> mNodeStatus = new HashMap<String, AbstractNodeCell>();
	private final Map<Fan.FanPosition, FanCell> mFanStatus = new HashMap<Fan.FanPosition, FanCell>();
	protected final boolean mSensorMode;


	public AbstractNodesView(final TORMasterWebinterface app, RCU rcu, boolean sensorMode) {
		mRCU = rcu;
		mSensorMode = sensorMode;

		GridLayout nodes;
		// GridLayout takes (columns, rows), so passing rows first swaps the grid's axes.
		if (sensorMode) {
			// for sensor view the layout is transposed
			nodes = new GridLayout(getLayoutRows(), getLayoutColumns());
		} else {
			nodes = new GridLayout(getLayoutColumns(), getLayoutRows());
		}
		Dimension d = getLayoutDimension();
		setWidth(d.width, Unit.PIXELS);
		setHeight(d.height, Unit.PIXELS);
		nodes.setMargin(true);
		
		// embed background RCU
		addComponent(new Embedded("", getBackgroundImage()));
		
		// getMaxBaseBoardID is used as a count of positions. Indices run from 0 to that value
		// minus 1, and getIdFromIndex maps each index to a real baseboard id.
		for (int i = 0; i < getMaxBaseBoardID(); i++) {			
			int id = getIdFromIndex(i);
			Baseboard baseb = rcu.getBaseboard(id);

			// get the highest node address of the baseboard
			int maxNodeID;
			if (baseb == null) {
				maxNodeID = 0; // default to one node if baseboard doesn't exist
			} else {
				maxNodeID = baseb.getMaxNodeAddress();
			}

			AbstractOrderedLayout nodeGroup;
			if (sensorMode) {
				nodeGroup = new HorizontalLayout();
			} else {
				nodeGroup = new VerticalLayout();
			}

			// Addresses run from 0 to maxNodeID inclusive, so maxNodeID 1 gives two slots. A
			// missing baseboard still gets one empty slot.
			for (int n = 0; n < maxNodeID + 1; n++) {
				// if the baseboard exists and the current n-th node also
				// then add it to the cell
				// check if baseboard has node with n address
				Node nde;
				if (baseb == null) {
					nde = null;
				} else if (sensorMode
						&& baseb.getBaseboardType().equals(Baseboard.BaseboardType.APLS)) {
					// in sensor mode APLS nodes have always node 0 to the left
					// and the other one to the right. therefore we need the
					// reverse order independent of left or right order.
					nde = baseb.getNode(isReverseOrder(i) ? n : maxNodeID - n);
				} else {
					// The reversed order counts down. With maxNodeID 1 and isReverseOrder true,
					// slot 0 shows node 1 and slot 1 shows node 0.
					nde = baseb.getNode(isReverseOrder(i) ? maxNodeID - n : n);
				}

				// if not add instead an empty white node cell
				Component component;
				if (nde == null) {
					AbstractOrderedLayout emptyLayout;
					if (sensorMode) {
						emptyLayout = new HorizontalLayout();
						emptyLayout.setHeight(214f, Unit.PIXELS);
						// The 128 px width is shared among the slots. With two nodes, each empty
						// slot is 64 px wide.
						emptyLayout.setWidth(128f / (maxNodeID + 1),
								Unit.PIXELS);
					} else {
						emptyLayout = new VerticalLayout();
						emptyLayout.setWidth(105f, Unit.PIXELS);
						// The 64 px height is shared the same way. With two nodes, each empty slot
						// is 32 px high.
						emptyLayout.setHeight(64f / (maxNodeID + 1),
								Unit.PIXELS);
					}
					emptyLayout.addStyleName("missing");

					Label notInstalled;
					if (sensorMode) {
						// The text uses the baseboard id, not the node slot n.
						notInstalled = new Label("Node " + id + "<br />not<br />installed", ContentMode.HTML);
					} else {
						notInstalled = new Label();
						// non sensor mode
						if (baseb != null) {
							// A single-slot baseboard gets the CXP image. Otherwise the APLS image
							// is chosen by slot n and side. A missing baseboard leaves the label
							// without an icon.
							if (maxNodeID == 0) {
								if (isReverseOrder(i)) {
									notInstalled.setIcon(new ThemeResource("img/BB_CXP_r.jpg"));
								} else {
									notInstalled.setIcon(new ThemeResource("img/BB_CXP_l.jpg"));									
								}
							} else {
								if (isReverseOrder(i)) {
									notInstalled.setIcon(new ThemeResource("img/BB_APLS_r_" + n + ".jpg"));
								} else {
									notInstalled.setIcon(new ThemeResource("img/BB_APLS_l_" + n + ".jpg"));									
								}
							}
						}
					}
					emptyLayout.addComponent(notInstalled);
					emptyLayout.setComponentAlignment(notInstalled, Alignment.MIDDLE_CENTER);

					component = emptyLayout;
				} else {
					AbstractNodeCell cell = null;
					if (sensorMode) {
						if (baseb.getBaseboardType().equals(Baseboard.BaseboardType.APLS))
							cell = new NodeSensorCellAPLS(
									rcu, baseb, nde);
						else
							cell = new NodeSensorCellCXP(
									rcu, baseb, nde);
					} else {
						if (baseb.getBaseboardType().equals(Baseboard.BaseboardType.APLS))
							cell = new NodeMgmtCellAPLS(
									rcu, baseb, nde, app);
						else
							cell = new NodeMgmtCellCXP(
									rcu, baseb, nde, app);
					}

					// A duplicate key would replace the earlier cell in the map. That cell would
					// stay on screen but stop receiving updates and selection changes.
					mNodeStatus.put(baseb.getAddress() + "-" + nde.getAddress(), cell);
					component = cell;
				}

				((AbstractLayout) component).addStyleName("bottomRightBorder");
				nodeGroup.addComponent(component);
			}

			// Add nodes after layout in the baseboard
			nodes.addComponent(nodeGroup);
		}
		
		// This is added after the background image, so the grid stacks above it.
		addComponent(nodes, getPixelOffset());
		
		// Create statuses for fans
		for (Fan.FanPosition fanPos : Fan.FanPosition.values()) {
			// Only fan positions present in the RCU's fan map get a cell. Each cell places itself
			// by its own offset.
			if (mRCU.getFans().containsKey(fanPos)) {
				final FanCell cell = new FanCell(mRCU.getFans().get(fanPos), sensorMode);
				mFanStatus.put(fanPos, cell);
				addComponent(cell, cell.getXYoffset());
			}
		}
	}
	
	/**
	 * Number of columns the layout should use
	 * @return columns
	 */
	protected abstract int getLayoutColumns();
	
	/**
	 * Number of rows the layout should use
	 * @return rows
	 */	
	protected abstract int getLayoutRows();
	
	/**
	 * Final size of the component.
	 * @return dimension of the component
	 */
	protected abstract Dimension getLayoutDimension();
	
	/**
	 * Positioning of the grid layout on top of the background image.
	 * @return css string for positioning
	 */
	protected abstract String getPixelOffset();
	
	/**
	 * Maximum ID of the used baseboards
	 * @return maximum id
	 */
	protected abstract int getMaxBaseBoardID();
	
	/**
	 * For the given index whether the positions of the two nodes are in reverse order for a baseboard.
	 * @param index current baseboard index starting from left side
	 * @return true if baseboard is in reverse order
	 */
	protected abstract boolean isReverseOrder(int index);
	
	/**
	 * Baseboard IDs might not be in incremental order. Pos maps to a logical ID.
	 * @param pos iterator logical position starting from left side
	 * @return baseboard ID associated with the logical position
	 */
	protected abstract int getIdFromIndex(int pos);
	
	/**
	 * Image with RCU background
	 * @return background image
	 */
	protected abstract Resource getBackgroundImage();
	
	/**
	 * Update all node statuses with the current values from the remote RCU
	 * master.
	 */
	public void updateValues() {
		// This walks the model rather than the map. Nodes without a cell are skipped, and cells
		// whose node is gone from the model are not refreshed.
		for (Baseboard b : mRCU.getBaseboards().values()) {
			for (Node n : b.getNodes().values()) {
				AbstractNodeCell l = mNodeStatus.get(b.getAddress() + "-" + n.getAddress());
				if (l != null) l.updateValues();
			}
		}
		for (FanCell cell : mFanStatus.values()) {
			cell.update();
		}
	}

	/**
	 * Set selection mode for all nodes.
	 * @param selectionMode
	 */
	public void setSelectionMode(boolean selectionMode) {
		for (AbstractNodeCell c : mNodeStatus.values())
			c.setSelectionMode(selectionMode);
	}

	/**
	 * Set all checkboxes to the given state
	 */
	public void selectAll(boolean state) {
		for (AbstractNodeCell c : mNodeStatus.values())
			c.setCheckboxValue(state);
	}

	/**
	 * Select all nodes that are powered on
	 * @param state if true then set checkbox for powered on nodes
	 */
	public void selectAllPower(boolean state) {
		// With state false, this selects exactly the powered-off nodes and clears the powered-on
		// ones.
		for (AbstractNodeCell c : mNodeStatus.values()) {
			if (c.getNode().isOn())
				c.setCheckboxValue(state); // set equal to this value
			else
				c.setCheckboxValue(!state); // opposite of it
		}
	}

	/**
	 * Invert the current selection.
	 */
	public void invertSelection() {
		for (AbstractNodeCell c : mNodeStatus.values())
			c.setCheckboxValue(!c.getCheckboxValue());
	}

	/**
	 * Get selected nodes that were marked with the checkbox.
	 * @return list of nodes
	 */
	public List<Node> getSelectedNodes() {
		// Order follows HashMap iteration, not on-screen position.
		List<Node> ret = new LinkedList<Node>();
		for (AbstractNodeCell c : mNodeStatus.values()) {
			if (c.getCheckboxValue())
				ret.add(c.getNode());
		}
		return ret;
	}
	
	/**
	 * Any RCU type not listed, including a null type, gets the Arneb layout.
	 */
	public static AbstractNodesView getView(TORMasterWebinterface app, RCU rcu,	boolean sensorMode) {
		if (rcu.getType() == RCU.RcuType.SIRIUS) {
			return new NodesViewSirius(app, rcu, sensorMode);
		} else if (rcu.getType() == RCU.RcuType.ANTARES) {
			return new NodesViewAntares(app, rcu, sensorMode);
		} else if (rcu.getType() == RCU.RcuType.ATLAS) {
			return new NodesViewAtlas(app, rcu, sensorMode);
		} else if (rcu.getType() == RCU.RcuType.DENEB) {
			return new NodesViewDeneb(app, rcu, sensorMode);
		} else {
			return new NodesViewArneb(app, rcu, sensorMode);
		}
	}
}
