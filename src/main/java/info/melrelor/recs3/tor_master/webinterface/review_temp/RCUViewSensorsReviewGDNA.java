/*
 * Builds a Vaadin view for one RCU with CPU, optional GPU and FPGA panels, each showing GCU,
 * GCUPS, power and GCUPS-per-watt. The values come from the daemon sensors of node 0 on a
 * baseboard chosen by config. The constructor lays out breadcrumbs, panels, a hint row and a pause
 * checkbox, calls updateValues once, then attaches a Refresher that repeats it at the app's
 * refresh interval. updateValues reads the CPU first because its GCUPS/W ratio is the divisor for
 * the GPU and FPGA gain figures. The ratio aggregates are created on the first update that finds a
 * node, and after that they are reused.
 */
package info.melrelor.recs3.tor_master.webinterface.review_temp;

import com.github.wolfie.refresher.Refresher;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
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

public class RCUViewSensorsReviewGDNA extends BreadcrumbMenuView {
	private static final long serialVersionUID = -6291421401997329531L;

	private final TORMasterWebinterface mApp;
	/**
	 * Not serialized; readResolve also sets these to null.
	 */
	private transient RECSCluster mCluster;
	private transient RCU mRCU;
	
	private final ReviewSensorsPanelGDNA mInfoCpu, mInfoFpga;
	/**
	 * Not final because it is created only when ReviewGdnaShowGpu is true; otherwise it stays
	 * null.
	 */
	private ReviewSensorsPanelGDNA mInfoGpu;
	/**
	 * mTotalNodePEGPower is built in the constructor; the three ratio aggregates start null and
	 * are filled in by updateValues.
	 */
	private transient SensorValueAggregate mTotalNodePEGPower, mGcupsDivPowerCpu, mGcupsDivPowerGpu, mGcupsDivPowerFpga;
	
	private final CheckBoxPause mPauseButton;

	public RCUViewSensorsReviewGDNA(TORMasterWebinterface app, RECSCluster cluster, RCU rcu) {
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

		// The second breadcrumb offers the user-visible masters with this RCU as the current
		// entry; a selection is cast to Master, so the list must hold only Master objects.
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
		FancyCssLayout cssLayout = new FancyCssLayout();
		cssLayout.setSlideEnabled(true);
		cssLayout.setSizeFull();
		addComponent(cssLayout);
		setExpandRatio(cssLayout, 1.0f);

		MainVerticalShadowLayout leftMainLayout = new MainVerticalShadowLayout(
				"Efficiency view for " + mRCU.toString());
		cssLayout.addComponent(leftMainLayout);

		VerticalLayout vertLayout = new VerticalLayout();
		vertLayout.setSizeFull();
		vertLayout.setSpacing(true);

		mInfoCpu = new ReviewSensorsPanelGDNA("CPU", new ThemeResource("img/Review_CPU.jpg"));
		// The GPU power total sums node power and PEG power of node 0 on the GPU baseboard; if
		// that node is null, the aggregate stays empty.
		Node n = mRCU.getBaseboard(Config.getPropertyInt("ReviewGdnaGpuBaseboard", 1)).getNode(0);
		mTotalNodePEGPower = new SensorValueAggregate(ISensorValueProvider.Unit.POWER, SensorValueAggregate.Mode.Sum, "Watt");
		if(n != null) {
			mTotalNodePEGPower.addSensor(n.getNodePower());
			mTotalNodePEGPower.addSensor(n.getPEGPower());
		}
		mInfoFpga = new ReviewSensorsPanelGDNA("FPGA", new ThemeResource("img/Review_FPGA.jpg"));
		vertLayout.addComponent(mInfoCpu);
		// The same flag is checked again in updateValues, so both places must agree; both default
		// to true.
		if(Config.getPropertyBool("ReviewGdnaShowGpu", true)) {
			mInfoGpu = new ReviewSensorsPanelGDNA("GPU", new ThemeResource("img/Review_GPU.jpg"));
			vertLayout.addComponent(mInfoGpu);
		}
		vertLayout.addComponent(mInfoFpga);
				
		mPauseButton = new CheckBoxPause();
		
		HorizontalLayout bottom = new HorizontalLayout();
		bottom.setSpacing(true);
		bottom.setSizeFull();
		Label hint = new Label(
				"<div style='font-size: 13pt'>GCU = Giga Cell Updates<br />GCUPS = Giga Cell Updates / Second</div>",
				ContentMode.HTML);		
		hint.setSizeFull();
		bottom.addComponent(hint);
		bottom.setComponentAlignment(hint, Alignment.BOTTOM_LEFT);
		bottom.addComponent(mPauseButton);
		bottom.setComponentAlignment(mPauseButton, Alignment.BOTTOM_RIGHT);
		vertLayout.addComponent(bottom);

		leftMainLayout.addComponent(vertLayout);

		// The first update runs here so the panels show values before the first refresh tick.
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
		// While paused, nothing is read and the panels keep their last values.
		if(mPauseButton.getValue())
			return;
		
		Node n = mRCU.getBaseboard(Config.getPropertyInt("ReviewGdnaCpuBaseboard", 1)).getNode(0);
		if(n != null) {
			SensorValue gcu = n.getDaemonSensors().get(Config.getPropertyInt("ReviewGdnaCpuGcuSensorIndex", 0));
			// If no sensor exists at the configured index, a new dimensionless SensorValue
			// labelled GCU is used, so the panel always receives a value object.
			if(gcu == null) gcu = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, 0, Double.MAX_VALUE, "GCU");

			SensorValue gcups = n.getDaemonSensors().get(Config.getPropertyInt("ReviewGdnaCpuGcupsSensorIndex", 1));
			if(gcups == null) gcups = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, 0, Double.MAX_VALUE, "GCUPS");

			// The aggregate is built only once, so it stays bound to the gcups and node power
			// objects from the first call, even if later calls find different ones.
			if(mGcupsDivPowerCpu == null) {
				mGcupsDivPowerCpu = new SensorValueAggregate(ISensorValueProvider.Unit.DIMENSIONLESS, SensorValueAggregate.Mode.Divide, "GCUPS / Watt");
				mGcupsDivPowerCpu.addSensor(gcups);
				mGcupsDivPowerCpu.addSensor(n.getNodePower());
			}
			
			// The CPU is the baseline, so its gain is passed as 0.0.
			mInfoCpu.updateValues(gcu, gcups, n.getNodePower(), mGcupsDivPowerCpu, 0.0);			
		}
		
		// This stays 0.0 until a CPU node has been found, and a 0.0 value makes the GPU and FPGA
		// gains below stay 0.0 instead of dividing by zero.
		double gcupsDivPowerCpu = 0.0;
		if(mGcupsDivPowerCpu != null) gcupsDivPowerCpu = mGcupsDivPowerCpu.getValue();
		
		n = mRCU.getBaseboard(Config.getPropertyInt("ReviewGdnaGpuBaseboard", 1)).getNode(0);
		// The flag check also matters because mInfoGpu is null when the GPU panel is disabled.
		if(n != null && Config.getPropertyBool("ReviewGdnaShowGpu", true)) {
			SensorValue gcu = n.getDaemonSensors().get(Config.getPropertyInt("ReviewGdnaGpuGcuSensorIndex", 0));
			if(gcu == null) gcu = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, 0, Double.MAX_VALUE, "GCU");

			SensorValue gcups = n.getDaemonSensors().get(Config.getPropertyInt("ReviewGdnaGpuGcupsSensorIndex", 1));
			if(gcups == null) gcups = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, 0, Double.MAX_VALUE, "GCUPS");

			if(mGcupsDivPowerGpu == null) {
				mGcupsDivPowerGpu = new SensorValueAggregate(ISensorValueProvider.Unit.DIMENSIONLESS, SensorValueAggregate.Mode.Divide, "GCUPS / Watt");
				mGcupsDivPowerGpu.addSensor(gcups);
				// The GPU ratio divides by node power plus PEG power, not by node power alone.
				mGcupsDivPowerGpu.addSensor(mTotalNodePEGPower);
			}
			
			double gain = 0.0;
			// Example: a GPU at 0.6 GCUPS/W against a CPU at 0.2 GCUPS/W gives a gain of 3.0.
			if(gcupsDivPowerCpu != 0.0)
				gain = mGcupsDivPowerGpu.getValue() / gcupsDivPowerCpu;
	
			mInfoGpu.updateValues(gcu, gcups, mTotalNodePEGPower, mGcupsDivPowerGpu, gain);			
		}
		
		n = mRCU.getBaseboard(Config.getPropertyInt("ReviewGdnaFpgaBaseboard", 1)).getNode(0);
		if(n != null) {
			SensorValue gcu = n.getDaemonSensors().get(Config.getPropertyInt("ReviewGdnaFpgaGcuSensorIndex", 0));
			if(gcu == null) gcu = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, 0, Double.MAX_VALUE, "GCU");

			SensorValue gcups = n.getDaemonSensors().get(Config.getPropertyInt("ReviewGdnaFpgaGcupsSensorIndex", 1));
			if(gcups == null) gcups = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, 0, Double.MAX_VALUE, "GCUPS");
	
			if(mGcupsDivPowerFpga == null) {
				mGcupsDivPowerFpga = new SensorValueAggregate(ISensorValueProvider.Unit.DIMENSIONLESS, SensorValueAggregate.Mode.Divide, "GCUPS / Watt");
				mGcupsDivPowerFpga.addSensor(gcups);
				mGcupsDivPowerFpga.addSensor(n.getNodePower());
			}
			
			double gain = 0.0;
			if(gcupsDivPowerCpu != 0.0)
				gain = mGcupsDivPowerFpga.getValue() / gcupsDivPowerCpu;
	
			mInfoFpga.updateValues(gcu, gcups, n.getNodePower(), mGcupsDivPowerFpga, gain);			
		}
	}

	@Override
	public String getName() {
		// The view name is built from the RCU's IP address, so views for different RCUs get
		// different names.
		return "sensor_reviewgdna_rcu-"+mRCU.getIPAddress().getHostAddress();
	}
	
	@Override
	public Object readResolve() {
		mCluster = null;
		mRCU = null;
		mTotalNodePEGPower = null;
		return this;
	}
}
