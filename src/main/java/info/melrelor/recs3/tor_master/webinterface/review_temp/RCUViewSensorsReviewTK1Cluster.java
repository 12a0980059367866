/*
 * Builds a live web view of one RCU that sums node power and GFLOPS readings over the configured
 * baseboards and shows them, together with their ratio, in one panel. The constructor collects the
 * baseboards from configuration, fills two sum aggregates and one divide aggregate, builds the
 * panel with a pause checkbox, calls updateValues once, and then registers a Refresher that calls
 * it at each interval. updateValues hands the three aggregates to the panel unless paused.
 */
package info.melrelor.recs3.tor_master.webinterface.review_temp;

import com.github.wolfie.refresher.Refresher;
import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.VerticalLayout;

import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.ISensorValueProvider;
import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RECSCluster;
import info.melrelor.recs3.model.util.SensorValueAggregate;
import info.melrelor.recs3.tor_master.webinterface.BreadcrumbSelectedListener;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.components.MainVerticalShadowLayout;
import info.melrelor.recs3.tor_master.webinterface.utils.CheckBoxPause;
import info.melrelor.recs3.tor_master.webinterface.views.BreadcrumbMenuView;
import info.melrelor.recs3.utils.Config;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.vaadin.alump.fancylayouts.FancyCssLayout;

public class RCUViewSensorsReviewTK1Cluster extends BreadcrumbMenuView {

	private static final long serialVersionUID = -6291421401997329531L;
	private static final Logger mLog = LogManager.getLogger();
	private final TORMasterWebinterface mApp;
	private transient RECSCluster mCluster;
	private transient RCU mRCU;

	private final ReviewSensorsPanelTK1Cluster mInfoCpu;
	/**
	 * GFLOPS over Watt, built from the two sums below. For example, 300 GFLOPS over 150 W gives 2
	 * GFLOPS/Watt.
	 */
	private final transient SensorValueAggregate mFlopsDivPowerCpu;
	/**
	 * Sum of the node power of every non-null node on the listed baseboards.
	 */
	private final transient SensorValueAggregate mPower;
	/**
	 * Sum of the FLOPS daemon sensor of only those nodes that report it. The power sum, by
	 * contrast, also counts nodes without this sensor.
	 */
	private final transient SensorValueAggregate mGflops;
	private final CheckBoxPause mPauseButton;

	/** Constructor */
	public RCUViewSensorsReviewTK1Cluster(final TORMasterWebinterface app, final RECSCluster cluster, final RCU rcu) {
		super(app);
		mApp = app;
		mCluster = cluster;
		mRCU = rcu;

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

		final List<Integer> baseboardList = new LinkedList<>();
		// Each list entry must be a decimal integer. Otherwise Integer.valueOf throws a
		// NumberFormatException and the view is not built.
		for (final String s : Config.getPropertyList("ReviewTK1ClusterBaseboardList", null)) {
			baseboardList.add(Integer.valueOf(s));
		}
		mLog.debug("Considering baseboards " + baseboardList);

		mPower = new SensorValueAggregate(ISensorValueProvider.Unit.POWER, SensorValueAggregate.Mode.Sum, "Watt");
		mGflops = new SensorValueAggregate(ISensorValueProvider.Unit.DIMENSIONLESS, SensorValueAggregate.Mode.Sum, "GFLOPS");

		for (final Integer baseboardNr : baseboardList) {
			final Baseboard b = mRCU.getBaseboard(baseboardNr);
			// Baseboard numbers that the RCU does not return are skipped silently.
			if (b != null) {
				for (final Node n : b.getNodes().values()) {
					if (n != null) {
						mPower.addSensor(n.getNodePower());
						if (n.getDaemonSensors().get(Config.getPropertyInt("ReviewTK1ClusterCpuFlopsSensorIndex", 1)) != null) {
							// only nodes that report a FLOPS sensor contribute to the GFLOPS sum
							mGflops.addSensor(n.getDaemonSensors().get(
									Config.getPropertyInt("ReviewTK1ClusterCpuFlopsSensorIndex", 1)));
						}
					}
				}
			}
		}

		// The dividend must be added first, which gives GFLOPS divided by Watt.
		mFlopsDivPowerCpu = new SensorValueAggregate(ISensorValueProvider.Unit.DIMENSIONLESS, SensorValueAggregate.Mode.Divide,
				"GFLOPS / Watt");
		mFlopsDivPowerCpu.addSensor(mGflops);
		mFlopsDivPowerCpu.addSensor(mPower);

		addRCUMenu(rcu, "Sensors");
		setSizeFull();

		final FancyCssLayout cssLayout = new FancyCssLayout();
		cssLayout.setSlideEnabled(true);
		cssLayout.setSizeFull();
		addComponent(cssLayout);
		setExpandRatio(cssLayout, 1);

		// The module count in the title comes from configuration only and is not counted from the
		// nodes found above.
		final MainVerticalShadowLayout leftMainLayout = new MainVerticalShadowLayout(Config.getPropertyInt("ReviewTK1ClusterNumModules",
				1) + " x NVIDIA TK1 SoC cluster efficiency on " + mRCU.toString());
		cssLayout.addComponent(leftMainLayout);
		final VerticalLayout vertLayout = new VerticalLayout();
		vertLayout.setSizeFull();
		vertLayout.setSpacing(true);

		// add module image
		mInfoCpu = new ReviewSensorsPanelTK1Cluster(Config.getPropertyInt("ReviewTK1ClusterNumModules", 1) + " x NVIDIA TK1 SoC",
				new ThemeResource("img/Review_" + mRCU.getType().toString() + ".jpg"));
		vertLayout.addComponent(mInfoCpu);

		// add buttons
		mPauseButton = new CheckBoxPause();
		final HorizontalLayout bottomInfo = new HorizontalLayout();
		bottomInfo.setSpacing(true);
		bottomInfo.setSizeFull();
		bottomInfo.addComponent(mPauseButton);
		bottomInfo.setComponentAlignment(mPauseButton, Alignment.BOTTOM_RIGHT);
		vertLayout.addComponent(bottomInfo);

		leftMainLayout.addComponent(vertLayout);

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
		if (mPauseButton.getValue() == true) {
			return;
		}

		// The aggregates are handed over as-is on each tick. The panel reads their current values.
		mInfoCpu.updateValues(mGflops, mPower, mFlopsDivPowerCpu, 0.0);

	}

	@Override
	public String getName() {
		return "sensor_reviewtk1_rcu-" + mRCU.getIPAddress().getHostAddress();
	}

	// On deserialization, initialize the transient members
	@Override
	public Object readResolve() {
		// After deserialization, mRCU is null, so getName cannot be used on a restored view.
		mCluster = null;
		mRCU = null;
		return this;
	}

}
