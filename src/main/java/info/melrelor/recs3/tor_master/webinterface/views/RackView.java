/*
 * Builds a cluster-level page that shows the cluster's user-visible masters as a column of
 * buttons, one row per master in rack-position order, padded with disabled placeholders up to a
 * configured rack height, next to three history charts. The constructor builds both parts and
 * keeps each master's main button in a map. It then runs updateValues once and attaches a
 * refresher that reruns it at the application's view refresh interval. updateValues reads the live
 * cluster to set health icons on the mapped buttons and to feed the charts, and does nothing once
 * the cluster reference is null after deserialization.
 */
package info.melrelor.recs3.tor_master.webinterface.views;

import com.github.wolfie.refresher.Refresher;
import com.vaadin.data.Property;
import com.vaadin.ui.Button;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.IHealthProvider;
import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RECSCluster;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.model.util.StatusCounter;
import info.melrelor.recs3.tor_master.webinterface.BreadcrumbSelectedListener;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.components.MainVerticalShadowLayout;
import info.melrelor.recs3.tor_master.webinterface.components.flot.Flot;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.utils.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.vaadin.alump.fancylayouts.FancyCssLayout;
import org.vaadin.peter.buttongroup.ButtonGroup;

/**
 * The "rack cluster" view of the cluster.
 */
public class RackView extends BreadcrumbView implements Property.ValueChangeListener {

	private static final long serialVersionUID = 1762904643229718689L;

	/**
	 * Total width in pixels of every rack row; each row's buttons are sized so their widths add up
	 * to this value.
	 */
	private final static int RACK_WIDTH_PIXELS = 320;
	/**
	 * Width of each icon-only side button (sensor, configuration); a main button is 320 minus 40
	 * for each side button in its row.
	 */
	private final static int STATUS_BUTTON_WIDTH_PIXELS = 40;
	
	private final TORMasterWebinterface mApp;
	
	/**
	 * Transient and set to null in readResolve, so a deserialized view skips updateValues.
	 */
	private transient RECSCluster mCluster;
	private final Flot mStatusPlot, mPowerUsagePlot, mTemperaturePlot;
	/**
	 * Maps each master shown at construction to its main button so updateValues can set its health
	 * icon; masters without an entry are skipped.
	 */
	private transient Map<Master, Button> mManagementButtons;

	public RackView(TORMasterWebinterface app, final RECSCluster cluster) {
		super();
		mApp = app;
		
		mCluster = cluster;

		// Single breadcrumb labelled Cluster; selecting it asks the application to show the
		// cluster page.
		this.addBreadcrumb(Arrays.asList("Cluster"), "Cluster", new BreadcrumbSelectedListener() {
			@Override
			public void breadcrumbSelected(Object selection) {
				mApp.selectCluster();
			}			
		});
		
		this.setSizeFull();
		
		FancyCssLayout cssLayout = new FancyCssLayout();
		cssLayout.setSlideEnabled(true);
		cssLayout.setSizeFull();
		addComponent(cssLayout);
		// The sliding layout gets the whole expand ratio, so it takes all space not used by the
		// view's other components.
		this.setExpandRatio(cssLayout, 1.0f);
		
		MainVerticalShadowLayout leftMainLayout = new MainVerticalShadowLayout("Rack Overview");
		MainVerticalShadowLayout historyMainLayout = new MainVerticalShadowLayout("History");
		cssLayout.addComponent(leftMainLayout);
		cssLayout.addComponent(historyMainLayout);
		
		// -------------- Left Part ----------------
		Panel rackPanel = new Panel("Rack content");
		rackPanel.addStyleName("rackView");
		rackPanel.setSizeUndefined();
		leftMainLayout.addComponent(rackPanel);
		
		VerticalLayout rackVerticalL = new VerticalLayout();
		rackVerticalL.setWidth(RACK_WIDTH_PIXELS, Unit.PIXELS);
		final List<Master> masters = mCluster.getUserVisibleMasters();
		
		// Sort them so they appear in the proper order
		Collections.sort(masters, new Comparator<Master>() {
			// Orders masters by descending rack position so the highest slot is drawn at the top:
			// positions 1, 3, 2 become 3, 2, 1. Equal positions compare as 0 and keep their
			// relative order, since Collections.sort is stable.
			public int compare(Master o1, Master o2) {
				if(o1.getRackPosition() == o2.getRackPosition())
					return 0;
				return (o1.getRackPosition() < o2.getRackPosition() ? 1 : -1);
			}
		});
		
		mManagementButtons = new HashMap<>(masters.size());
		
		for (final Master m : masters) {
			Button btnMaster;
			// RCU masters get an extra sensor button, so their main button is narrower than for
			// other masters.
			if (m instanceof RCU) {
				ButtonGroup btnGroup = new ButtonGroup();
				
				btnMaster = new Button(m.toString());
				// Starts at 320 - 2*40 = 240 px, leaving room for the sensor and configuration
				// buttons.
				btnMaster.setWidth(RACK_WIDTH_PIXELS - STATUS_BUTTON_WIDTH_PIXELS*2, Unit.PIXELS);
				btnMaster.setDescription("Management");
				btnMaster.addClickListener(new Button.ClickListener() {
					public void buttonClick(Button.ClickEvent event) {
						mApp.selectMaster(m);
					}
				});
				

				Button btnSensor = new Button();
				btnSensor.setWidth(STATUS_BUTTON_WIDTH_PIXELS, Unit.PIXELS);
				btnSensor.setIcon(Resources.ICON_CHART);
				btnSensor.setDescription("Sensors");
				btnSensor.addClickListener(new Button.ClickListener() {
					public void buttonClick(Button.ClickEvent event) {
						mApp.selectRCUViewSensor((RCU)m);
					}
				});
				
				btnGroup.addButton(btnMaster);
				btnGroup.addButton(btnSensor);
				
				// The configuration button appears only for users in the Admin role and when the
				// disableControl property is not true (default false).
				if (TORMasterWebinterface.isUserInRole(TORMasterWebinterface.UserRole.Admin) && !Config.getPropertyBool("disableControl", false)) {
					Button btnConfig = new Button();
					btnConfig.setWidth(STATUS_BUTTON_WIDTH_PIXELS, Unit.PIXELS);
					btnConfig.setIcon(Resources.ICON_CONFIG);
					btnConfig.setDescription("Configuration");
					btnConfig.addClickListener(new Button.ClickListener() {
						public void buttonClick(Button.ClickEvent event) {
							mApp.selectRCUViewConfig((RCU)m);
						}
					});
					btnGroup.addButton(btnConfig);
				} else {
					// No configuration button: 320 - 40 = 280 px, so the main and sensor buttons
					// still fill the 320 px row.
					btnMaster.setWidth(RACK_WIDTH_PIXELS - STATUS_BUTTON_WIDTH_PIXELS, Unit.PIXELS);
				}
				rackVerticalL.addComponent(btnGroup);
				
			} else {
				ButtonGroup btnGroup = new ButtonGroup();
				
				rackVerticalL.addComponent(btnGroup);
				
				btnMaster = new Button(m.toString());
				// Width assumes a config button follows (280 + 40 = 320); the else branch below widens
				// it to the full 320 px when there is none.
				btnMaster.setWidth(RACK_WIDTH_PIXELS - STATUS_BUTTON_WIDTH_PIXELS, Unit.PIXELS);
				btnMaster.setDescription("Management");
				btnMaster.addClickListener(new Button.ClickListener() {
					public void buttonClick(Button.ClickEvent event) {
						mApp.selectMaster(m);
					}
				});
				
				btnGroup.addButton(btnMaster);
				
				if (TORMasterWebinterface.isUserInRole(TORMasterWebinterface.UserRole.Admin) && !Config.getPropertyBool("disableControl", false)) {
					Button btnConfig = new Button();
					btnConfig.setWidth(STATUS_BUTTON_WIDTH_PIXELS, Unit.PIXELS);
					btnConfig.setIcon(Resources.ICON_CONFIG);
					btnConfig.setDescription("Configuration");
					btnConfig.addClickListener(new Button.ClickListener() {
						public void buttonClick(Button.ClickEvent event) {
							mApp.selectRPUViewConfig((RPU)m);
						}
					});
					btnGroup.addButton(btnConfig);
				} else {
					btnMaster.setWidth(RACK_WIDTH_PIXELS, Unit.PIXELS);
				}
				
			}
			// Only the main button is stored; sensor and configuration buttons never get health
			// icons.
			mManagementButtons.put(m, btnMaster);
		}
		
		// Add dummy buttons to get a better picture of the actual rack
		int rackVertCount = rackVerticalL.getComponentCount();
		int rackHeight = Config.getPropertyInt("rackHeight", 16);
		// Pads the rack to rackHeight rows (default 16): with 5 masters, 11 disabled placeholders
		// are added; with more masters than rackHeight the loop does not run.
		for (int i = 0; i < rackHeight - rackVertCount; i++) {
			Button btnEmpty = new Button("(empty)");
			rackVerticalL.addComponent(btnEmpty);
			btnEmpty.setWidth(RACK_WIDTH_PIXELS, Unit.PIXELS);
			btnEmpty.setEnabled(false);
		}

		rackPanel.setContent(rackVerticalL);
		
		// Right part with the history graphs
		VerticalLayout verticalGraphLayout = new VerticalLayout();
		verticalGraphLayout.addStyleName("graphLayout");
		verticalGraphLayout.setSpacing(true);
		
		mStatusPlot = new Flot();
		// Y axis lower bound fixed at 0 so counts start from zero; the upper bound is passed as
		// null.
		mStatusPlot.setAxisScale(Flot.AxisID.Y, 0.0d, null);
		verticalGraphLayout.addComponent(mStatusPlot);
		
		mPowerUsagePlot = new Flot("sw");
		mPowerUsagePlot.setAxisScale(Flot.AxisID.Y, 0.0d, null);
		mPowerUsagePlot.setAxisLabel(Flot.AxisID.Y, "Power [W]");
		mPowerUsagePlot.setIsAreaChart(true);
		verticalGraphLayout.addComponent(mPowerUsagePlot);
		
		mTemperaturePlot = new Flot("sw");
		mTemperaturePlot.setAxisScale(Flot.AxisID.Y, 0.0d, null);
		mTemperaturePlot.setAxisLabel(Flot.AxisID.Y, "Temperature ["+ (char)0x00B0 +"C]");
		mTemperaturePlot.setIsAreaChart(true);
		verticalGraphLayout.addComponent(mTemperaturePlot);
		
		historyMainLayout.addComponent(verticalGraphLayout);
		
		// Initial update
		updateValues();
		
		// Automatically updates the view every x seconds
		Refresher refresher = new Refresher();
		// The interval is taken from the application's view refresh setting; each tick calls
		// updateValues on this view.
		refresher.setRefreshInterval(mApp.getViewRefreshInterval());
		refresher.addListener(new Refresher.RefreshListener() {
			@Override
			public void refresh(com.github.wolfie.refresher.Refresher source) {
				updateValues();
			}
		});
		addExtension(refresher);
	}

	/**
	 * Handles a selection change from a component holding Master values: a non-null selection asks
	 * the application to select that master, and a cleared (null) selection does nothing.
	 */
	@Override
	public void valueChange(Property.ValueChangeEvent event) {
		Master master = (Master) event.getProperty().getValue();
		if (master != null) {
			mApp.selectMaster(master);
		}
	}

	/**
	 * Called from the constructor and on each refresh tick. Returns at once when the cluster
	 * reference is null, as it is after deserialization.
	 */
	final void updateValues() {
		if (mCluster == null)
			return;
		for (final Master m : mCluster.getUserVisibleMasters()) {
			// Masters are fetched from the cluster again on each call; only those that got a
			// button at construction are updated.
			Button b = mManagementButtons.get(m);
			if(b != null) {
				// WARNING and CRITICAL get matching icons; any other status clears the icon, so a
				// recovered master loses its marker on the next tick.
				if (m.getHealth().getStatus().equals(IHealthProvider.HealthStatus.WARNING))
					b.setIcon(Resources.ICON_WARNING);
				else if (m.getHealth().getStatus().equals(IHealthProvider.HealthStatus.CRITICAL))
					b.setIcon(Resources.ICON_CRITICAL);
				else
					b.setIcon(null);
			}
		}
		
		final List<Baseboard> baseboards = mCluster.getBaseboards();
		// Counts baseboards per health status over time, giving the warning and critical series
		// below.
		StatusCounter<Baseboard> cntsBaseboards = new StatusCounter<>(baseboards, true);
		
		// All status, power and temperature series are passed again on every call with their full
		// value histories.
		mStatusPlot.addSeries("Nodes on", mCluster.getCPUModulesOnCount().getValueHistory(), Resources.COLOR_ON);
		mStatusPlot.addSeries("Warning", cntsBaseboards.getCountHistory(IHealthProvider.HealthStatus.WARNING), Resources.COLOR_WARNING);
		mStatusPlot.addSeries("Critical", cntsBaseboards.getCountHistory(IHealthProvider.HealthStatus.CRITICAL), Resources.COLOR_CRITICAL);
		mStatusPlot.addSeries("Total nodes", mCluster.getCPUModulesCount().getValueHistory(), Resources.COLOR_TOTAL);
		
		mPowerUsagePlot.addSeries("Total power usage", mCluster.getPowerUsage().getValueHistory(), Resources.COLOR_TOTAL_POWER_USAGE);
		mTemperaturePlot.addSeries("Average Temp.", mCluster.getAverageTemperature().getValueHistory(), Resources.COLOR_WARNING);
	}

	@Override
	public String getName() {
		// Fixed view name for this cluster page.
		return "mgmt_cluster";
	}
	
	// Force null values after deserialization
	private Object readResolve() {
		this.mCluster = null;
		mManagementButtons = new HashMap<>();
		return this;
	}
}
