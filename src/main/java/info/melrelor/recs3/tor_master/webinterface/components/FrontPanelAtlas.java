/*
 * Front panel for ATLAS RCUs: it shows a background image and keeps a single fixed 100 Mbit
 * full-duplex port entry in the list without placing it on the layout. No switch port is looked
 * up, so updateValues has nothing to refresh.
 */
package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.server.Resource;

import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.Switch;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;

public class FrontPanelAtlas extends FrontPanelAbstract {
	private static final long serialVersionUID = -8309129719423608964L;

	public FrontPanelAtlas(TORMasterWebinterface app, RCU rcu) {
		super(rcu);

		mPortList.add(new NetworkPort(Switch.PortLink.UP_100_FULL_DUPLEX));
	}

	@Override
	protected Resource getBackgroundImage() {
		return Resources.RPU_ALASCO_FRONTPANEL;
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
		// Nothing to do
	}
}
