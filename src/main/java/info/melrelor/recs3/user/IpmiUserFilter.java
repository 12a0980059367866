package info.melrelor.recs3.user;

import info.melrelor.recs3.ipmi.rmcpp.AuthManager;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class IpmiUserFilter {

    private IpmiUserFilter() {

    }

    /**
     * Returns all users that are allowed to use IPMI as read only list.
     *
     * @return all IPMI users.
     */
    public static List<User> getUsers() {
        List<User> allUsers = UserManager.getInstance().getUsers();
        List<User> ipmiUsers = new LinkedList<User>();

        // Fixed anonymous user with id 1
        ipmiUsers.add(new User(1, "", TORMasterWebinterface.UserRole.ReadOnly, null, null));

        int id = 2;
        for (User u : allUsers) {
            if (u.hasIpmiPassword()) {
                ipmiUsers.add(new User(id++, u));
            }
        }

        return Collections.unmodifiableList(ipmiUsers);
    }

    /**
     * Find user with username.
     *
     * @param username
     *            the username to find.
     * @return the user with the given username or <code>null</code> if no user
     *         was found.
     */
    public static User getUser(String username) {
        for (User u : getUsers()) {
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
    public static User getUser(String username, AuthManager.IpmiPrivilege maxPrivilegeLevel) {
        for (User u : getUsers()) {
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
    public static User getUser(int userId) {
        for (User u : getUsers()) {
            if (u.getId() == userId) {
                return u;
            }
        }
        return null;
    }

}
