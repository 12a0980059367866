package info.melrelor.recs3.utils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The settings of a master: <code>key=value</code> lines in the shipped defaults
 * (conf/global_default.conf) and in the user file (conf/global_user.conf), whose values win.
 * {@link #setProperty(String, Object)} writes the user file at once. A file is read again when
 * it changed on disk, so edits made as text (see {@link Utils#replaceStringInFileWithContent})
 * are seen too. All methods may be called from any thread.
 */
public final class Config {

	private static final Logger mLog = LogManager.getLogger();

	private static final Config mInstance = new Config();

	private final SettingsFile mDefaults = new SettingsFile(Paths.get("conf", "global_default.conf"));

	private SettingsFile mUser = new SettingsFile(Paths.get("conf", "global_user.conf"));

	private Config() {
	}

	/**
	 * @return the one settings instance of this process.
	 */
	public static Config getInstance() {
		return mInstance;
	}

	/**
	 * Switches the user file, which takes the values written by {@link #setProperty(String, Object)}.
	 *
	 * @param path the new user file; it need not exist yet.
	 */
	public synchronized void setUserFileName(Path path) {
		mUser = new SettingsFile(path);
	}

	/**
	 * @return the value of the key (user file first, then defaults), or <code>def</code>.
	 */
	public static String getProperty(String key, String def) {
		String value = mInstance.get(key);
		return value == null ? def : value;
	}

	/**
	 * @return the value as an int, or <code>def</code> if it is absent or no number.
	 */
	public static int getPropertyInt(String key, int def) {
		String value = mInstance.get(key);
		if (value != null) {
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				mLog.warn("Setting " + key + "=" + value + " is no integer, using " + def);
			}
		}
		return def;
	}

	/**
	 * @return the value as a double, or <code>def</code> if it is absent or no number.
	 */
	public static double getPropertyDouble(String key, double def) {
		String value = mInstance.get(key);
		if (value != null) {
			try {
				return Double.parseDouble(value);
			} catch (NumberFormatException e) {
				mLog.warn("Setting " + key + "=" + value + " is no number, using " + def);
			}
		}
		return def;
	}

	/**
	 * @return <code>true</code> for "true" (any case), <code>false</code> for "false", else
	 *         <code>def</code>.
	 */
	public static boolean getPropertyBool(String key, boolean def) {
		String value = mInstance.get(key);
		if ("true".equalsIgnoreCase(value)) {
			return true;
		}
		if ("false".equalsIgnoreCase(value)) {
			return false;
		}
		return def;
	}

	/**
	 * Reads a list stored as one value, its items separated by commas or blanks.
	 *
	 * @param def the value to split when the key is absent; <code>null</code> gives an empty list.
	 * @return the non-empty items.
	 */
	public static List<String> getPropertyList(String key, String def) {
		List<String> ret = new ArrayList<>();
		String value = getProperty(key, def);
		if (value != null) {
			for (String item : value.split("[,\\s]+")) {
				if (!item.isEmpty()) {
					ret.add(item);
				}
			}
		}
		return ret;
	}

	/**
	 * Stores the value in the user file at once; later reads return it.
	 *
	 * @param value written as <code>String.valueOf(value)</code>.
	 */
	public static void setProperty(String key, Object value) {
		try {
			mInstance.set(key, String.valueOf(value));
		} catch (IOException e) {
			mLog.error("Could not store setting " + key + ": " + e.toString());
		}
	}

	private synchronized String get(String key) {
		String value = mUser.values().get(key);
		return value != null ? value : mDefaults.values().get(key);
	}

	private synchronized void set(String key, String value) throws IOException {
		List<String> lines = new ArrayList<>();
		if (Files.exists(mUser.mPath)) {
			lines.addAll(Files.readAllLines(mUser.mPath, StandardCharsets.UTF_8));
		}
		boolean found = false;
		for (int i = 0; i < lines.size(); i++) {
			if (key.equals(keyOf(lines.get(i)))) {
				lines.set(i, key + "=" + value);
				found = true;
				break;
			}
		}
		if (!found) {
			lines.add(key + "=" + value);
		}
		Files.write(mUser.mPath, lines, StandardCharsets.UTF_8);
		mUser.values().put(key, value);
	}

	/**
	 * @return the key of a <code>key=value</code> line, or <code>null</code> for comments and
	 *         other lines.
	 */
	private static String keyOf(String line) {
		String trimmed = line.trim();
		int eq = trimmed.indexOf('=');
		if (eq <= 0 || trimmed.startsWith("#")) {
			return null;
		}
		return trimmed.substring(0, eq).trim();
	}

	/**
	 * One settings file and the values last read from it.
	 */
	private static final class SettingsFile {
		private final Path mPath;
		private Map<String, String> mValues = new HashMap<>();
		private FileTime mReadTime;
		private long mReadSize = -1;

		SettingsFile(Path path) {
			mPath = path;
		}

		/**
		 * @return the values, read again if the file changed since the last read.
		 */
		Map<String, String> values() {
			FileTime time = null;
			long size = -1;
			try {
				BasicFileAttributes attributes = Files.readAttributes(mPath, BasicFileAttributes.class);
				time = attributes.lastModifiedTime();
				size = attributes.size();
			} catch (IOException e) {
				// an absent file has no values
			}
			if (time == null ? mReadTime != null : !time.equals(mReadTime) || size != mReadSize) {
				Map<String, String> values = new HashMap<>();
				if (time != null) {
					try {
						for (String line : Files.readAllLines(mPath, StandardCharsets.UTF_8)) {
							String key = keyOf(line);
							if (key != null) {
								values.put(key, line.substring(line.indexOf('=') + 1).trim());
							}
						}
					} catch (IOException e) {
						mLog.error("Could not read " + mPath + ": " + e.toString());
					}
				}
				mValues = values;
				mReadTime = time;
				mReadSize = size;
			}
			return mValues;
		}
	}
}
