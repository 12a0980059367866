/*
 * Parses a switch and port pattern such as "1/3,5-7, 2/-4" into lists of inclusive port ranges for
 * each switch, then answers whether a given switch and port fall inside any of them. The
 * constructor fills the map once, and isNrInRanges only reads it.
 */
package info.melrelor.recs3.model.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.math.NumberRange;

public class EthSwitchNumberRange {
	
	private final Map<Integer, List<NumberRange>> mRanges;

	public EthSwitchNumberRange(String pattern)
	{
		// Switch entries are separated by a comma followed by a space, while ports within an entry
		// use a bare comma, so "1/3,5-7, 2/9" yields two entries.
		String[] switchAndPorts = pattern.split(", ", 0);
		mRanges = new HashMap<Integer, List<NumberRange>>(switchAndPorts.length);
		for (int i = 0; i < switchAndPorts.length; i++) {
			try {
				Integer switchNr = Integer.parseInt(switchAndPorts[i].split("/")[0]);
				// each switch keeps its own list of port ranges
				List<NumberRange> portNumberRanges = mRanges.containsKey(switchNr)
						? mRanges.get(switchNr) : new LinkedList<NumberRange>();
				
				String portsPattern = switchAndPorts[i].split("/")[1];
				// A limit of -1 keeps empty items, so a trailing comma gives an empty port string
				// that matches neither pattern and is rejected.
				String[] ports = portsPattern.split(",", -1);
				
				for (int j = 0; j < ports.length; j++) {
					if (ports[j].matches("\\d+")) {
						portNumberRanges.add(new NumberRange(
								Integer.valueOf(ports[j]),
								Integer.valueOf(ports[j])));
					} else if (ports[j].matches("\\d*-\\d*")) {
						String[] limits = ports[j].split("-", -1);
						// An open lower or upper end becomes 0 or Integer.MAX_VALUE: "-4" gives
						// 0..4, "10-" gives 10..MAX_VALUE, and "-" covers every non-negative port.
						int from = limits[0].length() == 0? 0: Integer.parseInt(limits[0]);
						int to = limits[1].length() == 0? Integer.MAX_VALUE: Integer.parseInt(limits[1]);
						
						if (to < from)
							throw new IllegalArgumentException("Invalid pattern: " + ports[j]);
						
						portNumberRanges.add(new NumberRange(
								Integer.valueOf(from),
								Integer.valueOf(to)));
					} else
						throw new IllegalArgumentException("Invalid pattern: " + ports[j]);
					
					// Registers the list under a new switch number; a repeated switch number
					// reuses its existing list, so its ranges accumulate.
					mRanges.put(switchNr, portNumberRanges);
				}
			}
			catch (NumberFormatException ex) {
				// Non-numeric or overflowing switch and port numbers end up here, wrapped with the
				// whole pattern.
				throw new IllegalArgumentException("Invalid pattern: " + pattern, ex);
			}
		}
	}

	/**
	 * Returns true if the port lies in any inclusive range of that switch; an unknown switch gives
	 * false.
	 */
	public boolean isNrInRanges(int localSwitchId, int port)
	{
		if (!mRanges.containsKey(Integer.valueOf(localSwitchId)))
			return false;
		
		for (NumberRange ranges: mRanges.get(Integer.valueOf(localSwitchId)))
			if (ranges.containsInteger(port))
				return true;
		
		return false;
	}
}
