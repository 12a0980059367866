/*
 * Builds the live sensor page for one RCU: breadcrumbs to the cluster and the masters, the RCU
 * submenu with Sensors selected, and a node view inside a sliding layout. The constructor fills
 * the node view once, then a Refresher calls updateValues at twice the application's view refresh
 * interval.
 */
package info.melrelor.recs3.tor_master.webinterface.views;

import com.github.wolfie.refresher.Refresher;
import com.vaadin.ui.HorizontalLayout;

import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RECSCluster;
import info.melrelor.recs3.tor_master.webinterface.BreadcrumbSelectedListener;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.components.AbstractNodesView;
import info.melrelor.recs3.tor_master.webinterface.components.MainVerticalShadowLayout;

import java.util.Arrays;

import org.vaadin.alump.fancylayouts.FancyCssLayout;

/**
 * Contains the live sensor view widget for a single RCU.
 */
public class RCUViewSensors extends BreadcrumbMenuView
{	
	private static final long serialVersionUID = -6291421401997329531L;
	
	private final TORMasterWebinterface mApp;
	private transient RECSCluster mCluster;
	/**
	 * Transient, so left out when the view is serialized; getName reads the RCU's address through
	 * it.
	 */
	private transient RCU mRCU;
	
	private final AbstractNodesView mNodesView;	
	
	public RCUViewSensors(final TORMasterWebinterface app, final RECSCluster cluster, final RCU rcu)
	{
		super(app);
		
		mApp = app;
		mCluster = cluster;
		mRCU = rcu;		
		
		addBreadcrumb(Arrays.asList("Cluster"), "Cluster", new BreadcrumbSelectedListener()
		{			
			@Override
			public void breadcrumbSelected(Object data)
			{				
				mApp.selectCluster();
			}
		});		
		
		addBreadcrumb(mCluster.getUserVisibleMasters(), rcu, new BreadcrumbSelectedListener()
		{			
			@Override
			public void breadcrumbSelected(Object data)
			{
				final Master master = (Master) data;
				mApp.selectMaster(master);
			}
		});
		
		addRCUMenu(rcu, "Sensors");
		
		setSizeFull();
		
		final FancyCssLayout cssLayout = new FancyCssLayout();
		cssLayout.setSlideEnabled(true);
		cssLayout.setSizeFull();
		addComponent(cssLayout);
		setExpandRatio(cssLayout, 1.0f);		
		
		final MainVerticalShadowLayout hardwareMainLayout = new MainVerticalShadowLayout("Sensor view for "+ mRCU.toString());
		cssLayout.addComponent(hardwareMainLayout);
		
		// Node overview - large card view		
		HorizontalLayout horzLayout = new HorizontalLayout();
		horzLayout.setSpacing(true);
				
		// true selects the node view form for this page; the management page passes false.
		mNodesView = AbstractNodesView.getView(mApp, rcu, true);
		horzLayout.addComponent(mNodesView);
		
		hardwareMainLayout.addComponent(horzLayout);
		
		updateValues();
		
		// setup the refresh updates
		final Refresher refresher = new Refresher();
		// Double the application's interval, so an interval of 5000 becomes 10000 and this page
		// refreshes half as often as the management page.
		refresher.setRefreshInterval(mApp.getViewRefreshInterval()*2);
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
	
	private void updateValues()
	{
		// The node view is the page's only live content, so this one call is the whole refresh.
		mNodesView.updateValues(); // update the composite hardware node view
	}
	
	@Override
	public String getName() {				
		// The sensor_rcu- prefix keeps this name apart from the management view of the same RCU.
		return "sensor_rcu-" + mRCU.getIPAddress().getHostAddress(); 
	}
	
	@Override
	public Object readResolve()
	{
		mCluster     = null;
		mRCU         = null;
		return this;
	}
}
