/*
 * Checks readLogFileToString. It keeps entries whose level column is one of the given levels,
 * together with their continuation lines such as stack traces. It ignores level words that appear
 * only in the message text.
 */
package info.melrelor.recs3.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The level filter of the Log view, on lines as conf/log4j.xml writes them.
 */
public class LogUtilsTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Test
	public void keepsEntriesOfTheChosenLevelsWithTheirStackTraces() throws Exception {
		File log = mTemp.newFile("java.log");
		// The DEBUG line mentions ERROR only in its text and must be left out; the two stack-trace
		// lines follow the ERROR entry and must be kept with it.
		Files.write(log.toPath(), Arrays.asList(
				"2024-01-31 12:00:00.000 INFO  [main] RCUMaster - started",
				"2024-01-31 12:00:01.000 ERROR [main] RCUMaster - failed WARN",
				"java.io.IOException: gone",
				"\tat RCUMaster.run(RCUMaster.java:1)",
				"2024-01-31 12:00:02.000 DEBUG [main] RCUMaster - ERROR in text only",
				"2024-01-31 12:00:03.000 WARN  [main] RCUMaster - hot"));
		assertEquals("2024-01-31 12:00:01.000 ERROR [main] RCUMaster - failed WARN\n"
				+ "java.io.IOException: gone\n"
				+ "\tat RCUMaster.run(RCUMaster.java:1)\n"
				+ "2024-01-31 12:00:03.000 WARN  [main] RCUMaster - hot\n",
				LogUtils.readLogFileToString(log.getPath(), Arrays.asList("WARN", "ERROR")));
		// An empty level list selects nothing, giving the empty string.
		assertEquals("", LogUtils.readLogFileToString(log.getPath(), Collections.<String>emptyList()));
	}
}
