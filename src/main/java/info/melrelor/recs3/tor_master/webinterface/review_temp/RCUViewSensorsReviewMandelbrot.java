/*
 * Shows the Mandelbrot review sensor page for one RCU, with a CPU-only panel and a CPU plus FPGA
 * panel inside a sliding layout, and only one of them visible at a time. The constructor builds
 * both panels, calls updateValues once, then registers a Refresher that calls it again on every
 * tick. Each update reads node 0 of a configured baseboard. The node's implementation sensor picks
 * which panel gets FPS, FPS per power and power values. mLastImplementationState carries the last
 * mode across ticks so power histories are flushed when the mode changes.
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

public class RCUViewSensorsReviewMandelbrot extends BreadcrumbMenuView {

	private static final long serialVersionUID = -6291421401997329531L;

	private final TORMasterWebinterface mApp;

	/**
	 * Model references are transient, so they are not written when the view is serialized.
	 */
	private transient RECSCluster mCluster;
	private transient RCU mRCU;

	private final FancyCssLayout cssLayout;

	private final MainVerticalShadowLayout mainLayoutFpga;
	private final MainVerticalShadowLayout mainLayoutCpu;

	private final ReviewSensorsPanelMandelbrot mInfoCpu;
	private final ReviewSensorsPanelMandelbrot mInfoFpga;
	/**
	 * Implementation sensor value seen on the previous update, cast to int; it starts at 0 (CPU
	 * only).
	 */
	private int mLastImplementationState;

	/**
	 * There is one pause checkbox for both panels; its bar is moved into whichever panel is
	 * showing.
	 */
	private final CheckBoxPause mPauseButton;
	private final HorizontalLayout mPauseBar;

	public RCUViewSensorsReviewMandelbrot(TORMasterWebinterface app, RECSCluster cluster, RCU rcu) {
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
		// The second breadcrumb lists the cluster's user-visible masters with this RCU as the
		// current item; picking one casts it to Master.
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

		// Both shadow layouts are added to cssLayout; updateValues hides one of them with
		// setVisible.
		mainLayoutCpu = new MainVerticalShadowLayout("Mandelbrot on CPU   (" + mRCU.toString() + ")");
		cssLayout.addComponent(mainLayoutCpu);

		final VerticalLayout vertLayoutCpu = new VerticalLayout();
		vertLayoutCpu.setSizeFull();
		vertLayoutCpu.setSpacing(true);

		mInfoCpu = new ReviewSensorsPanelMandelbrot("CPU", new ThemeResource("img/Review_CPU.jpg"));
		vertLayoutCpu.addComponent(mInfoCpu);

		mainLayoutFpga = new MainVerticalShadowLayout("Mandelbrot on CPU + FPGA   (" + mRCU.toString() + ")");
		cssLayout.addComponent(mainLayoutFpga);

		final VerticalLayout vertLayoutFpga = new VerticalLayout();
		vertLayoutFpga.setSizeFull();
		vertLayoutFpga.setSpacing(true);

		mInfoFpga = new ReviewSensorsPanelMandelbrot("CPU + FPGA", new ThemeResource("img/Review_Arria10.jpg"));
		vertLayoutFpga.addComponent(mInfoFpga);

		mPauseButton = new CheckBoxPause();
		final HorizontalLayout bottom = new HorizontalLayout();
		bottom.setSpacing(true);
		bottom.setSizeFull();
		bottom.addComponent(mPauseButton);
		bottom.setComponentAlignment(mPauseButton, Alignment.BOTTOM_RIGHT);
		// The pause bar starts in the CPU panel; updateValues re-parents it when the FPGA panel is
		// shown.
		vertLayoutCpu.addComponent(bottom);
		mPauseBar = bottom;

		mainLayoutCpu.addComponent(vertLayoutCpu);
		mainLayoutFpga.addComponent(vertLayoutFpga);

		mLastImplementationState = 0;

		// The first fill happens here, so the page has values before the first refresher tick.
		updateValues();

		// Periodically refresh the panel
		final Refresher refresher = new Refresher();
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
	 * Returns early while paused, when node 0 is null, or when the implementation sensor is
	 * missing. A missing FPS sensor is replaced by an empty placeholder. The aggregates are
	 * rebuilt on every call.
	 */
	private void updateValues() {
		if (mPauseButton.getValue()) {
			return;
		}

		// Baseboard index comes from config, default 2; sensor indexes default to 1 (FPS) and 0
		// (implementation).
		final Node n = mRCU.getBaseboard(Config.getPropertyInt("ReviewMandelbrotCpuBaseboard", 2)).getNode(0);
		if (n == null) {
			return;
		}

		SensorValue fps = n.getDaemonSensors().get(Config.getPropertyInt("ReviewMandelbrotSensorIndexFPS", 1));
		if (fps == null) {
			fps = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, "FPS");
		}
		final SensorValue implementation = n.getDaemonSensors().get(Config.getPropertyInt("ReviewMandelbrotSensorIndexImplementation", 0));
		if (implementation == null) {
			return;
		}

		final SensorValueAggregate fpsPerWatt = new SensorValueAggregate(ISensorValueProvider.Unit.DIMENSIONLESS, SensorValueAggregate.Mode.Divide, "Watt / FPS");

		// A value of exactly 0 means CPU only; any other value takes the CPU plus FPGA branch.
		if (implementation.getValue() == 0) { // CPU only

			fpsPerWatt.addSensor(fps);
			fpsPerWatt.addSensor(n.getNodePower());

			// flush sensor values of last graph if implementation changed
			if (mLastImplementationState != (int) implementation.getValue()) {
				fpsPerWatt.flushHistory();
				n.getNodePower().flushHistory();
				n.getPEGPower().flushHistory();
				
				mLastImplementationState = (int) implementation.getValue();
			}

			mInfoCpu.updateValues(fps, fpsPerWatt, n.getNodePower());
			// Adding mPauseBar to the panel's VerticalLayout detaches it from its old parent, as
			// Vaadin containers do.
			if (mPauseBar.getParent() != mInfoCpu.getParent()) {
				((VerticalLayout) mInfoCpu.getParent()).addComponent(mPauseBar);
			}
			// Swaps the style on cssLayout so the styling follows the active mode.
			cssLayout.removeStyleName("koekepan-green");
			cssLayout.addStyleName("koekepan-red");
			mainLayoutFpga.setVisible(false);
			mainLayoutCpu.setVisible(true);

		} else { // CPU and FPGA

			// In this mode the power figure is node power plus PEG power, and FPS is combined with
			// that sum.
			final SensorValueAggregate powerSumCpuFpga = new SensorValueAggregate(ISensorValueProvider.Unit.POWER, SensorValueAggregate.Mode.Sum, "Watt (sum)");
			powerSumCpuFpga.addSensor(n.getNodePower());
			powerSumCpuFpga.addSensor(n.getPEGPower());

			fpsPerWatt.addSensor(fps);
			fpsPerWatt.addSensor(powerSumCpuFpga);

			// flush sensor values of last graph if implementation changed
			if (mLastImplementationState != (int) implementation.getValue()) {
				fpsPerWatt.flushHistory();
				n.getNodePower().flushHistory();
				n.getPEGPower().flushHistory();
				
				mLastImplementationState = (int) implementation.getValue();
			}

			mInfoFpga.updateValues(fps, fpsPerWatt, powerSumCpuFpga);
			if (mPauseBar.getParent() != mInfoFpga.getParent()) {
				((VerticalLayout) mInfoFpga.getParent()).addComponent(mPauseBar);
			}
			cssLayout.removeStyleName("koekepan-red");
			cssLayout.addStyleName("koekepan-green");
			mainLayoutCpu.setVisible(false);
			mainLayoutFpga.setVisible(true);

		}
	}

	@Override
	public String getName() {
		// The view name includes the RCU's IP address, so each RCU gets its own view name.
		return "sensor_reviewmandelbrot_rcu-" + mRCU.getIPAddress().getHostAddress();
	}

	@Override
	public Object readResolve() {
		mCluster = null;
		mRCU = null;
		return this;
	}
}
