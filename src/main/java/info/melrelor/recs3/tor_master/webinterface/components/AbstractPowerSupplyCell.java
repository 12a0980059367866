/*
 * Base cell for one power supply: it keeps the supply for subclasses, which must refresh their
 * display in updateValues.
 */
package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.ui.AbsoluteLayout;

import info.melrelor.recs3.model.Powersupply;

public abstract class AbstractPowerSupplyCell extends AbsoluteLayout {
	private static final long serialVersionUID = 3377046283709871522L;
	
	protected final Powersupply mSupply;
	
	public AbstractPowerSupplyCell(Powersupply supply) {
		mSupply = supply;
	}
	
	public abstract void updateValues();
}
