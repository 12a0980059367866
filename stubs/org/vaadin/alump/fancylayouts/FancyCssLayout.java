/*
 * Stand-in for the Vaadin add-on "FancyLayouts" class FancyCssLayout (org.vaadin.alump.fancylayouts),
 * server side only: a CssLayout that wraps each child in an element of style
 * "fancy-csslayout-item", as the add-on did. The slide-in of new children is left to the theme
 * (style "fancy-slide").
 */
package org.vaadin.alump.fancylayouts;

import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;

/**
 * CSS layout whose children each sit in a "fancy-csslayout-item" wrapper.
 */
public class FancyCssLayout extends CssLayout {
	private static final long serialVersionUID = -5470254312389573542L;

	/**
	 * Adds the component inside a new "fancy-csslayout-item" wrapper.
	 *
	 * @param component the component to add
	 */
	@Override
	public void addComponent(Component component) {
		CssLayout item = new CssLayout(component);
		item.setStyleName("fancy-csslayout-item");
		super.addComponent(item);
	}

	/**
	 * Turns the slide-in of added children on or off.
	 *
	 * @param enabled true to slide children in
	 */
	public void setSlideEnabled(boolean enabled) {
		if (enabled) {
			addStyleName("fancy-slide");
		} else {
			removeStyleName("fancy-slide");
		}
	}
}
