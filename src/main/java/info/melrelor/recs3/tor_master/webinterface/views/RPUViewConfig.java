/*
 * Builds the configuration page for one RPU: a cluster breadcrumb, a breadcrumb over the
 * user-visible masters with this RPU selected, and the RPU menu, then a sliding full-size layout
 * holding a titled shadow panel. Network and power tabs go into that panel only when control is
 * not disabled in the configuration and the current user is not in the read-only role; otherwise
 * the panel stays empty. The view's name is derived from the RPU's IP address.
 */
package info.melrelor.recs3.tor_master.webinterface.views;

import com.vaadin.ui.TabSheet;

import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.RECSCluster;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.tor_master.webinterface.BreadcrumbSelectedListener;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.components.MainVerticalShadowLayout;
import info.melrelor.recs3.tor_master.webinterface.views.tabs.ConfigTabNetwork;
import info.melrelor.recs3.tor_master.webinterface.views.tabs.RpuConfigTabPower;
import info.melrelor.recs3.utils.Config;

import java.util.Arrays;

import org.vaadin.alump.fancylayouts.FancyCssLayout;

public class RPUViewConfig extends BreadcrumbMenuView {

    private static final long serialVersionUID = 3199585463288542070L;
    private final TORMasterWebinterface mApp;
    /**
     * Transient, so these model references are not serialized with the view; readResolve sets both
     * to null.
     */
    private transient RECSCluster mCluster;
    private transient RPU mRPU;

    public RPUViewConfig(TORMasterWebinterface app,
            RECSCluster cluster, final RPU rpu) {
        super(app);
        mApp = app;
        mCluster = cluster;
        mRPU = rpu;

        setSizeFull();
                
        // Breadcrumbs/Menu
        addBreadcrumb(Arrays.asList("Cluster"), "Cluster", new BreadcrumbSelectedListener() {
    		public void breadcrumbSelected(Object selection) {
    			mApp.selectCluster();
    		}        	
        });      
        
        // A selection is cast to Master, so each item from getUserVisibleMasters must be a Master
        // or clicking it throws ClassCastException.
        addBreadcrumb(mCluster.getUserVisibleMasters(), rpu, new BreadcrumbSelectedListener() {
			@Override
			public void breadcrumbSelected(Object selection) {
                        	Master master = (Master) selection;
				mApp.selectMaster(master);
			}
		});
								
		addRPUMenu(rpu, "Config");
		
        FancyCssLayout cssLayout = new FancyCssLayout();
        cssLayout.setSlideEnabled(true);
        cssLayout.setSizeFull();
        addComponent(cssLayout);
        // An expand ratio of 1 gives the sliding layout all the height left after the breadcrumb
        // and menu rows.
        setExpandRatio(cssLayout, 1.0f);
		
		final MainVerticalShadowLayout mainLayout = new MainVerticalShadowLayout("Configuration for " + mRPU.toString(), 
				true, true, true, true);
		mainLayout.addStyleName("fullSize");
        mainLayout.setSizeFull();
        cssLayout.addComponent(mainLayout);       
        
		// config tabs only when control is not disabled by the config file and the user may write
		if (!Config.getPropertyBool("disableControl", false) 
				&& !TORMasterWebinterface.isUserInRole(TORMasterWebinterface.UserRole.ReadOnly)) {
			TabSheet configTabs = new TabSheet();
	        configTabs.setSizeFull();
			
			ConfigTabNetwork networkTab = new ConfigTabNetwork(rpu);
			configTabs.addTab(networkTab, "Network");
			
			RpuConfigTabPower powerTab = new RpuConfigTabPower(app, rpu);
			configTabs.addTab(powerTab, "Power");
			
			mainLayout.addComponentExpanded(configTabs);
		}
		
	}
	
	@Override
	public String getName() {
		// Built from the "config_rpu-" prefix and the RPU's host address text, so each RPU yields
		// its own view name, distinct from the management view's "mgmt_rpu-" names.
		return "config_rpu-" + mRPU.getIPAddress().getHostAddress();
	}
        
        /**
         * Implements Serializable pattern
         */
        @Override
        public Object readResolve() {
            // Runs on deserialization and returns this same instance with the transient model
            // references left null.
            mCluster = null;
            mRPU = null;
            return this;
        }

}
