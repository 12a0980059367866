package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.ui.Label;

/**
 * Helper class for empty space
 */
public class Whitespace extends Label {

    private static final long serialVersionUID = 5186107383683211280L;

    /**
     * Create empty 1x1 space
     */
    public Whitespace() {
        // One space and a fixed 1x1 pixel size make a minimal filler slot.
        setValue(" ");
        setHeight(1.0f, Unit.PIXELS);
        setWidth(1.0f, Unit.PIXELS);
    }

}
