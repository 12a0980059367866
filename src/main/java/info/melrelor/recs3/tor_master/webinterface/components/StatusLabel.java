package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.ui.Embedded;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;

import info.melrelor.recs3.model.IHealthProvider;
import info.melrelor.recs3.model.IHealthProvider.HealthStatus;
import info.melrelor.recs3.model.SensorValue;
import info.melrelor.recs3.model.util.HealthAggregate;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;

import java.util.Arrays;
import java.util.List;

/**
 * Helper class for a label with status icon, use e.g. in table cells to display status
 */
public class StatusLabel extends HorizontalLayout {
    private static final long serialVersionUID = 8603702592911963489L;

    /**
     * When true, mLabel is never created and stays null, so every method that writes label text
     * checks this flag first.
     */
    private boolean mIconOnly;

    private Label mLabel;

    private Embedded mIcon;

    /**
     * Initialize the status label with label and icon, empty
     */
    public StatusLabel() {
        this(false);
    }

    /**
     * Initialize the status label with label and icon
     *
     * @param iconOnly Show only the icon, not the label
     */
    public StatusLabel(boolean iconOnly) {
        mIconOnly = iconOnly;
        // The label is added before the icon so it sits to the icon's left.
        if (!iconOnly) {
            mLabel = new Label();
            mLabel.setSizeUndefined();
            addComponent(mLabel);
        }
        // The icon shows ICON_NONE until an update sets a status.
        mIcon = new Embedded(null, Resources.ICON_NONE);
        addComponent(mIcon);
        setSpacing(true);
    }

    /**
     * Initialize the status label with label and icon and passed initial value
     *
     * @param value Initial IHealthProvider
     */
    public StatusLabel(IHealthProvider value) {
        // Goes through this(), so this constructor always shows the label.
        this();
        update(value);
    }


    /**
     * Initialize the status label with label and icon and passed initial value
     *
     * @param value     Value to display
     * @param iconOnly  Show only the icon, not the label
     */
    public StatusLabel(IHealthProvider value, boolean iconOnly) {
        this(iconOnly);
        update(value);
    }

    /**
     * Initialize the status label with label and icon and passed initial value
     *
     * @param status Initial health status
     */
    public StatusLabel(IHealthProvider.HealthStatus status) {
        this();
        update(status);
    }

    /**
     * Show only the icon, not the label
     *
     * @param iconOnly Show only the icon, not the label
     */
    public void setIconOnly(boolean iconOnly) {
        // The layout is only rebuilt when the mode actually changes; repeated calls with the same
        // value leave the components alone.
        if (iconOnly != mIconOnly) {
            // Update visible components
            if (iconOnly) {
                // Hide label
                removeComponent(mLabel);
            } else {
                if (mLabel == null) {
                    mLabel = new Label();
                    mLabel.setSizeUndefined();
                }
                // Make sure label precedes icon
                removeAllComponents();
                addComponent(mLabel);
                addComponent(mIcon);
            }
        }
        mIconOnly = iconOnly;
    }

    /**
     * Set status icon (OK, Warning, Critical) according to passed health status
     *
     * @param status Health status to display
     */
    private void setStatusIcon(HealthStatus status) {
        // Any status other than CRITICAL, WARNING or OK falls through to ICON_NONE.
        if (status.equals(HealthStatus.CRITICAL)) {
            mIcon.setSource(Resources.ICON_CRITICAL);
        } else if (status.equals(HealthStatus.WARNING)) {
            mIcon.setSource(Resources.ICON_WARNING);
        } else if (status.equals(HealthStatus.OK)) {
            mIcon.setSource(Resources.ICON_OK);
        } else {
            mIcon.setSource(Resources.ICON_NONE);
        }
    }

    /**
     * Update label and icon according to IHealthProvider
     *
     * @param value IHealthProvider to display
     */
    public final void update(IHealthProvider value) {
        // A null provider leaves label, icon and tooltips as they were.
        if (value != null) {
            // Get status of individual value
            HealthStatus status = value.getStatus();
            // For OK and other non-alarm statuses this stays empty, so each update clears the
            // tooltips set by an earlier warning.
            final StringBuilder buf = new StringBuilder();
            if (status.equals(HealthStatus.WARNING) || status.equals(HealthStatus.CRITICAL)) {
                // Add warning/critical sources to tooltip (Sensor values) to indicate cause
                final List<IHealthProvider> sources = value.getWarningCriticalSources();
                buf.append("Sources: ");
                // Only SensorValue sources are named; other providers are skipped, yet the
                // "Sources: " prefix is still written. Example: sensors T1 and T2 give "Sources:
                // T1, T2".
                boolean first = true;
                for (IHealthProvider s : sources) {
                    if (s instanceof SensorValue) {
                        if (!first) {
                            buf.append(", ");
                        }
                        buf.append(((SensorValue) s).getName());
                        first = false;
                    }
                }
            }
            if (!mIconOnly) {
                mLabel.setValue(value.toString());
                mLabel.setDescription(buf.toString());
            }
            setStatusIcon(status);
            // The icon gets the same tooltip so the cause stays visible in icon-only mode.
            mIcon.setDescription(buf.toString());
        }
    }

    /**
     * Update label and icon according to aggregate list of IHealthProviders
     *
     * @param values List of IHealthProvider to display
     */
    public final void update(List<IHealthProvider> values) {
        if (!mIconOnly) {
            // The label shows the list's toString, e.g. "[a, b]"; its tooltip is not touched.
            mLabel.setValue(Arrays.toString(values.toArray()));
        }
        // Only the aggregate status drives the icon; the icon tooltip keeps its previous text.
        setStatusIcon((new HealthAggregate(values)).getStatus());
    }

    /**
     * Update health status
     *
     * @param status Health status to display
     */
    public final void update(final IHealthProvider.HealthStatus status) {
        // A null status leaves label and icon unchanged.
        if (status != null) {
            if (!mIconOnly) {
                mLabel.setValue(status.toString());
            }
            setStatusIcon(status);
        }
    }

    /**
     * Returns the current value of the label.
     *
     * @return Current text content of the label, null when only the icon is shown.
     */
    public String getValue() {
        return mIconOnly ? null : mLabel.getValue();
    }

}
