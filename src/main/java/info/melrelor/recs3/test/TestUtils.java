package info.melrelor.recs3.test;

import info.melrelor.recs3.utils.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Builds and removes per-test files under conf/, resolved against the working directory.
 */
public class TestUtils {

    // ----------------------------------------------------------------------------------------------------------------
    // Methods
    // ----------------------------------------------------------------------------------------------------------------

    public static File createAndSetConfigFiles(String uniqueIdentifier) throws IOException {
        // Files.copy refuses an existing target, so the identifier must not match files left
        // behind by an earlier run. conf/users.default must exist.
        final File usersFile = createUsersFile(uniqueIdentifier);
        final File configFile = createConfigFile(uniqueIdentifier);

        // the global file is newly created here, but we will write our changes to it anyway
        configFile.setWritable(true);

        Config.getInstance().setUserFileName(configFile.toPath());

        Config.setProperty("simulationMode", true);
        Config.setProperty("userConfigFile", usersFile.getPath());

        return configFile;
    }

    /*
     * @param uniqueIdentifier The unique identifier to append to the file name to make it unique
     */
    public static File createConfigFile(String uniqueIdentifier) throws IOException {
        // An existing file of that name is truncated to empty.
        return createEmptyFile("conf/global_" + uniqueIdentifier + ".conf");
    }

    public static File createUsersFile(String uniqueIdentifier) throws IOException {
        File defaultUsers = new File("conf/users.default");
        File file = new File("conf/users_" + uniqueIdentifier + ".conf");
        Files.copy(defaultUsers.toPath(), file.toPath());
        return file;
    }

    /*
     * @param path The path to the file to create
     * @return The created file
     */
    private static File createEmptyFile(String path) throws IOException {
        File file = new File(path);

        try (FileOutputStream fos = new FileOutputStream(file, false);
             Writer out = new OutputStreamWriter(fos, Charset.forName("UTF-8").newEncoder())
        ) {
            // Writes nothing, so the file ends up with zero bytes. It throws if conf/ does not
            // exist.
            out.write("");
        }

        return file;
    }

    /**
     * Returns the shared conf/global_test.conf, not either deleted file.
     */
    public static File deleteAndResetConfigFiles(String uniqueIdentifier) {
        deleteConfigFile(uniqueIdentifier);
        deleteUsersFile(uniqueIdentifier);

        // switch back to the test global config file
        File testConfigFile = new File("conf/global_test.conf");
        Config.getInstance().setUserFileName(testConfigFile.toPath());

        return testConfigFile;
    }

    /*
     * @param uniqueIdentifier The unique identifier that was appended to the file name
     */
    public static File deleteConfigFile(String uniqueIdentifier) {
        return deleteFile("conf/global_" + uniqueIdentifier + ".conf");
    }

    public static File deleteUsersFile(String uniqueIdentifier) {
        return deleteFile("conf/users_" + uniqueIdentifier + ".conf");
    }

    /*
     * @param path The path to the file to delete
     * @return The file at the given path
     */
    private static File deleteFile(String path) {
        File file = new File(path);
        // The same File is returned whether or not deletion succeeded; only exists() tells the
        // outcome.
        if (!file.delete()) {
            return file;
        }
        return file;
    }

    // ----------------------------------------------------------------------------------------------------------------
    // Generated constructors
    // ----------------------------------------------------------------------------------------------------------------

    // prevent instancing
    private TestUtils() {
    }

}
