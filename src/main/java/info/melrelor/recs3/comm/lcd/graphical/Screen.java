package info.melrelor.recs3.comm.lcd.graphical;

import info.melrelor.recs3.comm.lcd.interfaces.GraphicalWidget;
import info.melrelor.recs3.comm.lcd.interfaces.IScreen;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Map;

import org.boncey.lcdjava.LCDException;
import org.boncey.lcdjava.Widget;

/**
 * A GUI screen which can exist several times at the LCD display.
 */
public class Screen implements IScreen {

	private final FramebufferLcd mLcd;
	private final int mId;
	private final String mName;
	private final Map<Integer,GraphicalWidget> mWidgets;
	private Color mBgColor;
	private int mDuration;

	public Screen(FramebufferLcd lcd, int id, String name) {
		mLcd = lcd;
		mId = id;
		mName = name;
		mWidgets = new HashMap<Integer,GraphicalWidget>();
		mBgColor = Color.BLACK;
		mDuration = FramebufferLcd.DEFAULT_SCREEN_DURATION;
	}
	
	@Override
	public GraphicalWidget constructWidget(String type) throws LCDException {
		GraphicalWidget widget = null;

		// The id is only chosen here, not reserved. Two widgets constructed before either is added
		// get the same id, and the second addWidget returns false.
		int id = -1;
		synchronized(mWidgets) {
			for(int i = 0; i < mWidgets.size(); ++i)
				if(!mWidgets.containsKey(i)) {
					id = i;
					break;
				}
			if(id == -1)
				id = mWidgets.size();
		}

		if(type.equals("string"))
			widget = new GStringWidget(id, this);
		else if(type.equals("icon")) {
			widget = new GIconWidget(id, this);
		} else
			throw new LCDException("Unable to create a Widget of type " + type);

		return widget;
	}
	
	/**
	 * The ID to address this screen.
	 */
	@Override
	public int getId() { return mId; }
	/**
	 * The human-readable name of the screen. 
	 */
	public String getName() { return mName; }
	/**
	 * The color of the background (fill color).
	 * 
	 * @return The color.
	 */
	public Color getBackground() { return mBgColor; }
	/**
	 * Set the background color.
	 * 
	 * @param color The new color.
	 */
	public void setBackground(Color color) { mBgColor = color; mLcd.updateScreen(this); }

	/** 
	 * Returns how long this screen is shown in milliseconds before changing to the next screen. 
	 */
	public int getDuration() { return mDuration; }
	/**
	 * Set how long this screen is shown before changing to the next screen.
	 * @param duration The duration in milliseconds.
	 */
	public void setDuration(int duration) { mDuration = duration; }
	
	@Override
	public boolean addWidget(Widget widget) {
		if(!(widget instanceof GraphicalWidget))
			throw new IllegalArgumentException("Widget to be added is not graphical");
		synchronized(mWidgets) {
			// A duplicate id leaves the existing widget in place and returns false.
			if(mWidgets.containsKey(widget.getId()))
				return false;
			mWidgets.put(widget.getId(), (GraphicalWidget)widget);
		}
		// The screen is notified outside the lock. This only redraws if the screen is currently
		// shown.
		mLcd.updateScreen(this);
		return true;
	}

	@Override
	public void removeWidget(Widget widget) {
		synchronized(mWidgets) {
			mWidgets.remove(widget.getId());
		}
		mLcd.updateScreen(this);
	}

	@Override
	public boolean updateWidget(Widget widget) {
		// Returns true only when this screen is the one currently displayed.
		return mLcd.updateScreen(this);
	}

	public void render(final Graphics2D graphics, final int width, final int height, final long screenTime) {
		// Clear screen
		graphics.setBackground(mBgColor);
		// The whole area is cleared each time because the framebuffer image is drawn over on every
		// render.
		graphics.clearRect(0, 0, width, height);
		
		// Widgets are drawn in HashMap order, so which widget covers another is not set by
		// insertion order.
		synchronized(mWidgets) {
			for(GraphicalWidget w : mWidgets.values())
				w.render(graphics, width, height, screenTime);
		}
	}
}
