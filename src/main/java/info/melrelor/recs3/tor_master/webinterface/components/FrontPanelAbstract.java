/*
 * Base for the absolutely positioned front panel views of an RCU. The constructor sizes the layout
 * from the subclass's pixel dimensions and adds the subclass's background image as the first
 * child. It also takes the RCU's Ethernet switch number 1 and starts an empty port list for
 * subclasses to fill. getView picks the subclass by RCU type and falls back to Sirius for any
 * other type. The abstract getters run before the subclass constructor body, so they must not
 * depend on subclass fields.
 */
package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.server.Resource;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Embedded;

import info.melrelor.recs3.model.EthernetSwitch;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;

import java.util.LinkedList;
import java.util.List;

public abstract class FrontPanelAbstract extends AbsoluteLayout {
	private static final long serialVersionUID = -3102910342067041291L;
	protected transient RCU mRCU;
	protected transient EthernetSwitch mEthernetSwitch;
	protected transient List<NetworkPort> mPortList;


	public FrontPanelAbstract(RCU rcu) {
		mRCU = rcu;
		setWidth(getWidthPixels(), Unit.PIXELS);
		setHeight(getHeightPixels(), Unit.PIXELS);
		addComponent(new Embedded("", getBackgroundImage()));

		// Subclasses treat a null result as having no switch and then build no switch ports.
		mEthernetSwitch = mRCU.getEthernetSwitch(1);
		mPortList = new LinkedList<>();
	}

	protected abstract Resource getBackgroundImage();

	protected abstract int getWidthPixels();

	protected abstract int getHeightPixels();

	public abstract void updateValues();


	public static FrontPanelAbstract getView(TORMasterWebinterface app, RCU rcu) {
		if(rcu.getType() == RCU.RcuType.ARNEB) {
			return new FrontPanelArneb(app, rcu);
		} else if(rcu.getType() == RCU.RcuType.ANTARES) {
			return new FrontPanelAntares(app, rcu);
		} else if(rcu.getType() == RCU.RcuType.ATLAS) {
			return new FrontPanelAtlas(app, rcu);
		} else {
			return new FrontPanelSirius(app, rcu);
		}
	}

	public Object readResolve() {
		mPortList = null;
		return this;
	}
}
