/*
 * Vertical layout that applies the given style name, fills its container's full size and spaces
 * its children.
 */
package info.melrelor.recs3.tor_master.webinterface.review_temp;

import com.vaadin.ui.VerticalLayout;

public class ReviewVerticalLayout extends VerticalLayout {
	private static final long serialVersionUID = 3529447892254004523L;

	public ReviewVerticalLayout(String styleName) {
		addStyleName(styleName);
		setSizeFull();
		setSpacing(true);
	}
}
