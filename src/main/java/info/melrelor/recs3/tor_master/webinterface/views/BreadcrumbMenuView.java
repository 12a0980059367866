/*
 * Builds a menu bar of navigation entries placed below the breadcrumb trail it inherits from
 * BreadcrumbView. Entries go in through addMenu, which pairs each one with a separator icon.
 * addRCUMenu and addRPUMenu add a fixed set of entries for one unit and hide Config unless the
 * user is Admin and control is enabled. They then highlight the entry whose text matches the
 * selected view, and each entry's command forwards to a selection method on the application.
 */
package info.melrelor.recs3.tor_master.webinterface.views;

import com.vaadin.ui.MenuBar;
import com.vaadin.ui.MenuBar.Command;
import com.vaadin.ui.MenuBar.MenuItem;

import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.utils.Config;

@SuppressWarnings("serial")
public abstract class BreadcrumbMenuView extends BreadcrumbView {
	private static final long serialVersionUID = -4117388883865794955L;

	private final TORMasterWebinterface mApp;
	private final MenuBar mMenu;

	public BreadcrumbMenuView(TORMasterWebinterface app) {
		mApp = app;
		mMenu = new MenuBar();
		// Passing false keeps this bar at its natural height, whereas the one-argument
		// addComponent would give it expand ratio 1.
		super.addComponent(mMenu, false);

		mMenu.setStyleName("breadcrumb");
		mMenu.setWidth(100, Unit.PERCENTAGE);

		setSizeFull();
	}

	public void addMenu(String name, Command command, boolean selected) {
		final MenuItem item = mMenu.addItem(name, command);
		if (selected) {
			item.setStyleName("menuSelected");
		}
		// Every entry, the last one included, is followed by a separator item with no text and no
		// command, styled as arrow.
		mMenu.addItem("", Resources.ICON_BREADCRUMB_LINE, null).setStyleName(
				"arrow");
	}

	public void addMenu(String name, Command command) {
		addMenu(name, command, false);
	}

	public void addRCUMenu(final RCU rcu, String selectedView) {
		addMenu("Management", new Command() {
			@Override
			public void menuSelected(MenuItem selectedItem) {
				mApp.selectMaster(rcu);
			}
		});
		addMenu("Sensors", new Command() {
			@Override
			public void menuSelected(MenuItem selectedItem) {
				mApp.selectRCUViewSensor(rcu);
			}
		});
		if (TORMasterWebinterface.isUserInRole(TORMasterWebinterface.UserRole.Admin)
				&& !Config.getPropertyBool("disableControl", false)) {
			addMenu("Config", new Command() {
				@Override
				public void menuSelected(MenuItem selectedItem) {
					mApp.selectRCUViewConfig(rcu);
				}
			});
		}
		// Highlighting runs after all entries exist and matches on the visible caption, so
		// selectedView must equal a caption such as "Sensors"; a null or unmatched value leaves
		// nothing highlighted.
		for (MenuItem item : mMenu.getItems()) {
			if (item.getText().equals(selectedView)) {
				item.setStyleName("menuSelected");
			}
		}
	}

	public void addRPUMenu(final RPU rpu, String selectedView) {
		addMenu("Management", new Command() {
			@Override
			public void menuSelected(MenuItem selectedItem) {
				mApp.selectMaster(rpu);
			}
		});
		if (TORMasterWebinterface.isUserInRole(TORMasterWebinterface.UserRole.Admin)
				&& !Config.getPropertyBool("disableControl", false)) {
			addMenu("Config", new Command() {
				@Override
				public void menuSelected(MenuItem selectedItem) {
					mApp.selectRPUViewConfig(rpu);
				}
			});
		}
		for (MenuItem item : mMenu.getItems()) {
			if (item.getText().equals(selectedView)) {
				item.setStyleName("menuSelected");
			}
		}
	}

	/***************************************************************************
	 * Java Serialization
	 **************************************************************************/
	public Object readResolve() {
		return this;
	}

}
