// Stand-in for the LCDproc client library org.boncey.lcdjava (no registry serves it): written from this project's callers.
package org.boncey.lcdjava;

/**
 * A menu in this client's part of the LCDd menu; it holds submenus and action items.
 */
public class Submenu {
	private final LCD mLCD;
	private final Submenu mParent;
	private final String mId;
	private final String mText;

	Submenu(LCD lcd, Submenu parent, String id, String text) {
		mLCD = lcd;
		mParent = parent;
		mId = id;
		mText = text;
	}

	/**
	 * Builds a submenu; {@link #activate()} adds it to LCDd.
	 *
	 * @param parent the menu that lists it
	 * @param text the text shown
	 * @return the submenu
	 */
	public static Submenu construct(Submenu parent, String text) {
		return new Submenu(parent.mLCD, parent, parent.mLCD.nextMenuId(), text);
	}

	/**
	 * Adds the submenu at the end of its parent menu on LCDd.
	 */
	public void activate() {
		mLCD.send("menu_add_item " + LCD.quote(mParent.mId) + " " + mId + " menu " + LCD.quote(mText));
	}

	/**
	 * Makes this menu the one LCDd opens on the menu key.
	 */
	public void setAsMainMenu() {
		mLCD.send("menu_set_main " + LCD.quote(mId));
	}

	LCD getLCD() {
		return mLCD;
	}

	String getId() {
		return mId;
	}
}
