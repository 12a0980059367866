/*
 * Builds a Vaadin view for one RCU with two panels, "CPU" and "CPU + FPGA", stacked in a sliding
 * CSS layout, and shows only one of them at a time. The visible panel is chosen by a daemon sensor
 * on node 0 of the CPU baseboard that reports the ANN implementation. The constructor builds both
 * panels and one shared pause row, calls updateValues once, then registers a Refresher that
 * repeats it. Each update builds new power aggregates, scales latency, and fills the active panel.
 * It also moves the pause row into that panel, swaps the red and green background styles and
 * toggles the two panels' visibility.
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

public class RCUViewSensorsReviewKoekepan extends BreadcrumbMenuView {
	private static final long serialVersionUID = -6291421401997329531L;

	private final TORMasterWebinterface mApp;
	private transient RECSCluster mCluster;
	private transient RCU mRCU;
	
	/**
	 * Kept as fields because updateValues toggles their style names and visibility on every
	 * refresh.
	 */
	private final FancyCssLayout cssLayout;
	private final MainVerticalShadowLayout mainLayoutFpga, mainLayoutCpu;

	private final ReviewSensorsPanelKoekepan mInfoCpu;
	private final ReviewSensorsPanelKoekepan mInfoFpga;
	
	private final CheckBoxPause mPauseButton;
	
	public RCUViewSensorsReviewKoekepan(TORMasterWebinterface app, RECSCluster cluster, RCU rcu) {
		super(app);
		mApp = app;
		mCluster = cluster;
		mRCU = rcu;
		
		addBreadcrumb(Arrays.asList("Cluster"), "Cluster",
				new BreadcrumbSelectedListener() {
					@Override
					public void breadcrumbSelected(Object selection) {
						mApp.selectCluster();
					}
				});

		addBreadcrumb(mCluster.getUserVisibleMasters(), rcu,
				new BreadcrumbSelectedListener() {
					@Override
					public void breadcrumbSelected(Object selection) {
						Master master = (Master) selection;
						mApp.selectMaster(master);
					}
				});
		
		addRCUMenu(rcu, "Sensors");
		
		setSizeFull();
		cssLayout = new FancyCssLayout();
		cssLayout.setSlideEnabled(true);
		cssLayout.setSizeFull();
		addComponent(cssLayout);
		setExpandRatio(cssLayout, 1.0f);

		mainLayoutCpu = new MainVerticalShadowLayout(
				"Koekepan on CPU   (" + mRCU.toString() + ")");
		cssLayout.addComponent(mainLayoutCpu);
	
		VerticalLayout vertLayout = new ReviewVerticalLayout("");

		mInfoCpu = new ReviewSensorsPanelKoekepan("CPU", new ThemeResource("img/Review_CPU.jpg"));
		vertLayout.addComponent(mInfoCpu);
		
		mainLayoutFpga = new MainVerticalShadowLayout(
				"Koekepan on CPU + FPGA   (" + mRCU.toString() + ")");
		cssLayout.addComponent(mainLayoutFpga);

		VerticalLayout vertLayoutFpga = new ReviewVerticalLayout("");
		mInfoFpga = new ReviewSensorsPanelKoekepan("CPU + FPGA", new ThemeResource("img/Review_FPGA.jpg"));
		vertLayoutFpga.addComponent(mInfoFpga);
		
		mPauseButton = new CheckBoxPause();
		
		// There is only one bottom row. A Vaadin component has a single parent, so adding it to
		// vertLayoutFpga moves it out of vertLayout; updateValues moves it back when needed.
		HorizontalLayout bottom = new HorizontalLayout();
		bottom.setSpacing(true);
		bottom.setSizeFull();
		bottom.addComponent(mPauseButton);
		bottom.setComponentAlignment(mPauseButton, Alignment.BOTTOM_RIGHT);
		vertLayout.addComponent(bottom);
		vertLayoutFpga.addComponent(bottom);

		mainLayoutCpu.addComponent(vertLayout);
		mainLayoutFpga.addComponent(vertLayoutFpga);
		
		updateValues();
		Refresher refresher = new Refresher();
		refresher.setRefreshInterval(mApp.getViewRefreshInterval());
		refresher.addListener(new Refresher.RefreshListener() {
			@Override
			public void refresh(Refresher source) {
				updateValues();
			}
		});
		addExtension(refresher);
	}
	
	private void updateValues() {
	    if(mPauseButton.getValue())
	        return;

	    Node n = mRCU.getBaseboard(Config.getPropertyInt("ReviewKoekepanCpuBaseboard", 2)).getNode(0);
	    if(n != null) {
	        // The configured sensor indexes default to 5 for NPC count, 3 for latency, 0 for
	        // implementation and 4 for the power factor.
	        SensorValue numberOfNPCs = n.getDaemonSensors().get(Config.getPropertyInt("ReviewKoekepanSensorIndexNumberOfNPCs", 5));
	        if(numberOfNPCs == null)
	            numberOfNPCs = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, "# NPCs");

	        SensorValue latency = n.getDaemonSensors().get(Config.getPropertyInt("ReviewKoekepanSensorIndexLatency", 3));
	        if(latency == null)
	            latency = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, "Latency");
	        // The factor is set on the node's own sensor object on every update; a raw 2500000 is
	        // then shown as 2.5.
	        latency.setMultiplyFactor(0.000001);

	        // Unlike the ratio aggregates in the GDNA view, these aggregates are rebuilt on every
	        // update, so they always use the current sensor objects.
	        SensorValueAggregate powerNPCSum = new SensorValueAggregate(ISensorValueProvider.Unit.POWER, SensorValueAggregate.Mode.Sum, "mW (sum)");
	        powerNPCSum.addSensor(n.getNodePower()); // CPU power consumption
	        SensorValue annImplementation = n.getDaemonSensors().get(
	                Config.getPropertyInt("ReviewKoekepanSensorIndexANNImplementation", 0));
	        // The FPGA node's power is added only when the implementation sensor reads exactly 1.0
	        // and the FPGA baseboard has a node 0.
	        if(annImplementation != null && annImplementation.getValue() == 1.0) { // FPGA
	            Node fpgaNode = mRCU.getBaseboard(
	                    Config.getPropertyInt("ReviewKoekepanFpgaBaseboard", 5)).getNode(0);
	            if(fpgaNode != null)
	                powerNPCSum.addSensor(fpgaNode.getNodePower()); // FPGA power consumption
	        }
	        // This aggregate gets a factor of 0.001. The product aggregate below multiplies it by
	        // the power consumption factor and then gets a factor of 1000000.
	        powerNPCSum.setMultiplyFactor(0.001);

	        SensorValue powerConsumptionFactor = n.getDaemonSensors().get(Config.getPropertyInt("ReviewKoekepanSensorIndexPowerConsumptionFactor", 4));
	        if(powerConsumptionFactor == null)
	            powerConsumptionFactor = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, "PowerConsumptionFactor");

	        SensorValueAggregate powerPerNPC = new SensorValueAggregate(ISensorValueProvider.Unit.POWER, SensorValueAggregate.Mode.Multiply, "mW (sum with factor)");
	        powerPerNPC.addSensor(powerNPCSum);
	        powerPerNPC.addSensor(powerConsumptionFactor);
	        powerPerNPC.setMultiplyFactor(1000000);

	        // The CPU panel is used only when the sensor reads exactly 0. A missing sensor, or any
	        // other value including 1.0, selects the CPU + FPGA panel.
	        if(annImplementation != null && annImplementation.getValue() == 0) {
	            mInfoCpu.updateValues(latency, powerPerNPC, numberOfNPCs);
	            // The pause checkbox's parent is the bottom row. If that row's parent is not the
	            // active panel's layout, the row is re-added there, which takes it out of the
	            // other layout.
	            if (mPauseButton.getParent().getParent() != mInfoCpu.getParent())
	                ((VerticalLayout) mInfoCpu.getParent()).addComponent(mPauseButton.getParent());

	            // One background class is removed before the other is added, so the layout never
	            // carries both.
	            cssLayout.removeStyleName("review-background-green");
	            cssLayout.addStyleName("review-background-red");
                mainLayoutFpga.setVisible(false);
                mainLayoutCpu.setVisible(true);
	        }
	        else {
                mInfoFpga.updateValues(latency, powerPerNPC, numberOfNPCs);
	            if (mPauseButton.getParent().getParent() != mInfoFpga.getParent())
	                ((VerticalLayout) mInfoFpga.getParent()).addComponent(mPauseButton.getParent());
	            
	            cssLayout.removeStyleName("review-background-red");
	            cssLayout.addStyleName("review-background-green");
	            mainLayoutCpu.setVisible(false);
	            mainLayoutFpga.setVisible(true);
	        }
	    }
	}

	@Override
	public String getName() {
		// The name includes the RCU's IP address, so each RCU gets a distinct view name.
		return "sensor_reviewkoekepan_rcu-"+mRCU.getIPAddress().getHostAddress();
	}
	
	@Override
	public Object readResolve() {
		mCluster = null;
		mRCU = null;
		return this;
	}
}
