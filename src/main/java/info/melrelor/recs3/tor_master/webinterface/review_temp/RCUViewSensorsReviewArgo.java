/*
 * Shows Argo efficiency for one RCU by comparing a CPU-only node with a CPU+FPGA node. The
 * constructor builds breadcrumbs, two panels and a pause checkbox, fills the panels once, then
 * attaches a Refresher that repeats updateValues at the application's view refresh interval. Each
 * update reads a FLOPS sensor and the node power for both nodes, divides them into FLOPS per Watt
 * and passes the results to the panels. The FPGA panel also gets its relative gain over the CPU
 * figure, so the CPU part must be computed first.
 */
package info.melrelor.recs3.tor_master.webinterface.review_temp;

import com.github.wolfie.refresher.Refresher;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import info.melrelor.recs3.model.ISensorValueProvider;
import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RECSCluster;
import info.melrelor.recs3.model.SensorValue;
import info.melrelor.recs3.model.util.SensorValueAggregate;
import info.melrelor.recs3.tor_master.webinterface.BreadcrumbSelectedListener;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.components.MainVerticalShadowLayout;
import info.melrelor.recs3.tor_master.webinterface.utils.CheckBoxPause;
import info.melrelor.recs3.tor_master.webinterface.views.BreadcrumbMenuView;
import info.melrelor.recs3.utils.Config;

import java.util.Arrays;

import org.vaadin.alump.fancylayouts.FancyCssLayout;

/**
 * Info view showing Argo efficiency (FLOPS per Watt) sensors per RCU
 */
public class RCUViewSensorsReviewArgo extends BreadcrumbMenuView {
    private static final long serialVersionUID = -6291421401997329531L;

    /**
     * Application ref
     */
    private final TORMasterWebinterface mApp;

    /**
     * RECS3 cluster ref
     */
    private transient RECSCluster mCluster;

    /**
     * Main RCU to work with
     */
    private transient RCU mRCU;

    /**
     * Panel for CPU info only
     */
    private final ReviewSensorsPanelArgo mInfoCpu;

    /**
     * Panel for CPU + FPGA info
     */
    private final ReviewSensorsPanelArgo mInfoFpga;

    /**
     * While ticked, updateValues returns at once, so both panels keep their last values.
     */
    private final CheckBoxPause mPauseButton;

    public RCUViewSensorsReviewArgo(final TORMasterWebinterface app, final RECSCluster cluster, final RCU rcu) {
        super(app);

        mApp = app;
        mCluster = cluster;
        mRCU = rcu;

        // Add breadcrumbs
        addBreadcrumb(Arrays.asList("Cluster"), "Cluster", new BreadcrumbSelectedListener() {
            @Override
            public void breadcrumbSelected(Object selection) {
                mApp.selectCluster();
            }
        });
        // Selecting an entry casts the selection to Master, so this list must hold only Master
        // objects.
        addBreadcrumb(mCluster.getUserVisibleMasters(), rcu, new BreadcrumbSelectedListener() {
            @Override
            public void breadcrumbSelected(Object selection) {
                final Master master = (Master) selection;
                mApp.selectMaster(master);
            }
        });
        addRCUMenu(rcu, "Sensors");

        setSizeFull();

        final FancyCssLayout cssLayout = new FancyCssLayout();
        cssLayout.setSlideEnabled(true);
        cssLayout.setSizeFull();
        addComponent(cssLayout);
        // Expand ratio 1 gives the sliding layout all the space left in this view.
        setExpandRatio(cssLayout, 1.0f);

        final MainVerticalShadowLayout leftMainLayout =
                new MainVerticalShadowLayout("Argo efficiency view for " + mRCU.toString());
        cssLayout.addComponent(leftMainLayout);

        final VerticalLayout vertLayout = new VerticalLayout();
        vertLayout.setSizeFull();
        vertLayout.setSpacing(true);
        // Both panels must exist before updateValues runs at the end of the constructor, because
        // it writes into them.
        mInfoCpu = new ReviewSensorsPanelArgo("ARM CPU", new ThemeResource("img/Review_CPU.jpg"));
        mInfoFpga = new ReviewSensorsPanelArgo("ARM CPU + FPGA", new ThemeResource("img/Review_CPU_FPGA.jpg"));
        vertLayout.addComponent(mInfoCpu);
        vertLayout.addComponent(mInfoFpga);

        mPauseButton = new CheckBoxPause();
        final HorizontalLayout bottom = new HorizontalLayout();
        bottom.setSpacing(true);
        bottom.setSizeFull();
        bottom.addComponent(mPauseButton);
        bottom.setComponentAlignment(mPauseButton, Alignment.BOTTOM_RIGHT);
        vertLayout.addComponent(bottom);

        leftMainLayout.addComponent(vertLayout);

        // Update now
        updateValues();

        // Start refresher for automatic UI updates
        final Refresher refresher = new Refresher();
        refresher.setRefreshInterval(mApp.getViewRefreshInterval()); // Update interval
        refresher.addListener(new Refresher.RefreshListener() {
            @Override
            public void refresh(Refresher source) {
                updateValues();
            }
        });
        addExtension(refresher);
    }

    /**
     * Nothing is read while paused. For each node, a null node skips its panel; a skipped CPU node
     * leaves flopsDivPowerCpu at 0, and the FPGA gain then stays 0.
     */
    private void updateValues() {
        // Check if values should be updated
        if (mPauseButton.getValue()) {
            return;
        }
        double flopsDivPowerCpu = 0.0f;
        // Config chooses the baseboard and the daemon sensor index, both defaulting to 1; node 0
        // of that baseboard is always used.
        Node n = mRCU.getBaseboard(Config.getPropertyInt("ReviewArgoCpuBaseboard", 1)).getNode(0);
        if (n != null) {
            SensorValue flops = n.getDaemonSensors().get(Config.getPropertyInt("ReviewArgoCpuFlopsSensorIndex", 1));
            // With no daemon sensor at that index, a new FLOPS SensorValue is used so the
            // aggregate and panel still receive a value object.
            if (flops == null) {
                flops = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, "FLOPS");
            }
            // FLOPS is added before node power, giving the FLOPS / Watt order of the label.
            final SensorValueAggregate cpuFlopsPerWatt = new SensorValueAggregate(ISensorValueProvider.Unit.DIMENSIONLESS, SensorValueAggregate.Mode.Divide, "FLOPS / Watt");
            cpuFlopsPerWatt.addSensor(flops);
            cpuFlopsPerWatt.addSensor(n.getNodePower());
            // The CPU panel is the reference, so its gain is always 0.
            mInfoCpu.updateValues(flops, n.getNodePower(), cpuFlopsPerWatt, 0.0f);
            flopsDivPowerCpu = cpuFlopsPerWatt.getValue();
        }
        n = mRCU.getBaseboard(Config.getPropertyInt("ReviewArgoFpgaBaseboard", 1)).getNode(0);
        if (n != null) {
            SensorValue flops = n.getDaemonSensors().get(Config.getPropertyInt("ReviewArgoFpgaFlopsSensorIndex", 1));
            if (flops == null) {
                flops = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, "FLOPS");
            }
            final SensorValueAggregate fpgaFlopsPerWatt = new SensorValueAggregate(ISensorValueProvider.Unit.DIMENSIONLESS, SensorValueAggregate.Mode.Divide, "FLOPS / Watt");
            fpgaFlopsPerWatt.addSensor(flops);
            fpgaFlopsPerWatt.addSensor(n.getNodePower());

            double gain = 0.0f;
            // Example: CPU 2.0e9 FLOPS/W and FPGA 3.0e9 FLOPS/W give (3.0e9 - 2.0e9) / 2.0e9 =
            // 0.5. A CPU value of 0 keeps gain 0 rather than dividing by zero.
            if (flopsDivPowerCpu != 0.0f) { // Avoid NaN from this
                gain = (fpgaFlopsPerWatt.getValue() - flopsDivPowerCpu) / flopsDivPowerCpu;
            }

            mInfoFpga.updateValues(flops, n.getNodePower(), fpgaFlopsPerWatt, gain);
        }
    }

    @Override
    public String getName() {
        // The RCU's IP address makes the view name distinct for each RCU.
        return "sensor_reviewargo_rcu-" + mRCU.getIPAddress().getHostAddress();
    }

    /**
     * Support function to make sure cluster references etc are not serialized
     *
     * @return This object with references nulled out to avoid serializing them
     */
    @Override
    public Object readResolve() {
        // Both fields are transient; after deserialization this view holds no cluster or RCU.
        mCluster = null;
        mRCU = null;
        return this;
    }
}
