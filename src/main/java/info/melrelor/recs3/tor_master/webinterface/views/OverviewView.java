/*
 * Renders a rack health dashboard for one RECSCluster. It has a counts table of OK, warning,
 * critical and total items per component kind, a statistics table of rack health, powered-on CPU
 * modules, power and average temperature, and three history plots. The constructor lays out every
 * label and plot once and keeps them in fields; updateValues then only rewrites their values and
 * plot series from the cluster. updateValues runs once at construction and again on each tick of a
 * Refresher extension, whose interval comes from the application. After deserialization the
 * cluster reference is null, and updateValues returns without touching the widgets.
 */
package info.melrelor.recs3.tor_master.webinterface.views;

import com.github.wolfie.refresher.Refresher;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import info.melrelor.recs3.model.IHealthProvider.HealthStatus;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.Powersupply;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RECSCluster;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.model.util.StatusCounter;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.components.AbstractView;
import info.melrelor.recs3.tor_master.webinterface.components.MainVerticalShadowLayout;
import info.melrelor.recs3.tor_master.webinterface.components.StatusLabel;
import info.melrelor.recs3.tor_master.webinterface.components.flot.Flot;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;

import java.io.Serializable;
import java.util.List;

import org.vaadin.alump.fancylayouts.FancyCssLayout;

/**
 * Displays an overview of the Rack health.
 */
public class OverviewView extends AbstractView {

  private static final long serialVersionUID = 1762904643229718689L;

  /**
   * Transient, so the cluster model is not written into the serialized session. updateValues
   * treats null as nothing to show.
   */
  private transient RECSCluster mCluster;
  /**
   * Each CountsLabels holds the four value cells of one counts-table row, created in the
   * constructor's row order.
   */
  private final CountsLabels mRCUsLabels;
  private final CountsLabels mCPUModulesLabels;
  private final CountsLabels mRCUPowerSuppliesLabels;
  private final CountsLabels mRPUsLabels;
  private final CountsLabels mPowerSuppliesLabels;
  private final StatusLabel mLblHealth;
  private final Label mLblCPUModulesOn;
  private final Label mLblAverageTemp;
  private final Label mLblTotalPower;
  private final Flot mStatusPlot;
  private final Flot mPowerUsagePlot;
  private final Flot mTemperaturePlot;

  /**
   * Groups the four labels used to display counts with the same status, it also implements {@link Serializable} so
   * that it can be added to the session.
   */
  private static class CountsLabels implements Serializable {

    private static final long serialVersionUID = -108432194434662103L;

    /**
     * Assigned once by addCountsRow, one label per table column after the row caption.
     */
    public Label ok;
    public Label warning;
    public Label critical;
    public Label total;
  }

  /**
   * Constructs an instance of the {@link OverviewView}.
   *
   * @param app The application.
   * @param cluster The cluster whose values are displayed.
   */
  public OverviewView(TORMasterWebinterface app, RECSCluster cluster) {
    mCluster = cluster;

    setSizeFull();

    // Create the CSS layout
    final FancyCssLayout cssLayout = new FancyCssLayout();
    cssLayout.setSlideEnabled(true);
    cssLayout.setSizeFull();
    addComponent(cssLayout);
    setExpandRatio(cssLayout, 1.0f);

    final MainVerticalShadowLayout leftMainLayout = new MainVerticalShadowLayout("Overview");
    final MainVerticalShadowLayout historyMainLayout = new MainVerticalShadowLayout("History");
    cssLayout.addComponent(leftMainLayout);
    cssLayout.addComponent(historyMainLayout);

    // Node count panel and content
    final Panel countPanelHeading = new Panel("Node counts");
    countPanelHeading.addStyleName("statusTableHeading");
    // addComponent without coordinates places each component in the next free cell, row by row.
    // The order of the calls below therefore decides which column each label lands in.
    final GridLayout countGridL = new GridLayout(5, 5);
    // The caption column gets six times the spare width of each count column.
    countGridL.setColumnExpandRatio(0, 6f);
    countGridL.setColumnExpandRatio(1, 1f);
    countGridL.setColumnExpandRatio(2, 1f);
    countGridL.setColumnExpandRatio(3, 1f);
    countGridL.setColumnExpandRatio(4, 1f);
    countGridL.setColumnExpandRatio(5, 1f);
    countGridL.setStyleName("statusTable");
    countGridL.setWidth(100, Sizeable.Unit.PERCENTAGE);
    countGridL.setSpacing(true);
    countPanelHeading.setContent(countGridL);
    
    // Header row: a blank caption cell, then the OK, WARNING and CRITICAL status labels and Total.
    // This matches the ok, warning, critical, total order used in addCountsRow.
    countGridL.addComponent(new Label(""));
    StatusLabel statusLabel = new StatusLabel(HealthStatus.OK);
    statusLabel.setSizeUndefined();
    statusLabel.addStyleName("bold");
    countGridL.addComponent(statusLabel);
    countGridL.setComponentAlignment(statusLabel, Alignment.BOTTOM_RIGHT);
    statusLabel = new StatusLabel(HealthStatus.WARNING);
    statusLabel.setSizeUndefined();
    statusLabel.addStyleName("bold");
    countGridL.addComponent(statusLabel);
    countGridL.setComponentAlignment(statusLabel, Alignment.BOTTOM_RIGHT);
    statusLabel = new StatusLabel(HealthStatus.CRITICAL);
    statusLabel.setSizeUndefined();
    statusLabel.addStyleName("bold");
    countGridL.addComponent(statusLabel);
    countGridL.setComponentAlignment(statusLabel, Alignment.BOTTOM_RIGHT);
    Label lTotal = new Label("Total");
    lTotal.addStyleName("bold");
    lTotal.setSizeUndefined();
    countGridL.addComponent(lTotal);
    countGridL.setComponentAlignment(lTotal, Alignment.BOTTOM_RIGHT);
    // Each data row is a caption followed by the four cells from addCountsRow. The inset style
    // marks the CPU module and power supply rows as belonging to the RCU or RPU row above them.
    countGridL.addComponent(new Label("RCUs"));
    mRCUsLabels = addCountsRow(countGridL);
    Label lbl = new Label("CPU modules");
    lbl.addStyleName("inset");
    countGridL.addComponent(lbl);
    mCPUModulesLabels = addCountsRow(countGridL);
    lbl = new Label("Power supplies");
    lbl.addStyleName("inset");
    countGridL.addComponent(lbl);
    mRCUPowerSuppliesLabels = addCountsRow(countGridL);
    countGridL.addComponent(new Label("RPUs"));
    mRPUsLabels = addCountsRow(countGridL);
    lbl = new Label("Power supplies");
    lbl.addStyleName("inset");
    countGridL.addComponent(lbl);
    mPowerSuppliesLabels = addCountsRow(countGridL);
    countPanelHeading.setWidth(450, Sizeable.Unit.PIXELS);
    leftMainLayout.addComponent(countPanelHeading);
    
    // Rack status panel and content
    final Panel statPanelHeading = new Panel("Node statistics");
    statPanelHeading.addStyleName("statusTableHeading");
    // Two columns, caption then value, for four statistics.
    final GridLayout statGridL = new GridLayout(2, 4);
    statGridL.setStyleName("statusTable");
    statGridL.setWidth(100, Sizeable.Unit.PERCENTAGE);
    statGridL.setSpacing(true);
    statPanelHeading.setContent(statGridL);
    
    statGridL.addComponent(new Label("Rack health"));
    // The initial health is read here; later values come from update in updateValues.
    mLblHealth = new StatusLabel(mCluster.getHealth());
    statGridL.addComponent(mLblHealth);
    statGridL.setComponentAlignment(mLblHealth, Alignment.BOTTOM_RIGHT);
    statGridL.addComponent(new Label("CPU modules on"));
    // The value labels start empty and are filled by the first updateValues call near the end of
    // the constructor.
    mLblCPUModulesOn = new Label();
    mLblCPUModulesOn.setSizeUndefined();
    statGridL.addComponent(mLblCPUModulesOn);
    statGridL.setComponentAlignment(mLblCPUModulesOn, Alignment.BOTTOM_RIGHT);
    statGridL.addComponent(new Label("Total power usage"));
    mLblTotalPower = new Label();
    mLblTotalPower.setSizeUndefined();
    statGridL.addComponent(mLblTotalPower);
    statGridL.setComponentAlignment(mLblTotalPower, Alignment.BOTTOM_RIGHT);
    statGridL.addComponent(new Label("Average Rack temperature"));
    mLblAverageTemp = new Label();
    mLblAverageTemp.setSizeUndefined();
    statGridL.addComponent(mLblAverageTemp);
    statGridL.setComponentAlignment(mLblAverageTemp, Alignment.BOTTOM_RIGHT);
    statPanelHeading.setWidth(450, Sizeable.Unit.PIXELS);
    leftMainLayout.addComponent(statPanelHeading);

    // Right histories layout
    final VerticalLayout verticalGraphLayout = new VerticalLayout();
    verticalGraphLayout.addStyleName("graphLayout");
    verticalGraphLayout.setSpacing(true);

    // Rack status flot
    mStatusPlot = new Flot();
    // The Y axis lower bound is pinned at 0 and the upper bound is passed as null; the power and
    // temperature plots below are set up the same way.
    mStatusPlot.setAxisScale(Flot.AxisID.Y, 0d, null);
    verticalGraphLayout.addComponent(mStatusPlot);

    // Power usage flot
    mPowerUsagePlot = new Flot("sw");
    mPowerUsagePlot.setAxisScale(Flot.AxisID.Y, 0d, null);
    mPowerUsagePlot.setAxisLabel(Flot.AxisID.Y, "Power [W]");
    mPowerUsagePlot.setIsAreaChart(true);
    verticalGraphLayout.addComponent(mPowerUsagePlot);

    // Temperature flot
    mTemperaturePlot = new Flot("sw");
    mTemperaturePlot.setAxisScale(Flot.AxisID.Y, 0d, null);
    mTemperaturePlot.setAxisLabel(Flot.AxisID.Y, "Temperature [°C]");
    mTemperaturePlot.setIsAreaChart(true);
    verticalGraphLayout.addComponent(mTemperaturePlot);

    historyMainLayout.addComponent(verticalGraphLayout);

    // First update
    updateValues();

    // Schedule an auto-update
    final Refresher refresher = new Refresher();
    // Each tick of the refresher calls updateValues, at the interval the application provides.
    refresher.setRefreshInterval(app.getViewRefreshInterval());
    refresher.addListener(new Refresher.RefreshListener() {

      @Override
      public void refresh(Refresher source) {
        updateValues();
      }
    });

    // The refresher only ticks while it is attached as an extension of this view.
    addExtension(refresher);
  }

  /**
   * Creates and initializes ok, warning, critical and total labels for a count table row.
   *
   * @param grid The parent {@link GridLayout}.
   * @return An instance of {@link CountsLabels} associated with the provided {@link GridLayout}.
   */
  private CountsLabels addCountsRow(GridLayout grid) {
    // Creates the value labels in column order ok, warning, critical, total. Each label is sized
    // to its text and right-aligned, so the numbers line up at the right edge of their cells.
    final CountsLabels ret = new CountsLabels();
    ret.ok = new Label();
    ret.ok.setSizeUndefined();
    grid.addComponent(ret.ok);
    grid.setComponentAlignment(ret.ok, Alignment.MIDDLE_RIGHT);
    ret.warning = new Label();
    ret.warning.setSizeUndefined();
    grid.addComponent(ret.warning);
    grid.setComponentAlignment(ret.warning, Alignment.MIDDLE_RIGHT);
    ret.critical = new Label();
    ret.critical.setSizeUndefined();
    grid.addComponent(ret.critical);
    grid.setComponentAlignment(ret.critical, Alignment.MIDDLE_RIGHT);
    ret.total = new Label();
    ret.total.setSizeUndefined();
    grid.addComponent(ret.total);
    grid.setComponentAlignment(ret.total, Alignment.MIDDLE_RIGHT);
    return ret;
  }

  /**
   * Fetches the latest node counts from the objects in the model, and displays them on the GUI.
   */
  final void updateValues() {
    // Null after deserialization (see readResolve), so a restored view keeps showing its last
    // values.
    if (mCluster == null)
      return;
    // Rack health checks
    mLblHealth.update(mCluster.getHealth());
    // The value is cast to int before Integer.toString formats it for the label.
    mLblCPUModulesOn.setValue(Integer.toString((int)mCluster.getCPUModulesOnCount().getValue()));
    mLblTotalPower.setValue(mCluster.getPowerUsage().toString());
    mLblAverageTemp.setValue(mCluster.getAverageTemperature().toString());

    // RCU health checks
    final List<RCU> rcus = mCluster.getRCUs();
    // The per-status counts come from StatusCounter, but the total is the list size, not the sum
    // of the three counts. For example, four RCUs with 2 OK, 1 WARNING and 1 CRITICAL show 2, 1,
    // 1, 4.
    final StatusCounter<RCU> rcuCounts = new StatusCounter<>(rcus, false);
    mRCUsLabels.ok.setValue(Integer.toString(rcuCounts.getCount(HealthStatus.OK)));
    mRCUsLabels.warning.setValue(Integer.toString(rcuCounts.getCount(HealthStatus.WARNING)));
    mRCUsLabels.critical.setValue(Integer.toString(rcuCounts.getCount(HealthStatus.CRITICAL)));
    mRCUsLabels.total.setValue(Integer.toString(rcus.size()));

    // CPU module health checks
    final List<Node> nodes = mCluster.getNodes();
    // Unlike the other counters, this one is built with true as its second argument. Its warning
    // and critical histories also feed the status plot below.
    final StatusCounter<Node> nodeCounts = new StatusCounter<>(nodes, true);
    mCPUModulesLabels.ok.setValue(Integer.toString(nodeCounts.getCount(HealthStatus.OK)));
    mCPUModulesLabels.warning.setValue(Integer.toString(nodeCounts.getCount(HealthStatus.WARNING)));
    mCPUModulesLabels.critical.setValue(Integer.toString(nodeCounts.getCount(HealthStatus.CRITICAL)));
    mCPUModulesLabels.total.setValue(Integer.toString(nodes.size()));
    
    // RCU power supply health checks
    List<Powersupply> powersupplies = mCluster.getPowersupplies(false, true);
    final StatusCounter<Powersupply> rcuPsCounts = new StatusCounter<>(powersupplies, false);
    mRCUPowerSuppliesLabels.ok.setValue(Integer.toString(rcuPsCounts.getCount(HealthStatus.OK)));
    mRCUPowerSuppliesLabels.warning.setValue(Integer.toString(rcuPsCounts.getCount(HealthStatus.WARNING)));
    mRCUPowerSuppliesLabels.critical.setValue(Integer.toString(rcuPsCounts.getCount(HealthStatus.CRITICAL)));
    mRCUPowerSuppliesLabels.total.setValue(Integer.toString(powersupplies.size()));
    
    // RPU health checks
    final List<RPU> rpus = mCluster.getRPUs(true);
    final StatusCounter<RPU> rpuCounts = new StatusCounter<>(rpus, false);
    mRPUsLabels.ok.setValue(Integer.toString(rpuCounts.getCount(HealthStatus.OK)));
    mRPUsLabels.warning.setValue(Integer.toString(rpuCounts.getCount(HealthStatus.WARNING)));
    mRPUsLabels.critical.setValue(Integer.toString(rpuCounts.getCount(HealthStatus.CRITICAL)));
    mRPUsLabels.total.setValue(Integer.toString(rpus.size()));
    
    // Power supply health checks
    powersupplies = mCluster.getPowersupplies(true, false);
    final StatusCounter<Powersupply> psCounts = new StatusCounter<>(powersupplies, false);
    mPowerSuppliesLabels.ok.setValue(Integer.toString(psCounts.getCount(HealthStatus.OK)));
    mPowerSuppliesLabels.warning.setValue(Integer.toString(psCounts.getCount(HealthStatus.WARNING)));
    mPowerSuppliesLabels.critical.setValue(Integer.toString(psCounts.getCount(HealthStatus.CRITICAL)));
    mPowerSuppliesLabels.total.setValue(Integer.toString(powersupplies.size()));

    // Rack status plot
    mStatusPlot.addSeries("Nodes on", mCluster.getCPUModulesOnCount().getValueHistory(), Resources.COLOR_ON);
    mStatusPlot.addSeries("Warning", nodeCounts.getCountHistory(HealthStatus.WARNING), Resources.COLOR_WARNING);
    mStatusPlot.addSeries("Critical", nodeCounts.getCountHistory(HealthStatus.CRITICAL), Resources.COLOR_CRITICAL);
    mStatusPlot.addSeries("Total nodes", mCluster.getCPUModulesCount().getValueHistory(), Resources.COLOR_TOTAL);

    // Power usage plot
    mPowerUsagePlot.addSeries("Total power usage", mCluster.getPowerUsage().getValueHistory(), Resources.COLOR_TOTAL_POWER_USAGE);

    // Temperature plot
    mTemperaturePlot.addSeries("Average Temp.", mCluster.getAverageTemperature().getValueHistory(), Resources.COLOR_WARNING);
  }

  @Override
  public String getName() {
    return "overview";
  }

  /**
   * Used to avoid cluster objects being added to the session
   *
   * @return this instance
   */
  private Object readResolve() {
    // Java serialization calls readResolve after reading the object. Clearing the cluster turns
    // updateValues into a no-op for a restored view, and returning this keeps the same instance.
    mCluster = null;
    return this;
  }
}
