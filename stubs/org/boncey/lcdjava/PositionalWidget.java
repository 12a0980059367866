// Stand-in for the LCDproc client library org.boncey.lcdjava (no registry serves it): written from this project's callers.
package org.boncey.lcdjava;

import info.melrelor.recs3.comm.lcd.interfaces.IScreen;

/**
 * A widget placed at a column and row (or pixel position) of its screen. Changes reach the screen
 * only after {@link #activate()} has added the widget to it.
 */
public abstract class PositionalWidget implements Widget {
	private final int mId;
	private final IScreen mScreen;
	private int mX;
	private int mY;
	private boolean mActive;

	/**
	 * @param id the id within the screen
	 * @param screen the screen that shows the widget
	 */
	public PositionalWidget(int id, IScreen screen) {
		mId = id;
		mScreen = screen;
	}

	@Override
	public int getId() {
		return mId;
	}

	/** @return the x position (column from 1 on an LCDd screen) */
	public int getX() {
		return mX;
	}

	/** @param x the x position (column from 1 on an LCDd screen) */
	public void setX(int x) {
		mX = x;
	}

	/** @return the y position (row from 1 on an LCDd screen) */
	public int getY() {
		return mY;
	}

	/** @param y the y position (row from 1 on an LCDd screen) */
	public void setY(int y) {
		mY = y;
	}

	/**
	 * Adds the widget to its screen, which shows it from now on.
	 */
	public void activate() {
		mActive = mScreen.addWidget(this);
	}

	/**
	 * Sends the widget's current state to its screen, once it is active.
	 */
	protected void update() {
		if (mActive) {
			mScreen.updateWidget(this);
		}
	}

	/**
	 * @return the values of LCDd's widget_set after the screen and widget ids
	 */
	String getValues() {
		return mX + " " + mY;
	}
}
