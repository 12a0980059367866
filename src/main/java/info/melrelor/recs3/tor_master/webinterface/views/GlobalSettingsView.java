/*
 * Builds the global settings page, a titled panel that holds a tab sheet only when control is
 * enabled and the user is not read-only. Admins get Time (when GlbSettingsTabTime reports it
 * available), GUI, Interfaces, Sensors and Firmware tabs. Every user who gets the sheet also gets
 * the Users tab, added last. Otherwise the panel stays empty.
 */
package info.melrelor.recs3.tor_master.webinterface.views;

import com.vaadin.event.Action;
import com.vaadin.event.ShortcutAction;
import com.vaadin.ui.TabSheet;

import info.melrelor.recs3.model.RECSCluster;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.components.AbstractView;
import info.melrelor.recs3.tor_master.webinterface.components.MainVerticalShadowLayout;
import info.melrelor.recs3.tor_master.webinterface.views.tabs.GlbSettingsTabFirmware;
import info.melrelor.recs3.tor_master.webinterface.views.tabs.GlbSettingsTabGui;
import info.melrelor.recs3.tor_master.webinterface.views.tabs.GlbSettingsTabInterfaces;
import info.melrelor.recs3.tor_master.webinterface.views.tabs.GlbSettingsTabSensors;
import info.melrelor.recs3.tor_master.webinterface.views.tabs.GlbSettingsTabTime;
import info.melrelor.recs3.tor_master.webinterface.views.tabs.GlbSettingsTabUsers;
import info.melrelor.recs3.utils.Config;

import org.vaadin.alump.fancylayouts.FancyCssLayout;

@SuppressWarnings("serial")
public class GlobalSettingsView extends AbstractView {
	private static final long serialVersionUID = 3478900792126835364L;
	Action mActionSave = new ShortcutAction("Enter", ShortcutAction.KeyCode.ENTER, null);

	public GlobalSettingsView(final TORMasterWebinterface app, final RECSCluster cluster) {
		this.setSizeFull();

		FancyCssLayout cssLayout = new FancyCssLayout();
		cssLayout.setSlideEnabled(true);
		cssLayout.setSizeFull();
		this.addComponent(cssLayout);
		// The expand ratio lets the sliding layout take the view's free space; it is set
		// explicitly here because this view does not inherit BreadcrumbView's addComponent
		// override.
		setExpandRatio(cssLayout, 1F);

		MainVerticalShadowLayout mainLayout = new MainVerticalShadowLayout(
				"Global settings", true, true, true, true);
		mainLayout.addStyleName("fullSize");
		mainLayout.setSizeFull();
		cssLayout.addComponent(mainLayout);

		// With disableControl true or a ReadOnly user, no tab sheet is created and only the empty
		// "Global settings" panel is shown; the default of false means control is on when the
		// property is absent.
		if(!Config.getPropertyBool("disableControl", false) && 
				!TORMasterWebinterface.isUserInRole(TORMasterWebinterface.UserRole.ReadOnly)) {
			final TabSheet glbSettingsTabs = new TabSheet();
			glbSettingsTabs.setSizeFull();

			// Tabs appear in the order they are added, so for an Admin the sequence is Time, GUI,
			// Interfaces, Sensors, Firmware, Users, with Time left out when unavailable.
			if(TORMasterWebinterface.isUserInRole(TORMasterWebinterface.UserRole.Admin)) {
				if(GlbSettingsTabTime.isAvailable()) {
					final GlbSettingsTabTime timeTab = new GlbSettingsTabTime();
					timeTab.setSizeFull();
					glbSettingsTabs.addTab(timeTab, "Time");
				}

				final GlbSettingsTabGui guiTab = new GlbSettingsTabGui(app);
				guiTab.setSizeFull();
				glbSettingsTabs.addTab(guiTab, "GUI");

				final GlbSettingsTabInterfaces interfacesTab = new GlbSettingsTabInterfaces(app);
				interfacesTab.setSizeFull();
				glbSettingsTabs.addTab(interfacesTab, "Interfaces");

				final GlbSettingsTabSensors sensorsTab = new GlbSettingsTabSensors(cluster);
				sensorsTab.setSizeFull();
				glbSettingsTabs.addTab(sensorsTab, "Sensors");

				final GlbSettingsTabFirmware firmwareTab = new GlbSettingsTabFirmware(app);
				firmwareTab.setSizeFull();
				glbSettingsTabs.addTab(firmwareTab, "Firmware");
			}
			final GlbSettingsTabUsers usersTab = new GlbSettingsTabUsers(app);
			usersTab.setSizeFull();
			glbSettingsTabs.addTab(usersTab, "Users");

			mainLayout.addComponentExpanded(glbSettingsTabs);
		}
	}

	@Override
	public String getName() {
		// The name is constant and independent of app and cluster, unlike the console view, whose
		// name embeds the RCU's address and the node.
		return "glbSet";
	}

}
