// Stand-in for the LCDproc client library org.boncey.lcdjava (no registry serves it): written from this project's callers.
package org.boncey.lcdjava;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A menu entry that tells its listeners when it is selected on LCDd.
 */
public class ActionMenuItem {
	/**
	 * What LCDd does with the menu after the entry is selected: stay, close the current menu,
	 * or leave the menu altogether.
	 */
	public enum MenuResult {
		None, Close, Quit
	}

	private final Submenu mParent;
	private final String mId;
	private final String mText;
	private final MenuResult mResult;
	private final List<ActionListener> mListeners = new CopyOnWriteArrayList<ActionListener>();

	private ActionMenuItem(Submenu parent, String text, MenuResult result) {
		mParent = parent;
		mId = parent.getLCD().nextMenuId();
		mText = text;
		mResult = result;
	}

	/**
	 * Builds an entry that leaves the menu as it is when selected.
	 *
	 * @param parent the menu that lists it
	 * @param text the text shown
	 * @return the entry; {@link #activate()} adds it to LCDd
	 */
	public static ActionMenuItem construct(Submenu parent, String text) {
		return construct(parent, text, MenuResult.None);
	}

	/**
	 * Builds an entry.
	 *
	 * @param parent the menu that lists it
	 * @param text the text shown
	 * @param result what LCDd does with the menu after a selection
	 * @return the entry; {@link #activate()} adds it to LCDd
	 */
	public static ActionMenuItem construct(Submenu parent, String text, MenuResult result) {
		return new ActionMenuItem(parent, text, result);
	}

	/**
	 * Adds the entry at the end of its menu on LCDd.
	 */
	public void activate() {
		LCD lcd = mParent.getLCD();
		lcd.addMenuItem(mId, this);
		lcd.send("menu_add_item " + LCD.quote(mParent.getId()) + " " + mId + " action " + LCD.quote(mText)
				+ " -menu_result " + mResult.name().toLowerCase(Locale.ROOT));
	}

	/**
	 * @param listener told (in the connection's reader thread) each time the entry is selected
	 */
	public void addActionListener(ActionListener listener) {
		mListeners.add(listener);
	}

	void selected() {
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, mText);
		for (ActionListener l : mListeners) {
			l.actionPerformed(event);
		}
	}
}
