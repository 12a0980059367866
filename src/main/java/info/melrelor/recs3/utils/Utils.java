package info.melrelor.recs3.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the model, the management and the web interface.
 */
public final class Utils {

	/** Formats a number with no decimals, e.g. "12". */
	public static final NumberFormat FORMAT_ZERO_DIGIT = new SharedFormat("0");
	/** Formats a number with one decimal, e.g. "12.3". */
	public static final NumberFormat FORMAT_ONE_DIGIT = new SharedFormat("0.0");
	/** Formats a number with two decimals, e.g. "12.34". */
	public static final NumberFormat FORMAT_TWO_DIGITS = new SharedFormat("0.00");
	/** Formats a number with three decimals, e.g. "12.345". */
	public static final NumberFormat FORMAT_THREE_DIGITS = new SharedFormat("0.000");

	private Utils() {
	}

	/**
	 * Joins two bytes of an unsigned 16-bit word.
	 *
	 * @param high the most significant byte
	 * @param low the least significant byte
	 * @return the word, 0 to 65535
	 */
	public static int byteArray16ToInt(byte high, byte low) {
		return ((high & 0xFF) << 8) | (low & 0xFF);
	}

	/**
	 * @return the numbers joined by commas without blanks, e.g. "1,2,3"; "" for none.
	 */
	public static String getCommaSeparatedStrFromList(List<Integer> list) {
		StringBuilder ret = new StringBuilder();
		if (list != null) {
			for (Integer i : list) {
				if (ret.length() > 0) {
					ret.append(',');
				}
				ret.append(i);
			}
		}
		return ret.toString();
	}

	/**
	 * @return the bytes of a file, or of all files below a folder; 0 if it does not exist.
	 */
	public static long folderSize(File file) {
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += folderSize(child);
			}
		}
		return size;
	}

	/**
	 * Replaces a value in the lines of a text file that contain <code>lineMustContain</code>. Only
	 * whole values are replaced: "10.0.0.1" does not match within "10.0.0.12" or "110.0.0.1". A
	 * file that does not exist is left alone.
	 *
	 * @param fileName the file to edit in place
	 * @param search the value to replace
	 * @param replace the new value
	 * @param lineMustContain only lines containing this text are changed
	 * @throws IOException if the file can not be read or written
	 */
	public static void replaceStringInFileWithContent(String fileName, String search, String replace,
			String lineMustContain) throws IOException {
		Path path = Paths.get(fileName);
		if (!Files.exists(path)) {
			return;
		}
		Pattern value = Pattern.compile("(?<![\\w.])" + Pattern.quote(search) + "(?![\\w.])");
		List<String> lines = Files.readAllLines(path, StandardCharsets.UTF_8);
		boolean changed = false;
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			if (line.contains(lineMustContain)) {
				String newLine = value.matcher(line).replaceAll(Matcher.quoteReplacement(replace));
				changed |= !newLine.equals(line);
				lines.set(i, newLine);
			}
		}
		if (changed) {
			Files.write(path, lines, StandardCharsets.UTF_8);
		}
	}

	/**
	 * A decimal format with a point as separator that several threads may use at once.
	 */
	private static final class SharedFormat extends DecimalFormat {
		private static final long serialVersionUID = 1L;

		SharedFormat(String pattern) {
			super(pattern, DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		}

		@Override
		public synchronized StringBuffer format(double number, StringBuffer result, FieldPosition position) {
			return super.format(number, result, position);
		}

		@Override
		public synchronized StringBuffer format(long number, StringBuffer result, FieldPosition position) {
			return super.format(number, result, position);
		}
	}
}
