package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.ui.AbsoluteLayout;

import info.melrelor.recs3.model.Node;

/**
 * Abstract class for all individual node cells. These can be management oriented cells or sensor cells. 
 */
public abstract class AbstractNodeCell extends AbsoluteLayout {
	/**
	 * Subclasses are stored in AbstractNodesView under a "baseboard-node" address key. That view
	 * calls updateValues, the selection methods and getNode on every cell it holds.
	 */
	private static final long serialVersionUID = -5447912174063080712L;

	/**
	 * Updates all elements of the node cell.
	 */
	public abstract void updateValues();
	
	/**
	 * Activates or deactivates the selection mode.
	 * @param selectionMode true for on
	 */
	public abstract void setSelectionMode(boolean selectionMode);

	/**
	 * Sets the checkbox
	 * @param state true to check the checkbox
	 */
	public abstract void setCheckboxValue(boolean state);

	/**
	 * Returns whether the node was selected
	 * @return true if selected
	 */
	public abstract boolean getCheckboxValue();

	/**
	 * @return node entity associated with the cell
	 */
	public abstract Node getNode();

}
