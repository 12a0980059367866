/*
 * Stand-in for the Vaadin add-on "Restrain" (org.vaadin.jouni.restrain), server side only:
 * gives the component a style of its own and sets its minimum size through the page's CSS.
 */
package org.vaadin.jouni.restrain;

import com.vaadin.server.Page;
import com.vaadin.ui.AbstractComponent;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Minimum width and height of a component.
 */
public class Restrain implements Serializable {
	private static final long serialVersionUID = -1750470185224155387L;

	private static final AtomicInteger mCount = new AtomicInteger();

	private final String mStyleName = "restrain-" + mCount.incrementAndGet();

	/**
	 * @param component the component to restrain; must be built in a request of its UI
	 */
	public Restrain(AbstractComponent component) {
		component.addStyleName(mStyleName);
	}

	/**
	 * @param width CSS length, e.g. "750px"
	 * @return this
	 */
	public Restrain setMinWidth(String width) {
		Page.getCurrent().getStyles().add("." + mStyleName + " { min-width: " + width + "; }");
		return this;
	}

	/**
	 * @param height CSS length, e.g. "400px"
	 * @return this
	 */
	public Restrain setMinHeight(String height) {
		Page.getCurrent().getStyles().add("." + mStyleName + " { min-height: " + height + "; }");
		return this;
	}
}
