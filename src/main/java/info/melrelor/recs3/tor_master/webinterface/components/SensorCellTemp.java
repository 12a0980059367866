package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.ui.Embedded;
import com.vaadin.ui.Label;

import info.melrelor.recs3.model.SensorValue;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;

/**
 * Represents a single temperature sensor in sensor mode.
 *
 */
public class SensorCellTemp extends AbstractSensorCell {

	/** Part of the Serializable interface. */
	private static final long serialVersionUID = -6271934561010057567L;

	/** Label to reuse in {@link #setSensorBelow(boolean)} */
	private final Label lblBelow = new Label("Sensor is on bottom side");

	/** The label to display the sensor value. */
	StatusLabel mSensor;

	/**
	 * Creates a new temperature sensor.
	 * 
	 * @param label The name of the sensor.
	 * @param sensorValue The monitored sensor value.
	 * @param number Just the number of the sensor, which only influences the display name.
	 */
	public SensorCellTemp(String label, SensorValue sensorValue, int number) {
		// A sensor is treated as mounted on top unless stated otherwise.
		this(label, sensorValue, number, false);
	}

	/**
	 * Creates a new temperature sensor.
	 * 
	 * @param label The name of the sensor.
	 * @param sensorValue The monitored sensor value.
	 * @param number Just the number of the sensor, which only influences the display name.
	 * @param below {@code true} for sensors, which are mounted on the bottom of the RCU or
	 * <code>false</code> for sensors, which are mounted on the top of the RCU.
	 */
	public SensorCellTemp(String label, SensorValue sensorValue, int number, boolean below) {
		// The height is fixed at 80 pixels. The width is set by setSensorBelow.
		setHeight(80, Unit.PIXELS);
		
		mSensor = new StatusLabel(sensorValue);

		// Compose the layout
		addComponent(new Embedded(label, Resources.ICON_CIRCLE));
		Label lblNumber = new Label("Temp. " + number);
		lblNumber.setStyleName("sensorCell");
		addComponent(lblNumber, "top: 12px; left: 30px;");
		mSensor.setStyleName("sensorCell");
		addComponent(mSensor, "top: 28px; left: 11px;");

		// Called last so the width and the bottom-side note are applied after the other components
		// are placed.
		setSensorBelow(below);
	}

	/**
	 * Changes the sensors layout to represent sensors below the RCU.
	 * 
	 * @param below Enables {@code true} or disables {@code false} the representation 
	 * of sensors below the RCU.
	 */
	public void setSensorBelow(boolean below) {
		// A bottom-mounted sensor gets the extra note and twice the width, 160 instead of 80
		// pixels.
		if (below) {
			lblBelow.setStyleName("sensorCell");
			addComponent(lblBelow, "top: 42; left: 11px;");
			setWidth(160, Unit.PIXELS);
		} else {
			setWidth(80, Unit.PIXELS);
			if (this.getComponentCount() > 2) {
				removeComponent(lblBelow);
			}
		}
	}

	/**
	 * @see AbstractSensorCell#update(SensorValue)
	 */
	@Override
	public void update(SensorValue updated) {
		// Only the value label changes; the layout and the bottom-side state stay as they are.
		mSensor.update(updated);
	}
}
