/*
 * Shows the users from the UserManager singleton in a Vaadin table and opens modal windows to add,
 * edit or delete users and to set or unset their IPMI password. The constructor builds the panel,
 * which fills the table through showUsers. Clicks on rows or buttons then open windows built by
 * getEditWindow and getSetIpmiPasswordWindow. Each successful save or delete calls showUsers
 * again, so the shared mUsersTable follows the manager's list. Role checks ask
 * TORMasterWebinterface: once at build time for the Add and Delete buttons, and again at click
 * time for opening and saving.
 */
package info.melrelor.recs3.tor_master.webinterface.views.tabs;

import com.vaadin.event.ItemClickEvent;
import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Button.ClickEvent;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.Table;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface.UserRole;
import info.melrelor.recs3.tor_master.webinterface.components.Whitespace;
import info.melrelor.recs3.user.PasswordStorage;
import info.melrelor.recs3.user.User;
import info.melrelor.recs3.user.UserManager;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.List;

import org.vaadin.dialogs.ConfirmDialog;

/** Show and manage users on webinterface.
 * 
 */
public class GlbSettingsTabUsers
extends VerticalLayout {

	private static final long serialVersionUID = 2215403371616973959L;

	/**
	 * Used only as the parent for the confirmation dialogs opened by the delete and unset buttons.
	 */
	private final TORMasterWebinterface mApp;
	
	/**
	 * Created in getUsersSettingsComponent before its first fill; the save and delete callbacks
	 * later refill it through showUsers.
	 */
	private Table mUsersTable;
	
	/** Constructor. Creates the panel.
	 * @param app The App which holds this view
	 */
	public GlbSettingsTabUsers(TORMasterWebinterface app) {
		mApp = app;
		
		Component usersSettingsComp = getUsersSettingsComponent();
		addComponent(usersSettingsComp);
		
		// The whitespace takes the whole expand ratio, so it absorbs the spare height and keeps
		// the users panel at its natural size at the top.
		Whitespace ws = new Whitespace();
		ws.setSizeFull();
		addComponent(ws);
		setExpandRatio(ws, 1f);
	}
	
	/** Creates the users component.
	 * @return Vaadin component
	 */
	private Component getUsersSettingsComponent() {
		final Panel usersSettingsPanel = new Panel("Users");
		usersSettingsPanel.setWidth(100f, Unit.PERCENTAGE);
		
		VerticalLayout vertLayout = new VerticalLayout();
		vertLayout.setMargin(true);
		vertLayout.setSpacing(true);
		vertLayout.addComponent(new Label("Click user to edit or delete"));
		
		mUsersTable = new Table();
		mUsersTable.setSizeFull();
		// Immediate mode sends row clicks to the server at once, so the click listener below opens
		// the edit window without waiting for another request.
		mUsersTable.setImmediate(true);
		mUsersTable.setSelectable(true);
		
		// Column order here must match the cell order of the Object arrays added in showUsers:
		// name, role text, then "Yes"/"No" for the IPMI password.
		mUsersTable.addContainerProperty("Username", String.class, null);
		mUsersTable.addContainerProperty("Role", String.class, null);
		mUsersTable.addContainerProperty("IPMI password set", String.class, null);
		
		vertLayout.addComponent(mUsersTable);
		
		mUsersTable.addItemClickListener(new ItemClickEvent.ItemClickListener() {
			private static final long serialVersionUID = -4661552519408379526L;

			public void itemClick(ItemClickEvent event) {
				// The user is looked up again by the name shown in the clicked row. If that name
				// is no longer known, getUser's result fails the null check below and the click
				// does nothing.
				User user = UserManager.getInstance().getUser((String)event.getItem().getItemProperty("Username").getValue());

				// If current user is at least admin or the selected user is the current user
				if(user != null &&
						(TORMasterWebinterface.isUserInRole(UserRole.Admin) ||
								TORMasterWebinterface.getCurrentUser().equals(user.getName()))) {
					// Admins may open any row, other users only their own, matched by name. The
					// window edits an existing user, so newUser is false.
					final Window editWindow = getEditWindow(user, false);
					UI.getCurrent().addWindow(editWindow);
				}								
			}
		});
		
		showUsers();
		
		// The role is checked once, when the tab is built, so only sessions that were Admin at
		// that time get the Add button.
		if(TORMasterWebinterface.isUserInRole(UserRole.Admin)) {
			Button addUser = new Button("Add user");
			addUser.addClickListener(new Button.ClickListener() {
				private static final long serialVersionUID = -9158632689806550753L;

				public void buttonClick(ClickEvent event) {
					// The new User object is passed to the edit window; it is handed to the
					// manager only when Save passes every check and calls addUser.
					Window editWindow = getEditWindow(UserManager.getInstance().getNewUser(), true);
					UI.getCurrent().addWindow(editWindow);
				}
			});
			vertLayout.addComponent(addUser);
		}
		
		usersSettingsPanel.setContent(vertLayout);

		return usersSettingsPanel;
	}
	
	/** Reloads and refills the users table
	 * To be called when the table is refreshed
	 */
	private void showUsers() {
		// The table is cleared first so that repeated refreshes do not add duplicate rows. Each
		// row then gets an id generated by the table, because null is passed as the item id.
		mUsersTable.removeAllItems();
		List<User> users = UserManager.getInstance().getUsers();
		for(User u : users) {
			mUsersTable.addItem(new Object[]{u.getName(), u.getRole().toString(), 
					(u.hasIpmiPassword() ? "Yes" : "No")}, null);
		}
		// The page length equals the row count, so every user is visible without scrolling. For
		// example, 4 users give a 4-row table.
		mUsersTable.setPageLength(mUsersTable.size());		
	}
	
	/** Returns the edit window.
	 * @param user The user which is edited or whose password to set
	 * @param newUser True if the user is a new user, false if we edit an existing one
	 * @return Window with combo box and management buttons
	 */
	private Window getEditWindow(final User user, final boolean newUser) {
		// The title uses the name the user has when the window opens; renaming in the form does
		// not change it.
		final Window win = new Window("Edit user " + user.getName());
		win.setModal(true);
		win.setResizable(false);
		win.setWidth(330f, Unit.PIXELS);
		
		VerticalLayout vertLayout = new VerticalLayout();
		vertLayout.setSpacing(true);
		vertLayout.setMargin(true);
		
		win.setContent(vertLayout);
		
		HorizontalLayout buttonsLayout = new HorizontalLayout();
		buttonsLayout.setSpacing(true);
		
		FormLayout formLayout = new FormLayout();
		formLayout.setSpacing(true);
		
		// Username
		final TextField txtUsername = new TextField("Username", user.getName());
		// Marking the field required makes isValid() false when it is empty, which the Save
		// handler turns into the "Username must not be empty" message.
		txtUsername.setRequired(true);
		txtUsername.setValidationVisible(true);
		txtUsername.focus();
		formLayout.addComponent(txtUsername);
		
		// Role
		final NativeSelect cmbRole = new NativeSelect("Role", Arrays.asList(UserRole.values()));
		cmbRole.setNullSelectionAllowed(false);
		// This preselects the user's current role; with null selection disabled, the select then
		// always returns one UserRole on save.
		for(UserRole role : UserRole.values()) {
			if(user.getRole().equals(role)) {
				cmbRole.select(role);
				break;
			}
		}		
		formLayout.addComponent(cmbRole);
		
		final PasswordField txtPassword = new PasswordField("Password");
		formLayout.addComponent(txtPassword);
		final PasswordField txtPasswordRepeat = new PasswordField("Repeat password");
		formLayout.addComponent(txtPasswordRepeat);
		
		final Button setIpmiPassword = new Button("Set IPMI password");
		// This acts on the same User object but does not wait for this window's Save. The IPMI
		// window stores its change when its own Save or Unset runs.
		setIpmiPassword.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = -7434369256022351352L;

			public void buttonClick(ClickEvent event) {
				Window setPwWindow = getSetIpmiPasswordWindow(user);
				UI.getCurrent().addWindow(setPwWindow);
			}
		});
		formLayout.addComponent(setIpmiPassword);
		
		vertLayout.addComponent(formLayout);
		
		// If it is not a new user and the current User is an admin, an admin can
		// delete other users and himself
		if(!newUser) {
			// Delete is offered only when editing an existing user and only if the session is
			// Admin at the time the window is built.
			if(TORMasterWebinterface.isUserInRole(UserRole.Admin)) {
				Button deleteUser = new Button("Delete user");
				deleteUser.addClickListener(new Button.ClickListener() {
					private static final long serialVersionUID = 1757276812370842764L;

					public void buttonClick(ClickEvent event) {
						ConfirmDialog.show(mApp, "Are you sure you want to delete user '" + user.getName() + "'?", new ConfirmDialog.Listener() {
							private static final long serialVersionUID = -7863944972360436381L;

							public void onClose(ConfirmDialog dialog) {
								if(dialog.isConfirmed()) {
									try {
										// If deleteUser throws IllegalArgumentException, its
										// message is shown and the edit window stays open; the
										// table refresh and window close happen only on success.
										UserManager.getInstance().deleteUser(user);
										showUsers();
										win.close();
									}
									catch(IllegalArgumentException e) {
										Notification.show("Could not delete user", e.getMessage(), Notification.Type.ERROR_MESSAGE);
									}
								}
							}
						});	
					}
				});
				buttonsLayout.addComponent(deleteUser);
			}
		}

		
		Button save = new Button("Save");
		// Enter in the window triggers this Save button.
		save.setClickShortcut(KeyCode.ENTER);
		save.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1757276812370842764L;

			public void buttonClick(ClickEvent event) {				
				if(txtUsername.isValid()) {
					// The password is replaced only when the field has text, except for new users,
					// who must get one. For example, an existing user with both fields empty keeps
					// the old password, while a new user with them empty gets an error.
					if((!txtPassword.isEmpty()) || newUser) {
						if(txtPassword.isEmpty()) {
							Notification.show("Password must not be empty", Notification.Type.ERROR_MESSAGE);
							return;
						}
						if(!txtPassword.getValue().equals(txtPasswordRepeat.getValue())) {
							Notification.show("Passwords do not match", Notification.Type.ERROR_MESSAGE);
							return;
						}
						try {
							// This runs before the name and role checks below, so the User object
							// already holds the new password if one of those checks returns early.
							user.updatePassword(txtPassword.getValue());
						}
						catch(PasswordStorage.CannotPerformOperationException e) {
							// A hashing failure is only reported; the save goes on with the name
							// and role.
							Notification.show("Could not update password: " + e.toString(),
									Notification.Type.ERROR_MESSAGE);
						}
					}
					
					// Ensure that usernames do not contain a pipe or a colon
					if(txtUsername.getValue().contains("|") || txtUsername.getValue().contains(":")) {
						Notification.show("User names can not include the characters ':' and '|'.",
								Notification.Type.ERROR_MESSAGE);
						return;
					}
					
					// Ensure that an user can not make himself an admin
					if(!newUser &&
							"admin".equals(((UserRole)cmbRole.getValue()).toString()) && 
							(UserRole.User.equals(user.getRole()) || UserRole.ReadOnly.equals(user.getRole()))) {
						if(!TORMasterWebinterface.isUserInRole(UserRole.Admin)) {
							Notification.show("Users can not make themselves admin", Notification.Type.ERROR_MESSAGE);
							return;
						}
					}
					
					// Ensure that the last admin keeps the admin role
					if(
							!newUser && 
							!"admin".equals(((UserRole)cmbRole.getValue()).toString()) &&
							UserRole.Admin.equals(user.getRole())) {
						// Demoting an Admin is refused while the manager counts at most one admin.
						// For example, with 2 admins one can be demoted; with 1 the save stops
						// here.
						if(UserManager.getInstance().getAdminsCount() <= 1) {
							Notification.show("Can not make last admin a regular user", Notification.Type.ERROR_MESSAGE);
							return;
						}
					}

					// Ensure that a name reuse does not happen
					if(!user.getName().equals(txtUsername.getValue()) && 
							UserManager.getInstance().getUser(txtUsername.getValue()) != null) {
						Notification.show("User '" + txtUsername.getValue() + "' already exists", Notification.Type.ERROR_MESSAGE);
						return;
					}
					
					// Name and role are written to the User object only after every check has
					// passed.
					user.setName(txtUsername.getValue());
					user.setRole((UserRole) cmbRole.getValue());
					
					// New users go through addUser; existing users are saved by rewriting the
					// users file.
					if(newUser)
						UserManager.getInstance().addUser(user);
					else UserManager.getInstance().writeUsersFile();
					
					showUsers();
					win.close();
				}
				else {
					Notification.show("Username must not be empty", Notification.Type.ERROR_MESSAGE);
				}
			}
		});
		buttonsLayout.addComponent(save);
		
		Button cancel = new Button("Cancel");
		cancel.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = -9158632689806550753L;

			public void buttonClick(ClickEvent event) {
				win.close();
			}
		});
		buttonsLayout.addComponent(cancel);
		
		vertLayout.addComponent(buttonsLayout);
		vertLayout.setComponentAlignment(buttonsLayout, Alignment.BOTTOM_RIGHT);
		
		return win;
	}
	
	/** Returns the set ipmi password window.
	 * @param user The user whose password to set
	 * @return Window with password fields and warning
	 */
	private Window getSetIpmiPasswordWindow(final User user) {
		// The title uses the user's name at the time the window opens.
		final Window win = new Window("Set IPMI password for user " + user.getName());
		win.setModal(true);
		win.setResizable(false);
		win.setWidth(330f, Unit.PIXELS);
		
		VerticalLayout vertLayout = new VerticalLayout();
		vertLayout.setSpacing(true);
		vertLayout.setMargin(true);
		
		win.setContent(vertLayout);
		
		Label warning = new Label("WARNING: The IPMI standard has known security flaws. "
				+ "It also requires that passwords need to be stored encrypted (reversible) "
				+ "and not hashed. This means that passwords set for IPMI are <b>less secure</b> "
				+ "than the user password.<br />"
				+ "<b>You should not set the IPMI password to be the same as the user password!</b> "
				+ "Use a password you use nowhere else.", ContentMode.HTML);
		vertLayout.addComponent(warning);
		
		HorizontalLayout buttonsLayout = new HorizontalLayout();
		buttonsLayout.setSpacing(true);
		
		FormLayout formLayout = new FormLayout();
		formLayout.setSpacing(true);
		
		final PasswordField txtPassword = new PasswordField("Password");
		formLayout.addComponent(txtPassword);
		final PasswordField txtPasswordRepeat = new PasswordField("Repeat password");
		formLayout.addComponent(txtPasswordRepeat);
		vertLayout.addComponent(formLayout);
		
		Button unset = new Button("Unset password");
		unset.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1019926365107679020L;

			public void buttonClick(ClickEvent event) {
				ConfirmDialog.show(mApp, "Are you sure you want to unset the password?", new ConfirmDialog.Listener() {
					private static final long serialVersionUID = 4190571540566682510L;

					public void onClose(ConfirmDialog dialog) {
						if(dialog.isConfirmed()) {
							try {
								// Passing null clears the stored IPMI password.
								user.setIpmiPassword(null);
								Notification.show("IPMI password for user '" + user.getName() + "' unset", Notification.Type.HUMANIZED_MESSAGE);
							}
							catch(UnsupportedEncodingException e) {
								Notification.show("Could not unset password: " + e.toString(),
										Notification.Type.ERROR_MESSAGE);
							}
							catch(GeneralSecurityException e) {
								Notification.show("Could not unset password: " + e.toString(),
										Notification.Type.ERROR_MESSAGE);
							}
							// The window closes after the confirmed unset whether or not an
							// exception was reported.
							win.close();
						}
					}
				});
			}
		});
		buttonsLayout.addComponent(unset);
		
		Button save = new Button("Save");
		save.setClickShortcut(KeyCode.ENTER);
		save.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 1757276812370842764L;

			public void buttonClick(ClickEvent event) {
				// An empty field and mismatched fields each only show an error and leave the
				// window open. Matching, non-empty fields set the password and close the window,
				// even when the set fails and shows an error.
				if(!txtPassword.isEmpty()) {
					if(txtPassword.getValue().equals(txtPasswordRepeat.getValue())) {
						try {
							user.setIpmiPassword(txtPassword.getValue());
							Notification.show("IPMI password for user '" + user.getName() + "' set", Notification.Type.HUMANIZED_MESSAGE);
						}
						catch(UnsupportedEncodingException e) {
							Notification.show("Could not set password: " + e.toString(),
									Notification.Type.ERROR_MESSAGE);
						}
						catch(GeneralSecurityException e) {
							Notification.show("Could not set password: " + e.toString(),
									Notification.Type.ERROR_MESSAGE);
						}
						win.close();
						return;
					}
					else Notification.show("Passwords do not match", Notification.Type.ERROR_MESSAGE);
				}
				else Notification.show("Password must not be empty", Notification.Type.ERROR_MESSAGE);
			}
		});
		buttonsLayout.addComponent(save);
		
		Button cancel = new Button("Cancel");
		cancel.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = -9158632689806550753L;

			public void buttonClick(ClickEvent event) {
				win.close();
			}
		});
		buttonsLayout.addComponent(cancel);
		
		vertLayout.addComponent(buttonsLayout);
		vertLayout.setComponentAlignment(buttonsLayout, Alignment.BOTTOM_RIGHT);
		
		return win;
	}
	
    /**
	 * Called on deserialization, returns the instance itself.
	 * @return This
	 */
	private Object readResolve() {
		// Deserialization keeps this same instance, with its fields as restored.
		return this;
	}
}
