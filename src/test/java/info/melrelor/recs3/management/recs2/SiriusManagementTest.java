package info.melrelor.recs3.management.recs2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import info.melrelor.recs3.simulation.SiriusSimulationCommunicator;

/**
 * Node commands of the Sirius board on the project's simulated board: on toggles, hard off only switches off.
 */
public class SiriusManagementTest {

	@Test
	public void hardOffLeavesOffNodeOffAndSwitchesOnNodeOff() throws Exception {
		SiriusManagement management = new SiriusManagement(new SiriusSimulationCommunicator());
		management.nodePowerHardOff(11, 0);
		management.updateSensorValues();
		assertEquals(0, management.getNodePowerState(11, 0));

		management.nodePowerOn(11, 0);
		management.updateSensorValues();
		assertEquals(1, management.getNodePowerState(11, 0));

		management.nodePowerHardOff(11, 0);
		management.updateSensorValues();
		assertEquals(0, management.getNodePowerState(11, 0));
	}
}
