/*
 * Builds a tab with one panel where the sensor update interval is edited as text, in milliseconds.
 * Save parses the text and checks that it lies in 100..10000. It then pushes the value to every
 * master instance in the cluster before writing it to Config. The cluster reference is transient
 * and is set to null by readResolve after deserialization.
 */
package info.melrelor.recs3.tor_master.webinterface.views.tabs;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.RECSCluster;
import info.melrelor.recs3.tor_master.webinterface.components.Whitespace;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.utils.Config;

/**
 * Global Settings Tab - Sensors
 * 
 * Allows for configuration of sensor refresh rates.
 * 
 *
 */
public class GlbSettingsTabSensors extends VerticalLayout {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1146761622439820312L;

	/** RECSCluster instance */
	transient private RECSCluster mCluster;

	/** TextField: Sensors Refresh Interval */
	private TextField mSensorsRefreshInterval = null;

	/**
	 * @param cluster cluster reference
	 */
	public GlbSettingsTabSensors(RECSCluster cluster) {
		// The cluster is kept only for the Save listener, which walks its masters.
		mCluster = cluster;
		
		// Sensors settings
		Component sensorsSettingsComp = getSensorsSettingsComponent();
		addComponent(sensorsSettingsComp);
		
		// Whitespace
		Whitespace ws = new Whitespace();
		ws.setSizeFull();
		addComponent(ws);
		setExpandRatio(ws, 1.0f);		
	}

	/**
	 * Create component for sensor settings
	 * 
	 * @return Settings Component
	 */
	private Component getSensorsSettingsComponent() {
		// Sensor settings panel
		final Panel sensorsSettingsPanel = new Panel("Sensor settings");
		sensorsSettingsPanel.setWidth(100, Unit.PERCENTAGE);

		// Layout
		final VerticalLayout vertLayout = new VerticalLayout();
		vertLayout.setMargin(true);

		final FormLayout sensorSettings = new FormLayout();
		vertLayout.addComponent(sensorSettings);

		// The field holds plain text with no converter, starting from Config or "1000" if nothing
		// is stored.
		mSensorsRefreshInterval = new TextField(
				"Sensors update interval [ms]:",
				Config.getProperty("updateInterval", "1000"));
		mSensorsRefreshInterval.setWidth(100, Unit.PERCENTAGE);
		sensorSettings.addComponent(mSensorsRefreshInterval);

		Button btnSaveSensor = new Button("Save");
		btnSaveSensor.setIcon(Resources.ICON_SAVE);
		btnSaveSensor.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// The raw texts are compared, so "01000" against a stored "1000" counts as a
				// change. It is parsed to 1000 and saved.
				if (!mSensorsRefreshInterval.getValue().equals(
						Config.getProperty("updateInterval", "1000"))) {
					// Sensor Refresh Interval changed: validate and save new setting
					int newRefreshInterval = 0;
					// A non-numeric or empty entry fails parsing, shows an error and leaves
					// everything unchanged.
					try {
						newRefreshInterval = Integer
								.parseInt(mSensorsRefreshInterval.getValue());
					} catch (NumberFormatException e) {
						Notification
								.show("Number format error",
										"Sensors update interval has to be a positive number between 100 and 10000.",
										Notification.Type.ERROR_MESSAGE);
						return;
					}
					// Both bounds are inclusive: 99 is rejected, while 100 and 10000 are accepted.
					if (newRefreshInterval < 100 || newRefreshInterval > 10000) {
						Notification
								.show("Number range error",
										"Sensors update interval has to be a positive number between 100 and 10000.",
										Notification.Type.ERROR_MESSAGE);
						return;
					}

					// Masters are updated only after both checks pass, and before the new value is
					// written to Config.
					for (Master m : mCluster.getMasters()) {
						m.getMasterInstance().setSensorsUpdateInterval(
								newRefreshInterval);
					}

					// The text is stored exactly as typed, for example "01000", not the parsed
					// int.
					Config.setProperty("updateInterval",
							mSensorsRefreshInterval.getValue());

					Notification.show("New sensors update interval saved.",
							null, Notification.Type.TRAY_NOTIFICATION);
				}
			}
		});
		vertLayout.addComponent(btnSaveSensor);
		vertLayout.setComponentAlignment(btnSaveSensor, Alignment.BOTTOM_RIGHT);

		sensorsSettingsPanel.setContent(vertLayout);

		return sensorsSettingsPanel;
	}

	private Object readResolve() {
		// Drop the cluster reference after deserialization
		mCluster = null;

		return this;
	}
}
