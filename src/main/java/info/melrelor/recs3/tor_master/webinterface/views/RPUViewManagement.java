/*
 * Shows a management page for one RPU: breadcrumbs and the RPU menu, a left panel with a card
 * picture overlaid by a grid of up to ten power-supply cells beside supply counts and RPU health,
 * power and voltage, and a right panel with two history plots. The constructor builds every widget
 * once and keeps the labels, cells and plots in fields. updateValues then fills them from the RPU
 * model, once at the end of construction and again on each Refresher tick at the application's
 * view refresh interval. In admin mode a checkbox switches manual mode both in the installed cells
 * and on the RPU.
 */
package info.melrelor.recs3.tor_master.webinterface.views;

import com.github.wolfie.refresher.Refresher;
import com.vaadin.data.Property;
import com.vaadin.server.Sizeable;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.AbstractLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import info.melrelor.recs3.model.IHealthProvider;
import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.Powersupply;
import info.melrelor.recs3.model.RECSCluster;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.tor_master.webinterface.BreadcrumbSelectedListener;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.components.MainVerticalShadowLayout;
import info.melrelor.recs3.tor_master.webinterface.components.PowerSupplyMgmtCell;
import info.melrelor.recs3.tor_master.webinterface.components.StatusLabel;
import info.melrelor.recs3.tor_master.webinterface.components.flot.Flot;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.utils.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.vaadin.alump.fancylayouts.FancyCssLayout;

public class RPUViewManagement extends BreadcrumbMenuView {

    private static final long serialVersionUID = -7448412575776732301L;
    private final TORMasterWebinterface mApp;
    /**
     * Transient, so not serialized with the view; readResolve sets both to null.
     */
    private transient RECSCluster mCluster;
    private transient RPU mRPU;
    /**
     * Holds cells for installed supplies only, keyed by the supply id computed in the layout loop;
     * slots without a supply get no entry.
     */
    private final Map<Integer, PowerSupplyMgmtCell> mSupplyCells;
    private final Label mLblSuppliesOn;
    private final Label mLblSuppliesOK;
    private final Label mLblSuppliesWarning;
    private final Label mLblSuppliesCritical;
    private final StatusLabel mLblRPUStatus;
    private final Label mLblTotalPower;
    private final Label mLblVoltage;
    /**
     * Not final because it is created only when adminMode is set; otherwise it stays null.
     */
    private CheckBox mChkManualMode;
    private final Flot mStatusPlot;
    private final Flot mPowerDrawPlot;

    public RPUViewManagement(TORMasterWebinterface app, RECSCluster cluster,
            final RPU rpu) {
        super(app);

        mApp = app;
        mCluster = cluster;
        mRPU = rpu;

        // Breadcrumbs/Menu
        addBreadcrumb(Arrays.asList("Cluster"), "Cluster", new BreadcrumbSelectedListener() {
            public void breadcrumbSelected(Object selection) {
                mApp.selectCluster();
            }
        });

        addBreadcrumb(mCluster.getUserVisibleMasters(), rpu, new BreadcrumbSelectedListener() {
            @Override
            public void breadcrumbSelected(Object selection) {
                Master master = (Master) selection;
                mApp.selectMaster(master);
            }
        });

        addRPUMenu(rpu, "Management");

        // root layout 
        FancyCssLayout cssLayout = new FancyCssLayout();
        cssLayout.setSlideEnabled(true);
        cssLayout.setSizeFull();
        addComponent(cssLayout);
        setExpandRatio(cssLayout, 1.0f);

        // left hand side containing card view and stats
        MainVerticalShadowLayout leftMainLayout = new MainVerticalShadowLayout("Management for "
                + mRPU.toString());

        //right hand side containing graphs
        final MainVerticalShadowLayout historyMainLayout = new MainVerticalShadowLayout("History");
        cssLayout.addComponent(leftMainLayout);
        cssLayout.addComponent(historyMainLayout);

        HorizontalLayout horzLayout = new HorizontalLayout();
        horzLayout.setSpacing(true);
        horzLayout.setWidth(580, Sizeable.Unit.PIXELS);

        AbsoluteLayout nodesView = new AbsoluteLayout();
        nodesView.setWidth(278, Sizeable.Unit.PIXELS);
        nodesView.setHeight(698, Sizeable.Unit.PIXELS);

        //Card view
        nodesView.addComponent(new Embedded("", Resources.RPU_ALASCO));

        // Three columns by five rows: each row holds a supply slot, a spacer label and a second
        // supply slot, 15 components in all, added row by row.
        GridLayout nodes = new GridLayout(3, 5);
        nodes.setMargin(true);
        mSupplyCells = new HashMap<Integer, PowerSupplyMgmtCell>();

        // Read once so every cell starts in the RPU's current manual mode.
        boolean manualMode = mRPU.isManualMode();
        for (int i = 0; i < 10; i++) {
            int id;
            // Maps loop index to supply id: i = 0..9 gives 5, 6, 4, 7, 3, 8, 2, 9, 1, 10. Because
            // the grid fills row by row, the left column shows 5, 4, 3, 2, 1 from top to bottom
            // and the right column shows 6 to 10.
            if ((i & 1) == 0) {
                id = 5 - (i >> 1);
            }
            else {
                id = 5 + ((i + 1) >> 1);
            }
            Powersupply p = rpu.getPowersupply(id);
            AbstractLayout component;
            // A missing supply gets a fixed-size placeholder with an HTML "not installed" label
            // and no mSupplyCells entry, so later updates and manual-mode changes skip that slot.
            if (p == null) {
                VerticalLayout l = new VerticalLayout();
                l.setWidth(112, Sizeable.Unit.PIXELS);
                l.setHeight(110, Sizeable.Unit.PIXELS);
                l.addStyleName("missing");
                Label notInstalled = new Label("Supply " + id + "<br />not installed", ContentMode.HTML);
                notInstalled.setSizeUndefined();

                l.addComponent(notInstalled);
                l.setComponentAlignment(notInstalled, Alignment.MIDDLE_CENTER);
                component = l;
            }
            else {
                final PowerSupplyMgmtCell c = new PowerSupplyMgmtCell(rpu, p, app);
                c.setManualMode(manualMode);
                mSupplyCells.put(id, c);
                component = c;
            }
            component.addStyleName("bottomRightBorder");
            nodes.addComponent(component);
            // After each even index, which is a left-column slot, a 21-pixel spacer fills the
            // middle column so the next supply lands in the right column.
            if ((i & 1) == 0) {
                Label l = new Label();
                l.setWidth(21, Sizeable.Unit.PIXELS);
                nodes.addComponent(l);
            }
        }
        // Placed at a fixed offset over the card picture added to the same absolute layout.
        nodesView.addComponent(nodes, "top: 40px; left: 5px");
        horzLayout.addComponent(nodesView);

        VerticalLayout nodeInfos = new VerticalLayout();
        nodeInfos.setSpacing(true);

        Panel statPanel = new Panel("Supplies overview");
        // Caption/value pairs in two columns; the value labels start empty, are right-aligned and
        // are filled by updateValues.
        GridLayout statGridL = new GridLayout(2, 4);
        statGridL.setStyleName("statusTable");
        statGridL.setSizeFull();
        statGridL.setSpacing(true);
        statPanel.setContent(statGridL);
        statGridL.addComponent(new Label("On: "));
        mLblSuppliesOn = new Label();
        mLblSuppliesOn.setSizeUndefined();
        statGridL.addComponent(mLblSuppliesOn);
        statGridL.setComponentAlignment(mLblSuppliesOn, Alignment.MIDDLE_RIGHT);

        statGridL.addComponent(new Label("OK: "));
        mLblSuppliesOK = new Label();
        mLblSuppliesOK.setSizeUndefined();
        statGridL.addComponent(mLblSuppliesOK);
        statGridL.setComponentAlignment(mLblSuppliesOK, Alignment.MIDDLE_RIGHT);

        statGridL.addComponent(new Label("Warning: "));
        mLblSuppliesWarning = new Label();
        mLblSuppliesWarning.setSizeUndefined();
        statGridL.addComponent(mLblSuppliesWarning);
        statGridL.setComponentAlignment(mLblSuppliesWarning, Alignment.MIDDLE_RIGHT);

        statGridL.addComponent(new Label("Critical: "));
        mLblSuppliesCritical = new Label();
        mLblSuppliesCritical.setSizeUndefined();
        statGridL.addComponent(mLblSuppliesCritical);
        statGridL.setComponentAlignment(mLblSuppliesCritical, Alignment.MIDDLE_RIGHT);

        nodeInfos.addComponent(statPanel);

        //RPU status panel
        statPanel = new Panel("RPU status");
        statGridL = new GridLayout(2, 2);
        statGridL.setStyleName("statusTable");
        statGridL.setSizeFull();
        statGridL.setSpacing(true);
        // The caption column gets twice the spare width of the value column.
        statGridL.setColumnExpandRatio(0, 2.0f);
        statGridL.setColumnExpandRatio(1, 1.0f);
        statPanel.setContent(statGridL);

        statGridL.addComponent(new Label("Health status: "));
        mLblRPUStatus = new StatusLabel();
        statGridL.addComponent(mLblRPUStatus);
        statGridL.setComponentAlignment(mLblRPUStatus, Alignment.MIDDLE_RIGHT);

        statGridL.addComponent(new Label("Total power usage: "));
        mLblTotalPower = new Label();
        mLblTotalPower.setSizeUndefined();
        statGridL.addComponent(mLblTotalPower);
        statGridL.setComponentAlignment(mLblTotalPower, Alignment.MIDDLE_RIGHT);

        statGridL.addComponent(new Label("12V rail voltage: "));
        mLblVoltage = new Label();
        mLblVoltage.setSizeUndefined();
        statGridL.addComponent(mLblVoltage);
        statGridL.setComponentAlignment(mLblVoltage, Alignment.MIDDLE_RIGHT);

        nodeInfos.addComponent(statPanel);

        //show admin setting panel
        if (Config.getPropertyBool("adminMode", false)) {
            Panel setPanel = new Panel("RPU settings");
            GridLayout setGridL = new GridLayout(2, 1);
            setGridL.setStyleName("statusTable");
            setGridL.setSizeFull();
            setGridL.setSpacing(true);
            setGridL.setColumnExpandRatio(0, 2.0f);
            setGridL.setColumnExpandRatio(1, 1.0f);
            setPanel.setContent(setGridL);

            setGridL.addComponent(new Label("Manual on/off mode: "));
            mChkManualMode = new CheckBox("", mRPU.isManualMode());
            // This is one of two listeners on the same checkbox: this one switches every installed
            // cell's manual mode, and the one added below writes the new value to the RPU model.
            mChkManualMode.addValueChangeListener(new Property.ValueChangeListener() {

                @Override
                public void valueChange(Property.ValueChangeEvent event) {
                    for (PowerSupplyMgmtCell cell : mSupplyCells.values()) {
                        cell.setManualMode(mChkManualMode.getValue());
                    }
                }
            });

            setGridL.addComponent(mChkManualMode);
            setGridL.setComponentAlignment(mChkManualMode, Alignment.MIDDLE_RIGHT);

            mChkManualMode.addValueChangeListener(new Property.ValueChangeListener() {

                @Override
                public void valueChange(Property.ValueChangeEvent event) {
                    mRPU.setManualMode(mChkManualMode.getValue());
                }
            });

            nodeInfos.addComponent(setPanel);
        }

        horzLayout.addComponent(nodeInfos);

        leftMainLayout.addComponent(horzLayout);

        //history graphs
        // create node power history graph
        VerticalLayout verticalGraphLayout = new VerticalLayout();
        verticalGraphLayout.addStyleName("graphLayout");
        verticalGraphLayout.setSpacing(true);
        historyMainLayout.addComponent(verticalGraphLayout);

        mStatusPlot = new Flot();
        // The Y axis is fixed from 0 to 18 for the supply-count series.
        mStatusPlot.setAxisScale(Flot.AxisID.Y, 0.0, 18.0);
        verticalGraphLayout.addComponent(mStatusPlot);

        mPowerDrawPlot = new Flot("sw");
        // The lower bound is fixed at zero; a null upper bound leaves the maximum open.
        mPowerDrawPlot.setAxisScale(Flot.AxisID.Y, 0.0, null);
        mPowerDrawPlot.setAxisLabel(Flot.AxisID.Y, "Power [W]");
        mPowerDrawPlot.setIsAreaChart(true);
        verticalGraphLayout.addComponent(mPowerDrawPlot);

        // Filled once before the first refresh tick so the page shows data right away.
        updateValues();
        Refresher refresher = new Refresher();
        refresher.setRefreshInterval(mApp.getViewRefreshInterval());
        refresher.addListener(new Refresher.RefreshListener() {
            @Override
            public void refresh(Refresher source) {
                updateValues();
            }
        });
        // Each tick of the refresher extension reruns updateValues.
        addExtension(refresher);
    }

    @SuppressWarnings("unchecked")
    private void updateValues() {
        // The OK count is computed here from each supply's health, while the on, warning and
        // critical counts come from the RPU's own counters.
        int suppliesOK = 0;
        for (Powersupply p : mRPU.getPowersupplies().values()) {

            // The lookup uses the supply's address, so a cell is updated only when that address
            // equals the id used as its key during construction.
            PowerSupplyMgmtCell itm = mSupplyCells.get(p.getAddress());
            if (itm != null) {
                itm.updateValues();
            }

            if (p.getHealth().getStatus() == IHealthProvider.HealthStatus.OK) {
                suppliesOK++;
            }
        }
        // Counter values are cast to int before formatting, dropping any fractional part; for
        // example, 3.0 becomes "3".
        mLblSuppliesOn.setValue(Integer.toString((int) mRPU.getOnSuppliesCount().getValue()));
        mLblSuppliesOK.setValue(Integer.toString(suppliesOK));
        mLblSuppliesWarning.setValue(Integer.toString((int) mRPU.getWarningSuppliesCount().getValue()));
        mLblSuppliesCritical.setValue(Integer.toString((int) mRPU.getCriticalSuppliesCount().getValue()));

        mLblRPUStatus.update(mRPU.getHealth());

        mLblTotalPower.setValue(mRPU.getPowerUsage().toString());

        // Nodes should all have the same voltage config
        if (!mRPU.getPowersupplies().isEmpty()) {
            mLblVoltage.setValue(mRPU.getPowersupplies().values().iterator().next().getVoltage().toString());
        }

        // add supply values to plot
        mStatusPlot.addSeries("Supplies on", mRPU.getOnSuppliesCount().getValueHistory(), Resources.COLOR_ON);
        mStatusPlot.addSeries("Warning", mRPU.getWarningSuppliesCount().getValueHistory(), Resources.COLOR_WARNING);
        mStatusPlot.addSeries("Critical", mRPU.getCriticalSuppliesCount().getValueHistory(), Resources.COLOR_CRITICAL);

        mPowerDrawPlot.addSeries("Total power draw", mRPU.getPowerUsage().getValueHistory(),
                Resources.COLOR_TOTAL_POWER_USAGE);
    }

    @Override
    public String getName() {
        // Built from the "mgmt_rpu-" prefix and the RPU's host address, distinct from the config
        // view's "config_rpu-" names.
        return "mgmt_rpu-" + mRPU.getIPAddress().getHostAddress();
    }
	
    /**
    * Implements Serializable pattern
    */
    @Override
    public Object readResolve() {
        // Returns this same instance with the transient model references set to null.
        mCluster = null;
        mRPU = null;
        return this;
    }
}
