package info.melrelor.recs3.tor_master.webinterface.utils;

import java.awt.Color;

import com.vaadin.server.Resource;
import com.vaadin.server.ThemeResource;

/**
 * Colors of the charts, the local firmware files and the pictures of the theme "tormaster"
 * (WebContent/VAADIN/themes/tormaster/img/).
 */
public final class Resources {

	/** The folder of the firmware files; Jetty serves it as /VAADIN/firmware/. */
	public static final String LOCAL_FIRMWARE_FILE_PATH = "WebContent/VAADIN/firmware/";
	/** The firmware archive that the other masters download as /VAADIN/firmware/firmware.zip. */
	public static final String LOCAL_FIRMWARE_FILE = LOCAL_FIRMWARE_FILE_PATH + "firmware.zip";
	/** An uploaded archive until the user confirms the update. */
	public static final String LOCAL_TEMP_FIRMWARE_FILE = LOCAL_FIRMWARE_FILE_PATH + "firmware_upload.tmp";

	/** Chart series of critical counts. */
	public static final Color COLOR_CRITICAL = new Color(0xD9, 0x23, 0x23);
	/** Chart series of warning counts and temperatures. */
	public static final Color COLOR_WARNING = new Color(0xF0, 0xA3, 0x0A);
	/** Chart series of units that are on. */
	public static final Color COLOR_ON = new Color(0x3C, 0xA0, 0x3C);
	/** Chart series of temperatures and of the rates shown by the demonstration views. */
	public static final Color COLOR_TEMP = new Color(0xE0, 0x5A, 0x1B);
	/** Chart series of totals and ratios. */
	public static final Color COLOR_TOTAL = new Color(0x6A, 0x3D, 0x9A);
	/** Chart series of total power usage. */
	public static final Color COLOR_TOTAL_POWER_USAGE = new Color(0x1F, 0x6F, 0xB4);
	/** Chart series of node power usage. */
	public static final Color COLOR_NODE_POWER_USAGE = new Color(0x17, 0xA2, 0xB8);
	/** Chart series of PCIe graphics power usage. */
	public static final Color COLOR_PEG_POWER_USAGE = new Color(0x8C, 0x56, 0x4B);

	/** Icons of buttons, tabs and states: img/icon_&lt;name&gt;.png. */
	public static final Resource ICON_BREADCRUMB_ARROW = icon("breadcrumb_arrow");
	public static final Resource ICON_BREADCRUMB_LINE = icon("breadcrumb_line");
	public static final Resource ICON_CHART = icon("chart");
	public static final Resource ICON_CIRCLE = icon("circle");
	public static final Resource ICON_CONFIG = icon("config");
	public static final Resource ICON_CRITICAL = icon("critical");
	public static final Resource ICON_CRITICAL_BIG = icon("critical_big");
	public static final Resource ICON_DEBUG = icon("debug");
	public static final Resource ICON_DOWN = icon("down");
	public static final Resource ICON_DOWNLOAD = icon("download");
	public static final Resource ICON_ETH_PORT_1000_NOT_ACTIVE = icon("eth_port_1000_not_active");
	public static final Resource ICON_ETH_PORT_100_NOT_ACTIVE = icon("eth_port_100_not_active");
	public static final Resource ICON_ETH_PORT_DOWN = icon("eth_port_down");
	public static final Resource ICON_ETH_PORT_UNKNOWN = icon("eth_port_unknown");
	public static final Resource ICON_FOOTPRINT = icon("footprint");
	public static final Resource ICON_HEALTH = icon("health");
	public static final Resource ICON_INFO = icon("info");
	public static final Resource ICON_JAVA = icon("java");
	public static final Resource ICON_MANAGE = icon("manage");
	public static final Resource ICON_NONE = icon("none");
	public static final Resource ICON_OK = icon("ok");
	public static final Resource ICON_OK_BIG = icon("ok_big");
	public static final Resource ICON_POWER_OFF = icon("power_off");
	public static final Resource ICON_POWER_ON = icon("power_on");
	public static final Resource ICON_SAVE = icon("save");
	public static final Resource ICON_TEMPERATURE = icon("temperature");
	public static final Resource ICON_WARNING = icon("warning");
	public static final Resource ICON_WARNING_BIG = icon("warning_big");

	/** Fan seen from above, air flowing east (19 x 26 px). */
	public static final Resource FAN_E = new ThemeResource("img/fan_e.png");
	/** Fan seen from above, air flowing north (26 x 19 px). */
	public static final Resource FAN_N = new ThemeResource("img/fan_n.png");
	/** Fan cell background of the sensor views (52 x 38 px). */
	public static final Resource FAN_SENSOR_S = new ThemeResource("img/fan_sensor_s.png");

	/** Baseboards with their temperature sensors, for the node's temperature popup. */
	public static final Resource BB_APLS = new ThemeResource("img/BB_APLS.jpg");
	public static final Resource BB_CXP = new ThemeResource("img/BB_CXP.jpg");

	/** Units: top view (management), front panel and sensor view. */
	public static final Resource RCU_ANTARES = new ThemeResource("img/RCU_ANTARES.jpg");
	public static final Resource RCU_ANTARES_FRONTPANEL = new ThemeResource("img/RCU_ANTARES_FRONTPANEL.jpg");
	public static final Resource RCU_ANTARES_SENSORVIEW = new ThemeResource("img/RCU_ANTARES_SENSORVIEW.jpg");
	public static final Resource RCU_ARNEB = new ThemeResource("img/RCU_ARNEB.jpg");
	public static final Resource RCU_ARNEB_FRONTPANEL = new ThemeResource("img/RCU_ARNEB_FRONTPANEL.jpg");
	public static final Resource RCU_ARNEB_SENSORVIEW = new ThemeResource("img/RCU_ARNEB_SENSORVIEW.jpg");
	public static final Resource RCU_ATLAS = new ThemeResource("img/RCU_ATLAS.jpg");
	public static final Resource RCU_ATLAS_SENSORVIEW = new ThemeResource("img/RCU_ATLAS_SENSORVIEW.jpg");
	public static final Resource RCU_DENEB = new ThemeResource("img/RCU_DENEB.jpg");
	public static final Resource RCU_DENEB_SENSORVIEW = new ThemeResource("img/RCU_DENEB_SENSORVIEW.jpg");
	public static final Resource RPU_ALASCO = new ThemeResource("img/RPU_ALASCO.jpg");
	public static final Resource RPU_ALASCO_FRONTPANEL = new ThemeResource("img/RPU_ALASCO_FRONTPANEL.jpg");

	private Resources() {
	}

	/**
	 * @return the theme picture img/icon_&lt;name&gt;.png
	 */
	private static Resource icon(String name) {
		return new ThemeResource("img/icon_" + name + ".png");
	}
}
