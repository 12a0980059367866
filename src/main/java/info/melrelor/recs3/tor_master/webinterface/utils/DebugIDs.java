/*
 * Groups string constants used as debug IDs for the sidebar entries and for the node power, state
 * and console controls. The class is final and its only constructor is private, so it cannot be
 * instantiated or extended. Callers read the constants directly.
 */
package info.melrelor.recs3.tor_master.webinterface.utils;

// This class contains debug IDs
public final class DebugIDs {
	public static final String SIDEBAR_OVERVIEW = "sidebar_overview";
	public static final String SIDEBAR_MANAGEMENT = "sidebar_management";
	public static final String SIDEBAR_GLOBAL_SETTINGS = "sidebar_global_settings";
	public static final String SIDEBAR_LOG = "sidebar_log";
	public static final String NODE_ON = "node_on";
	public static final String NODE_POWER_BUTTON = "node_power_button";
	public static final String NODE_SHUTDOWN = "node_shutdown";
	public static final String NODE_SLEEP = "node_sleep";
	public static final String NODE_HARD_OFF = "node_hard_off";
	public static final String NODE_RESET = "node_reset";
	public static final String NODE_TO_KVM = "node_to_kvm";
	public static final String NODE_TO_CONSOLE = "node_to_console";
	public static final String NODE_POWER_STATE = "node_power_state";

	private DebugIDs() {
	}
}
