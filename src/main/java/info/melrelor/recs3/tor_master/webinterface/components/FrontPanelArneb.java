/*
 * Front panel for ARNEB RCUs with the same five-port layout as the ANTARES panel. Front virtual
 * ports 1 to 4 resolve through the inherited RCU's hardware config to physical positions on switch
 * 1, and a fifth indicator shows a fixed 100 Mbit full-duplex link. updateValues refreshes only
 * the four switch-backed indicators.
 */
package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.server.Resource;

import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.Switch;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;

public class FrontPanelArneb extends FrontPanelAbstract {
	private static final long serialVersionUID = -2940712641623369193L;

	public FrontPanelArneb(TORMasterWebinterface app, RCU rcu) {
		super(rcu);

		// With no switch the list stays empty and updateValues() does nothing.
		if(mEthernetSwitch != null) {
			// Resolves the virtual front port (FRONT, n, 0, "") to a physical switch port position
			// and seeds the indicator with that port's current link state.
			mPortList.add(new NetworkPort(mEthernetSwitch.getPortLink(
					mRCU.getHardwareConfig().getSwitchPortConfig(
							new Switch.VirtualSwitchPort(
									Switch.VirtualSwitchPort.Type.FRONT,
									1,
									0,
									"")).switchPortPosition)));

			mPortList.add(new NetworkPort(mEthernetSwitch.getPortLink(
					mRCU.getHardwareConfig().getSwitchPortConfig(
							new Switch.VirtualSwitchPort(
									Switch.VirtualSwitchPort.Type.FRONT,
									2,
									0,
									"")).switchPortPosition)));

			mPortList.add(new NetworkPort(mEthernetSwitch.getPortLink(
					mRCU.getHardwareConfig().getSwitchPortConfig(
							new Switch.VirtualSwitchPort(
									Switch.VirtualSwitchPort.Type.FRONT,
									3,
									0,
									"")).switchPortPosition)));

			mPortList.add(new NetworkPort(mEthernetSwitch.getPortLink(
					mRCU.getHardwareConfig().getSwitchPortConfig(
							new Switch.VirtualSwitchPort(
									Switch.VirtualSwitchPort.Type.FRONT,
									4,
									0,
									"")).switchPortPosition)));

			// Fixed link value, never looked up and never refreshed.
			mPortList.add(new NetworkPort(Switch.PortLink.UP_100_FULL_DUPLEX));

			// The same grid as the ANTARES panel but one pixel further left: two columns 28 px
			// apart on two rows 24 px apart, with index 4 alone to the right.
			addComponent(mPortList.get(0), "left: 503px; top: 16px;");
			addComponent(mPortList.get(1), "left: 531px; top: 16px;");
			addComponent(mPortList.get(2), "left: 503px; top: 40px;");
			addComponent(mPortList.get(3), "left: 531px; top: 40px;");
			addComponent(mPortList.get(4), "left: 623px; top:  8px;");
		}
	}

	@Override
	protected Resource getBackgroundImage() {
		return Resources.RCU_ARNEB_FRONTPANEL;
	}

	@Override
	protected int getWidthPixels() {
		return 871;
	}

	@Override
	protected int getHeightPixels() {
		return 80;
	}

	@Override
	public void updateValues() {
		// Without a switch the constructor added no ports, so reading the list would throw.
		if (mEthernetSwitch == null) {
			return;
		}
		// Indices 0 to 3 correspond to virtual front ports 1 to 4, the order in which they were
		// added.
		mPortList.get(0).setPortLink(mEthernetSwitch.getPortLink(
				mRCU.getHardwareConfig().getSwitchPortConfig(
						new Switch.VirtualSwitchPort(
								Switch.VirtualSwitchPort.Type.FRONT,
								1,
								0,
								"")).switchPortPosition));

		mPortList.get(1).setPortLink(mEthernetSwitch.getPortLink(
				mRCU.getHardwareConfig().getSwitchPortConfig(
						new Switch.VirtualSwitchPort(
								Switch.VirtualSwitchPort.Type.FRONT,
								2,
								0,
								"")).switchPortPosition));

		mPortList.get(2).setPortLink(mEthernetSwitch.getPortLink(
				mRCU.getHardwareConfig().getSwitchPortConfig(
						new Switch.VirtualSwitchPort(
								Switch.VirtualSwitchPort.Type.FRONT,
								3,
								0,
								"")).switchPortPosition));

		mPortList.get(3).setPortLink(mEthernetSwitch.getPortLink(
				mRCU.getHardwareConfig().getSwitchPortConfig(
						new Switch.VirtualSwitchPort(
								Switch.VirtualSwitchPort.Type.FRONT,
								4,
								0,
								"")).switchPortPosition));
	}
}
