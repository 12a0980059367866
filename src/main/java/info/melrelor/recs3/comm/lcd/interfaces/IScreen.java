/*
 * Declares an LCD screen with an integer id that creates, adds, updates and removes lcdjava
 * widgets by name.
 */
package info.melrelor.recs3.comm.lcd.interfaces;

import org.boncey.lcdjava.LCDException;
import org.boncey.lcdjava.Widget;

public interface IScreen {
    int getId();

    Widget constructWidget(String name) throws LCDException;

    boolean addWidget(Widget widget);

    void removeWidget(Widget widget);

    boolean updateWidget(Widget widget);
}
