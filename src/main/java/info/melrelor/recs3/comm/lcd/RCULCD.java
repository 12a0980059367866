/*
 * Drives a text LCD for an RCU. The constructor lays out four screens of string widgets: device
 * address, health with CPU count, on-count with power and average temperature, and per-baseboard
 * on states. It keeps handles to the widgets whose text changes, and update rewrites those from a
 * fresh RCU model. When isAvailable() is false nothing is built and update does nothing.
 */
package info.melrelor.recs3.comm.lcd;

import info.melrelor.recs3.comm.lcd.interfaces.IScreen;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.RCU;

import org.boncey.lcdjava.StringWidget;

/**
 * The simple LCD model for RCU devices.
 */
public class RCULCD extends AbstractLcdProc {

	private final StringWidget mIP;

	private final StringWidget mHealth;

	private final StringWidget mCPUCount;

	private final StringWidget mCPUOnUsage;
	
	private final StringWidget mAvgTemp;
	
	private final StringWidget mOnLine1, mOnLine2;

	public RCULCD(RCU rcu) {

		// The fields are final, so the unavailable path must still assign each of them; the nulls
		// are never dereferenced because update returns early on the same check.
		if(!isAvailable()) {
			mIP = mHealth = mCPUCount = mCPUOnUsage = mAvgTemp = mOnLine1 = mOnLine2 = null;
			return;
		} 

		// Screen 1: Information about the RCU
		IScreen deviceScreen = addScreen("deviceScreen");

		StringWidget.construct(deviceScreen, 3, 1, "RECS|Box RCU").activate();

		mIP = StringWidget.construct(deviceScreen, 1, 2, rcu.getIPAddress().getHostAddress());
		mIP.activate();

		// Screen 2: Health information
		IScreen healthScreen = addScreen("healthScreen");

		StringWidget.construct(healthScreen, 1, 1, "Health:").activate();
		mHealth = StringWidget.construct(healthScreen, 9, 1, "?");
		mHealth.activate();

		mCPUCount = StringWidget.construct(healthScreen, 1, 2, "? CPUs install.");
		mCPUCount.activate();

		// Screen 3: Power information
		IScreen powerScreen = addScreen("powerScreen");

		mCPUOnUsage = StringWidget.construct(powerScreen, 1, 1, "? on, ? W");
		mCPUOnUsage.activate();

		StringWidget.construct(powerScreen, 1, 2, "Avg. Temp:").activate();
		mAvgTemp = StringWidget.construct(powerScreen, 12, 2, "? °C");
		mAvgTemp.activate();

		// Screen 4: Slot states
		IScreen onScreen = addScreen("onScreen");
		StringWidget.construct(onScreen, 1, 1, "0=Off L").activate();
		mOnLine1 = StringWidget.construct(onScreen, 8, 1, "000000000");
		mOnLine1.activate();
		StringWidget.construct(onScreen, 1, 2, ">0=On R").activate();
		mOnLine2 = StringWidget.construct(onScreen, 8, 2, "000000000");
		mOnLine2.activate();
	}

	@Override
	public void update(Master model) {
		if(!isAvailable() || !(model instanceof RCU))
			return;
		// An embedded RPU (DURIN) shares this display and hands its RPU model here: it is skipped.
		assert model instanceof RCU : "Didn't get RCU model.";
		mIP.setText(((RCU) model).getIPAddress().getHostAddress());
		mHealth.setText(model.getHealth().toString());
		mCPUCount.setText(Integer.toString(((RCU) model).getNodes().size()) + " CPUs install.");

		mCPUOnUsage.setText(Integer.toString((int) ((RCU) model).getOnNodeCount().getValue()) + " on, "
				+ (int) ((RCU) model).getPowerUsage().getValue() + " W");
		mAvgTemp.setText(Integer.toString((int) ((RCU) model).getAverageTemperature().getValue()) + " C");
		
		StringBuilder state1 = new StringBuilder();
		StringBuilder state2 = new StringBuilder();
		for(int i = 1; i <= 9; ++i) {
			Baseboard b = ((RCU) model).getBaseboard(i);
			if(b == null)
				state1.insert(0, "-");
			else
				state1.insert(0, (int)b.getOnNodes().getValue());
			
			b = ((RCU) model).getBaseboard(19-i);
			if(b == null)
				state2.insert(0, "-");
			else
				state2.insert(0, (int)b.getOnNodes().getValue());
		}
		mOnLine1.setText(state1.toString());
		mOnLine2.setText(state2.toString());
	}
}
