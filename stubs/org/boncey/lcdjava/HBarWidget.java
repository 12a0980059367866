// Stand-in for the LCDproc client library org.boncey.lcdjava (no registry serves it): written from this project's callers.
package org.boncey.lcdjava;

import info.melrelor.recs3.comm.lcd.interfaces.IScreen;

/**
 * A horizontal bar from a column and row of an LCDd screen; its length is in pixels (cell width
 * times cells).
 */
public class HBarWidget extends PositionalWidget {
	private int mLength;

	/**
	 * @param id the id within the screen
	 * @param screen the screen that shows the widget
	 */
	public HBarWidget(int id, IScreen screen) {
		super(id, screen);
	}

	/**
	 * Builds a bar widget; {@link #activate()} shows it.
	 *
	 * @param screen the screen, which hands out the id
	 * @param x the column, from 1
	 * @param y the row, from 1
	 * @param length the length in pixels
	 * @return the widget, or null if the screen cannot make an "hbar" widget
	 */
	public static HBarWidget construct(IScreen screen, int x, int y, int length) {
		try {
			HBarWidget widget = (HBarWidget) screen.constructWidget("hbar");
			widget.setX(x);
			widget.setY(y);
			widget.mLength = length;
			return widget;
		} catch (LCDException e) {
			return null;
		}
	}

	/**
	 * @param length the new length in pixels, shown at once on an active widget
	 */
	public void setLength(int length) {
		mLength = length;
		update();
	}

	@Override
	public String getType() {
		return "hbar";
	}

	@Override
	String getValues() {
		return super.getValues() + " " + mLength;
	}
}
