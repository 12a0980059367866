// Stand-in for the LCDproc client library org.boncey.lcdjava (no registry serves it): written from this project's callers.
package org.boncey.lcdjava;

import info.melrelor.recs3.comm.lcd.interfaces.IScreen;

/**
 * A line of text at a column and row of an LCDd screen.
 */
public class StringWidget extends PositionalWidget {
	private String mText = "";

	/**
	 * @param id the id within the screen
	 * @param screen the screen that shows the widget
	 */
	public StringWidget(int id, IScreen screen) {
		super(id, screen);
	}

	/**
	 * Builds a text widget; {@link #activate()} shows it.
	 *
	 * @param screen the screen, which hands out the id
	 * @param x the column, from 1
	 * @param y the row, from 1
	 * @param text the text
	 * @return the widget, or null if the screen cannot make a "string" widget
	 */
	public static StringWidget construct(IScreen screen, int x, int y, String text) {
		try {
			StringWidget widget = (StringWidget) screen.constructWidget("string");
			widget.setX(x);
			widget.setY(y);
			widget.mText = text;
			return widget;
		} catch (LCDException e) {
			return null;
		}
	}

	/**
	 * @param text the new text, shown at once on an active widget
	 */
	public void setText(String text) {
		mText = text;
		update();
	}

	@Override
	public String getType() {
		return "string";
	}

	@Override
	String getValues() {
		return super.getValues() + " " + LCD.quote(mText);
	}
}
