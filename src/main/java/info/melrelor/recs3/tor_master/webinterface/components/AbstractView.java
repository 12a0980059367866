package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.ui.VerticalLayout;

/**
 * Abstract Class for views used in the TORMasterWebinterface. The class is a simple Vaadin Vertical Layout with
 * an additional abstract method to return the name of the view.
 */
public abstract class AbstractView extends VerticalLayout {
	/**
	 * Subclasses only add getName. Size, margins and content are left to each view.
	 */
	private static final long serialVersionUID = -2057973102684258343L;
	
	/**
	 * @return the name of the view
	 */
	public abstract String getName();
}
