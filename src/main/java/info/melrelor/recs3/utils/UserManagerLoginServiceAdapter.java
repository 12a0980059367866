package info.melrelor.recs3.utils;

import info.melrelor.recs3.user.User;
import info.melrelor.recs3.user.UserManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jetty.security.AbstractLoginService;
import org.eclipse.jetty.util.security.Credential;

/**
 * The Jetty login service of the web server: virtual users added in code, then the users of the
 * {@link UserManager}, looked up at each login so that changed users take effect at once. A
 * user's role is the name of its {@link User#getRole()}.
 */
public class UserManagerLoginServiceAdapter extends AbstractLoginService {

	private final UserManager mUserManager;

	private final Map<String, VirtualUser> mVirtualUsers = new ConcurrentHashMap<>();

	/**
	 * @param userManager the users that may log in
	 * @param realm the realm name of the Basic authentication
	 */
	public UserManagerLoginServiceAdapter(UserManager userManager, String realm) {
		mUserManager = userManager;
		setName(realm);
	}

	/**
	 * Adds a user that is not in the user manager and takes precedence over it.
	 */
	public void addVirtualUser(String name, Credential credential, String[] roles) {
		mVirtualUsers.put(name, new VirtualUser(name, credential, roles.clone()));
	}

	@Override
	protected UserPrincipal loadUserInfo(String username) {
		VirtualUser virtual = mVirtualUsers.get(username);
		if (virtual != null) {
			return virtual;
		}
		User user = mUserManager.getUser(username);
		return user == null ? null : new UserPrincipal(username, user.getCredential());
	}

	@Override
	protected String[] loadRoleInfo(UserPrincipal principal) {
		if (principal instanceof VirtualUser) {
			return ((VirtualUser) principal).mRoles.clone();
		}
		User user = mUserManager.getUser(principal.getName());
		if (user == null || user.getRole() == null) {
			return new String[0];
		}
		return new String[]{user.getRole().toString()};
	}

	private static final class VirtualUser extends UserPrincipal {
		private static final long serialVersionUID = 1L;
		private final String[] mRoles;

		VirtualUser(String name, Credential credential, String[] roles) {
			super(name, credential);
			mRoles = roles;
		}
	}
}
