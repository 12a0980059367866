/*
 * Builds the web view for one power supply, with a breadcrumb trail from the cluster through its
 * master to the supply, a status panel of labels and two history plots. The constructor builds the
 * layout, fills it once through updateValues, then attaches a Refresher that calls updateValues
 * again at the application's view refresh interval. Each refresh re-reads the supply model and
 * updates the labels and plots. updateValues and getName read the transient cluster, RPU and
 * supply references, which readResolve sets to null after deserialization.
 */
package info.melrelor.recs3.tor_master.webinterface.views;

import com.github.wolfie.refresher.Refresher;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import info.melrelor.recs3.management.hardwareconfig.HardwareDatabase;
import info.melrelor.recs3.model.IHealthProvider;
import info.melrelor.recs3.model.ISensorValueProvider;
import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.Powersupply;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RECSCluster;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.model.SensorValue;
import info.melrelor.recs3.model.util.HealthSensor;
import info.melrelor.recs3.tor_master.webinterface.BreadcrumbSelectedListener;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.components.MainVerticalShadowLayout;
import info.melrelor.recs3.tor_master.webinterface.components.StatusLabel;
import info.melrelor.recs3.tor_master.webinterface.components.flot.Flot;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;

import java.util.Arrays;
import java.util.HashMap;

import org.vaadin.alump.fancylayouts.FancyCssLayout;

public class PowersupplyView extends BreadcrumbView
{
    private static final long serialVersionUID = 3875180865540386622L;
    /**
     * Kept as a normal field because the breadcrumb listeners use it to navigate to other views.
     */
    private final TORMasterWebinterface mApp;

    /**
     * Model references are transient, so they are not serialized with the view; see readResolve.
     */
    private transient RECSCluster mCluster;
    private transient RPU mRPU;
    private transient Powersupply mSupply;

    private final StatusLabel mLblOn;
    private final StatusLabel mLblPowerGood;
    private final StatusLabel mLblPower;
    /**
     * Not final because it is only created when the supply monitors its fan, so it stays null
     * otherwise and each use is guarded by isMonitorFan.
     */
    private StatusLabel mLblFanSpeed;

    private final Flot mStatusPlot;
    private final Flot mPowerUsagePlot;
    /**
     * Placeholder sensor shown in the power-good label while the supply is not on.
     */
    private final SensorValue mSensorNA;

    public PowersupplyView(final TORMasterWebinterface app, RECSCluster cluster, RPU rpu,
            final Powersupply supply)
    {
        mApp = app;
        mCluster = cluster;
        mRPU = rpu;
        mSupply = supply;

        // Add breadcrumb navigation
        addBreadcrumb(Arrays.asList(new String[]
        { "Cluster" }), "Cluster", new BreadcrumbSelectedListener()
        {
            @Override
            public void breadcrumbSelected(Object selection)
            {
                mApp.selectCluster();
            }
        });

        // Get corresponding RCU/Master
        if (HardwareDatabase.getConfiguration(rpu).hasVirtualRPU())
        {
            // RPU in RCU setup, we need to add RCU's as breadcrumb
            for (final RCU rcu : mCluster.getRCUs())
            {
                for (final RPU partnerRpu : rcu.getPartners())
                {
                    if (rpu.equals(partnerRpu))
                    {
                        // The RCU is offered as the current item among the user-visible masters,
                        // so a selection from this list is cast to Master.
                        addBreadcrumb(mCluster.getUserVisibleMasters(), rcu,
                                new BreadcrumbSelectedListener()
                                {
                                    @Override
                                    public void breadcrumbSelected(Object selection)
                                    {
                                        Master master = (Master) selection;
                                        mApp.selectMaster(master);
                                    }
                                });
                    }
                }
            }
        }
        else
        {
            // Non-RCU setup
            addBreadcrumb(mCluster.getUserVisibleMasters(), rpu, new BreadcrumbSelectedListener()
            {
                @Override
                public void breadcrumbSelected(Object selection)
                {
                    Master master = (Master) selection;
                    mApp.selectMaster(master);
                }
            });
        }

        // Power supply
        addBreadcrumb(mRPU.getPowersupplies().values(), supply, new BreadcrumbSelectedListener()
        {
            @Override
            public void breadcrumbSelected(Object selection)
            {
                Powersupply sup = (Powersupply) selection;
                // Uses the RPU field rather than the selection, because every choice in this list
                // belongs to the same RPU.
                mApp.selectPowersupply(mRPU, sup);
            }
        });

        // Create fancy layout for sliding layouts
        FancyCssLayout cssLayout = new FancyCssLayout();
        cssLayout.setSlideEnabled(true);
        cssLayout.setSizeFull();
        addComponent(cssLayout);
        setExpandRatio(cssLayout, 1.0f); // set Layout to use the complete
                                         // available space

        // First Main Layout for left side (status)
        final MainVerticalShadowLayout leftMainLayout = new MainVerticalShadowLayout(
                "Overview for " + mSupply.toString());
        // Second Main Layout for right side (history)
        final MainVerticalShadowLayout historyMainLayout = new MainVerticalShadowLayout("History");
        cssLayout.addComponent(leftMainLayout);
        cssLayout.addComponent(historyMainLayout);

        Panel stats = new Panel("Status");
        // Two columns hold label/value pairs. The fourth row is only filled when the fan is
        // monitored.
        GridLayout l = new GridLayout(2, 4);
        l.setSizeFull();
        l.setSpacing(true);
        stats.setContent(l);
        l.addComponent(new Label("Power status: "));
        mLblOn = new StatusLabel();
        l.addComponent(mLblOn);
        // Value labels sit in the right column, aligned to the right edge of their cell.
        l.setComponentAlignment(mLblOn, Alignment.MIDDLE_RIGHT);
        l.addComponent(new Label("Power good: "));
        mLblPowerGood = new StatusLabel();
        l.addComponent(mLblPowerGood);
        l.setComponentAlignment(mLblPowerGood, Alignment.MIDDLE_RIGHT);
        l.addComponent(new Label("Power: "));
        mLblPower = new StatusLabel();
        l.addComponent(mLblPower);
        l.setComponentAlignment(mLblPower, Alignment.MIDDLE_RIGHT);

        if (mSupply.isMonitorFan())
        {
            l.addComponent(new Label("Fan speed: "));
            mLblFanSpeed = new StatusLabel();
            l.addComponent(mLblFanSpeed);
            l.setComponentAlignment(mLblFanSpeed, Alignment.MIDDLE_RIGHT);
        }
        stats.setWidth(300, Sizeable.Unit.PIXELS);
        leftMainLayout.addComponent(stats);

        // Layout for graphs
        VerticalLayout verticalGraphLayout = new VerticalLayout();
        verticalGraphLayout.addStyleName("graphLayout");
        verticalGraphLayout.setSpacing(true);
        // Status graph for supply on
        mStatusPlot = new Flot();
        // The status series are on/off-style values, so the Y axis is fixed to 0..1 with a single
        // tick.
        mStatusPlot.setAxisScale(Flot.AxisID.Y, 0.0, 1.0);
        mStatusPlot.setAxisTicks(Flot.AxisID.Y, 1);
        verticalGraphLayout.addComponent(mStatusPlot);
        // Energy usage graph
        mPowerUsagePlot = new Flot("sw");
        // The lower bound is pinned at 0 and null is passed as the upper bound.
        mPowerUsagePlot.setAxisScale(Flot.AxisID.Y, 0.0, null);
        mPowerUsagePlot.setAxisLabel(Flot.AxisID.Y, "Power [W]");
        mPowerUsagePlot.setIsAreaChart(true);
        verticalGraphLayout.addComponent(mPowerUsagePlot);
        historyMainLayout.addComponent(verticalGraphLayout);

        // Use sensor to display "n/a" for unknown state
        mSensorNA = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, "-");
        // Both 0.0 and 1.0 map to "n/a", so the sensor renders as "n/a" whether it holds true or
        // false.
        mSensorNA.setEnumLookupTable(new HashMap<Double, String>()
        {
            {
                put(0.0, "n/a");
                put(1.0, "n/a");
            }
        });
        // Gives the sensor a value so the label has something to render through the lookup table.
        mSensorNA.updateValue(true);

        // Update
        updateValues();
        Refresher refresher = new Refresher();
        refresher.setRefreshInterval(mApp.getViewRefreshInterval());
        refresher.addListener(new Refresher.RefreshListener()
        {
            public void refresh(Refresher source)
            {
                updateValues();
            }
        });
        // The refresher is attached as an extension of this view, so refreshes run while the view
        // is displayed.
        addExtension(refresher);
    }

    /**
     * Update Label with new supply information
     */
    private void updateValues()
    {
        // Feed labels with new information
        mLblOn.update(mSupply.isOn());
        // When supply is "off", we don't know if the power signal is good
        if (mSupply.isOn().toStringNoUnit().equals("On"))
            mLblPowerGood.update(mSupply.isPowerGood());
        else
            mLblPowerGood.update(mSensorNA);
        mLblPower.update(mSupply.getPower());
        // Same guard as in the constructor, because the fan label is null when the fan is not
        // monitored.
        if (mSupply.isMonitorFan())
            mLblFanSpeed.update(mSupply.getFanSpeed());

        // Feed flot with information
        mStatusPlot.addSeries("Supply on", mSupply.isOn().getValueHistory(), Resources.COLOR_ON);
        // A new HealthSensor is built on each refresh from the supply's health, once for WARNING
        // and once for CRITICAL, and the value history of each is plotted as its own series.
        mStatusPlot.addSeries("Warning",
                new HealthSensor(mSupply.getHealth(), IHealthProvider.HealthStatus.WARNING).getValueHistory(),
                Resources.COLOR_WARNING);
        mStatusPlot.addSeries("Critical",
                new HealthSensor(mSupply.getHealth(), IHealthProvider.HealthStatus.CRITICAL).getValueHistory(),
                Resources.COLOR_CRITICAL);
        mPowerUsagePlot.addSeries("Power usage", mSupply.getPower().getValueHistory(),
                Resources.COLOR_TOTAL_POWER_USAGE);
    }

    /**
     * Uniquely identify view.
     */
    @Override
    public String getName()
    {
        return "mgmt_rpu-" + mRPU.getIPAddress().getHostAddress() + "_psu-"
                + mSupply.getAddress();
    }

    /**
     * Invalidate transient object references during deserialization to prevent
     * inconsistencies.
     */
    private Object readResolve()
    {
        // After this, updateValues and getName would dereference null, so a deserialized view must
        // be rebuilt with fresh model objects before use.
        mCluster = null;
        mRPU = null;
        mSupply = null;
        return this;
    }
}
