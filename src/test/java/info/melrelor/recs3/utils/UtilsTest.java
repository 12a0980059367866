/*
 * Checks that replaceStringInFileWithContent changes an address only where it is the whole value
 * of a line containing the filter text.
 */
package info.melrelor.recs3.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The address change of a master in the settings files (MasterHandler.updateRemoteMasterIP).
 */
public class UtilsTest {

	@Rule
	public TemporaryFolder mTemp = new TemporaryFolder();

	@Test
	public void replacesOnlyWholeValuesInMatchingLines() throws Exception {
		File file = mTemp.newFile("global.conf");
		Files.write(file.toPath(), Arrays.asList("Master1_hostName=10.0.0.1", "Master2_hostName=10.0.0.12",
				"Master3_rpu=110.0.0.1", "baseboard1Ip=10.0.0.1"));
		Utils.replaceStringInFileWithContent(file.getPath(), "10.0.0.1", "10.0.0.5", "Master");
		assertEquals(Arrays.asList("Master1_hostName=10.0.0.5", "Master2_hostName=10.0.0.12",
				"Master3_rpu=110.0.0.1", "baseboard1Ip=10.0.0.1"), Files.readAllLines(file.toPath()));
	}
}
