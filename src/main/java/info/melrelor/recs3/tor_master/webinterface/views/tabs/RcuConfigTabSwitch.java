/*
 * Shows a rack unit's switch setup as a front panel view plus a table with one row per virtual
 * Ethernet port, holding that port's VLAN settings. The constructor builds both panels, then fills
 * the table once from the EthernetSwitchManager through updateVlanTable. A Refresher then updates
 * only the front panel on the app's interval, so the table keeps its values until the tab is
 * rebuilt. For admins, Save compares each row's VLAN ID text with the switch and writes back only
 * the lists that differ. The three transient manager and config fields are set together in the
 * constructor and shared by every method.
 */
package info.melrelor.recs3.tor_master.webinterface.views.tabs;

import com.github.wolfie.refresher.Refresher;
import com.vaadin.data.Property;
import com.vaadin.data.util.BeanContainer;
import com.vaadin.data.util.BeanItem;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

import info.melrelor.recs3.management.EthernetSwitchManager;
import info.melrelor.recs3.management.hardwareconfig.AbstractRcuHardwareConfiguration;
import info.melrelor.recs3.model.EthernetSwitch;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.Switch;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.components.FrontPanelAbstract;
import info.melrelor.recs3.tor_master.webinterface.utils.VaadinTableVlanBean;
import info.melrelor.recs3.utils.Utils;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RcuConfigTabSwitch extends VerticalLayout implements Property.ValueChangeListener {
	private static final long serialVersionUID = 3343194087159562502L;

	/**
	 * Not final because readResolve clears it after deserialization.
	 */
	private transient RCU mRCU;
	private final transient EthernetSwitchManager mEthernetSwitchManager;
	private final transient Table mVlanTable;
	private final transient AbstractRcuHardwareConfiguration mHardwareConfig;
	/**
	 * Item ids are the plain virtual port names. Both Save and updateVlanTable look rows up by
	 * those names, even when the shown portName later gets a suffix.
	 */
	private final transient BeanContainer<String, VaadinTableVlanBean> mVlanBean;
	private final transient FrontPanelAbstract mFrontPanel;
	private final static Logger mLog = LogManager.getLogger();

	public RcuConfigTabSwitch(TORMasterWebinterface app, RCU rcu) {
		mRCU = rcu;
		mEthernetSwitchManager = mRCU.getEthernetSwitchManager();
		mHardwareConfig = mRCU.getHardwareConfig();
		mVlanTable = new Table();
		mVlanBean = new BeanContainer<>(VaadinTableVlanBean.class);
		mVlanBean.setBeanIdProperty("portName");
		
		mFrontPanel = FrontPanelAbstract.getView(app, rcu);

		setSpacing(true);
		// getVlanConfigComponent must run before updateVlanTable, because it creates the container
		// items. Otherwise getItem would return null for every port.
		addComponent(getFrontpanelComponent(app, rcu));
		addComponent(getVlanConfigComponent());
		updateVlanTable();

		Refresher refresher = new Refresher();
		refresher.setRefreshInterval(app.getViewRefreshInterval());
		// Each refresh updates only the front panel. The VLAN table is not reloaded.
		refresher.addListener(new Refresher.RefreshListener() {
			private static final long serialVersionUID = 7624519680335606326L;

			@Override
			public void refresh(Refresher source) {
				updateValues();
			}
		});
		addExtension(refresher);

		// For every switch, two debug lines are logged: the VLAN IDs of each port index, then the
		// link state of each port index. Both cover ports 0 up to the hardware config's port count
		// minus one.
		if (mLog.isDebugEnabled()) {
			// Debug output is active, print configuration of switches
			for (EthernetSwitch sw : mEthernetSwitchManager.getSwitches().values()) {
				StringBuilder dbg = new StringBuilder("VLAN config on switch ");
				dbg.append(sw.getID() + ": ");
				for (int i = 0; i < mHardwareConfig.getEthernetSwitchPortCount(); i++) {
					dbg.append(sw.getPortVlanIDs(i) + ", ");
				}
				mLog.debug(dbg);
				dbg = new StringBuilder("Port links on switch ");
				dbg.append(sw.getID() + ": ");
				for (int i = 0; i < mHardwareConfig.getEthernetSwitchPortCount(); i++) {
					dbg.append(sw.getPortLink(i) + ", ");
				}
				mLog.debug(dbg);
			}
		}
	}

	private Component getFrontpanelComponent(TORMasterWebinterface app, RCU rcu) {
		// Front panel
		Panel switchPanel = new Panel("Frontpanel");
		switchPanel.setSizeFull();
		switchPanel.setContent(mFrontPanel);
		return switchPanel;
	}

	private Component getVlanConfigComponent() {
		// Port properties
		Panel vlanConfigPanel = new Panel("VLAN configuration");
		vlanConfigPanel.setWidth(100, Sizeable.Unit.PERCENTAGE);
		final CssLayout layout = new CssLayout();
		layout.setSizeFull();

		// Add VLAN ports
		for (Switch.VirtualSwitchPort virtualEthPort : mHardwareConfig.getVirtualEthPorts()) {
			VaadinTableVlanBean vlanBean = new VaadinTableVlanBean();
			// Each bean starts empty. updateVlanTable fills in its fields later.
			mVlanBean.addItem(virtualEthPort.name, vlanBean);
		}

		// Configure VLAN Table
		mVlanTable.setContainerDataSource(mVlanBean);
		// The page length equals the number of ports, so every row shows without table scrolling.
		mVlanTable.setPageLength(mVlanBean.size());
		// Sorting uses the displayed name, including any "(not installed)" suffix.
		mVlanTable.setSortContainerPropertyId("portName");
		mVlanTable.setSortEnabled(true);
		mVlanTable.setVisibleColumns(new Object[] { "portName", "portFrameTypeSelect", "portVIDs", "portPVID", "portIngressFilterCheckBox" });
		mVlanTable.setColumnHeader("portName", "Port Name");
		mVlanTable.setColumnHeader("portIngressFilterCheckBox", "Ingress Filtering");
		mVlanTable.setColumnHeader("portFrameTypeSelect", "Frame Type");
		mVlanTable.setColumnHeader("portVIDs", "VLAN IDs");
		mVlanTable.setColumnHeader("portPVID", "Default incoming VLAN ID (PVID)");
		mVlanTable.setColumnHeader("portTxTagSelect", "TX Tag");
		mVlanTable.setSizeFull();
		mVlanTable.setImmediate(true);
		mVlanTable.setSelectable(true);

		layout.addComponent(mVlanTable);
		// The role is checked once, while the panel is built. Users who are not admins never get a
		// Save button.
		if (TORMasterWebinterface.isUserInRole(TORMasterWebinterface.UserRole.Admin)) {
			// Display save button
			HorizontalLayout buttonsLayout = new HorizontalLayout();
			buttonsLayout.setSpacing(true);
			buttonsLayout.setSizeFull();
			Button saveBtn = new Button("Save");
			saveBtn.addClickListener(new Button.ClickListener() {
				private static final long serialVersionUID = 5810468240697364157L;

				@Override
				public void buttonClick(Button.ClickEvent event) {
					for (Switch.VirtualSwitchPort virtualEthPort : mHardwareConfig.getVirtualEthPorts()) {
						BeanItem<VaadinTableVlanBean> item = mVlanBean.getItem(virtualEthPort.name);
						// Check if list of VLAN IDs has changed
						if (!Utils.getCommaSeparatedStrFromList(mEthernetSwitchManager.getPortVlanIDs(virtualEthPort)).equals(item.getBean().getPortVIDs().getValue())) {
							mLog.debug("Have to change VLAN IDs for port " + virtualEthPort.name);
							// Has changed yes
							List<Integer> vlanIDs = new LinkedList<>();
							// For example, the text "10, 20," splits into "10", " 20" and "". The
							// pieces are trimmed and the empty one is dropped, which gives [10,
							// 20]. A piece that is not an integer makes parseInt throw. That stops
							// the loop, so earlier ports are already written and later ones are
							// left untouched.
							for (String s : item.getBean().getPortVIDs().getValue().split(",")) {
								if (!s.trim().isEmpty()) {
									vlanIDs.add(Integer.parseInt(s.trim()));
								}
							}
							mEthernetSwitchManager.setPortVlanIDs(virtualEthPort, vlanIDs);
						}
					}
					// This is reached only if every port was handled without an exception.
					Notification.show("Settings saved", Notification.Type.HUMANIZED_MESSAGE);
				}
			});
			buttonsLayout.addComponent(saveBtn);
			buttonsLayout.setComponentAlignment(saveBtn, Alignment.BOTTOM_RIGHT);
			layout.addComponent(buttonsLayout);
		}
		vlanConfigPanel.setContent(layout);
		return vlanConfigPanel;
	}

	/**
	 * Updates the vlan table by getting the values from the switch and
	 * displaying them on the table
	 */
	private void updateVlanTable() {
		for (Switch.VirtualSwitchPort virtualEthPort : mHardwareConfig.getVirtualEthPorts()) {
			BeanItem<VaadinTableVlanBean> item = mVlanBean.getItem(virtualEthPort.name);
			// Only NODE ports are checked against installed nodes, using nodeNr reduced by one as
			// the lookup value. All other port types keep their plain name.
			if (virtualEthPort.type == Switch.VirtualSwitchPort.Type.NODE) {
				if (mRCU.getNodeByAddress(virtualEthPort.baseboardBackplaneNr, virtualEthPort.nodeNr - 1) == null) {
					item.getBean().setPortName(virtualEthPort.name + " (not installed)");
				}
				else {
					item.getBean().setPortName(virtualEthPort.name);
				}
			}
			else {
				item.getBean().setPortName(virtualEthPort.name);
			}
			item.getBean().getPortVlanTypeSelect().select(mEthernetSwitchManager.getPortVlanType(virtualEthPort));
			item.getBean().getPortIngressFilterCheckBox().setValue(mEthernetSwitchManager.isIngressFilterActive(virtualEthPort));
			item.getBean().getPortFrameTypeSelect().select(mEthernetSwitchManager.getPortFrameType(virtualEthPort));
			item.getBean().getPortVlanModeSelect().select(mEthernetSwitchManager.getPortVlanMode(virtualEthPort));
			item.getBean().getPortPVID().setValue(Integer.toString(mEthernetSwitchManager.getPortVlanDefaultID(virtualEthPort)));
			item.getBean().getPortVIDs().setValue(Utils.getCommaSeparatedStrFromList(mEthernetSwitchManager.getPortVlanIDs(virtualEthPort)));
			item.getBean().getPortTxTagSelect().select(mEthernetSwitchManager.getPortTxTag(virtualEthPort));
			// Save writes only the VLAN IDs, so the other port settings are shown read-only
			item.getBean().getPortFrameTypeSelect().setReadOnly(true);
			item.getBean().getPortPVID().setReadOnly(true);
			item.getBean().getPortIngressFilterCheckBox().setReadOnly(true);
		}
		// The sort runs again because the port names may have just changed.
		mVlanTable.sort();
	}

	private void updateValues() {
		mFrontPanel.updateValues();
	}

	@Override
	public void valueChange(Property.ValueChangeEvent event) {
	}

	/**
	 * The instance itself is returned after deserialization. The other transient fields come back
	 * null by Java serialization rules.
	 */
	private Object readResolve() {
		// Replace transient object with NULL
		mRCU = null;
		return this;
	}
}
