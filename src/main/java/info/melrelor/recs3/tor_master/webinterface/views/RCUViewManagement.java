/*
 * Builds the management page for one RCU: a node card view beside panels of node counts, RCU
 * health, temperatures, power and the KVM node, and a multi-selection panel whose buttons send
 * Start, power button, HardOff and Reset commands for the selected nodes through the web
 * application. A second, sliding area holds three history plots. The constructor builds every
 * widget, fills them once through updateValues, then attaches a Refresher that calls updateValues
 * again at the application's view refresh interval. On each call updateValues reads the RCU model
 * and pushes counts, readings and history series into the labels and plots. The multi-selection
 * checkbox enables the action buttons and switches the node view's selection mode.
 */
package info.melrelor.recs3.tor_master.webinterface.views;

import com.github.wolfie.refresher.Refresher;
import com.vaadin.data.Property;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import info.melrelor.recs3.model.IHealthProvider;
import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RECSCluster;
import info.melrelor.recs3.model.util.StatusCounter;
import info.melrelor.recs3.tor_master.webinterface.BreadcrumbSelectedListener;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.components.AbstractNodesView;
import info.melrelor.recs3.tor_master.webinterface.components.MainVerticalShadowLayout;
import info.melrelor.recs3.tor_master.webinterface.components.StatusLabel;
import info.melrelor.recs3.tor_master.webinterface.components.flot.Flot;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.utils.Config;

import java.util.Arrays;
import java.util.List;

import org.vaadin.alump.fancylayouts.FancyCssLayout;

/**
 * View with all management and status functionality of a single RCU. 
 */
public class RCUViewManagement extends BreadcrumbMenuView
{		
	private static final long serialVersionUID = -6291421401997329531L;
	
	/**
	 * Application handle used for navigation, node commands and the refresh interval; unlike the
	 * model references below it is not transient.
	 */
	private final TORMasterWebinterface mApp;
	/**
	 * The model references are transient, so they are left out when this view is serialized; every
	 * label and plot value is read through mRCU in updateValues.
	 */
	private transient RECSCluster mCluster;
	private transient RCU mRCU;
	
	/**
	 * Card view of the RCU's nodes; updateValues refreshes it first, and it supplies the selected
	 * node list for every multi-node action.
	 */
	private final AbstractNodesView mNodesView;	
	
	private final Label mLblNodesTotal;
	private final Label mLblNodesOn;
	private final Label mLblNodesOK;
	private final Label mLblNodesWarning;
	private final Label mLblNodesCritical;
	
	private final StatusLabel mLblRCUStatus;
	
	private final Label mLblAvgNodeTemp;	
	private final Label mLblHighestNodeTemp;
	private final Label mLblTotalPower;
	
	/**
	 * Link-styled button whose caption shows the RCU's current KVM node, or (None); clicking it
	 * opens that node.
	 */
	private final Button mBtnKVMNode;
	
	/**
	 * Gates the seven selection and action buttons and the node view's selection mode; all of them
	 * start disabled.
	 */
	private final CheckBox mChkMultiSelectMode;
	private final Button mBtnSelectAll;
	private final Button mBtnSelectNone;
	private final Button mBtnSelectInvert;
	private final Button mBtnSelectedOn;
	private final Button mBtnSelectedPwrBtn;
	private final Button mBtnSelectedHardOff;
	private final Button mBtnSelectedReset;
	
	/**
	 * History plots in the second area; each refresh adds series built from the RCU's value
	 * histories.
	 */
	private final Flot mStatusPlot;
	private final Flot mPowerUsagePlot;
	private final Flot mTemperaturePlot;
	
	/**
	 * The order matters: every widget is built and assigned to its final field before updateValues
	 * runs, and the Refresher is attached last, so periodic refreshes start only on a fully built
	 * view.
	 */
	public RCUViewManagement(final TORMasterWebinterface app, final RECSCluster cluster, final RCU rcu)
	{
		super(app);
		
		mApp = app;
		mCluster = cluster;
		mRCU = rcu;		
		
		// The first breadcrumb has the single entry Cluster and returns to the cluster overview.
		addBreadcrumb(Arrays.asList("Cluster"), "Cluster", new BreadcrumbSelectedListener()
		{			
			@Override
			public void breadcrumbSelected(Object data)
			{				
				mApp.selectCluster();
			}
		});		
		
		// The second breadcrumb offers the masters this user may see, with this RCU as its label;
		// the chosen entry arrives as data and is cast to Master, so the list must hold only
		// Master objects.
		addBreadcrumb(mCluster.getUserVisibleMasters(), rcu, new BreadcrumbSelectedListener()
		{			
			@Override
			public void breadcrumbSelected(Object data)
			{
				final Master master = (Master) data;
				mApp.selectMaster(master);
			}
		});
		
		// Adds the RCU submenu with Management marked as the current page.
		addRCUMenu(rcu, "Management");
		
		// Sliding layout that holds two areas: the management area and the history area.
		final FancyCssLayout cssLayout = new FancyCssLayout();
		cssLayout.setSlideEnabled(true);
		cssLayout.setSizeFull();
		addComponent(cssLayout);
		setExpandRatio(cssLayout, 1);
		
		final MainVerticalShadowLayout leftMainLayout    = new MainVerticalShadowLayout("Management for "+ mRCU.toString());
		final MainVerticalShadowLayout historyMainLayout = new MainVerticalShadowLayout("History");
		cssLayout.addComponent(leftMainLayout);
		cssLayout.addComponent(historyMainLayout);
		
		// arrange the node module overview and all status/management widgets side-by-side		
		final HorizontalLayout horzLayout = new HorizontalLayout();
		horzLayout.setSpacing(true);
		// Fixed width of 580 pixels, shared by the node view and the status column.
		horzLayout.setWidth(580, Sizeable.Unit.PIXELS);
		
		// put the node card view on the LEFT HAND side
		mNodesView = AbstractNodesView.getView(mApp, rcu, false);		
		horzLayout.addComponent(mNodesView);
		
		// put management widgets on the RIGHT HAND side (dedicated layout again)	
		final VerticalLayout nodeInfos = new VerticalLayout();
		nodeInfos.setSpacing(true);
		
		Panel statPanel = new Panel("Nodes overview");		
		// Two columns by five rows, with a caption in each left cell and its value in the right
		// cell; GridLayout fills cells left to right, so the add order pairs each caption with its
		// value.
		GridLayout statGridL = new GridLayout(2, 5);
		statGridL.setStyleName("statusTable");
		// Ratios 2 and 1 give the caption column two thirds of the spare width and the value
		// column one third.
		statGridL.setColumnExpandRatio(0, 2.0f);
		statGridL.setColumnExpandRatio(1, 1.0f);
		statGridL.setSizeFull();
		statGridL.setSpacing(true);
		statPanel.setContent(statGridL);		
		statGridL.addComponent(new Label("Total"));
		mLblNodesTotal = new Label();
		// Undefined size lets the label shrink to its text, so the MIDDLE_RIGHT alignment takes
		// effect inside the cell.
		mLblNodesTotal.setSizeUndefined();
		statGridL.addComponent(mLblNodesTotal);
		statGridL.setComponentAlignment(mLblNodesTotal, Alignment.MIDDLE_RIGHT);
		statGridL.addComponent(new Label("On"));
		mLblNodesOn = new Label();
		mLblNodesOn.setSizeUndefined();
		statGridL.addComponent(mLblNodesOn);
		statGridL.setComponentAlignment(mLblNodesOn, Alignment.MIDDLE_RIGHT);		
		// The captions of the three health rows are StatusLabels built for OK, WARNING and
		// CRITICAL rather than plain text labels.
		statGridL.addComponent(new StatusLabel(IHealthProvider.HealthStatus.OK));				
		mLblNodesOK = new Label();
		mLblNodesOK.setSizeUndefined();
		statGridL.addComponent(mLblNodesOK);
		statGridL.setComponentAlignment(mLblNodesOK, Alignment.MIDDLE_RIGHT);
		statGridL.addComponent(new StatusLabel(IHealthProvider.HealthStatus.WARNING));		
		mLblNodesWarning = new Label();
		mLblNodesWarning.setSizeUndefined();
		statGridL.addComponent(mLblNodesWarning);
		statGridL.setComponentAlignment(mLblNodesWarning, Alignment.MIDDLE_RIGHT);
		statGridL.addComponent(new StatusLabel(IHealthProvider.HealthStatus.CRITICAL));		
		mLblNodesCritical = new Label();
		mLblNodesCritical.setSizeUndefined();
		statGridL.addComponent(mLblNodesCritical);
		statGridL.setComponentAlignment(mLblNodesCritical, Alignment.MIDDLE_RIGHT);
		nodeInfos.addComponent(statPanel);
		
		statPanel = new Panel("RCU status");			
		// Ratios 5 and 1 give the caption column five sixths of the spare width.
		statGridL = new GridLayout(2, 6);
		statGridL.setStyleName("statusTable");
		statGridL.setColumnExpandRatio(0, 5.0f);
		statGridL.setColumnExpandRatio(1, 1.0f);
		statGridL.setSizeFull();
		statGridL.setSpacing(true);
		statPanel.setContent(statGridL);
		statGridL.addComponent(new Label("Health status"));		
		// Left empty here; updateValues fills it with the RCU's health.
		mLblRCUStatus = new StatusLabel();				
		statGridL.addComponent(mLblRCUStatus);
		statGridL.setComponentAlignment(mLblRCUStatus, Alignment.MIDDLE_RIGHT);
		statGridL.addComponent(new Label("Average node temperature"));
		mLblAvgNodeTemp = new Label();		
		mLblAvgNodeTemp.setSizeUndefined();
		statGridL.addComponent(mLblAvgNodeTemp);
		statGridL.setComponentAlignment(mLblAvgNodeTemp, Alignment.MIDDLE_RIGHT);
		statGridL.addComponent(new Label("Highest node temperature"));
		mLblHighestNodeTemp = new Label();		
		mLblHighestNodeTemp.setSizeUndefined();
		statGridL.addComponent(mLblHighestNodeTemp);
		statGridL.setComponentAlignment(mLblHighestNodeTemp, Alignment.MIDDLE_RIGHT);
		statGridL.addComponent(new Label("Total node power usage"));
		mLblTotalPower = new Label();		
		mLblTotalPower.setSizeUndefined();
		statGridL.addComponent(mLblTotalPower);
		statGridL.setComponentAlignment(mLblTotalPower, Alignment.MIDDLE_RIGHT);				
		statGridL.addComponent(new Label("Current KVM node"));
		mBtnKVMNode = new Button();
		mBtnKVMNode.setStyleName("link");
		mBtnKVMNode.addClickListener(new Button.ClickListener()
		{			
			@Override
			public void buttonClick(Button.ClickEvent event)
			{
				// The KVM node can be null; the click then does nothing, which matches the (None)
				// caption.
				if(mRCU.getKVMNode() != null){
					mApp.selectNode(mRCU, mRCU.getKVMNode());
				}
			}
		});
		statGridL.addComponent(mBtnKVMNode);
		statGridL.setComponentAlignment(mBtnKVMNode, Alignment.MIDDLE_RIGHT);
		nodeInfos.addComponent(statPanel);
		
		// Management actions for nodes
		final Panel multiPanel = new Panel("Manage multiple nodes");		
		final VerticalLayout multiVerticalL = new VerticalLayout();	
		multiVerticalL.setSizeFull();
		multiVerticalL.setSpacing(true);		
		multiPanel.setContent(multiVerticalL);
		
		mChkMultiSelectMode = new CheckBox("Multi-selection mode");
		// The checkbox gets no value during construction, so this listener first runs after the
		// buttons below are assigned, even though it refers to them.
		mChkMultiSelectMode.addValueChangeListener(new Property.ValueChangeListener()
		{
			@Override
			public void valueChange(Property.ValueChangeEvent event)
			{
				// enable/disable all management buttons, also enable selection mode for nodes
				final Boolean v = (Boolean) mChkMultiSelectMode.getValue();
				mBtnSelectAll.setEnabled(v);
				mBtnSelectNone.setEnabled(v);
				mBtnSelectInvert.setEnabled(v);
				mBtnSelectedOn.setEnabled(v);
				mBtnSelectedPwrBtn.setEnabled(v);
				mBtnSelectedHardOff.setEnabled(v);
				mBtnSelectedReset.setEnabled(v);
				// Turning the mode off also takes the node view out of selection mode.
				mNodesView.setSelectionMode(v);
			}
		});		
		multiVerticalL.addComponent(mChkMultiSelectMode);
		multiVerticalL.setComponentAlignment(mChkMultiSelectMode, Alignment.MIDDLE_CENTER);
		
		// Three cells in one row for the Select all, Select none and Invert buttons.
		final GridLayout multiGridL = new GridLayout(3, 1);		
		multiGridL.setSizeFull();
		multiGridL.setSpacing(true);
		
		mBtnSelectAll = new Button("Select all");
		mBtnSelectAll.setEnabled(false);
		mBtnSelectAll.setDescription("Hold 'Ctrl' while clicking<br>to select only powered on modules.");
		mBtnSelectAll.addClickListener(new Button.ClickListener()
		{	
			@Override
			public void buttonClick(Button.ClickEvent event)
			{
				// With Ctrl held, selectAllPower(true) is used, which the tooltip describes as
				// selecting only powered-on modules; a plain click selects every node.
				if(event.isCtrlKey()){
					mNodesView.selectAllPower(true);
				} 
				else {
					mNodesView.selectAll(true);
				}
			}
		});
		multiGridL.addComponent(mBtnSelectAll);
		multiGridL.setComponentAlignment(mBtnSelectAll, Alignment.MIDDLE_CENTER);
		mBtnSelectNone = new Button("Select none");
		mBtnSelectNone.setEnabled(false);
		mBtnSelectNone.addClickListener(new Button.ClickListener()
		{	
			@Override
			public void buttonClick(Button.ClickEvent event)
			{
				// Holding Shift calls selectAllPower(false); a plain click clears the selection
				// through selectAll(false).
				if(event.isShiftKey()){
					mNodesView.selectAllPower(false);
				} 
				else {
					mNodesView.selectAll(false);
				}
			}
		});							
		multiGridL.addComponent(mBtnSelectNone);
		multiGridL.setComponentAlignment(mBtnSelectNone, Alignment.MIDDLE_CENTER);
		mBtnSelectInvert = new Button("Invert");
		mBtnSelectInvert.setEnabled(false);
		mBtnSelectInvert.addClickListener(new Button.ClickListener()
		{	
			@Override
			public void buttonClick(Button.ClickEvent event)
			{
				mNodesView.invertSelection();
			}
		});
		multiGridL.addComponent(mBtnSelectInvert);
		multiGridL.setComponentAlignment(mBtnSelectInvert, Alignment.MIDDLE_CENTER);		
		multiVerticalL.addComponent(multiGridL);
		mBtnSelectedOn = new Button("On");
		mBtnSelectedOn.setEnabled(false);
		mBtnSelectedOn.setSizeFull();
		mBtnSelectedOn.addClickListener(new Button.ClickListener()
		{			
			@Override
			public void buttonClick(Button.ClickEvent event)
			{				
				// based on selected nodes: poweron				
				final List<Node> nodes = mNodesView.getSelectedNodes();
				// No empty check here: the selected list goes straight to the application with a
				// null confirmation text, and any exception shows as an error notification with
				// its message.
				try
				{
					mApp.checkAndExecuteNodeCommand(mRCU, nodes, TORMasterWebinterface.NodeCommand.Start, null);
				} catch (Exception e)
				{
					Notification.show("Could not start node\n", e.getMessage(), Notification.Type.ERROR_MESSAGE);
				}
			}
		});		
		multiVerticalL.addComponent(mBtnSelectedOn);
		mBtnSelectedPwrBtn = new Button("Press power button");
		mBtnSelectedPwrBtn.setEnabled(false);
		mBtnSelectedPwrBtn.setSizeFull();
		mBtnSelectedPwrBtn.addClickListener(new Button.ClickListener()
		{			
			@Override
			public void buttonClick(Button.ClickEvent event)
			{
				// based on selected nodes: pressPowerButton (if module on)
								
				final List<Node> nodes = mNodesView.getSelectedNodes();
				// Powered-on nodes are counted only for the confirmation text and the zero check;
				// the whole selection is still passed on. Example: 3 selected with 2 on asks about
				// 2 nodes, 1 on gives "node" without s, and 0 on sends nothing.
				int cnt = 0;
				for(Node n : nodes){
					if(n.isOn()){
						cnt++;
					}
				}
				
				if(cnt > 0)
				{
					try {
						mApp.checkAndExecuteNodeCommand(mRCU, nodes, TORMasterWebinterface.NodeCommand.Powerbutton, "Are you sure you want to press the power button on " + cnt + " node" + ((cnt == 1) ? "" : "s") + "?");
					} catch(RuntimeException e) {
						Notification.show("Could not press power button\n", e.getMessage(), Notification.Type.ERROR_MESSAGE);
					} catch (Exception e)
					{		
						Notification.show("Could not press power button\n", e.getMessage(), Notification.Type.ERROR_MESSAGE);
					}
				}
			}
		});
		multiVerticalL.addComponent(mBtnSelectedPwrBtn);
		mBtnSelectedHardOff = new Button("Hard off");
		mBtnSelectedHardOff.setEnabled(false);
		mBtnSelectedHardOff.setSizeFull();
		mBtnSelectedHardOff.addClickListener(new Button.ClickListener()
		{			
			@Override
			public void buttonClick(Button.ClickEvent event)
			{
				// based on selected nodes: poweroff (turn off Power)
				final List<Node> nodes = mNodesView.getSelectedNodes();
				// An empty selection sends nothing; otherwise the confirmation names the selection
				// size, so 1 node gives "1 node" and 4 give "4 nodes".
				if(nodes.size() > 0){
					try
					{
						mApp.checkAndExecuteNodeCommand(mRCU, nodes, TORMasterWebinterface.NodeCommand.HardOff, "Are you sure you want to turn off power to " + nodes.size() + " node" + ((nodes.size() == 1) ? "" : "s") + "?");
					} catch (RuntimeException e) {
						Notification.show("Could not turn off node\n", e.getMessage(), Notification.Type.ERROR_MESSAGE);
					} catch (Exception e) {
						Notification.show("Could not turn off node\n", e.getMessage(), Notification.Type.ERROR_MESSAGE);
					}
				}
			}
		});		
		multiVerticalL.addComponent(mBtnSelectedHardOff);
		mBtnSelectedReset = new Button("Reset");
		mBtnSelectedReset.setEnabled(false);
		mBtnSelectedReset.setSizeFull();
		mBtnSelectedReset.addClickListener(new Button.ClickListener()
		{			
			@Override
			public void buttonClick(Button.ClickEvent event)
			{
				// based on selected nodes: reset (execute reset command)
				final List<Node> nodes = mNodesView.getSelectedNodes();
				// Same empty check and plural rule as Hard off, counting all selected nodes.
				if(nodes.size() > 0){
					try
					{
						mApp.checkAndExecuteNodeCommand(mRCU, nodes, TORMasterWebinterface.NodeCommand.Reset, "Are you sure you want to reset " + nodes.size() + " node" + ((nodes.size() == 1) ? "" : "s") + "?");
					} catch (RuntimeException e) {
						Notification.show("Could not reset node\n", e.getMessage(), Notification.Type.ERROR_MESSAGE);
					} catch (Exception e) {
						Notification.show("Could not reset node\n", e.getMessage(), Notification.Type.ERROR_MESSAGE);
					}
				}
			}
		});		
		multiVerticalL.addComponent(mBtnSelectedReset);
		
		// for read-only users or with control disabled, do not allow modifications
		if(!Config.getPropertyBool("disableControl", false) && !TORMasterWebinterface.isUserInRole(TORMasterWebinterface.UserRole.ReadOnly)) {
			nodeInfos.addComponent(multiPanel);
		}
		horzLayout.addComponent(nodeInfos);
		
		leftMainLayout.addComponent(horzLayout);		
		
		// history graphs
		final VerticalLayout verticalGraphLayout = new VerticalLayout();
		verticalGraphLayout.addStyleName("graphLayout");
		verticalGraphLayout.setSpacing(true);
		historyMainLayout.addComponent(verticalGraphLayout);
		
		// node status graph
		mStatusPlot = new Flot();
		// The Y axis starts at zero and no upper bound is passed.
		mStatusPlot.setAxisScale(Flot.AxisID.Y, 0.0, null);
		verticalGraphLayout.addComponent(mStatusPlot);
		
		// power usage graph (trend)
		mPowerUsagePlot = new Flot("sw");
		mPowerUsagePlot.setAxisScale(Flot.AxisID.Y, 0.0, null);
		mPowerUsagePlot.setAxisLabel(Flot.AxisID.Y, "Power [W]");
		// Power and temperature plots are drawn as area charts over the same zero-based Y axis,
		// each with its unit as the axis label.
		mPowerUsagePlot.setIsAreaChart(true);
		verticalGraphLayout.addComponent(mPowerUsagePlot);		
				
		// temperature graph (trend)
		mTemperaturePlot = new Flot("sw");
		mTemperaturePlot.setAxisScale(Flot.AxisID.Y, 0.0, null);
		mTemperaturePlot.setAxisLabel(Flot.AxisID.Y, "Temperature [\u00b0C]");
		mTemperaturePlot.setIsAreaChart(true);
		verticalGraphLayout.addComponent(mTemperaturePlot);
		
		// Fills every widget once, so the page is complete before the first refresh tick.
		updateValues();
		
		// setup the refresh updates
		final Refresher refresher = new Refresher();
		// The refresh period comes from the application; each tick reruns updateValues.
		refresher.setRefreshInterval(mApp.getViewRefreshInterval());
		refresher.addListener(new Refresher.RefreshListener()
		{			
			@Override
			public void refresh(Refresher source)
			{
				updateValues();
			}
		});
		addExtension(refresher);		
	}
	
	/**
	 * Reads the RCU's current state on each call: first the node card view, then node counts, with
	 * OK, WARNING and CRITICAL taken from one StatusCounter over the node list, then the RCU
	 * readings, the plot series and the KVM caption. Total is the node list size, while On comes
	 * from the RCU's own on-node counter, cast to int.
	 */
	private void updateValues()
	{
		mNodesView.updateValues();
		
		final List<Node> nodes = mRCU.getNodes();
		final StatusCounter<Node> cntsNodes = new StatusCounter<Node>(nodes, true);
		
		mLblNodesTotal.setValue(Integer.toString(nodes.size()));
		mLblNodesOn.setValue(Integer.toString((int)mRCU.getOnNodeCount().getValue()));
		mLblNodesOK.setValue(Integer.toString(cntsNodes.getCount(IHealthProvider.HealthStatus.OK)));
		mLblNodesWarning.setValue(Integer.toString(cntsNodes.getCount(IHealthProvider.HealthStatus.WARNING)));
		mLblNodesCritical.setValue(Integer.toString(cntsNodes.getCount(IHealthProvider.HealthStatus.CRITICAL)));
		
		mLblRCUStatus.update(mRCU.getHealth());		
		mLblAvgNodeTemp.setValue(mRCU.getAverageTemperature().toString());
		mLblHighestNodeTemp.setValue(mRCU.getHighestTemperature().toString());
		mLblTotalPower.setValue(mRCU.getPowerUsage().toString());
		
		// Each refresh calls addSeries with the full history lists from the RCU and the counter,
		// under fixed series names and colors.
		mStatusPlot.addSeries("Nodes on", mRCU.getOnNodeCount().getValueHistory(), Resources.COLOR_ON);
		mStatusPlot.addSeries("Warning", cntsNodes.getCountHistory(IHealthProvider.HealthStatus.WARNING), Resources.COLOR_WARNING);
		mStatusPlot.addSeries("Critical", cntsNodes.getCountHistory(IHealthProvider.HealthStatus.CRITICAL), Resources.COLOR_CRITICAL);
		mStatusPlot.addSeries("Total nodes", mRCU.getNodeCount().getValueHistory(), Resources.COLOR_TOTAL);
		
		mPowerUsagePlot.addSeries("Total power usage", mRCU.getPowerUsage().getValueHistory(), Resources.COLOR_TOTAL_POWER_USAGE);

		mTemperaturePlot.addSeries("Average Temp.", mRCU.getAverageTemperature().getValueHistory(), Resources.COLOR_WARNING);
		
		// getKVMNode may return null; the caption then reads (None), and the click handler ignores
		// that case too.
		if(mRCU.getKVMNode() == null){
			mBtnKVMNode.setCaption("(None)");
		} else {
			mBtnKVMNode.setCaption(mRCU.getKVMNode().toString());
		}
	}
	
	@Override
	public String getName() {				
		// The name is built from the RCU's IP address, so each RCU gets its own view name, and the
		// mgmt_rcu- prefix keeps it apart from that RCU's sensor view.
		return "mgmt_rcu-" + mRCU.getIPAddress().getHostAddress(); 
	}
	
	@Override
	public Object readResolve()
	{
		mCluster     = null;
		mRCU         = null;
		return this;
	}
}
