/*
 * Checks the parsing of a switch/port pattern: comma-separated parts grouped per switch, single
 * numbers, closed ranges, and ranges open at either end; malformed text is refused by the
 * constructor.
 */
package info.melrelor.recs3.model.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The port pattern the Marvell switch management reads from its VLAN configuration.
 */
public class EthSwitchNumberRangeTest {

	@Test
	public void matchesSinglePortsRangesAndOpenLimitsPerSwitch() {
		// Here 5-7 still belongs to switch 1, 2/-4 covers ports 0 to 4, 3/10- covers 10 and above,
		// and switch 4 matches nothing.
		EthSwitchNumberRange range = new EthSwitchNumberRange("1/3,5-7, 2/-4, 3/10-");
		assertTrue(range.isNrInRanges(1, 3));
		assertFalse(range.isNrInRanges(1, 4));
		assertTrue(range.isNrInRanges(1, 6));
		assertFalse(range.isNrInRanges(1, 8));
		assertTrue(range.isNrInRanges(2, 0));
		assertFalse(range.isNrInRanges(2, 5));
		assertTrue(range.isNrInRanges(3, 1000));
		assertFalse(range.isNrInRanges(4, 3));
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsTrailingComma() {
		new EthSwitchNumberRange("1/3,");
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsDescendingRange() {
		new EthSwitchNumberRange("1/7-5");
	}
}
