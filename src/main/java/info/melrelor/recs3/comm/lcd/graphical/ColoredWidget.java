/*
 * Base for positioned graphical widgets that carry a drawing color, white until setColor changes
 * it; subclasses read it through getColor when rendering.
 */
package info.melrelor.recs3.comm.lcd.graphical;

import info.melrelor.recs3.comm.lcd.interfaces.GraphicalWidget;
import info.melrelor.recs3.comm.lcd.interfaces.IScreen;

import java.awt.Color;

import org.boncey.lcdjava.PositionalWidget;

public abstract class ColoredWidget extends PositionalWidget implements GraphicalWidget {

	private Color mColor = Color.WHITE;
	
	public ColoredWidget(int id, IScreen screen) {
		super(id, screen);
	}

	public Color getColor() { return mColor; }
	public void setColor(Color color) { mColor = color; }
}
