package info.melrelor.recs3.utils;

import info.melrelor.recs3.tor_master.webinterface.components.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads the log files that conf/log4j.xml writes. Each entry starts with date, time and level
 * word ("2024-01-31 12:00:00.000 INFO  [thread] logger - message"); lines without them, such as
 * those of a stack trace, belong to the entry above.
 */
public final class LogUtils {

	private static final Logger mLog = LogManager.getLogger();

	private static final Pattern ENTRY_START = Pattern.compile("^\\d{4}-\\d\\d-\\d\\d \\S+ (\\w+)");

	private LogUtils() {
	}

	/**
	 * @param file the log file
	 * @param levels the level words to keep, e.g. "WARN", "ERROR"
	 * @return the entries of these levels, one line each (plus their continuation lines); a note
	 *         if the file can not be read
	 */
	public static String readLogFileToString(String file, List<String> levels) {
		StringBuilder ret = new StringBuilder();
		try {
			boolean keep = false;
			for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
				Matcher m = ENTRY_START.matcher(line);
				if (m.find()) {
					keep = levels.contains(m.group(1));
				}
				if (keep) {
					ret.append(line).append('\n');
				}
			}
		} catch (IOException e) {
			return "Could not read log file " + file + ": " + e.toString();
		}
		return ret.toString();
	}

	/**
	 * @return a new ZIP archive of all files below the log folder
	 */
	public static InputStream getLogZipInputStream() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Path folder = Paths.get(Log.LOG_FOLDER);
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			if (Files.isDirectory(folder)) {
				try (Stream<Path> files = Files.walk(folder)) {
					for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
						zip.putNextEntry(new ZipEntry(p.toString().replace(File.separatorChar, '/')));
						try {
							Files.copy(p, zip);
						} catch (IOException e) {
							String note = "Could not read log file " + p + ": " + e.toString();
							mLog.error(note);
							zip.write(note.getBytes(StandardCharsets.UTF_8));
						}
						zip.closeEntry();
					}
				}
			}
		} catch (IOException e) {
			mLog.error("Could not pack the log files: " + e.toString());
		}
		return new ByteArrayInputStream(bytes.toByteArray());
	}
}
