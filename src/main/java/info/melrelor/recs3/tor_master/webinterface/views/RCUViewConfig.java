/*
 * Builds the configuration view for one RCU, with breadcrumbs from the cluster to the RCU, the RCU
 * menu, and a full-size main layout that holds a tab sheet of configuration tabs. The tabs for
 * fans, network and switch are created only when the "disableControl" property is false and the
 * user is not in the ReadOnly role. A power tab is added only when the RCU's hardware
 * configuration has a virtual RPU. Otherwise the main layout shows only its header. The transient
 * cluster and RCU references are set to null in readResolve.
 */
package info.melrelor.recs3.tor_master.webinterface.views;

import com.vaadin.ui.TabSheet;

import info.melrelor.recs3.management.hardwareconfig.HardwareDatabase;
import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RECSCluster;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.tor_master.webinterface.BreadcrumbSelectedListener;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.components.MainVerticalShadowLayout;
import info.melrelor.recs3.tor_master.webinterface.views.tabs.ConfigTabNetwork;
import info.melrelor.recs3.tor_master.webinterface.views.tabs.RcuConfigTabFan;
import info.melrelor.recs3.tor_master.webinterface.views.tabs.RcuConfigTabSwitch;
import info.melrelor.recs3.tor_master.webinterface.views.tabs.RpuConfigTabPower;
import info.melrelor.recs3.utils.Config;

import java.util.Arrays;

import org.vaadin.alump.fancylayouts.FancyCssLayout;

public class RCUViewConfig extends BreadcrumbMenuView
{

    private static final long serialVersionUID = -627213410244450996L;

    /**
     * Kept as a normal field because the breadcrumb listeners use it to navigate.
     */
    private final TORMasterWebinterface mApp;

    /**
     * Transient model references, not serialized with the view; see readResolve.
     */
    private transient RECSCluster mCluster;
    private transient RCU mRCU;

    /**
     * RCU configuration
     */
    public RCUViewConfig(final TORMasterWebinterface app, RECSCluster cluster, final RCU rcu)
    {
        // The menu base class receives the application as well.
        super(app);

        mApp = app;
        mCluster = cluster;
        mRCU = rcu;

        setSizeFull();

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

        // The RCU is shown as the current item among the user-visible masters, so a selection from
        // this list is cast to Master.
        addBreadcrumb(mCluster.getUserVisibleMasters(), rcu, new BreadcrumbSelectedListener()
        {
            @Override
            public void breadcrumbSelected(Object selection)
            {
                Master master = (Master) selection;
                mApp.selectMaster(master);
            }
        });
        // Adds the RCU menu for this RCU, with "Config" passed as the entry for this view.
        addRCUMenu(rcu, "Config");

        // Create fancy layout for sliding layouts
        FancyCssLayout cssLayout = new FancyCssLayout();
        cssLayout.setSlideEnabled(true);
        cssLayout.setSizeFull();
        addComponent(cssLayout);
        setExpandRatio(cssLayout, 1.0f); // set Layout to use the complete
                                         // available space

        // Define main layout, Header: Configuration for $RCU-Name
        final MainVerticalShadowLayout mainLayout = new MainVerticalShadowLayout(
                "Configuration for " + mRCU.toString(), true, true, true, true);
        // Full size in both code and style, so the tab sheet added below can expand into the whole
        // area.
        mainLayout.addStyleName("fullSize");
        mainLayout.setSizeFull();
        cssLayout.addComponent(mainLayout);

        // Add configuration tabs unless control is disabled or the user is read-only
        if (!Config.getPropertyBool("disableControl", false)
                && !TORMasterWebinterface.isUserInRole(TORMasterWebinterface.UserRole.ReadOnly))
        {
            TabSheet configTabs = new TabSheet();
            configTabs.setSizeFull();

            // First tab for fan configuration
            RcuConfigTabFan fanTab = new RcuConfigTabFan(app, rcu);
            configTabs.addTab(fanTab, "Fans");

            // Add network tab
            final ConfigTabNetwork networkTab = new ConfigTabNetwork(rcu);
            configTabs.addTab(networkTab, "Network");

            // Add switch tab
            final RcuConfigTabSwitch switchTab = new RcuConfigTabSwitch(app, rcu);
            configTabs.addTab(switchTab, "Switch");

            // Power tab for RCU, when we have virtual RPU
            if (HardwareDatabase.getConfiguration(rcu).hasVirtualRPU())
            {
                final RpuConfigTabPower powerTab = new RpuConfigTabPower(app, (RPU) rcu
                        .getPartners().get(0));
                configTabs.addTab(powerTab, "Power");
            }

            // The tab sheet is added expanded, so it fills the space below the header.
            mainLayout.addComponentExpanded(configTabs);
        }
    }

    /**
     * Uniquely identify view.
     */
    @Override
    public String getName()
    {
        return "config_rcu-" + mRCU.getIPAddress().getHostAddress();
    }

    /**
     * Invalidate transient object references during deserialization to prevent
     * inconsistencies.
     */
    @Override
    public Object readResolve()
    {
        // After this, getName would dereference null, so a deserialized view has to be rebuilt
        // with fresh model objects.
        mCluster = null;
        mRCU = null;
        return this;
    }
}
