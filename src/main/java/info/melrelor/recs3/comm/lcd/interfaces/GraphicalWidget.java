/*
 * Declares an LCD widget that draws itself onto a Java2D surface.
 */
package info.melrelor.recs3.comm.lcd.interfaces;

import java.awt.Graphics2D;

import org.boncey.lcdjava.Widget;

public interface GraphicalWidget extends Widget
{
    public void render(Graphics2D graphics, int width, int height, long renderTime);
}
