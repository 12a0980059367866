/*
 * Keeps a breadcrumb menu bar as the view's first component and appends one step per addBreadcrumb
 * call, each new step taking the highlight from the earlier ones. Steps appear in call order, so
 * callers add the outermost level first. Components added later through the one-argument
 * addComponent fill the remaining space.
 */
package info.melrelor.recs3.tor_master.webinterface.views;

import com.vaadin.ui.Component;
import com.vaadin.ui.MenuBar;
import com.vaadin.ui.MenuBar.Command;
import com.vaadin.ui.MenuBar.MenuItem;

import info.melrelor.recs3.tor_master.webinterface.BreadcrumbSelectedListener;
import info.melrelor.recs3.tor_master.webinterface.components.AbstractView;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;

import java.util.Collection;

@SuppressWarnings("serial")
public abstract class BreadcrumbView extends AbstractView {
	private static final long serialVersionUID = 3784610624644454327L;
	private final MenuBar mBreadcrumb;

	public BreadcrumbView() {
		mBreadcrumb = new MenuBar();
		// Calls the parent's addComponent directly so the bar skips the expand ratio that this
		// class's own override would set.
		super.addComponent(mBreadcrumb);
		mBreadcrumb.setStyleName("breadcrumb");
		mBreadcrumb.setWidth(100, Unit.PERCENTAGE);

		setSizeFull();
	}

	public void addBreadcrumb(final Collection<?> options, final Object current,
			final BreadcrumbSelectedListener listener) {
		// Remove highlight if any available
		if (mBreadcrumb.getItems().size() > 0) {
			// Only items whose style is null or menuSelected are cleared, so arrow separators keep
			// their style.
			for (MenuItem item : mBreadcrumb.getItems()) {
				if (item.getStyleName() == null
						|| item.getStyleName().equals("menuSelected")) {
					item.setStyleName("");
				}
			}
			// create arrow
			mBreadcrumb.addItem("", Resources.ICON_BREADCRUMB_ARROW, null)
					.setStyleName("arrow");
		}

		// Add selection
		mBreadcrumb.addItem(current.toString(), new Command() {
			@Override
			public void menuSelected(MenuItem selectedItem) {
				listener.breadcrumbSelected(current);
			}
		}).setStyleName("menuSelected");

		// With a single option, as in ConsoleView's Cluster step, no drop-down is added; with two
		// or more, each option becomes a checkable child item and the one equal to current is
		// checked.
		if (options.size() > 1) {
			final MenuItem nav = mBreadcrumb.addItem("", Resources.ICON_DOWN,
					null);
			for (final Object o : options) {
				final MenuItem i = nav.addItem(o.toString(), new Command() {
					@Override
					public void menuSelected(MenuItem selectedItem) {
						listener.breadcrumbSelected(o);
					}
				});
				i.setCheckable(true);
				if (o.equals(current)) {
					i.setChecked(true);
				}
			}
		}
	}

	@Override
	public final void addComponent(Component c) {
		super.addComponent(c);
		setExpandRatio(c, 1.0f);
	}

	public void addComponent(Component c, boolean extended) {
		super.addComponent(c);
		if (extended) {
			setExpandRatio(c, 1.0f);
		}
	}
}
