package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.ui.AbsoluteLayout;

import info.melrelor.recs3.model.SensorValue;

/**
 * No model object is stored here. Each update call passes in the value the cell should show.
 */
public abstract class AbstractSensorCell extends AbsoluteLayout {
	private static final long serialVersionUID = -7969738876603824958L;
	
	/**
	 * Update current values with the average value on the display
	 * @param avgValue average value over the past minute
	 */
	public abstract void update(SensorValue avgValue);
	
}
