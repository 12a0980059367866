package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.shared.ui.MarginInfo;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

/**
 * A special main Panel with shadow visuals and a title
 */
public class MainVerticalShadowLayout extends VerticalLayout {
    private static final long serialVersionUID = 1762871753042608112L;

    private final VerticalLayout mWrapper = new VerticalLayout();

    /**
    * Constructor.
    *
    * @param heading title of this layout
    * @param top Set margin to surrounding top edge?
    * @param right Set margin to surrounding right edge?
    * @param bottom Set margin to surrounding bottom edge?
    * @param left Set margin to surrounding left edge?
    *
    */
    public MainVerticalShadowLayout(String heading, boolean top, boolean right, boolean bottom, boolean left) {
        this(heading);
        // Replaces the top/left-only margin set by the single-argument constructor.
        super.setMargin(new MarginInfo(top, right, bottom, left));
    }

    public MainVerticalShadowLayout(String heading) {
        super.setSizeFull();
        super.setMargin(true);
        // This supersedes the previous line, so the margin ends up on the top and left edges only.
        super.setMargin(new MarginInfo(true, false, false, true));

        // Calls super on purpose: the overridden addComponent would try to put the wrapper into
        // itself.
        super.addComponent(mWrapper);
        mWrapper.setStyleName("mainShadowLayout");
        mWrapper.setSizeFull();

        Label lbl = new Label(heading);
        lbl.setStyleName("h1");
        lbl.setSizeUndefined();
        // The heading is always the first child of the wrapper, and added components follow it.
        mWrapper.addComponent(lbl);
    }

   /**
    * Adds the component to the inner wrapper layout.
    *
    * @param component
    *            the component to add.
    */
    @Override
    public final void addComponent(Component component) {
        // Final, so everything added from outside always lands inside the shadowed wrapper and
        // never beside it.
        mWrapper.addComponent(component);
    }

   /**
    * Adds the component to the inner wrapper layout and sets the
    * component to expand.
    *
    * @param component
    *            the component to add.
    */
    public void addComponentExpanded(Component component) {
        mWrapper.addComponent(component);
        // A ratio of 1 lets this component take the wrapper's remaining space.
        mWrapper.setExpandRatio(component, 1.0F);
    }
}
