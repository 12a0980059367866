/*
 * Fallback panel that getView returns for RCU types other than ARNEB, ANTARES and ATLAS. It has
 * the same 871 by 80 size, no port indicators and nothing to refresh.
 */
package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.server.Resource;

import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;

public class FrontPanelSirius extends FrontPanelAbstract {
	private static final long serialVersionUID = 3549193458059573802L;

	public FrontPanelSirius(TORMasterWebinterface app, RCU rcu) {
		super(rcu);
	}

	@Override
	protected Resource getBackgroundImage() {
		// The base constructor still adds an Embedded, here with a null source.
		return null;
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
