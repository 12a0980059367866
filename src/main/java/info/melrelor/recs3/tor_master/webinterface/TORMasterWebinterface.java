/*
 * A Vaadin UI that lays out a locked split panel, with a Sidebar on the left and one view on the
 * right, routes URI fragments to views, shows user notifications from the TORMaster and runs node
 * power commands. init() takes the TORMaster from TORMasterAccessSingleton, registers the
 * listeners and routes the current fragment. Later fragment changes come through
 * uriFragmentChanged() to setView(String), which either asks the Sidebar to select an entry or
 * builds a view and hands it to setView(AbstractView); that method swaps the right pane and writes
 * the view's name back into the fragment. Node commands pass from checkAndExecuteNodeCommand() to
 * confirmNodeCommand() to executeNodeCommand(). detach() and readResolve() keep the transient
 * TORMaster link consistent over the UI's lifetime.
 */
package info.melrelor.recs3.tor_master.webinterface;

import com.vaadin.annotations.Theme;
import com.vaadin.server.ClientConnector;
import com.vaadin.server.Page;
import com.vaadin.server.Sizeable;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinService;
import com.vaadin.server.VaadinSession;
import com.vaadin.shared.Position;
import com.vaadin.ui.HorizontalSplitPanel;
import com.vaadin.ui.JavaScript;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.Powersupply;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.model.util.NotifyUserEvent;
import info.melrelor.recs3.model.util.NotifyUserListener;
import info.melrelor.recs3.tor_master.TORMaster;
import info.melrelor.recs3.tor_master.UnsupportedNodeException;
import info.melrelor.recs3.tor_master.webinterface.components.AbstractView;
import info.melrelor.recs3.tor_master.webinterface.components.Sidebar;
import info.melrelor.recs3.tor_master.webinterface.review_temp.RCUViewSensorsReviewArgo;
import info.melrelor.recs3.tor_master.webinterface.review_temp.RCUViewSensorsReviewGDNA;
import info.melrelor.recs3.tor_master.webinterface.review_temp.RCUViewSensorsReviewKoekepan;
import info.melrelor.recs3.tor_master.webinterface.review_temp.RCUViewSensorsReviewMandelbrot;
import info.melrelor.recs3.tor_master.webinterface.review_temp.RCUViewSensorsReviewSara;
import info.melrelor.recs3.tor_master.webinterface.review_temp.RCUViewSensorsReviewSom;
import info.melrelor.recs3.tor_master.webinterface.review_temp.RCUViewSensorsReviewTK1Cluster;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.tor_master.webinterface.views.ConsoleView;
import info.melrelor.recs3.tor_master.webinterface.views.GlobalSettingsView;
import info.melrelor.recs3.tor_master.webinterface.views.LogView;
import info.melrelor.recs3.tor_master.webinterface.views.NodeView;
import info.melrelor.recs3.tor_master.webinterface.views.OverviewView;
import info.melrelor.recs3.tor_master.webinterface.views.PowersupplyView;
import info.melrelor.recs3.tor_master.webinterface.views.RCUViewConfig;
import info.melrelor.recs3.tor_master.webinterface.views.RCUViewManagement;
import info.melrelor.recs3.tor_master.webinterface.views.RCUViewSensors;
import info.melrelor.recs3.tor_master.webinterface.views.RPUViewConfig;
import info.melrelor.recs3.tor_master.webinterface.views.RPUViewManagement;
import info.melrelor.recs3.tor_master.webinterface.views.RackView;
import info.melrelor.recs3.utils.Config;

import java.nio.file.AccessDeniedException;
import java.util.ArrayList;
import java.util.List;

import javax.naming.CommunicationException;

import org.vaadin.dialogs.ConfirmDialog;

/**
 * Main UI of the management web interface.
 */
@Theme("tormaster")
public class TORMasterWebinterface extends UI implements Page.UriFragmentChangedListener,
	NotifyUserListener, ClientConnector.DetachListener {

    /**
     * Not serialized; init() assigns it, and readResolve() assigns it again after deserialization.
     */
    private transient TORMaster mTORMaster;

    /**
     * Role names checked against the servlet container by isUserInRole(), which passes toString(),
     * e.g. Admin becomes "admin".
     */
    public static enum UserRole {

	Admin("admin"),
	User("user"),
	ReadOnly("readonly");

	private String roleName;

	private UserRole(String roleName) {
	    this.roleName = roleName;
	}

	@Override
	public String toString() {
	    return roleName;
	}

	/**
	 * Matches the exact, case-sensitive role name, so "admin" gives Admin while "Admin" or null
	 * gives null.
	 */
	public static UserRole fromString(String value) {
	    for (UserRole r : UserRole.values()) {
		if (r.toString().equals(value)) {
		    return r;
		}
	    }
	    return null;
	}
    }

    /**
     * Commands dispatched per node by executeNodeCommand().
     */
    public static enum NodeCommand {

	Start,
	HardOff,
	Powerbutton,
	Reset,
	Shutdown,
	Sleep
    }
    /**
     * The first component is always the sidebar, added in init(); setView(AbstractView) treats the
     * second slot as the current view.
     */
    private final HorizontalSplitPanel mHorizontalSplit = new HorizontalSplitPanel();
    /**
     * These four views are created lazily by their getters and then reused for the lifetime of
     * this UI.
     */
    private OverviewView mOverviewView = null;
    private GlobalSettingsView mGlobalSettingsView = null;
    private LogView mLogView = null;
    private RackView mRackView = null;
    private Sidebar mSidebar;
    /**
     * Read from the configuration when the UI is constructed, default 1000; afterwards it changes
     * only through setViewRefreshInterval().
     */
    private int mViewRefreshInterval = Config.getPropertyInt("viewRefreshInterval", 1000);

    /**
     * Entry point of the webinterface. Sets up the layout and shows the view
     * for the current URI fragment.
     *
     * @param request Vaadin request
     */
    @Override
    public void init(VaadinRequest request) {
	// Registered so that detach() can unregister this UI from the TORMaster's notification
	// listeners.
	addDetachListener(TORMasterWebinterface.this);

	mTORMaster = TORMasterAccessSingleton.getInstance().getTORMaster();
	// Paired with removeNotifyUserListener() in detach(); notifyUser() may be called from the
	// TORMaster's side for as long as this registration stands.
	mTORMaster.addNotifyUserListener(this);

	// Use the custom error handler if one is set
	if (mTORMaster.getCustomVaadinErrorHandler() != null) {
	    // The handler is set on both the UI and the session, so errors handled at either level
	    // reach the same handler.
	    UI.getCurrent().setErrorHandler(mTORMaster.getCustomVaadinErrorHandler());
	    VaadinSession.getCurrent().setErrorHandler(mTORMaster.getCustomVaadinErrorHandler());
	}

	getPage().setTitle("Melrelor RECS|Box Management Interface");

	mSidebar = new Sidebar(TORMasterWebinterface.this, mTORMaster);

	// Build the menu.
	mHorizontalSplit.setSizeFull();
	mHorizontalSplit.setStyleName("small");
	mHorizontalSplit.addStyleName("sidebarMenu");
	// The split sits exactly at the sidebar's pixel width and is locked, so the user cannot drag
	// it.
	mHorizontalSplit.setSplitPosition(mSidebar.getWidth(), Sizeable.Unit.PIXELS);
	mHorizontalSplit.setLocked(true);
	// Added before any view, so the sidebar takes the first slot and views always go into the
	// second.
	mHorizontalSplit.addComponent(mSidebar);
	setContent(mHorizontalSplit);

	setSizeFull();

	// The listener that will be notified of changes in the URI fragment (address).
	getPage().addUriFragmentChangedListener(this);

	// By now, the setup of the GUI is finished
	setView(getPage().getUriFragment());
    }

    /**
     * Show the only visible master, or the management overview if there are several.
     */
    public void selectCluster() {
	// One visible master opens that master's management view directly; zero or several fall back
	// to the management overview in the sidebar.
	if (mTORMaster.getCluster().getUserVisibleMasters().size() == 1) {
	    selectMaster(mTORMaster.getCluster().getUserVisibleMasters().get(0));
	} else {
	    // show all
	    mSidebar.selectManagement(true);
	}

    }

    /**
     * Shows a master, either {@link RPU} or {@link RCU}.
     */
    public void selectMaster(Master master) {
	// A master that is neither an RCU nor an RPU leaves the current view in place, although the
	// sidebar is still switched.
	mSidebar.selectManagement(false);
	if (master instanceof RCU) {
	    setView(new RCUViewManagement(TORMasterWebinterface.this, mTORMaster.getCluster(), ((RCU) master)));
	} else if (master instanceof RPU) {
	    setView(new RPUViewManagement(TORMasterWebinterface.this, mTORMaster.getCluster(), (RPU) master));
	}
    }

    /**
     * Shows a node overview.
     */
    public void selectNode(RCU rcu, Node node) {
	mSidebar.selectManagement(false);
	setView(new NodeView(TORMasterWebinterface.this, mTORMaster.getCluster(), rcu, node));
    }

    /**
     * Shows a text based node Console.
     */
    public void selectConsole(RCU rcu, Node node) {
	mSidebar.selectManagement(false);
	setView(new ConsoleView(TORMasterWebinterface.this, mTORMaster.getCluster(), rcu, node));
    }

    /**
     * Shows a power supply overview.
     */
    public void selectPowersupply(RPU rpu, Powersupply supply) {
	mSidebar.selectManagement(false);
	setView(new PowersupplyView(TORMasterWebinterface.this, mTORMaster.getCluster(), rpu, supply));
    }

    /**
     * Shows a sensor overview for a specific RCU.
     */
    public void selectRCUViewSensor(RCU rcu) {
	mSidebar.selectManagement(false);
	setView(new RCUViewSensors(TORMasterWebinterface.this, mTORMaster.getCluster(), rcu));
    }

    /**
     * Shows a config overview (RCUViewConfig) for a specific RCU.
     */
    public void selectRCUViewConfig(RCU rcu) {
	mSidebar.selectManagement(false);
	setView(new RCUViewConfig(TORMasterWebinterface.this, mTORMaster.getCluster(), rcu));
    }

    /**
     * Shows a config overview (RPUViewConfig) for a specific RPU.
     */
    public void selectRPUViewConfig(RPU rpu) {
	mSidebar.selectManagement(false);
	setView(new RPUViewConfig(TORMasterWebinterface.this, mTORMaster.getCluster(), rpu));
    }

    /**
     * Shows the view that matches the given URI fragment.
     */
    private void setView(String fragment) {
	// Branch order matters because most tests use contains(): the per-RCU sensor variants are
	// tested before the generic "sensor" branch, and "mgmt" is tested before "sensor" and
	// "config", so a fragment containing both "mgmt" and "sensor" is routed as management. A null
	// or empty fragment shows the overview.
	if (fragment == null) {
	    mSidebar.selectOverview(true);
	} else if (fragment.length() == 0) {
	    mSidebar.selectOverview(true);
	} else if (fragment.contains("sensor_reviewgdna_rcu-")) {
	    // The loop does not break, so each RCU whose address ends the fragment sets a view in
	    // turn; if none match, the view stays unchanged with no fallback.
	    for (RCU rcu : mTORMaster.getCluster().getRCUs()) {
		if (fragment.endsWith("rcu-" + rcu.getIPAddress().getHostAddress())) {
		    mSidebar.selectManagement(false);
		    setView(new RCUViewSensorsReviewGDNA(TORMasterWebinterface.this, mTORMaster.getCluster(), rcu));
		}
	    }
	} else if (fragment.contains("sensor_reviewkoekepan_rcu-")) {
	    for (RCU rcu : mTORMaster.getCluster().getRCUs()) {
		if (fragment.endsWith("rcu-" + rcu.getIPAddress().getHostAddress())) {
		    mSidebar.selectManagement(false);
		    setView(new RCUViewSensorsReviewKoekepan(TORMasterWebinterface.this, mTORMaster.getCluster(), rcu));
		}
	    }
	} else if (fragment.contains("sensor_reviewargo_rcu-")) {
	    for (RCU rcu : mTORMaster.getCluster().getRCUs()) {
		if (fragment.endsWith("rcu-" + rcu.getIPAddress().getHostAddress())) {
		    mSidebar.selectManagement(false);
		    setView(new RCUViewSensorsReviewArgo(TORMasterWebinterface.this, mTORMaster.getCluster(), rcu));
		}
	    }
	} else if (fragment.contains("sensor_reviewtk1_rcu-")) {
	    for (RCU rcu : mTORMaster.getCluster().getRCUs()) {
		if (fragment.endsWith("rcu-" + rcu.getIPAddress().getHostAddress())) {
		    mSidebar.selectManagement(false);
		    setView(new RCUViewSensorsReviewTK1Cluster(TORMasterWebinterface.this, mTORMaster.getCluster(), rcu));
		}
	    }
	} else if (fragment.contains("sensor_reviewsara_rcu-")) {
	    for (RCU rcu : mTORMaster.getCluster().getRCUs()) {
		if (fragment.endsWith("rcu-" + rcu.getIPAddress().getHostAddress())) {
		    mSidebar.selectManagement(false);
		    setView(new RCUViewSensorsReviewSara(TORMasterWebinterface.this, mTORMaster.getCluster(), rcu));
		}
	    }
	} else if (fragment.contains("sensor_reviewmandelbrot_rcu-")) {
	    for (RCU rcu : mTORMaster.getCluster().getRCUs()) {
		if (fragment.endsWith("rcu-" + rcu.getIPAddress().getHostAddress())) {
		    mSidebar.selectManagement(false);
		    setView(new RCUViewSensorsReviewMandelbrot(TORMasterWebinterface.this, mTORMaster.getCluster(), rcu));
		}
	    }
	} else if (fragment.contains("sensor_reviewsom_rcu-")) {
	    for (RCU rcu : mTORMaster.getCluster().getRCUs()) {
		if (fragment.endsWith("rcu-" + rcu.getIPAddress().getHostAddress())) {
		    mSidebar.selectManagement(false);
		    setView(new RCUViewSensorsReviewSom(TORMasterWebinterface.this, mTORMaster.getCluster(), rcu));
		}
	    }
	} else if (fragment.compareToIgnoreCase("overview") == 0) {
	    mSidebar.selectOverview(true);
	} else if (fragment.contains("mgmt")) {
	    // Stays false unless a master, node, console or power supply matched, in which case the
	    // fallback below is skipped.
	    boolean uriValid = false;
	    if (fragment.contains("cluster")) {
		mSidebar.selectManagement(false);
		selectCluster();
	    } else if (fragment.contains("rcu-")) {
		for (RCU rcu : mTORMaster.getCluster().getRCUs()) {
		    if ((fragment + "_").contains("rcu-" + rcu.getIPAddress().getHostAddress() + "_")) {
			// An address that ends the fragment opens the master itself; otherwise the remainder
			// is searched for a node or console segment.
			if (fragment.endsWith("rcu-" + rcu.getIPAddress().getHostAddress())) {
			    mSidebar.selectManagement(false);
			    selectMaster(rcu);
			    uriValid = true;
			} else {
			    for (Node node : rcu.getNodes()) {
				// Each segment is compared with node.toString() minus its first five characters,
				// framed by underscores; the console test runs first, and since the loop
				// continues, the last matching node decides the view.
				if ((fragment + "_").contains("_console-" + node.toString().substring(5) + "_")) {
				    mSidebar.selectManagement(false);
				    selectConsole(rcu, node);
				    uriValid = true;
				} else if ((fragment + "_").contains("_node-" + node.toString().substring(5) + "_")) {
				    mSidebar.selectManagement(false);
				    selectNode(rcu, node);
				    uriValid = true;
				}
			    }
			}
		    }
		}
	    } else if (fragment.contains("rpu-")) {
		for (RPU rpu : mTORMaster.getCluster().getRPUs(false)) {
		    if ((fragment + "_").contains("rpu-" + rpu.getIPAddress().getHostAddress() + "_")) {
			if (fragment.endsWith("rpu-" + rpu.getIPAddress().getHostAddress())) {
			    mSidebar.selectManagement(false);
			    selectMaster(rpu);
			    uriValid = true;
			} else {
			    for (Powersupply supply : rpu.getPowersupplies().values()) {
				if ((fragment + "_").contains("_psu-" + supply.getAddress() + "_")) {
				    mSidebar.selectManagement(false);
				    selectPowersupply(rpu, supply);
				    uriValid = true;
				}
			    }
			}
		    }
		}
	    }
	    // Any management fragment that matched nothing ends on the cluster view instead of leaving
	    // a stale view.
	    if (!uriValid) {
		mSidebar.selectManagement(false);
		selectCluster();
	    }
	} else if (fragment.contains("sensor")) {
	    boolean uriValid = false;
	    if (fragment.contains("cluster")) {
		mSidebar.selectManagement(false);
		selectCluster();
	    } else {
		for (RCU rcu : mTORMaster.getCluster().getRCUs()) {
		    // Only a fragment ending with the RCU address opens its sensor view; an address
		    // followed by further segments is not accepted.
		    if (fragment.contains("rcu-" + rcu.getIPAddress().getHostAddress())) {
			if (fragment.endsWith("rcu-" + rcu.getIPAddress().getHostAddress())) {
			    mSidebar.selectManagement(false);
			    selectRCUViewSensor(rcu);
			    uriValid = true;
			}
		    }
		}
	    }
	    if (!uriValid) {
		mSidebar.selectManagement(false);
		selectCluster();
	    }
	} else if (fragment.contains("config")) {
	    boolean uriValid = false;
	    if (fragment.contains("cluster")) {
		mSidebar.selectManagement(false);
		selectCluster();
	    } else {
		// Config views open only for users in the Admin role while disableControl is false; in any
		// other case uriValid stays false and the cluster view is shown.
		if (isUserInRole(UserRole.Admin) && !Config.getPropertyBool("disableControl", false)) {
		    for (RCU rcu : mTORMaster.getCluster().getRCUs()) {
			if (fragment.endsWith("rcu-" + rcu.getIPAddress().getHostAddress())) {
			    mSidebar.selectManagement(false);
			    selectRCUViewConfig(rcu);
			    uriValid = true;
			    break;
			}
		    }
		    for (RPU rpu : mTORMaster.getCluster().getRPUs(false)) {
			if (fragment.endsWith("rpu-" + rpu.getIPAddress().getHostAddress())) {
			    mSidebar.selectManagement(false);
			    selectRPUViewConfig(rpu);
			    uriValid = true;
			    break;
			}
		    }
		}
	    }
	    if (!uriValid) {
		mSidebar.selectManagement(false);
		selectCluster();
	    }
	} else if (fragment.compareToIgnoreCase("glbSet") == 0) {
	    mSidebar.selectGlobalSettings(true);
	} else if (fragment.compareToIgnoreCase("log") == 0) {
	    mSidebar.selectLog(true);
	} else { // unknown fragment
	    mSidebar.selectOverview(true);
	}

	// Runs in the browser after each routing: every element with class fancy-csslayout-item that
	// has a child with class fullSize is stretched to full width and height.
	JavaScript.getCurrent()
		.execute("var cssItemArray = document.getElementsByClassName('fancy-csslayout-item');"
			+ "for (var h = 0, hl = cssItemArray.length; h < hl; h++) {"
			+ "    for (var i = 0, il = cssItemArray[h].childNodes.length; i < il; i++) {"
			+ "        var classes = cssItemArray[h].childNodes[i].className !== undefined? cssItemArray[h].childNodes[i].className.split(' ') : [];"
			+ "        for (var j = 0, jl = classes.length; j < jl; j++) {"
			+ "            if (classes[j] == 'fullSize') {"
			+ "                cssItemArray[h].style.width = '100%';"
			+ "                cssItemArray[h].style.height = '100%';"
			+ "            }"
			+ "        }"
			+ "    }"
			+ "}");
    }

    /**
     * Replaces the right pane with the given view and mirrors its name into the fragment.
     */
    public void setView(AbstractView view) {
	if (mHorizontalSplit.getComponentCount() > 1) {
	    mHorizontalSplit.removeComponent(mHorizontalSplit.getSecondComponent());
	}

	mHorizontalSplit.addComponent(view);
	// The false argument suppresses the fragment-changed event, so this update does not re-enter
	// setView(String) through uriFragmentChanged().
	Page.getCurrent().setUriFragment(view.getName(), false);

	// Repeated here so that the sizing also applies to the view just added.
	JavaScript.getCurrent()
		.execute("var cssItemArray = document.getElementsByClassName('fancy-csslayout-item');"
			+ "for (var h = 0, hl = cssItemArray.length; h < hl; h++) {"
			+ "    for (var i = 0, il = cssItemArray[h].childNodes.length; i < il; i++) {"
			+ "        var classes = cssItemArray[h].childNodes[i].className !== undefined? cssItemArray[h].childNodes[i].className.split(' ') : [];"
			+ "        for (var j = 0, jl = classes.length; j < jl; j++) {"
			+ "            if (classes[j] == 'fullSize') {"
			+ "                cssItemArray[h].style.width = '100%';"
			+ "                cssItemArray[h].style.height = '100%';"
			+ "            }"
			+ "        }"
			+ "    }"
			+ "}");
    }

    /**
     * Lazily built on first call and then reused, so state in the view survives switching away and
     * back.
     */
    public OverviewView getOverviewView() {
	if (mOverviewView == null) {
	    mOverviewView = new OverviewView(TORMasterWebinterface.this, mTORMaster.getCluster());
	}
	return mOverviewView;
    }

    public RackView getRackView() {
	if (mRackView == null) {
	    mRackView = new RackView(TORMasterWebinterface.this, mTORMaster.getCluster());
	}

	return mRackView;
    }

    public GlobalSettingsView getGlobalSettingsView() {
	if (mGlobalSettingsView == null) {
	    mGlobalSettingsView = new GlobalSettingsView(TORMasterWebinterface.this, mTORMaster.getCluster());
	}

	return mGlobalSettingsView;
    }

    /**
     * Unlike the other getters, a cached LogView is refreshed with updateValues() on each later
     * call before being returned.
     */
    public LogView getLogView() {
	if (mLogView == null) {
	    mLogView = new LogView();
	} else {
	    mLogView.updateValues();
	}
	return mLogView;
    }

    public final void setViewRefreshInterval(int refreshInterval) {
	mViewRefreshInterval = refreshInterval;
    }

    public final int getViewRefreshInterval() {
	return mViewRefreshInterval;
    }

    @Override
    public void uriFragmentChanged(Page.UriFragmentChangedEvent source) {
	// Fires when the fragment changes in the browser, e.g. back and forward navigation or manual
	// edits, and routes it through the same logic as init().
	setView(source.getUriFragment());
    }

    @Override
    public void notifyUser(final NotifyUserEvent e) {

	// Notifications are on by default; setting showUserNotifications to false silences them for
	// every UI.
	if (Config.getPropertyBool("showUserNotifications", true) == false) {
	    return;
	}

	// The title is prefixed with a space and the description with a line break, which renders as
	// HTML because HTML content is allowed below; the notification stays 5000 ms at the bottom
	// right, and a type other than the three handled keeps the default icon and style.
	final Notification notify = new Notification(" " + e.getTitle(),
		"<br>" + e.getDescription(),
		Notification.Type.WARNING_MESSAGE);
	notify.setDelayMsec(5000);
	notify.setHtmlContentAllowed(true);
	notify.setPosition(Position.BOTTOM_RIGHT);
	if (e.getType() == NotifyUserEvent.NotifyUserType.CRITICAL) {
	    notify.setIcon(Resources.ICON_CRITICAL_BIG);
	    notify.setStyleName("error");
	} else if (e.getType() == NotifyUserEvent.NotifyUserType.WARNING) {
	    notify.setIcon(Resources.ICON_WARNING_BIG);
	    notify.setStyleName("warning");
	} else if (e.getType() == NotifyUserEvent.NotifyUserType.OK) {
	    notify.setIcon(Resources.ICON_OK_BIG);
	    notify.setStyleName("ok");
	}

	// access() runs the sidebar update and the show under the session lock, which is needed when
	// the event comes from a thread outside a request.
	getUI()
		.access(new Runnable() {
			@Override
			public void run() {
			    // The sidebar's log marker is set together with showing the notification.
			    mSidebar.showLogNotification(true);
			    notify.show(getPage());
			}
		});
    }

    /**
     * Both helpers read the current Vaadin request, which is null outside request handling, so
     * they may only be called while a request is being processed.
     */
    public static String getCurrentUser() {
	return VaadinService.getCurrentRequest().getRemoteUser();
    }

    public static boolean isUserInRole(UserRole role) {
	return VaadinService.getCurrentRequest().isUserInRole(role.toString());
    }

    /**
     * Lets the confirmation listener hand an exception raised in onClose() back to
     * confirmNodeCommand().
     */
    private interface ConfirmDialogListenerWithException extends ConfirmDialog.Listener {

	Exception getException();
    }

    /**
     * Runs the command on the nodes in list order; an exception that is not swallowed stops the
     * loop, so the nodes after the failing one are not touched. For Start, an
     * IllegalStateException from startNode() is ignored, while Powerbutton starts a node that is
     * off through the same call without that guard. Shutdown sends the daemon command "shutdown"
     * with an empty argument.
     */
    private void executeNodeCommand(final RCU rcu,
	    final List<Node> nodes,
	    NodeCommand command)
	    throws IllegalStateException, CommunicationException, UnsupportedNodeException {
	for (Node node : nodes) {
	    switch (command) {
		case Start:
		    try {
			TORMasterAccessSingleton.getInstance().getTORMaster().startNode(rcu, node);
		    } catch (IllegalStateException e) {
			// ignored
		    }
		    break;
		case HardOff:
		    node.powerHardOff();
		    break;
		case Powerbutton:
		    if (node.isOn()) {
			node.powerButton();
		    } else {
			TORMasterAccessSingleton.getInstance().getTORMaster().startNode(rcu, node);
		    }
		    break;
		case Reset:
		    node.reset();
		    break;
		case Sleep:
		    node.sleep();
		    break;
		case Shutdown:
		    node.executeDaemonCommand("shutdown", "");
		    break;
	    }
	}
    }

    private void confirmNodeCommand(final RCU rcu,
	    final List<Node> nodes,
	    NodeCommand command,
	    String confirmationMessage)
	    throws IllegalStateException, CommunicationException, UnsupportedNodeException {

	// A confirmation dialog is shown only when a message is given and adminMode is off; otherwise
	// the command runs at once.
	if ((confirmationMessage != null) && (Config.getPropertyBool("adminMode", false) == false)) {
	    ConfirmDialogListenerWithException listener = new ConfirmDialogListenerWithException() {

		private Exception e = null;

		@Override
		public Exception getException() {
		    return e;
		}

		@Override
		public void onClose(ConfirmDialog dialog) {
		    // A confirmed dialog runs the command and reports any of the three declared exceptions
		    // as an error notification; cancelling does nothing.
		    if (dialog.isConfirmed()) {
			try {
			    executeNodeCommand(rcu, nodes, command);
			} catch (IllegalStateException ex) {
			    e = ex;
			} catch (CommunicationException ex) {
			    e = ex;
			} catch (UnsupportedNodeException ex) {
			    e = ex;
			}
			if (e != null) {
			    Notification.show("Command failed", e.getMessage(), Notification.Type.ERROR_MESSAGE);
			}
		    } // else canceled
		}
	    };
	    ConfirmDialog.show(this, confirmationMessage, listener);
	    // The dialog is asynchronous, so the listener shows any exception from the command itself;
	    // one already kept is rethrown here with its original checked type.
	    Exception e = listener.getException();
	    if (e != null) {
		if (e instanceof IllegalStateException) {
		    throw (IllegalStateException) e;
		} else if (e instanceof CommunicationException) {
		    throw (CommunicationException) e;
		} else if (e instanceof UnsupportedNodeException) {
		    throw (UnsupportedNodeException) e;
		}
	    }
	} else {
	    executeNodeCommand(rcu, nodes, command);
	}
    }

    /**
     * Every node's lock is checked before any command runs, so one node locked by another user
     * aborts the whole batch with AccessDeniedException; unlocked nodes and nodes locked by the
     * current user pass.
     */
    public void checkAndExecuteNodeCommand(final RCU rcu,
	    final List<Node> nodes,
	    NodeCommand command,
	    String confirmationMessage)
	    throws IllegalStateException, CommunicationException, UnsupportedNodeException, AccessDeniedException {
	String userName = getCurrentUser();

	for (Node n : nodes) {
	    String lockedUser = mTORMaster.getNodeLocked(n);

	    if ((lockedUser != null) && (userName.equals(lockedUser) == false)) {
		throw new AccessDeniedException("Node is locked by user " + lockedUser);
	    }
	}

	confirmNodeCommand(rcu, nodes, command, confirmationMessage);
    }

    /**
     * Wraps a single node in a list so it goes through the same lock check and confirmation.
     */
    public void checkAndExecuteNodeCommand(final RCU rcu,
	    final Node node,
	    NodeCommand command,
	    String confirmationMessage)
	    throws IllegalStateException, CommunicationException, UnsupportedNodeException, AccessDeniedException {
	List<Node> nodes = new ArrayList<>();
	nodes.add(node);
	checkAndExecuteNodeCommand(rcu, nodes, command, confirmationMessage);
    }

    @Override
    public void detach(ClientConnector.DetachEvent event) {
	// Undoes the registration made in init() once the UI is detached.
	mTORMaster.removeNotifyUserListener(this);
    }

    /**
     * Restores the TORMaster reference on the deserialized object.
     */
    private Object readResolve() {
	// The transient field is null after deserialization, so it is fetched again from the singleton
	// before the object is used.
	mTORMaster = TORMasterAccessSingleton.getInstance().getTORMaster();

	return this;
    }
}
