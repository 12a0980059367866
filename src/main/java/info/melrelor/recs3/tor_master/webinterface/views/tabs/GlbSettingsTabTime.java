/*
 * Shows and edits the host's clock settings in a web form: local time, timezone, the NTP client
 * switch, sync status and the NTP server list. The panel is built once in the constructor, and
 * each widget is filled by reading /usr/share/zoneinfo, the /etc/localtime symlink and
 * timesyncd.conf, or by running timedatectl. The Save listener writes the timezone, then the
 * server list, then the NTP switch, and afterwards re-reads every value from the system. No
 * settings are cached in fields; every read and write goes straight to files or a child process.
 */
package info.melrelor.recs3.tor_master.webinterface.views.tabs;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.VerticalLayout;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Vertical layout holding one settings panel; the static isAvailable can be called before building
 * it to check that timedatectl runs.
 */
public class GlbSettingsTabTime extends VerticalLayout {
	private static final long serialVersionUID = -4559270993636545358L;
	
	/**
	 * getLogger() without arguments names the logger after the calling class.
	 */
	private static final Logger mLog = LogManager.getLogger();

	/**
	 * Default constructor
	 */
	public GlbSettingsTabTime() {
		// Every status value is read once here; after that only the Save button refreshes them.
		Component timeComp = this.getTimeComponent();
		this.addComponent(timeComp);
	}

	/**
	 * Gets a configuration panel for time and timezone settings.
	 *
	 * @return Panel with time and timezone settings
	 */
	private Component getTimeComponent() {
		final Panel timePanel;
		timePanel = new Panel("Time and timezone");
		timePanel.setWidth(100, Sizeable.Unit.PERCENTAGE);

		FormLayout formLayout = new FormLayout();
		formLayout.setMargin(true);
		formLayout.setSpacing(true);

		final DateFormat format;
		// Short date with medium time in the JVM's default locale; the label is a snapshot, not a
		// running clock.
		format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
		final Label localTime = new Label(format.format(new Date()));
		localTime.setCaption("Local time");
		formLayout.addComponent(localTime);

		List<String> timeZones = this.readTimezones();

		final NativeSelect cmbTimezone = new NativeSelect("Timezone", timeZones);
		cmbTimezone.setNullSelectionAllowed(false);
		// getTimezone falls back to "Universal", which readTimezones always appends, so that
		// fallback is always one of the items.
		cmbTimezone.select(this.getTimezone());
		formLayout.addComponent(cmbTimezone);

		final CheckBox ntpEnabled = new CheckBox("Enable NTP client");
		// If timedatectl cannot be started, the checkbox is disabled; Save relies on that disabled
		// state to skip changing NTP.
		try {
			ntpEnabled.setValue(this.getNtpEnabled());
		} catch (IOException ex) {
			mLog.error("Could not read NTP status: " + ex.toString());
			ntpEnabled.setEnabled(false);
		}
		formLayout.addComponent(ntpEnabled);
		
		final Label ntpSyncronized = new Label();
		ntpSyncronized.setCaption("NTP synchronized");
		try {
			ntpSyncronized.setValue(this.getNtpSynchronized() ? "Yes" : "No");
		} catch (IOException ex) {
			mLog.error("Could not read NTP status: " + ex.toString());
			ntpSyncronized.setValue("Unknown");
		}
		formLayout.addComponent(ntpSyncronized);
		
		final TextArea ntpServers = new TextArea("NTP servers");
		StringBuilder servers = new StringBuilder();
		boolean first = true;
		// getNtpServers never returns an empty list, so the text area always starts with at least
		// one server per line.
		for (String srv : getNtpServers()) {
			if (! first)
				servers.append('\n');
			servers.append(srv);
			first = false;
		}
		ntpServers.setValue(servers.toString());
		formLayout.addComponent(ntpServers);

		final Button save = new Button("Save", new Button.ClickListener() {
			private static final long serialVersionUID = -7858198598260420357L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				try {
					// Any exception here, such as a missing zone file or /etc/localtime not being
					// a symlink, is shown to the user but does not stop the steps below.
					GlbSettingsTabTime.this.setTimezone(cmbTimezone.getValue().toString());
				} catch (Exception ex) {
					Notification.show("Could not set timezone", ex.getMessage(), Notification.Type.ERROR_MESSAGE);
				}

				// Splitting on any whitespace lets servers be separated by newlines or spaces; a
				// leading blank gives an empty first token, which the loop drops. Example: "
				// a.example\nb.example" splits to "", "a.example", "b.example" and yields two
				// servers.
				String[] ntpServer = ntpServers.getValue().split("\\s+");
				List<String> servers = new ArrayList<>(ntpServer.length);
				for (String server : ntpServer)
					if (! server.isEmpty())
						servers.add(server);
				// Runs even when the timezone step failed; setNtpServers reports its problems only
				// to the log.
				GlbSettingsTabTime.this.setNtpServers(servers);

				// A disabled checkbox means its state was never read, so its value is not written
				// back.
				if (ntpEnabled.isEnabled()) {
					try {
						GlbSettingsTabTime.this.setNtpEnabled(ntpEnabled.getValue());
					} catch (IOException ex) {
						Notification.show("Could not enable/disable NTP", ex.getMessage(), Notification.Type.ERROR_MESSAGE);
					}
				}
				
				// reload status
				localTime.setValue(format.format(new Date()));
				// Values are re-read from the system rather than echoed from the form, so a write
				// that did not take effect shows the old value again.
				cmbTimezone.select(GlbSettingsTabTime.this.getTimezone());
				try {
					ntpEnabled.setValue(GlbSettingsTabTime.this.getNtpEnabled());
				} catch (IOException ex) {
					mLog.error("Could not read NTP status: " + ex.toString());
					ntpEnabled.setEnabled(false);
				}
				try {
					ntpSyncronized.setValue(GlbSettingsTabTime.this.getNtpSynchronized() ? "Yes" : "No");
				} catch (IOException ex) {
					mLog.error("Could not read NTP status: " + ex.toString());
					ntpSyncronized.setValue("Unknown");
				}
				StringBuilder serversStr = new StringBuilder();
				boolean first = true;
				for (String srv : getNtpServers()) {
					if (! first)
						serversStr.append('\n');
					serversStr.append(srv);
					first = false;
				}
				ntpServers.setValue(serversStr.toString());
			}
		});

		formLayout.addComponent(save);

		timePanel.setContent(formLayout);

		return timePanel;
	}

	/**
	 * Resolves a deserialized instance to itself.
	 * @return This object
	 */
	private Object readResolve() {
		return this;
	}

	/**
	 * Returns a list of available timezones.
	 *
	 * @return List of timezones
	 */
	private List<String> readTimezones() {
		List<String> zones = new LinkedList<String>();
		File zoneInfo = new File("/usr/share/zoneinfo/zone.tab");
		if (! zoneInfo.exists())
			zoneInfo = new File("conf/zone.tab"); // Fallback zone list
		if (zoneInfo.exists()) {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(zoneInfo), "UTF-8"))) {
				String line = in.readLine();
				while (line != null) {
					if ((! line.isEmpty()) && (line.charAt(0) != '#')) {
						// A limit of four tokens keeps any trailing comment column in one piece;
						// the zone name is the third column. Example:
						// "AA<tab>+1234+05678<tab>Area/City<tab>note" gives tokens[2] =
						// "Area/City". Lines with fewer than three columns are skipped.
						String[] tokens = line.split("\\s+", 4);
						if (tokens.length >= 3) {
							zones.add(tokens[2]);
						}
					}

					line = in.readLine();
				}
			} catch (IOException ex) {
				mLog.warn("Could not load timezone database " + zoneInfo.getAbsolutePath() +
                        ": " + ex.toString());
			}
		} else {
			mLog.warn("Could not find timezone database " + zoneInfo.getAbsolutePath());
		}
		
		// Filtering keeps the sorted order; "Universal" is added afterwards, so it is always last
		// and never checked against a zone file.
		java.util.Collections.sort(zones);
		zones = filterExistingTimezones(zones);
		zones.add("Universal");

		return zones;
	}

	/**
	 * Keeps only names that have a file under /usr/share/zoneinfo, so names from the fallback
	 * conf/zone.tab still need the system's zone files. Returns a new list and leaves the input
	 * untouched.
	 */
	private List<String> filterExistingTimezones(List<String> zones) {
		List<String> ret = new LinkedList<String>();
		for (String zone : zones) {
			File zoneFile = new File("/usr/share/zoneinfo/" + zone);
			if (zoneFile.exists())
				ret.add(zone);
		}
		return ret;
	}
	
	/**
	 * Returns the currently selected or configured timezone.
	 * 
	 * @return Currently selected timezone
	 */
	private String getTimezone() {
		// The zone is derived from where the /etc/localtime symlink points; a regular file or a
		// missing link yields "Universal".
		File localTime = new File("/etc/localtime");
		if (localTime.exists() && Files.isSymbolicLink(localTime.toPath())) {
			try {
				Path timezoneLink = Files.readSymbolicLink(localTime.toPath());
				// Path.startsWith compares whole name elements, so both an absolute target and the
				// relative "../usr/share/zoneinfo/Area/City" form are handled; the latter returns
				// "Area/City".
				if (timezoneLink.startsWith("/usr/share/zoneinfo/")) {
					return timezoneLink.toString().replace("/usr/share/zoneinfo/", "");
				} else if (timezoneLink.startsWith("../usr/share/zoneinfo/")) {
					return timezoneLink.toString().replace("../usr/share/zoneinfo/", "");
				} else {
					mLog.warn("Link target " + timezoneLink.toString() + " is not in /usr/share/zoneinfo");
					// TODO: What should we do here?
					return "Universal";
				}
			} catch (IOException ex) {
				mLog.warn("Could not read target of link: " + ex.toString());
				// TODO: What should we do here?
				return "Universal";
			}
			
		} else {
			mLog.warn(localTime.toString() + " does not exist or is not a symbolic link");
			// Don't throw an exception, return a default instead
			return "Universal";
		}
	}

	/**
	 * Sets the currently selected timezone.
	 * @param timezone Name of the timezone to set
	 * @throws Exception Could not set the timezone
	 */
	private void setTimezone(String timezone) throws Exception {
		File localTime = new File("/etc/localtime");
		// If /etc/localtime is not already a symlink, this throws before anything is changed.
		if (localTime.exists() && Files.isSymbolicLink(localTime.toPath())) {
			File newZone = new File("/usr/share/zoneinfo/" + timezone);
			if (newZone.exists()) {
				// Deleting the symlink removes only the link, not the zone file it points to. The
				// new link uses the absolute zone path, which getTimezone recognises on the next
				// read.
				if (localTime.delete()) { // Delete old symlink
					Files.createSymbolicLink(localTime.toPath(), newZone.toPath());
					File timeZone = new File("/etc/timezone");
					// /etc/timezone is rewritten only if it already exists, and a write failure is
					// only logged, so the caller still sees success.
					if (timeZone.exists()) {
						try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
								new FileOutputStream(timeZone), "UTF-8"))) {
							bw.write(timezone);
							bw.write(System.lineSeparator());
						} catch (IOException ex) {
							mLog.error("Could not write /etc/timezone: " + ex.toString());
						}
					}
				} else {
					throw new IOException("Could not delete old " + localTime.toString());
				}
			} else {
				throw new Exception(newZone.toString() + " does not exist");
			}
		} else {
			throw new Exception(localTime.toString() + " does not exist or is not a symbolic link");
		}
	}
	
	/**
	 * Returns the list of NTP servers.
	 * @return List of NTP servers
	 */
	private List<String> getNtpServers() {
		List<String> servers = new LinkedList<>();
		File configFile = new File("/etc/systemd/timesyncd.conf");
		if (configFile.exists()) {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(configFile), "UTF-8"))) {
				String line = in.readLine();
				while (line != null) {
					// Entries from NTP= and FallbackNTP= lines are merged into one list;
					// commented-out lines such as "#NTP=" do not match and are ignored.
					if (line.startsWith("NTP=") || line.startsWith("FallbackNTP=")) {
						// The order matters: removing "NTP=" first would turn "FallbackNTP=a b"
						// into "Fallbacka b"; removing "FallbackNTP=" first gives "a b".
						line = line.replace("FallbackNTP=", "");
						line = line.replace("NTP=", "");
						String[] tokens = line.split("\\s+");
						for (String srv : tokens) {
							if (! srv.isEmpty())
								servers.add(srv);
						}
					}

					line = in.readLine();
				}
			} catch (IOException ex) {
				mLog.warn("Could not load timesyncd config file " + configFile.getAbsolutePath() +
                        ": " + ex.toString());
			}
		} else {
			mLog.warn("Could not find timesyncd config file " + configFile.getAbsolutePath());
		}
		
		// The fallback list applies whether the file is missing, unreadable or simply lists no
		// servers.
		if (servers.isEmpty()) {
			for (int i=1; i<=4; ++i) {
				// Google NTP servers as a last resort
				servers.add("time" + i + ".google.com");
			}
		}

		return servers;
	}
	
	/**
	 * Sets the list of NTP servers.
	 * @param servers New NTP servers
	 */
	private void setNtpServers(List<String> servers) {
		// Rewrites timesyncd.conf keeping every other line as is; each line starting with NTP= or
		// #NTP= becomes "NTP=" followed by the servers joined by single spaces, so a commented
		// default becomes active. An empty list writes a bare "NTP=", which getNtpServers reads
		// back as the fallback list.
		List<String> lines = new ArrayList<>();
		File configFile = new File("/etc/systemd/timesyncd.conf");
		if (configFile.exists()) {
			// Opening a FileOutputStream truncates the file, so writing happens only after the
			// whole file was read without error.
			boolean okToWrite = false;
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					new FileInputStream(configFile), "UTF-8"))) {
				String line = in.readLine();
				while (line != null) {
					if (line.startsWith("NTP=") || line.startsWith("#NTP=")) {
						StringBuffer lineBuffer = new StringBuffer();
						lineBuffer.append("NTP=");
						boolean first = true;
						for (String srv : servers) {
							if (! first)
								lineBuffer.append(' ');
							lineBuffer.append(srv);
							first = false;
						}
						line = lineBuffer.toString();
					}
					
					lines.add(line);
					line = in.readLine();
				}
				
				okToWrite = true;
			} catch (IOException ex) {
				mLog.warn("Could not read timesyncd config file " + configFile.getAbsolutePath() +
						": " + ex.toString());
			}
			
			if (okToWrite) {
				try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(configFile), "UTF-8"))) {
					for (String l : lines) {
						bw.write(l);
						bw.write(System.lineSeparator());
					}
				} catch (IOException ex) {
					mLog.error("Could not write timesyncd config file " + configFile.getAbsolutePath() +
							": " + ex.toString());
				}
			}
		} else {
			mLog.warn("Could not find timesyncd config file " + configFile.getAbsolutePath());
		}
	}
	
	/**
	 * Returns whether NTP client is enabled or disabled.
	 * @return Status of NTP client daemon
	 * @throws IOException Could not run command to get status
	 */
	private boolean getNtpEnabled() throws IOException {
		boolean ret = false;
		// The single command string is split on whitespace into the program name and its argument.
		// The output is scanned until the first line carrying either NTP label; if neither appears
		// the result stays false.
		Process result = Runtime.getRuntime().exec("timedatectl status");
		try (InputStreamReader inputStream = new InputStreamReader(result.getInputStream(), "UTF-8");
				BufferedReader bufReader = new BufferedReader(inputStream)) {
			String line = bufReader.readLine();
			while (line != null) {
				line = line.trim();
				if (line.startsWith("NTP enabled") || line.startsWith("Network time on")) {
					// The check looks for "yes" anywhere in the trimmed line, not only in the
					// value part.
					if (line.contains("yes"))
						ret = true;
					break;
				}
				line = bufReader.readLine();
			}
		}

		return ret;
	}
	
	/**
	 * Enables or disables the NTP daemon.
	 * @param enabled Whether to enable or disabled NTP client
	 * @return Success of command
	 * @throws IOException Failed to run command
	 */
	private boolean setNtpEnabled(boolean enabled) throws IOException {
		// Waits for the command to finish; an exit status of 0 counts as success.
		Process result = Runtime.getRuntime().exec("timedatectl set-ntp " + (enabled ? "true" : "false"));
		try {
			return result.waitFor() == 0;
		} catch (InterruptedException ex) {
			return true;
		}
	}
	
	/**
	 * Returns whether NTP client is synchronized.
	 * @return Status of NTP client
	 * @throws IOException Could not run command to get status
	 */
	private boolean getNtpSynchronized() throws IOException {
		boolean ret = false;
		Process result = Runtime.getRuntime().exec("timedatectl status");
		try (InputStreamReader inputStream = new InputStreamReader(result.getInputStream(), "UTF-8");
				BufferedReader bufReader = new BufferedReader(inputStream)) {
			String line = bufReader.readLine();
			while (line != null) {
				line = line.trim();
				// If timedatectl prints no such line, the result is false and the form shows "No".
				if (line.startsWith("NTP synchronized")) {
					if (line.contains("yes"))
						ret = true;
					break;
				}
				line = bufReader.readLine();
			}
		}

		return ret;
	}
	
	/**
	 * Returns whether timedatectl command is available or not.
	 * @return Is timedatectl available?
	 */
	public static boolean isAvailable() {
		// True only when timedatectl can be started and exits with status 0; failing to start or
		// being interrupted both give false.
		try {
			Process result = Runtime.getRuntime().exec("timedatectl status");
			return (result.waitFor() == 0);
		} catch (InterruptedException ex) {
			return false;
		} catch (IOException ex) {
			return false;
		}
	}
}
