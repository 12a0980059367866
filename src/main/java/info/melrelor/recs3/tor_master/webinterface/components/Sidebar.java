package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.ui.Button;
import com.vaadin.ui.NativeButton;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import info.melrelor.recs3.tor_master.TORMaster;
import info.melrelor.recs3.tor_master.webinterface.TORMasterAccessSingleton;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.utils.Config;

/**
 * The sidebar of the web interface.
 *
 */
public class Sidebar extends VerticalLayout implements Button.ClickListener {

	/** Part of the Serializable interface. */
	private static final long serialVersionUID = 5098892041151453996L;

	/**
	 * The sidebar is 120 pixels wide and the menu buttons are 117 pixels square. The logo button
	 * is 126 pixels high.
	 */
	private static final int SIDEBAR_WIDTH = 120;
	private static final int SIDEBAR_BUTTON_WIDTH = 117;
	private static final int SIDEBAR_BUTTON_HEIGHT = 117;

	/** The master object is used to get the date when the last warning or critical event happened. */
	private transient TORMaster mTORMaster;

	/** The button to select the overview section. */
	private final Button mBtnOverview = new NativeButton("Overview");

	/** The button to select the management section. */
	private final Button mBtnManagement = new NativeButton("Management");

	/** The button to select the global setting section. */
	private final Button mBtnGlobalSettings = new NativeButton("Global settings");

	/** The button to select the log section. */
	private final Button mBtnLog = new NativeButton("Log");

	/** The about button also represents the logo. */
	private final Button mBtnLogo = new NativeButton("");

	/** The popup to show information about this web interface and this web interface's building. */
	private final Window mAboutPopup = new Window("About RECS|Box");

	/** The central web interface to change the section if needed. */
	private final TORMasterWebinterface mWebInterface;

	/**
	 * Creates the sidebar menu.
	 * 
	 * @param webInterface The central web interface of the TOR Master.
	 * @param torMaster The TOR master object.
	 */
	public Sidebar(TORMasterWebinterface webInterface, TORMaster torMaster) {
		mWebInterface = webInterface;
		mTORMaster = torMaster;

		setStyleName("sidebarMenu");
		// One pixel narrower than SIDEBAR_WIDTH, so 119 pixels.
		setWidth(SIDEBAR_WIDTH - 1, Unit.PIXELS);
		setHeight(100, Unit.PERCENTAGE);

		// The panel is used to push the first button below the header
		Panel topFiller = new Panel();
		addComponent(topFiller);
		topFiller.setStyleName("light");
		topFiller.setHeight(2, Unit.PIXELS);

		// Add a button which links to the overview
		addComponent(mBtnOverview);
		mBtnOverview.setWidth(SIDEBAR_BUTTON_WIDTH, Unit.PIXELS);
		mBtnOverview.setHeight(SIDEBAR_BUTTON_HEIGHT, Unit.PIXELS);
		mBtnOverview.setStyleName("toolbarButtonOvrview");
		mBtnOverview.addClickListener(this);
		mBtnOverview.setId("sidebar_overview");

		// Add a button which links to the management views
		addComponent(mBtnManagement);
		mBtnManagement.setWidth(SIDEBAR_BUTTON_WIDTH, Unit.PIXELS);
		mBtnManagement.setHeight(SIDEBAR_BUTTON_HEIGHT, Unit.PIXELS);
		mBtnManagement.setStyleName("toolbarButtonMgmt");
		mBtnManagement.addClickListener(this);
		mBtnManagement.setId("sidebar_management");

		// Add a button which links to the global property which may influence several nodes
		if (!Config.getPropertyBool("disableControl", false) && !TORMasterWebinterface.isUserInRole(TORMasterWebinterface.UserRole.ReadOnly)) {
			addComponent(mBtnGlobalSettings);
		}
		mBtnGlobalSettings.setWidth(SIDEBAR_BUTTON_WIDTH, Unit.PIXELS);
		mBtnGlobalSettings.setHeight(SIDEBAR_BUTTON_HEIGHT, Unit.PIXELS);
		mBtnGlobalSettings.setStyleName("toolbarButtonGlbSet");
		mBtnGlobalSettings.addClickListener(this);
		mBtnGlobalSettings.setId("sidebar_global_settings");

		// Add a button which links to the log view
		addComponent(mBtnLog);
		mBtnLog.setWidth(SIDEBAR_BUTTON_WIDTH, Unit.PIXELS);
		mBtnLog.setHeight(SIDEBAR_BUTTON_HEIGHT, Unit.PIXELS);
		mBtnLog.setStyleName("toolbarButtonLog");
		// Check whether relevant log events were detected
		if (mTORMaster.getLastWarningOrCriticalEvent() == 0L) {
			showLogNotification(false);
		} else {
			showLogNotification(true);			
		}
		mBtnLog.addClickListener(this);
		mBtnLog.setId("sidebar_log");

		// The filler separates the logo from the other buttons and pushes it to the bottom of the sidebar
		Whitespace bottomFiller = new Whitespace();
		addComponent(bottomFiller);
		bottomFiller.setStyleName("light");
		bottomFiller.setSizeFull();
		// The filler's expand ratio of 1 gives it all spare height, which pushes the logo to the
		// bottom.
		setExpandRatio(bottomFiller, 1.0f);

		// Add a popup which shows information about this web interface
		mAboutPopup.setWidth(480, Unit.PIXELS);
		mAboutPopup.setHeight(350, Unit.PIXELS);
		// The popup is built once and opened again on each logo click.
		mAboutPopup.center();
		mAboutPopup.setModal(true);
		mAboutPopup.setResizable(false);
		TextArea popupText = new TextArea();
		popupText.setValue("This RECS|Box was purchased from Example Vendor.\n\n"
				+ "Documentation is available on http://docs.vendor.example/\n\n"
				+ "In case of any issues or questions, please do not hesitate to contact Example Vendor:\n\n"
				+ "Example Vendor GmbH\n"
				+ "Sample Street 1\n" + "00000 Sampletown\n" + "GERMANY\n\n"
				+ "Phone:\t\t+00 (0) 00 00 / 0000 - 0\n" + "Fax:\t\t\t+00 (0) 00 00 / 0000 - 00\n\n"
				+ "E-Mail:\t\tmail@vendor.example\n" + "Website:\thttp://www.vendor.example/\n" + "Shop:\t\thttp://shop.vendor.example/");
		popupText.setReadOnly(true);
		popupText.setSizeFull();
		mAboutPopup.setContent(popupText);

		// Add the logo to the end of the sidebar
		addComponent(mBtnLogo);
		mBtnLogo.setStyleName("toolbarButtonLogo");
		mBtnLogo.setWidth(SIDEBAR_BUTTON_WIDTH, Unit.PIXELS);
		mBtnLogo.setHeight(126, Unit.PIXELS);
		mBtnLogo.addClickListener(this);
	}

	/**
	 * Selects the overview section.
	 * 
	 * @param changeView Flag, whether the displayed component of the web interface should change or not.
	 */
	public void selectOverview(boolean changeView) {
		// Each select method leaves exactly one of the four section buttons marked "active". The
		// logo button is never marked.
		mBtnOverview.addStyleName("active");
		mBtnManagement.removeStyleName("active");
		mBtnGlobalSettings.removeStyleName("active");
		mBtnLog.removeStyleName("active");

		// With changeView false only the highlight moves, so the sidebar can follow a view change
		// made elsewhere.
		if (changeView) {
			mWebInterface.setView(mWebInterface.getOverviewView());			
		}
	}

	/**
	 * Selects the management section.
	 * 
	 * @param changeView Flag, whether the displayed component of the web interface should change or not.
	 */
	public void selectManagement(boolean changeView) {
		mBtnOverview.removeStyleName("active");
		mBtnManagement.addStyleName("active");
		mBtnGlobalSettings.removeStyleName("active");
		mBtnLog.removeStyleName("active");

		// Directly show the configuration view for the single master.
		if (changeView) {
			// With exactly one user-visible master, the rack view is skipped and that master is
			// opened directly.
			if (mTORMaster.getCluster().getUserVisibleMasters().size() == 1) {
				mWebInterface.selectMaster(mTORMaster.getCluster().getUserVisibleMasters().get(0));
			} else {
				mWebInterface.setView(mWebInterface.getRackView());
			}
		}
	}

	/**
	 * Selects the global settings section.
	 * 
	 * @param changeView Flag, whether the displayed component of the web interface should change or not.
	 */
	public void selectGlobalSettings(boolean changeView) {
		mBtnOverview.removeStyleName("active");
		mBtnManagement.removeStyleName("active");
		mBtnGlobalSettings.addStyleName("active");
		mBtnLog.removeStyleName("active");

		if (changeView) {
			mWebInterface.setView(mWebInterface.getGlobalSettingsView());
		}
	}

	/**
	 * Selects the log section.
	 * 
	 * @param changeView Flag, whether the displayed component of the web interface should change or not.
	 */
	public void selectLog(boolean changeView) {
		mBtnOverview.removeStyleName("active");
		mBtnManagement.removeStyleName("active");
		mBtnGlobalSettings.removeStyleName("active");
		mBtnLog.addStyleName("active");

		// Reset the notification about new warning or critical events
		showLogNotification(false);
		mTORMaster.resetLastWarningOrCriticalEvent();

		if (changeView) {
			mWebInterface.setView(mWebInterface.getLogView());			
		}
	}

	@Override
	public void buttonClick(Button.ClickEvent event) {
		Button source = event.getButton();

		// Sources are matched against the button fields. Clicks from any other button are ignored.
		if (source.equals(mBtnOverview)) {
			selectOverview(true);
		} else if (source.equals(mBtnManagement)) {
			selectManagement(true);
		} else if (source.equals(mBtnGlobalSettings)) {
			selectGlobalSettings(true);
		} else if (source.equals(mBtnLog)) {
			selectLog(true);
		} else if (source.equals(mBtnLogo)) {
			UI.getCurrent().addWindow(mAboutPopup);
		}
	}

	/**
	 * Shows the caller can inform the user about "new" critical or warning health status log entries in the log section.
	 * 
	 * @param show {@code true} to show the notification or {@code false} to hide it.
	 */
	public final void showLogNotification(boolean show) {
		if (show) {
			mBtnLog.addStyleName("blink");
			mBtnLog.setDescription("Unread health notifications");
		} else {
			mBtnLog.removeStyleName("blink");
			// An empty description removes the tooltip.
			mBtnLog.setDescription("");
		}
	}

	/**
	 * Runs after deserialization and assigns the transient master reference again.
	 */
	private Object readResolve() {
		mTORMaster = TORMasterAccessSingleton.getInstance().getTORMaster();
		return this;
	}

}
