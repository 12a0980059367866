// Stand-in for the LCDproc client library org.boncey.lcdjava (no registry serves it): written from this project's callers.
package org.boncey.lcdjava;

import info.melrelor.recs3.comm.lcd.interfaces.IScreen;

/**
 * A screen of this client on LCDd; LCDd rotates it with the other screens of its priority.
 */
public class Screen implements IScreen {
	private final LCD mLCD;
	private final int mId;
	private final String mName;
	private final String mPriority;
	private boolean mAdded;
	private int mNextWidgetId = 1;

	Screen(LCD lcd, int id, String name, String priority) {
		mLCD = lcd;
		mId = id;
		mName = name;
		mPriority = priority;
	}

	/**
	 * Adds the screen to LCDd, if not done yet.
	 *
	 * @return whether the commands were sent
	 */
	boolean activate() {
		if (!mAdded) {
			mAdded = mLCD.send("screen_add " + mId)
					&& mLCD.send("screen_set " + mId + " -name " + LCD.quote(mName) + " -priority " + mPriority);
		}
		return mAdded;
	}

	@Override
	public int getId() {
		return mId;
	}

	/**
	 * @param type "string" or "hbar"
	 * @return a new widget of that type with the next free id; {@link PositionalWidget#activate()} adds it
	 */
	@Override
	public synchronized Widget constructWidget(String type) throws LCDException {
		if (type.equals("string")) {
			return new StringWidget(mNextWidgetId++, this);
		} else if (type.equals("hbar")) {
			return new HBarWidget(mNextWidgetId++, this);
		}
		throw new LCDException("Unable to create a Widget of type " + type);
	}

	/**
	 * Adds the widget on LCDd and sends its values. A screen built without activation is added
	 * to LCDd with its first widget.
	 */
	@Override
	public boolean addWidget(Widget widget) {
		return activate() && mLCD.send("widget_add " + mId + " " + widget.getId() + " " + widget.getType())
				&& updateWidget(widget);
	}

	@Override
	public void removeWidget(Widget widget) {
		mLCD.send("widget_del " + mId + " " + widget.getId());
	}

	/**
	 * Sends the widget's position and value to LCDd.
	 */
	@Override
	public boolean updateWidget(Widget widget) {
		return !(widget instanceof PositionalWidget)
				|| mLCD.send("widget_set " + mId + " " + widget.getId() + " " + ((PositionalWidget) widget).getValues());
	}
}
