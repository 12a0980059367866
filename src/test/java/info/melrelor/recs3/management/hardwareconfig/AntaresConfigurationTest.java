/*
 * Builds the NODE virtual switch port of each of the six nodes and records the physical position
 * the Antares configuration maps it to. Nodes 1 to 3 go to positions 6, 5 and 4, and nodes 4 to 6
 * to positions 1, 2 and 3.
 */
package info.melrelor.recs3.management.hardwareconfig;

import static org.junit.Assert.assertEquals;

import info.melrelor.recs3.model.Switch;

import org.junit.Test;

/**
 * The switch ports of an Antares RCU's six nodes.
 */
public class AntaresConfigurationTest {

	@Test
	public void everyNodeHasItsOwnSwitchPort() {
		AntaresConfiguration config = new AntaresConfiguration();
		int[] positions = new int[6];
		for (int nr = 1; nr <= 6; nr++) {
			positions[nr - 1] = config.getSwitchPortConfig(
					new Switch.VirtualSwitchPort(Switch.VirtualSwitchPort.Type.NODE, nr, 0, "Node " + nr)).switchPortPosition;
		}
		assertEquals("[6, 5, 4, 1, 2, 3]", java.util.Arrays.toString(positions));
	}
}
