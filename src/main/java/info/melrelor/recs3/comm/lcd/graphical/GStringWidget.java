package info.melrelor.recs3.comm.lcd.graphical;

import info.melrelor.recs3.comm.lcd.interfaces.IScreen;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

import org.boncey.lcdjava.LCDException;

public class GStringWidget extends ColoredWidget {

	/**
	 * Controls how getX is used when drawing. LEFT treats it as the left edge, CENTER as the
	 * midpoint and RIGHT as the right edge.
	 */
	public enum TextAlignment { LEFT, CENTER, RIGHT };

	private String mText;
	private TextAlignment mAlign = TextAlignment.LEFT;

	public GStringWidget(int id, IScreen screen) {
		super(id, screen);
	}

	public String getText() { return mText; }
	/**
	 * The text must be non-null by the time it is rendered; drawString and stringWidth do not
	 * accept null.
	 */
	public void setText(String text) { mText = text; update(); }

	public void setAlignment(TextAlignment align) { 
		mAlign = align;
		update();
	}

	@Override
	public void render(final Graphics2D graphics, final int width, final int height, final long screenTime) {
		Color oldColor = graphics.getColor();
		graphics.setColor(getColor());

		int x = getX();
		if(mAlign.equals(TextAlignment.CENTER)) {
			final FontMetrics metrics = graphics.getFontMetrics(graphics.getFont());
			// For example, text 40 px wide at x = 100 starts at 80 when centered, or at 60 when
			// right-aligned.
			x -= metrics.stringWidth(mText) / 2;
		} else if(mAlign.equals(TextAlignment.RIGHT)) {
			final FontMetrics metrics = graphics.getFontMetrics(graphics.getFont());
			x -= metrics.stringWidth(mText);
		}
		// drawString takes the baseline, so adding one line height makes getY roughly the top of
		// the text.
		graphics.drawString(mText, x, getY() + graphics.getFontMetrics().getHeight());

		// Restoring the color keeps widgets drawn later with the same Graphics unaffected.
		graphics.setColor(oldColor);
	}

	/**
	 * Construct a new left-aligned white string widget.
	 * 
	 * @param screen The screen the widget will be positioned in.
	 * @param x The x position of the widget.
	 * @param y The y position of the widget.
	 * @param text The text of the widget to model.
	 */
	public static GStringWidget construct(IScreen screen, int x, int y, String text) {
		return construct(screen, x, y, text, TextAlignment.LEFT, Color.WHITE);
	}

	/**
	 * Construct a new white string widget.
	 * 
	 * @param screen The screen the widget will be positioned in.
	 * @param x The x position of the widget.
	 * @param y The y position of the widget.
	 * @param text The text of the widget to model.
	 * @param align The text alignment.
	 */
	public static GStringWidget construct(IScreen screen, int x, int y, String text, TextAlignment align) {
		return construct(screen, x, y, text, align, Color.WHITE);
	}
	
	/**
	 * Construct a new string widget.
	 * 
	 * @param screen The screen the widget will be positioned in.
	 * @param x The x position of the widget.
	 * @param y The y position of the widget.
	 * @param text The text of the widget to model.
	 * @param align The text alignment.
	 * @param color The color the text will have.
	 */
	public static GStringWidget construct(IScreen screen, int x, int y, String text, TextAlignment align, Color color) {
		GStringWidget widget = null;
		try {
			widget = (GStringWidget)screen.constructWidget("string");
			widget.setX(x);
			widget.setY(y);
			widget.setColor(color);
			widget.setText(text);
			widget.setAlignment(align);
		} catch(LCDException e) {
			throw new IllegalStateException("Could not construct string widget", e);
		}
		return widget;
	}

	@Override
	public String getType() {
		return "string";
	}
}
