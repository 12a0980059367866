/*
 * Shows the Sara review sensor page for one RCU, with a CPU-only panel and a CPU plus GPU panel in
 * a sliding layout. Only the panel that matches the node's current implementation is visible. The
 * constructor builds both panels and fills them once. A Refresher then calls updateValues on every
 * tick. Each update reads daemon sensors from node 0 of a configured baseboard: simulation time,
 * an ssprs value, and power. It scales the first two, builds per-power and summed-power
 * aggregates, and passes them to the active panel. Unlike the Mandelbrot view, no previous mode is
 * stored and no history is flushed.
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

public class RCUViewSensorsReviewSara extends BreadcrumbMenuView {

	private static final long serialVersionUID = -6291421401997329531L;

	private final TORMasterWebinterface mApp;

	/**
	 * Transient model references; they are not part of the serialized view.
	 */
	private transient RECSCluster mCluster;
	private transient RCU mRCU;

	private final FancyCssLayout cssLayout;

	/**
	 * Both layouts are created up front; updateValues shows one and hides the other.
	 */
	private final MainVerticalShadowLayout mainLayoutGpu;
	private final MainVerticalShadowLayout mainLayoutCpu;

	private final ReviewSensorsPanelSara mInfoCpu;
	private final ReviewSensorsPanelSara mInfoGpu;

	/**
	 * One pause checkbox serves both panels; updateValues moves its bar to the visible panel.
	 */
	private final CheckBoxPause mPauseButton;
	private final HorizontalLayout mPauseBar;

	public RCUViewSensorsReviewSara(TORMasterWebinterface app, RECSCluster cluster, RCU rcu) {
		super(app);
		mApp = app;
		mCluster = cluster;
		mRCU = rcu;

		addBreadcrumb(Arrays.asList("Cluster"), "Cluster", new BreadcrumbSelectedListener() {
			@Override
			public void breadcrumbSelected(final Object item) {
				mApp.selectCluster();
			}
		});
		// Lists the cluster's user-visible masters with this RCU as the selected breadcrumb;
		// choosing an entry casts it to Master and navigates there.
		addBreadcrumb(mCluster.getUserVisibleMasters(), rcu, new BreadcrumbSelectedListener() {
			@Override
			public void breadcrumbSelected(final Object item) {
				final Master master = (Master) item;
				mApp.selectMaster(master);
			}
		});

		// Add the RCU menu
		addRCUMenu(rcu, "Sensors");

		setSizeFull();

		// Refreshable layout
		cssLayout = new FancyCssLayout();
		cssLayout.setSlideEnabled(true);
		cssLayout.setSizeFull();
		addComponent(cssLayout);
		setExpandRatio(cssLayout, 1);

		mainLayoutCpu = new MainVerticalShadowLayout("Sara on CPU   (" + mRCU.toString() + ")");
		// The red review style goes on the CPU shadow layout, while the green one goes on the GPU
		// side's inner vertical layout.
		mainLayoutCpu.addStyleName("review-koekepan-red");
		cssLayout.addComponent(mainLayoutCpu);

		final VerticalLayout vertLayoutCpu = new VerticalLayout();
		vertLayoutCpu.setSizeFull();
		vertLayoutCpu.setSpacing(true);

		mInfoCpu = new ReviewSensorsPanelSara("CPU", new ThemeResource("img/Review_CPU.jpg"));
		vertLayoutCpu.addComponent(mInfoCpu);

		mainLayoutGpu = new MainVerticalShadowLayout("Sara on CPU + GPU   (" + mRCU.toString() + ")");
		cssLayout.addComponent(mainLayoutGpu);

		final VerticalLayout vertLayoutFpga = new VerticalLayout();
		vertLayoutFpga.addStyleName("review-koekepan-green");
		vertLayoutFpga.setSizeFull();
		vertLayoutFpga.setSpacing(true);

		mInfoGpu = new ReviewSensorsPanelSara("CPU + GPU", new ThemeResource("img/Review_GPU.jpg"));
		vertLayoutFpga.addComponent(mInfoGpu);

		mPauseButton = new CheckBoxPause();
		final HorizontalLayout bottom = new HorizontalLayout();
		bottom.setSpacing(true);
		bottom.setSizeFull();
		bottom.addComponent(mPauseButton);
		bottom.setComponentAlignment(mPauseButton, Alignment.BOTTOM_RIGHT);
		// The pause bar is placed in the CPU panel first.
		vertLayoutCpu.addComponent(bottom);
		mPauseBar = bottom;

		mainLayoutCpu.addComponent(vertLayoutCpu);
		mainLayoutGpu.addComponent(vertLayoutFpga);

		// One call here fills the panels before the first refresher tick.
		updateValues();

		// Periodically refresh the panel
		final Refresher refresher = new Refresher();
		// The refresh period comes from the application; every tick runs updateValues.
		refresher.setRefreshInterval(mApp.getViewRefreshInterval());
		refresher.addListener(new Refresher.RefreshListener() {
			@Override
			public void refresh(final Refresher source) {
				updateValues();
			}
		});
		addExtension(refresher);
	}

	/**
	 * Runs once from the constructor and then on every refresher tick. It does nothing while
	 * paused, when node 0 of the configured baseboard (default 6) is missing, or when node 0 has
	 * not reported the implementation sensor.
	 */
	private void updateValues() {
		if (mPauseButton.getValue()) {
			return;
		}

		// Baseboard index comes from config, default 6. All sensor indexes default to 0 unless
		// configured.
		final Node n = mRCU.getBaseboard(Config.getPropertyInt("ReviewSaraCpuBaseboard", 6)).getNode(0);
		// The implementation sensor is looked up twice, once here for the null check and once
		// below for its value.
		if (n != null && n.getDaemonSensors().get(Config.getPropertyInt("ReviewSaraSensorIndexImplementation", 0)) != null) {
			// Only a value equal to Double 0.0 selects the CPU panel; any other value selects the
			// GPU branch.
			if (Double.valueOf(0.0).equals(n.getDaemonSensors().get(Config.getPropertyInt("ReviewSaraSensorIndexImplementation", 0)).getValue())) {

				// A missing sensor is replaced by an empty placeholder, so the panel still gets
				// four values.
				SensorValue totalSimTimeCPU = n.getDaemonSensors().get(Config.getPropertyInt("ReviewSaraSensorIndexTotalSimTimeCPU", 0));
				if (totalSimTimeCPU == null) {
					totalSimTimeCPU = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, "totalSimTime");
				}
				// The scale factor is set on the sensor object on every tick; time is multiplied
				// by 1000 and ssprs by 1000000.
				totalSimTimeCPU.setMultiplyFactor(1000.0);

				SensorValue ssprsCPU = n.getDaemonSensors().get(Config.getPropertyInt("ReviewSaraSensorIndexSsprsCPU", 0));
				if (ssprsCPU == null) {
					ssprsCPU = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, "ssprsCPU");
				}
				ssprsCPU.setMultiplyFactor(1000000.0);

				// Built fresh each update; ssprs is combined with node power in Divide mode.
				SensorValueAggregate totalSimTimePerPower = new SensorValueAggregate(ISensorValueProvider.Unit.DIMENSIONLESS, SensorValueAggregate.Mode.Divide, "totalSimTime/Watt");
				totalSimTimePerPower.addSensor(ssprsCPU);
				totalSimTimePerPower.addSensor(n.getNodePower());

				mInfoCpu.updateValues(totalSimTimeCPU, ssprsCPU, totalSimTimePerPower, n.getNodePower());
				// Adding the bar to this panel's VerticalLayout takes it out of the other panel's
				// layout.
				if (mPauseBar.getParent() != mInfoCpu.getParent()) {
					((VerticalLayout) mInfoCpu.getParent()).addComponent(mPauseBar);
				}
				// The cssLayout style follows the mode, red for CPU and green for GPU.
				cssLayout.removeStyleName("koekepan-green");
				cssLayout.addStyleName("koekepan-red");
				mainLayoutGpu.setVisible(false);
				mainLayoutCpu.setVisible(true);

			} else {

				SensorValue totalSimTimeGPU = n.getDaemonSensors().get(Config.getPropertyInt("ReviewSaraSensorIndexTotalSimTimeGPU", 0));
				if (totalSimTimeGPU == null) {
					totalSimTimeGPU = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, "totalSimTime");
				}
				totalSimTimeGPU.setMultiplyFactor(1000.0);

				SensorValue ssprsGPU = n.getDaemonSensors().get(Config.getPropertyInt("ReviewSaraSensorIndexSsprsGPU", 0));
				if (ssprsGPU == null) {
					ssprsGPU = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, "ssprsGPU");
				}
				ssprsGPU.setMultiplyFactor(1000000.0);

				// In GPU mode, power is node power plus PEG power, and that sum is used both for
				// display and as the divisor.
				SensorValueAggregate totalNodeAndGPUPower = new SensorValueAggregate(ISensorValueProvider.Unit.POWER, SensorValueAggregate.Mode.Sum, "Node + GPU Power [Watt]");
				totalNodeAndGPUPower.addSensor(n.getNodePower());
				totalNodeAndGPUPower.addSensor(n.getPEGPower());

				SensorValueAggregate totalSimTimePerPower = new SensorValueAggregate(ISensorValueProvider.Unit.DIMENSIONLESS, SensorValueAggregate.Mode.Divide, "totalSimTime/Watt");
				totalSimTimePerPower.addSensor(ssprsGPU);
				totalSimTimePerPower.addSensor(totalNodeAndGPUPower);

				// Time, ssprs, ssprs per summed power and summed power go to the GPU panel in that
				// order.
				mInfoGpu.updateValues(totalSimTimeGPU, ssprsGPU, totalSimTimePerPower, totalNodeAndGPUPower);
				if (mPauseBar.getParent() != mInfoGpu.getParent()) {
					((VerticalLayout) mInfoGpu.getParent()).addComponent(mPauseBar);
				}
				cssLayout.removeStyleName("koekepan-red");
				cssLayout.addStyleName("koekepan-green");
				mainLayoutCpu.setVisible(false);
				mainLayoutGpu.setVisible(true);
			}
		}
	}

	@Override
	public String getName() {
		// The view name is made from the RCU's IP address, giving one view per RCU.
		return "sensor_reviewsara_rcu-" + mRCU.getIPAddress().getHostAddress();
	}

	@Override
	public Object readResolve() {
		mCluster = null;
		mRCU = null;
		return this;
	}
}
