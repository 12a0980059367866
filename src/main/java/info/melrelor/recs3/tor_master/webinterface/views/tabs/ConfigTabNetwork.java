/*
 * Builds a panel that reads one master's network configuration over RPC, shows IP address,
 * netmask, gateway and DNS as editable fields, and offers a Save button. Save validates the
 * entered values and hands the new configuration, with the TOR master, to NetworkConfiguration for
 * distribution. It then asks the target master itself to change its address. If the configuration
 * cannot be read, only error labels are shown and there is no Save button.
 */
package info.melrelor.recs3.tor_master.webinterface.views.tabs;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import info.melrelor.recs3.RPC.IMasterCommands;
import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.util.NetworkConfig;
import info.melrelor.recs3.tor_master.webinterface.TORMasterAccessSingleton;
import info.melrelor.recs3.tor_master.webinterface.components.Whitespace;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.utils.NetworkConfiguration;

import java.io.IOException;
import java.net.UnknownHostException;

import org.apache.commons.cli2.validation.InvalidArgumentException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import redstone.xmlrpc.XmlRpcFault;

/**
 * Tab to configure the network settings of a master.
 */
@SuppressWarnings("serial")
public class ConfigTabNetwork extends VerticalLayout {
	private static final long serialVersionUID = 1146761622439820312L;
	/**
	 * Fields are built once and read by the Save listener, so it always sends what is currently
	 * typed.
	 */
	private final TextField mIpAddr = new TextField("IP address:");
	private final TextField mNetmask = new TextField("Netmask:");
	private final TextField mGateway = new TextField("Gateway:");
	private final TextField mDns = new TextField("DNS:");
	private transient Master mMaster;
	private static final Logger mLog = LogManager.getLogger();
	
	public ConfigTabNetwork(Master master) {
		mMaster = master;
		Component networkSettingsComp = getNetworkSettingsComponent();
		addComponent(networkSettingsComp);
		// The expanding whitespace takes the remaining height, keeping the settings panel at the
		// top.
		Whitespace ws = new Whitespace();
		ws.setSizeFull();
		addComponent(ws);
		setExpandRatio(ws, 1.0f);
	}
	
	private Component getNetworkSettingsComponent() {
		Panel networkSettingsPanel = new Panel("Network settings");
		networkSettingsPanel.setWidth(100.0f, Unit.PERCENTAGE);
		VerticalLayout vertLayout = new VerticalLayout();
		vertLayout.setMargin(true);
		FormLayout networkSettings = new FormLayout();
		vertLayout.addComponent(networkSettings);
		
		// Stays null when reading fails, which selects the error branch below; after a caught
		// exception two labels appear, the detailed one and the generic one.
		NetworkConfig conf = null;
		
		try {
			conf = mMaster.getNetworkConfig();
		} catch (XmlRpcFault e1) {
			vertLayout.addComponent(new Label("Error: Could not read network config: " + e1.toString()));
		} catch (InvalidArgumentException e) {
			vertLayout.addComponent(new Label("Error: Could not read network config: " + e.toString()));
		}
		
		if (conf == null) {
			vertLayout.addComponent(new Label("Error: Could not read network config."));
		} else {
			mIpAddr.setValue(conf.getIPAddress());
			mNetmask.setValue(conf.getNetmask());
			// Gateway and DNS may be null and are shown as empty text; IP address and netmask are
			// set as returned.
			mGateway.setValue(conf.getGateway() == null ? "" : conf.getGateway());
			mDns.setValue(conf.getDNSServer() == null ? "" : conf.getDNSServer());
			networkSettings.addComponent(mIpAddr);
			networkSettings.addComponent(mNetmask);
			networkSettings.addComponent(mGateway);
			networkSettings.addComponent(mDns);
			
			Button cmdSave = new Button("Save");
			cmdSave.setIcon(Resources.ICON_SAVE);
			cmdSave.addClickListener(new Button.ClickListener() {
				private static final long serialVersionUID = -1591748761011162430L;

				@Override
				public void buttonClick(Button.ClickEvent event) {
					NetworkConfig newConf = new NetworkConfig(mIpAddr.getValue(),
							mNetmask.getValue(), mGateway.getValue(),
							mDns.getValue());
					
					try {
						// Invalid input stops here, before anything is sent to any master.
						newConf.tryConvert(); // Check if values are correct (throws exception if not)
						// Local
						// Telling the master of this process re-points mMaster to the new address
						final IMasterCommands target = mMaster.getMasterInstance();
						try {
							// Runs before this master's own address is changed. An IOException
							// here is logged and shown, and does not stop the remote change.
							NetworkConfiguration.distributeNewNetworkConfig(
									mMaster,
									newConf,
									TORMasterAccessSingleton
											.getInstance()
											.getTORMaster());
						} catch (IOException e) {
							mLog.error("Could not distribute new network config to all masters: " + e.getMessage());
							Notification.show("Not all masters know the new address.",
									e.getMessage(),
									Notification.Type.WARNING_MESSAGE);
						}
						
						// Remote
						// A master that applies the change restarts during the call, so the call then
						// ends in an exception; false means the configuration was not written.
						try {
							// Returning on false skips the success message; a thrown exception is
							// only logged and still falls through to it.
							if (!target.changeIPaddress(newConf.serialize())) {
								Notification.show("IP configuration not saved.",
										"The master could not apply the new configuration.",
										Notification.Type.ERROR_MESSAGE);
								return;
							}
						} catch (Exception e) {
							mLog.error("Could not change network config on Master + " + mMaster + ": " + e.getMessage());
						}
						Notification.show("New IP configuration saved.",
								"Please wait for the system to finish the reboot, "
								+ "then connect to the new IP. "
								+ "The reboot can take several minutes.",
								Notification.Type.TRAY_NOTIFICATION);
						
					} catch (UnknownHostException e) {
						Notification.show("IP configuration invalid.",
								"Please check the given configuration.",
								Notification.Type.ERROR_MESSAGE);
					}
				}
				
			});
			
			vertLayout.addComponent(cmdSave);
			vertLayout.setComponentAlignment(cmdSave, Alignment.BOTTOM_RIGHT);
		}
		
		networkSettingsPanel.setContent(vertLayout);
		return networkSettingsPanel;
	}
	
	/**
	 * Called by Java serialization on the restored tab; the same instance is kept, and the text
	 * fields keep their values while the master reference is dropped.
	 */
	public Object readResolve() {
		mMaster = null; // Force refresh on resume
		return this;
	}
}
