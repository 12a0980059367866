package info.melrelor.recs3.tor_master.webinterface.components;

import info.melrelor.recs3.model.RCU;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * Front panels of the RCU config's Switch tab.
 */
public class FrontPanelTest {

	/** An RCU without Ethernet switch 1: the Switch tab's refresh of its front panel does not fail. */
	@Test
	public void refreshWithoutSwitch() {
		RCU rcu = (RCU) Proxy.newProxyInstance(RCU.class.getClassLoader(), new Class<?>[] { RCU.class },
				(proxy, method, args) -> null);
		new FrontPanelArneb(null, rcu).updateValues();
		new FrontPanelAntares(null, rcu).updateValues();
	}
}
