/*
 * Builds a settings tab with one panel for editing the GUI refresh interval. The text field starts
 * from the "viewRefreshInterval" config property, or "1000" when it is not set. On Save, the value
 * is parsed and checked against the range 100 to 10000. A valid value is then applied to the web
 * interface and written back to the config. A whitespace component below the panel takes up the
 * remaining height.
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

import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.components.Whitespace;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.utils.Config;

public class GlbSettingsTabGui extends VerticalLayout {
	private static final long serialVersionUID = 1146761622439820312L;

	/**
	 * Assigned in getGuiSettingsComponent, which the constructor calls, so the Save listener
	 * always finds it set.
	 */
	private TextField mGuiRefreshInterval = null;
	private final TORMasterWebinterface mApp;

	/**
	 * Creates a widget for configuring GUI settings.
	 */
	public GlbSettingsTabGui(final TORMasterWebinterface app) {
		// Reference to instance of TORMasterWebinterface class.
		mApp = app;
		
		// Module components
		final Component guiSettingsComp = getGuiSettingsComponent(app);
		
		addComponent(guiSettingsComp);
		
		// Whitespace
		final Whitespace ws = new Whitespace();
		ws.setSizeFull();
		addComponent(ws);
		// Ratio 1 gives the whitespace all spare vertical space, which keeps the panel at the top.
		setExpandRatio(ws, 1.0f);
	}
	
	/** Creates the module used for configuring the GUI refresh interval */
	private Component getGuiSettingsComponent(final TORMasterWebinterface app) {
		final Panel guiSettingsPanel = new Panel("GUI settings");
		guiSettingsPanel.setWidth(100, Unit.PERCENTAGE);
		
        final VerticalLayout vertLayout = new VerticalLayout();
        vertLayout.setMargin(true);

		final FormLayout guiSettings = new FormLayout();
        vertLayout.addComponent(guiSettings);
        
        // Refresh interval of GUI
    	mGuiRefreshInterval = new TextField("GUI refresh interval [ms]:", Config.getProperty("viewRefreshInterval", "1000"));
    	mGuiRefreshInterval.setWidth(100, Unit.PERCENTAGE);
    	guiSettings.addComponent(mGuiRefreshInterval);
    	
    	// Save button
		final Button btnSaveGui = new Button("Save");
		btnSaveGui.setIcon(Resources.ICON_SAVE);
		btnSaveGui.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = -8816387704781734164L;

			@Override
        	public void buttonClick(final Button.ClickEvent event) {
				// Compares with the stored value using the same default, so an unchanged field,
				// e.g. "1000" with nothing stored, does nothing and shows no message.
				if (!mGuiRefreshInterval.getValue().equals(Config.getProperty("viewRefreshInterval", "1000"))) {
					// GUI refresh interval has been changed
					int newRefreshInterval = 0;
					try {
						// Empty text, letters or a value beyond int range throw
						// NumberFormatException, which aborts before anything is applied or
						// stored.
						newRefreshInterval = Integer.parseInt(mGuiRefreshInterval.getValue());
					} catch (NumberFormatException e) {
						Notification.show("Number format error","GUI refresh interval has to be a positive number between 100 and 10000.", Notification.Type.ERROR_MESSAGE);
						return;
					}
					// Both bounds are inclusive: 100 and 10000 pass, 99 and 10001 fail.
					if (newRefreshInterval >= 100 && newRefreshInterval <= 10000) {
						mApp.setViewRefreshInterval(newRefreshInterval);
						// Stores the raw field text rather than the parsed int, so "0500" is
						// applied as 500 but saved as "0500".
						Config.setProperty("viewRefreshInterval", mGuiRefreshInterval.getValue());
						Notification.show("New GUI refresh interval saved.", null, Notification.Type.TRAY_NOTIFICATION);
					} else {
						Notification.show("Number range error","GUI refresh interval has to be a positive number between 100 and 10000.", Notification.Type.ERROR_MESSAGE);
						return;
					}
				}
        	}
        });
		
		vertLayout.addComponent(btnSaveGui);
        vertLayout.setComponentAlignment(btnSaveGui, Alignment.BOTTOM_RIGHT);

		guiSettingsPanel.setContent(vertLayout);
		return guiSettingsPanel;
	}
}
