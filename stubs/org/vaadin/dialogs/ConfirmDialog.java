/*
 * Stand-in for the Vaadin add-on "ConfirmDialog" (org.vaadin.dialogs), server side only:
 * a modal window with the message and OK/Cancel that calls its listener when it closes.
 */
package org.vaadin.dialogs;

import com.vaadin.event.ShortcutAction.KeyCode;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.io.Serializable;

/**
 * Modal question with OK and Cancel. Closing it any other way counts as Cancel.
 */
public class ConfirmDialog extends Window {
	private static final long serialVersionUID = 2364578341256921355L;

	/**
	 * Told when the dialog closes.
	 */
	public interface Listener extends Serializable {
		/**
		 * Called once when the dialog closes; {@link ConfirmDialog#isConfirmed()} gives the answer.
		 *
		 * @param dialog the closed dialog
		 */
		void onClose(ConfirmDialog dialog);
	}

	private boolean mConfirmed = false;

	/**
	 * Shows a new dialog in the UI.
	 *
	 * @param ui       UI to show it in
	 * @param message  question; line breaks start new lines
	 * @param listener told when the dialog closes
	 * @return the dialog
	 */
	public static ConfirmDialog show(UI ui, String message, Listener listener) {
		ConfirmDialog dialog = new ConfirmDialog(message, listener);
		ui.addWindow(dialog);
		return dialog;
	}

	private ConfirmDialog(String message, final Listener listener) {
		super("Please confirm");
		setModal(true);
		setResizable(false);
		setClosable(true);

		VerticalLayout content = new VerticalLayout();
		content.setMargin(true);
		content.setSpacing(true);
		for (String line : message.split("\n")) {
			content.addComponent(new Label(line));
		}

		Button ok = new Button("OK", new Button.ClickListener() {
			private static final long serialVersionUID = -3425637152841702963L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				mConfirmed = true;
				close();
			}
		});
		ok.setClickShortcut(KeyCode.ENTER);
		Button cancel = new Button("Cancel", new Button.ClickListener() {
			private static final long serialVersionUID = 6517238413622913087L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				close();
			}
		});
		HorizontalLayout buttons = new HorizontalLayout(ok, cancel);
		buttons.setSpacing(true);
		content.addComponent(buttons);
		setContent(content);
		center();

		addCloseListener(new CloseListener() {
			private static final long serialVersionUID = 1877256230418364719L;

			@Override
			public void windowClose(CloseEvent e) {
				listener.onClose(ConfirmDialog.this);
			}
		});
	}

	/**
	 * @return true if the user answered OK
	 */
	public boolean isConfirmed() {
		return mConfirmed;
	}
}
