/*
 * Drives a text LCD for an RPU. The constructor builds four screens: device address, health with
 * PSU count, on-count with power and a load bar, and per-supply power-good states. update
 * refreshes the kept widgets from an RPU model, which the assert expects. When isAvailable() is
 * false no widgets exist and update returns at once.
 */
package info.melrelor.recs3.comm.lcd;

import info.melrelor.recs3.comm.lcd.interfaces.IScreen;
import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.Powersupply;
import info.melrelor.recs3.model.RPU;

import org.boncey.lcdjava.HBarWidget;
import org.boncey.lcdjava.StringWidget;

/**
 * The simple LCD model for RPU devices.
 */
public class RPULCD extends AbstractLcdProc {

	/** Absolute maximum length of the power usage bar. */
	private static final int POWERUSAGE_BAR_MAXLEN = 60;

	private final StringWidget mIP;

	private final StringWidget mHealth;
	private final StringWidget mPSUCount;

	private final StringWidget mPSUOnUsage;
	private final HBarWidget mPowerUsageBar;

	private final StringWidget mOnLine1, mOnLine2;

	public RPULCD(RPU rpu) {

		// Every final field, including the bar, must be assigned even when no display is present;
		// update checks isAvailable() before touching any of them.
		if(!isAvailable()) {
			mPowerUsageBar = null;
			mIP = mHealth = mPSUCount = mPSUOnUsage = mOnLine1 = mOnLine2 = null;
			return;
		} 

		// Screen 1: Information about the RPU
		IScreen deviceScreen = addScreen("deviceScreen");

		StringWidget.construct(deviceScreen, 3, 1, "RECS|Box RPU").activate();

		mIP = StringWidget.construct(deviceScreen, 1, 2, rpu.getIPAddress().getHostAddress());
		mIP.activate();

		// Screen 2: Health information
		IScreen healthScreen = addScreen("healthScreen");

		StringWidget.construct(healthScreen, 1, 1, "Health:").activate();
		mHealth = StringWidget.construct(healthScreen, 9, 1, "?");
		mHealth.activate();

		mPSUCount = StringWidget.construct(healthScreen, 1, 2, "? PSUs install.");
		mPSUCount.activate();

		// Screen 3: Power information bar
		IScreen powerScreen = addScreen("powerScreen");

		mPSUOnUsage = StringWidget.construct(powerScreen, 1, 1, "? on, ? W");
		mPSUOnUsage.activate();

		// The bar sits between '[' at column 1 and ']' at column 12, starting at column 2 with
		// length 0 until the first update.
		StringWidget.construct(powerScreen, 1, 2, "[").activate();
		mPowerUsageBar = HBarWidget.construct(powerScreen, 2, 2, 0);
		mPowerUsageBar.activate();
		StringWidget.construct(powerScreen, 12, 2, "]").activate();
		StringWidget.construct(powerScreen, 13, 2, "Load").activate();

		// Screen 4: Slot states
		IScreen onScreen = addScreen("onScreen");
		StringWidget.construct(onScreen, 1, 1, "0=Off L").activate();
		mOnLine1 = StringWidget.construct(onScreen, 10, 1, "00000");
		mOnLine1.activate();
		StringWidget.construct(onScreen, 16, 1, "E").activate();
		StringWidget.construct(onScreen, 1, 2, "1=On  R").activate();
		mOnLine2 = StringWidget.construct(onScreen, 10, 2, "00000");
		mOnLine2.activate();
		StringWidget.construct(onScreen, 16, 2, "E").activate();
	}

	@Override
	public void update(Master model) {
		if(!isAvailable())
			return;
		assert model instanceof RPU : "Didn't get RPU model.";
		
		mIP.setText(((RPU) model).getIPAddress().getHostAddress());

		mHealth.setText(model.getHealth().toString());
		mPSUCount.setText(Integer.toString(((RPU) model).getPowersupplies().size()) + " PSUs install.");

		double powerUsage = ((RPU) model).getPowerUsage().getValue();
		mPSUOnUsage.setText(Integer.toString((int) ((RPU) model).getOnSuppliesCount().getValue()) + " on, "
				+ (int) powerUsage + " W");
		// Bar length scales usage against getMaximumPower() up to 60. Example: 1500 W of 3000 W
		// gives 60*1500/3000 = 30.
		mPowerUsageBar.setLength((int) (POWERUSAGE_BAR_MAXLEN * powerUsage / ((RPU) model).getMaximumPower()));

		StringBuffer state1 = new StringBuffer();
		StringBuffer state2 = new StringBuffer();

		for(int i = 1; i <= 5; ++i) {
			Powersupply p = ((RPU) model).getPowersupply(i);
			if(p == null)
				state1.append('-');
			else if(p.isPowerGood().getValue() > 0)
				state1.append('1');
			else
				state1.append('0');

			p = ((RPU) model).getPowersupply(11 - i);
			if(p == null)
				state2.append('-');
			else if(p.isPowerGood().getValue() > 0)
				state2.append('1');
			else
				state2.append('0');
		}

		mOnLine1.setText(state1.toString());
		mOnLine2.setText(state2.toString());
	}
}
