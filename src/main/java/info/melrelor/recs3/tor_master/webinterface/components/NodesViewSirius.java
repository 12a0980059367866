package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;

import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;

import java.awt.Dimension;

/**
 * Implements the node view for Sirius and Antares RCUs.
 *
 */
public class NodesViewSirius extends AbstractNodesView {

	/** Part of the Serializable interface. */
	private static final long serialVersionUID = 3852951651078052069L;

	/**
	 * Creates a new node view for an RCU which is only used for Sirius and Antares RCUs.
	 * 
	 * @param app The central web interface.
	 * @param rcu The RCU, for which this node view is created, should be a Sirius or Antares RCU.
	 * @param sensorMode {@code true} to use sensor mode or {@code false} for management mode.
	 */
	public NodesViewSirius(TORMasterWebinterface app, RCU rcu, boolean sensorMode) {
		super(app, rcu, sensorMode);
	}

	/**
	 * @see AbstractNodesView#getBackgroundImage()
	 */
	@Override
	protected Resource getBackgroundImage() {
		return new ThemeResource("img/RCU_SIRIUS.jpg");
	}

	/**
	 * @see AbstractNodesView#getIdFromIndex(int)
	 */
	@Override
	protected int getIdFromIndex(int index) {
		// Even slots map to 10 + index/2 and odd slots to (index+1)/2. Examples: 0 gives 10, 1
		// gives 1, 2 gives 11, 16 gives 18, 17 gives 9.
		return ((index & 1) == 0) ? (index >> 1) + 10 : (index + 1) >> 1;
	}

	/**
	 * @see AbstractNodesView#isReverseOrder(int)
	 */
	@Override
	protected boolean isReverseOrder(int index) {
		// Odd slots, which hold IDs 1 to 9, are drawn in reverse order.
		return (index & 1) != 0;
	}

	/**
	 * @see AbstractNodesView#getMaxBaseBoardID()
	 */
	@Override
	protected int getMaxBaseBoardID() {
		// The 2 by 9 layout holds exactly 18 slots, one per ID from 1 to 18.
		return 18;
	}

	/**
	 * @see AbstractNodesView#getPixelOffset()
	 */
	@Override
	protected String getPixelOffset() {
		return "top: 42px; left: 21px";
	}

	/**
	 * @see AbstractNodesView#getLayoutColumns()
	 */
	@Override
	protected int getLayoutColumns() {
		return 2;
	}

	/**
	 * @see AbstractNodesView#getLayoutRows()
	 */
	@Override
	protected int getLayoutRows() {
		return 9;
	}

	/**
	 * @see AbstractNodesView#getLayoutDimension()
	 */
	@Override
	protected Dimension getLayoutDimension() {
		if (mSensorMode) {
			return new Dimension(1376, 556);
		} else {
			return new Dimension(278, 688);
		}
	}
}
