/*
 * Builds a live web view of one RCU that reads SOM readings (GCUPS, dimension, X and Y neurons)
 * from the daemon sensors of one configured node and shows them in one of three panels: CPU, CPU
 * plus one FPGA, or CPU plus several FPGAs. The constructor resolves the node and its sensors,
 * builds all three panels and one shared bottom bar, calls updateValues once, and then registers a
 * Refresher that calls it again at each interval. updateValues pushes fresh readings into all
 * three panels. It then switches the visible panel and background only when the implementation
 * sensor changes. A pause checkbox skips both steps.
 */
package info.melrelor.recs3.tor_master.webinterface.review_temp;

import com.github.wolfie.refresher.Refresher;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import info.melrelor.recs3.management.daemon.DaemonSensor;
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

public class RCUViewSensorsReviewSom extends BreadcrumbMenuView {

	private static final long serialVersionUID = -6291421401997329531L;
	private final TORMasterWebinterface mApp;
	private transient RECSCluster mCluster;
	private transient RCU mRCU;
	/**
	 * Node 0 of the baseboard whose number comes from "ReviewSomCpuBaseboard" (default argument
	 * 6). When it is null, the constructor stops after showing an error label.
	 */
	private transient Node mNode; // our custom node taken from above
									// baseboard
	private transient int mImplementation;
	// starts with no layout selected so the first update always arranges the view
	private transient int mLastImplementation = -1;
	private transient SensorValue mGcups;
	private transient SensorValue mDimension;
	private transient SensorValue mXNeurons;
	private transient SensorValue mYNeurons;
	/**
	 * Own SensorValue that updateValues rewrites on each tick, so the GCUPS/Watt aggregate built
	 * on it follows the current total power.
	 */
	private transient SensorValue mTotalNodePower;
	private transient SensorValueAggregate mGcupsDivPowerCpu;
	private transient SensorValueAggregate mGcupsDivPowerFpga;

	private FancyCssLayout cssLayout;
	private MainVerticalShadowLayout mainLayoutCpu;
	private MainVerticalShadowLayout mainLayoutSingleFpga;
	private MainVerticalShadowLayout mainLayoutMultipleFpga;
	private ReviewSensorsPanelSom mInfoCpu;
	private ReviewSensorsPanelSom mInfoSingleFpga;
	private ReviewSensorsPanelSom mInfoMultipleFpga;
	private HorizontalLayout mBottomInfo;
	private CheckBoxPause mPauseButton;

	/** Constructor */
	public RCUViewSensorsReviewSom(final TORMasterWebinterface app, final RECSCluster cluster, final RCU rcu) {
		super(app);
		mApp = app;
		mCluster = cluster;
		mRCU = rcu;
		// Only node 0 of that baseboard is used. All SOM readings come from this single node.
		mNode = mRCU.getBaseboard(Config.getPropertyInt("ReviewSomCpuBaseboard", 6)).getNode(0);
		if (mNode == null) {
			addComponent(new Label("<div style='font-size: 13pt;background-color: red;'>Could not get sensor data from node 0 of "
					+ "baseboard " + Config.getPropertyInt("ReviewSomCpuBaseboard", 6)
					+ ", make sure it exists.</div>", ContentMode.HTML));
			return;
		}
		// Without daemon sensors there is nothing to index, so the view shows an error and the
		// panels are never built.
		if (mNode.getDaemonSensors().isEmpty() == true) {
			addComponent(new Label("<div style='font-size: 13pt;background-color: red;'>Could not get data from "
					+ "RECSDaemon, make sure it runs on node " + mNode.toString() + "</div>", ContentMode.HTML));
			return;
		}
		final DaemonSensor implementation = mNode.getDaemonSensors()
				.get(Config.getPropertyInt("ReviewSomSensorIndexImplementation", 0));
		// A missing implementation sensor counts as 0, which is the CPU case. This value also
		// fixes the FPGA count shown in the titles below.
		mImplementation = implementation == null ? 0 : (int) implementation.getValue();
		mGcups = mNode.getDaemonSensors().get(Config.getPropertyInt("ReviewSomSensorIndexGcups", 3));
		mDimension = mNode.getDaemonSensors().get(Config.getPropertyInt("ReviewSomSensorIndexDimension", 3));
		mXNeurons = mNode.getDaemonSensors().get(Config.getPropertyInt("ReviewSomSensorIndexXNeurons", 3));
		mYNeurons = mNode.getDaemonSensors().get(Config.getPropertyInt("ReviewSomSensorIndexYNeurons", 3));

		// GCUPS divided by the node power alone, in the order the sensors are added (dividend
		// first).
		mGcupsDivPowerCpu = new SensorValueAggregate(ISensorValueProvider.Unit.DIMENSIONLESS,
				SensorValueAggregate.Mode.Divide, "GCUPS / Watt");
		mGcupsDivPowerCpu.addSensor(mGcups);
		mGcupsDivPowerCpu.addSensor(mNode.getNodePower());
		mTotalNodePower = new SensorValue(ISensorValueProvider.Unit.POWER, "Watt");
		// GCUPS divided by mTotalNodePower. For example, 12 GCUPS at 60 W gives 0.2 GCUPS/Watt.
		mGcupsDivPowerFpga = new SensorValueAggregate(ISensorValueProvider.Unit.DIMENSIONLESS,
				SensorValueAggregate.Mode.Divide, "GCUPS / Watt");
		mGcupsDivPowerFpga.addSensor(mGcups);
		mGcupsDivPowerFpga.addSensor(mTotalNodePower);

		addBreadcrumb(Arrays.asList("Cluster"), "Cluster", new BreadcrumbSelectedListener() {
			@Override
			public void breadcrumbSelected(final Object selection) {
				mApp.selectCluster();
			}
		});
		addBreadcrumb(mCluster.getUserVisibleMasters(), rcu, new BreadcrumbSelectedListener() {
			@Override
			public void breadcrumbSelected(final Object selection) {
				final Master master = (Master) selection;
				mApp.selectMaster(master);
			}
		});
		addRCUMenu(rcu, "Sensors");
		setSizeFull();

		cssLayout = new FancyCssLayout();
		cssLayout.setSlideEnabled(true);
		cssLayout.setSizeFull();
		addComponent(cssLayout);
		setExpandRatio(cssLayout, 1);

		mainLayoutCpu = new MainVerticalShadowLayout("SOM on CPU" + "   (" + mRCU.toString() + ")");
		mainLayoutCpu.addStyleName("review-koekepan-red");
		cssLayout.addComponent(mainLayoutCpu);
		final VerticalLayout vertLayoutCpu = new ReviewVerticalLayout("review-background-red");
		mInfoCpu = new ReviewSensorsPanelSom("CPU", new ThemeResource("img/Review_CPU.jpg"));
		vertLayoutCpu.addComponent(mInfoCpu);

		mainLayoutSingleFpga = new MainVerticalShadowLayout("SOM on CPU + FPGA(s)" + "   (" + mRCU.toString() + ")");
		cssLayout.addComponent(mainLayoutSingleFpga);
		final VerticalLayout vertLayoutSingleFpga = new ReviewVerticalLayout("review-background-yellow");
		mInfoSingleFpga = new ReviewSensorsPanelSom("CPU + FPGA", new ThemeResource("img/Review_RaptorXpress.jpg"));
		vertLayoutSingleFpga.addComponent(mInfoSingleFpga);

		// The FPGA count in this title and in the panel label is taken once, at construction.
		// Later changes of the implementation value do not rename them.
		mainLayoutMultipleFpga = new MainVerticalShadowLayout("SOM on CPU + " + mImplementation + " FPGAs" + "   (" + mRCU.toString()
				+ ")");
		cssLayout.addComponent(mainLayoutMultipleFpga);
		final VerticalLayout vertLayoutMultipleFpga = new ReviewVerticalLayout("review-background-green");
		mInfoMultipleFpga = new ReviewSensorsPanelSom("CPU + " + mImplementation + " FPGAs", new ThemeResource(
				"img/Review_RaptorXpress.jpg"));
		vertLayoutMultipleFpga.addComponent(mInfoMultipleFpga);

		mPauseButton = new CheckBoxPause();
		mBottomInfo = new HorizontalLayout();
		mBottomInfo.setSpacing(true);
		mBottomInfo.setSizeFull();
		final Label hint = new Label("<div style='font-size: 13pt'>" + "GCUPS = Giga Connection Updates / Second" + "</div>",
				ContentMode.HTML);
		hint.setSizeFull();
		mBottomInfo.addComponent(hint);
		mBottomInfo.setComponentAlignment(hint, Alignment.BOTTOM_LEFT);
		mBottomInfo.addComponent(mPauseButton);
		mBottomInfo.setComponentAlignment(mPauseButton, Alignment.BOTTOM_RIGHT);

		mainLayoutCpu.addComponent(vertLayoutCpu);
		mainLayoutSingleFpga.addComponent(vertLayoutSingleFpga);
		mainLayoutMultipleFpga.addComponent(vertLayoutMultipleFpga);

		// The first call shows the starting values. Because mLastImplementation starts at -1, it
		// also selects the visible panel.
		updateValues();

		// Use a refresher to automatically update values
		final Refresher refresher = new Refresher();
		refresher.setRefreshInterval(mApp.getViewRefreshInterval());
		refresher.addListener(new Refresher.RefreshListener() {
			public void refresh(final Refresher source) {
				updateValues();
			}
		});
		addExtension(refresher);
	}

	private void updateValues() {
		// While paused, neither the readings nor the panel selection change, so the screen stays
		// frozen.
		if (mPauseButton.getValue() == true) {
			return;
		}
		if (mNode == null) {
			return;
		}

		mGcups = mNode.getDaemonSensors().get(Config.getPropertyInt("ReviewSomSensorIndexGcups", 3));
		mDimension = mNode.getDaemonSensors().get(Config.getPropertyInt("ReviewSomSensorIndexDimension", 3));
		mXNeurons = mNode.getDaemonSensors().get(Config.getPropertyInt("ReviewSomSensorIndexXNeurons", 3));
		mYNeurons = mNode.getDaemonSensors().get(Config.getPropertyInt("ReviewSomSensorIndexYNeurons", 3));
		// The power choice uses mImplementation from the previous tick (or from the constructor),
		// because the new code is read further down. For example, with an FPGA build, node power
		// 40 W plus PEG power 25 W gives 65 W.
		if (mImplementation == 0) {
			mTotalNodePower.updateValue(mNode.getNodePower().getValue());
		} else {
			mTotalNodePower.updateValue(mNode.getNodePower().getValue() + mNode.getPEGPower().getValue());
		}

		// All three panels receive the same readings, whether or not they are visible, so a panel
		// is already current when it is switched in.
		mInfoCpu.updateValues(mGcups, mGcupsDivPowerFpga, mTotalNodePower, mDimension, mXNeurons, mYNeurons);
		mInfoSingleFpga.updateValues(mGcups, mGcupsDivPowerFpga, mTotalNodePower, mDimension, mXNeurons, mYNeurons);
		mInfoMultipleFpga.updateValues(mGcups, mGcupsDivPowerFpga, mTotalNodePower, mDimension, mXNeurons, mYNeurons);

		final DaemonSensor implementation = mNode.getDaemonSensors()
				.get(Config.getPropertyInt("ReviewSomSensorIndexImplementation", 0));
		// If the implementation sensor is missing, the current layout is kept unchanged.
		if (implementation == null) {
			return;
		}
		mImplementation = (int) implementation.getValue();
		// The layout is only rebuilt when the code changes. For example, the sequence 2, 2, 0
		// rearranges twice: on the first tick and on the switch to 0.
		if (mLastImplementation == mImplementation) {
			return;
		}
		mLastImplementation = mImplementation;
		// Each branch sets exactly one of the three background styles on the sliding layout and
		// removes the other two.
		if (mImplementation == 0) { // CPU based
			cssLayout.removeStyleName("review-background-green");
			cssLayout.removeStyleName("review-background-yellow");
			cssLayout.addStyleName("review-background-red");

			// The child at position 1 is dropped from every container before mBottomInfo is
			// attached to the chosen one, so the shared bar sits in only one panel.
			if (mainLayoutCpu.getComponentCount() > 1) {
				mainLayoutCpu.removeComponent(mainLayoutCpu.getComponent(1));
			}
			if (mainLayoutSingleFpga.getComponentCount() > 1) {
				mainLayoutSingleFpga.removeComponent(mainLayoutSingleFpga.getComponent(1));
			}
			if (mainLayoutMultipleFpga.getComponentCount() > 1) {
				mainLayoutMultipleFpga.removeComponent(mainLayoutMultipleFpga.getComponent(1));
			}
			mainLayoutCpu.addComponent(mBottomInfo);
			mainLayoutCpu.setVisible(true);
			mainLayoutSingleFpga.setVisible(false);
			mainLayoutMultipleFpga.setVisible(false);
		} else if (mImplementation == 1) { // single FPGA
			cssLayout.removeStyleName("review-background-green");
			cssLayout.addStyleName("review-background-yellow");
			cssLayout.removeStyleName("review-background-red");

			if (mainLayoutCpu.getComponentCount() > 1) {
				mainLayoutCpu.removeComponent(mainLayoutCpu.getComponent(1));
			}
			if (mainLayoutSingleFpga.getComponentCount() > 1) {
				mainLayoutSingleFpga.removeComponent(mainLayoutSingleFpga.getComponent(1));
			}
			if (mainLayoutMultipleFpga.getComponentCount() > 1) {
				mainLayoutMultipleFpga.removeComponent(mainLayoutMultipleFpga.getComponent(1));
			}
			mainLayoutSingleFpga.addComponent(mBottomInfo);
			mainLayoutCpu.setVisible(false);
			mainLayoutSingleFpga.setVisible(true);
			mainLayoutMultipleFpga.setVisible(false);
		} else { // multiple FPGAs
			cssLayout.addStyleName("review-background-green");
			cssLayout.removeStyleName("review-background-yellow");
			cssLayout.removeStyleName("review-background-red");

			if (mainLayoutCpu.getComponentCount() > 1) {
				mainLayoutCpu.removeComponent(mainLayoutCpu.getComponent(1));
			}
			if (mainLayoutSingleFpga.getComponentCount() > 1) {
				mainLayoutSingleFpga.removeComponent(mainLayoutSingleFpga.getComponent(1));
			}
			if (mainLayoutMultipleFpga.getComponentCount() > 1) {
				mainLayoutMultipleFpga.removeComponent(mainLayoutMultipleFpga.getComponent(1));
			}
			mainLayoutMultipleFpga.addComponent(mBottomInfo);
			mainLayoutCpu.setVisible(false);
			mainLayoutSingleFpga.setVisible(false);
			mainLayoutMultipleFpga.setVisible(true);
		}
	}

	@Override
	public String getName() {
		// The view name is derived from the RCU's IP address, so each RCU gets its own sensor
		// view.
		return "sensor_reviewsom_rcu-" + mRCU.getIPAddress().getHostAddress();
	}

	// On deserialization, initialize the transient members
	@Override
	public Object readResolve() {
		// After deserialization the cluster and the RCU are cleared and must not be used. getName
		// relies on mRCU.
		mCluster = null;
		mRCU = null;
		return this;
	}

}
