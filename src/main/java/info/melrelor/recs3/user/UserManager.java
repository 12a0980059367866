package info.melrelor.recs3.user;

import info.melrelor.recs3.ipmi.rmcpp.AuthManager;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.utils.Config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.cli2.validation.InvalidArgumentException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class UserManager {

    private static final Logger mLog = LogManager.getLogger();

    public static final String DEFAULT_USERS_FILENAME = "conf/users.default";

    private final List<User> mUsers = new ArrayList<User>();

    private static UserManager mInstance;

    /**
     * Instantiate a new UserManager object.
     * <p>
     * Read users from file on startup.
     */
    private UserManager() {
        readUsersFile();
    }

    /**
     * Returns all known users as read only list.
     *
     * @return all known users.
     */
    public List<User> getUsers() {
        return Collections.unmodifiableList(mUsers);
    }

    /**
     * Find user with username.
     *
     * @param username
     *            the username to find.
     * @return the user with the given username or <code>null</code> if no user
     *         was found.
     */
    public User getUser(String username) {
        for (User u : mUsers) {
            if (u.getName().equals(username)) {
                return u;
            }
        }
        return null;
    }

    /**
     * Find user with username and a maximum permission level.
     *
     * @param username
     *            the username to find.
     * @param maxPrivilegeLevel
     *            the maximum permission level of the user.
     * @return the user with the given username or <code>null</code> if no user
     *         was found.
     */
    public User getUser(String username, AuthManager.IpmiPrivilege maxPrivilegeLevel) {
        for (User u : mUsers) {
            if (u.getName().equals(username) &&
                    u.getIpmiPrivilegeLimit().value >= maxPrivilegeLevel.value) {
                return u;
            }
        }
        return null;
    }

    /**
     * Find a user with its id.
     *
     * @param userId
     * @return the user with the given id or <code>null</code> if no user was
     *         found.
     */
    public User getUser(int userId) {
        for (User u : mUsers) {
            if (u.getId() == userId) {
                return u;
            }
        }
        return null;
    }

    /**
     * Read users from set user configuration file.
     */
    public void readUsersFile() {
        String usersFilename = Config.getProperty("userConfigFile", "conf/users.conf");
        mUsers.clear();
        mUsers.addAll(readUsers(new File(usersFilename)));
    }

    /**
     * Parses the lines of a file to User objects.
     *
     * </p> This method also tries to upgrade the file format.</p>
     *
     * @param file
     * @return a list of parsed users or an empty list if parsing failed.
     */
    private List<User> readUsers(File file) {
        File usersFile = file;
        if (!usersFile.exists()) {
            usersFile = new File(DEFAULT_USERS_FILENAME);
        }

        List<User> ret = new ArrayList<User>();
        try (
                InputStream fis = new FileInputStream(usersFile);
                InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                ) {
            String line;
            int id = 1;
            // Parse users file
            while ((line = br.readLine()) != null) {
                // Try to upgrade file format
                if (line.contains(": MD5:") && line.contains(",")) {
                    line = upgradeUserFormat(id, line);
                }

                // Parse User
                try {
                    ret.add(User.parseFromLine(line));
                } catch (InvalidArgumentException parseException) {
                    mLog.error("Could parse line: " + parseException.toString());
                }

                id++;
            }
        } catch (FileNotFoundException e) {
            mLog.error("Could not find users file: " + e.toString());
        } catch (IOException e) {
            mLog.error("Could not read users file: " + e.toString());
        }

        return ret;
    }

    /**
     * Upgrades a line of the users file from the older "name: hash,role"
     * format to the current format.
     *
     * @param id
     *            the user id to use.
     * @param line
     *            the line to upgrade.
     * @return the upgraded line
     */
    private String upgradeUserFormat(int id, String line) {
        String ret = "";
        String[] parts = line.split(":", 2);
        if (parts.length >= 2) {
            String[] userData = parts[1].trim().split(",");
            if (userData.length >= 2) {
                ret = id + "|" + parts[0].trim() + "|" + userData[0] + "|" + userData[1];
            } else {
                ret = id + "|" + parts[0].trim() + "|" + userData[0] + "|user";
            }
        }
        return ret;
    }

    /**
     * Write all known users to set user configuration file.
     */
    public void writeUsersFile() {
        String usersFilename = Config.getProperty("userConfigFile", "conf/users.conf");
        try (
                OutputStream fos = new FileOutputStream(new File(usersFilename));
                OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");
                BufferedWriter bw = new BufferedWriter(osw);
                ) {
            for (User u : mUsers) {
                bw.write(u.toString());
                bw.write("\n");
            }
        } catch (FileNotFoundException e) {
            mLog.error("Could not find users file: " + e.toString());
            throw new IllegalStateException("Could not write users file", e);
        } catch (IOException e) {
            mLog.error("Could not write users file: " + e.toString());
            throw new IllegalStateException("Could not write users file", e);
        }
    }

    /**
     * Get a new default user object with an id that is not used yet.
     *
     * @return a new user object with default settings and a free id
     */
    public User getNewUser() {
        int id = 0;
        for (User u : mUsers) {
            if (u.getId() > id) {
                id = u.getId();
            }
        }
        // Next free id
        id++;
        return new User(id, "", TORMasterWebinterface.UserRole.User, "", null);
    }

    /**
     * Add a new user to the user manager and write the users file.
     *
     * @param user the new user.
     */
    public void addUser(User user) {
        mUsers.add(user);
        writeUsersFile();
    }

    /**
     * Remove an user from the user manager and write the users file.
     *
     * @param user the user to delete.
     * @throws IllegalArgumentException if the removal of the user is not allowed
     */
    public void deleteUser(User user) throws IllegalArgumentException {
        //  Prevent deleting all admin accounts and locking the user out from the system
        if (TORMasterWebinterface.UserRole.Admin.equals(user.getRole())) {
            if (getAdminsCount() <= 1) {
                throw new IllegalArgumentException("Can not delete last administrator");
            }
        }

        mUsers.remove(user);
        writeUsersFile();
    }

    /**
     * Counts number of administrators.
     *
     * @return number of administrator accounts.
     */
    public int getAdminsCount() {
        int cnt = 0;
        for (User u : mUsers) {
            if (TORMasterWebinterface.UserRole.Admin.equals(u.getRole())) {
                cnt++;
            }
        }
        return cnt;
    }

    /**
     * Get singleton.
     *
     * @return the singleton instance.
     */
    public synchronized static UserManager getInstance() {
        if (mInstance == null) {
            mInstance = new UserManager();
        }
        return mInstance;
    }

}
