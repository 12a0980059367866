/*
 * Front panel for ANTARES RCUs. When switch 1 exists, it builds five port indicators. The first
 * four are bound to front virtual ports 1 to 4 through the hardware config's mapping to physical
 * switch port positions; the fifth shows a fixed 100 Mbit full-duplex link. All five are pinned at
 * fixed pixel spots on the background. updateValues repeats the four lookups and refreshes only
 * those links.
 */
package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.server.Resource;

import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.Switch;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;

public class FrontPanelAntares extends FrontPanelAbstract {
	private static final long serialVersionUID = -5105302900806584818L;

	/**
	 * Shadows the inherited mRCU; both hold the same RCU after construction, and this class's code
	 * reads this copy.
	 */
	private transient RCU mRCU;

	public FrontPanelAntares(TORMasterWebinterface app, RCU rcu) {
		super(rcu);
		mRCU = rcu;

		// With no switch the port list stays empty and updateValues() does nothing.
		if(mEthernetSwitch != null) {
			// Lookup chain: the virtual front port (FRONT, n, 0, "") maps through the hardware
			// config to a physical switch port position, whose current link state seeds the
			// indicator.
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

			// A constant link with no switch lookup; updateValues never touches index 4.
			mPortList.add(new NetworkPort(Switch.PortLink.UP_100_FULL_DUPLEX));

			// List order fixes placement: 0 and 1 on the top row and 2 and 3 below them, 28 px
			// apart horizontally and 24 px vertically, with index 4 alone further right.
			addComponent(mPortList.get(0), "left: 504px; top: 16px;");
			addComponent(mPortList.get(1), "left: 532px; top: 16px;");
			addComponent(mPortList.get(2), "left: 504px; top: 40px;");
			addComponent(mPortList.get(3), "left: 532px; top: 40px;");
			addComponent(mPortList.get(4), "left: 623px; top:  8px;");
		}
	}

	@Override
	protected Resource getBackgroundImage() {
		return Resources.RCU_ANTARES_FRONTPANEL;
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
		// Mirrors the constructor: without a switch the list is empty, and get(0) would throw
		// IndexOutOfBoundsException.
		if (mEthernetSwitch == null) {
			return;
		}
		// Indices 0 to 3 must match the virtual port numbers 1 to 4 used at construction.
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

	@Override
	public Object readResolve() {
		mRCU = null;
		return this;
	}
}
