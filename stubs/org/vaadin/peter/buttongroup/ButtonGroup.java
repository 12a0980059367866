/*
 * Stand-in for the Vaadin add-on "ButtonGroup" (org.vaadin.peter.buttongroup), server side only:
 * a CssLayout of style "buttongroup" that the theme draws as one joined row of buttons.
 */
package org.vaadin.peter.buttongroup;

import com.vaadin.ui.Button;
import com.vaadin.ui.CssLayout;

/**
 * A row of buttons drawn as one group.
 */
public class ButtonGroup extends CssLayout {
	private static final long serialVersionUID = 7025912684402362187L;

	public ButtonGroup() {
		setStyleName("buttongroup");
	}

	/**
	 * Adds a button at the end of the group.
	 *
	 * @param button the button
	 */
	public void addButton(Button button) {
		addComponent(button);
	}
}
