/*
 * Reports, as a JNRPE check named CHECK_POWER, the power draw of one baseboard or of one of its
 * nodes. gatherMetrics finds the master by the IP address in the "master" option, then the
 * baseboard in the "baseboard" option, and returns a single "power" metric. The warning and
 * critical options are registered under that same name, so they are tested against this value. Any
 * lookup or option failure is thrown as a MetricGatheringException with status UNKNOWN.
 */
package info.melrelor.recs3.nagios.plugins;

import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.tor_master.webinterface.TORMasterAccessSingleton;
import info.melrelor.recs3.utils.Config;

import it.jnrpe.ICommandLine;
import it.jnrpe.Status;
import it.jnrpe.plugins.Metric;
import it.jnrpe.plugins.MetricGatheringException;
import it.jnrpe.plugins.PluginBase;
import it.jnrpe.utils.BadThresholdException;
import it.jnrpe.utils.thresholds.ThresholdsEvaluatorBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CheckPowerPlugin extends PluginBase
{

	public CheckPowerPlugin()
	{
		// Empty constructor needed for JNRPE
	}

	@Override
	public final void configureThresholdEvaluatorBuilder(
			final ThresholdsEvaluatorBuilder thrb, final ICommandLine cl)
			throws BadThresholdException {
		// The name "power" must equal the metric name used in gatherMetrics, or the thresholds
		// would not be applied to it.
		thrb.withLegacyThreshold("power", null,
                cl.getOptionValue("warning"),
                cl.getOptionValue("critical"));
		
	}

	@Override
	public final Collection<Metric> gatherMetrics(final ICommandLine cl)
			throws MetricGatheringException {
		List<Metric> res = new ArrayList<Metric>();
		RCU master = null;
		//Find master
		for (Master m : TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getMasters())
		{
			// Compares the option with the dotted host address, and keeps only RCU masters; the
			// first match wins.
			if (m.getIPAddress().getHostAddress().equals(cl.getOptionValue("master")) && m instanceof RCU)
			{
				master = (RCU)m;
				break;
			}
		}
		if (master == null)
		{
			// Lookup failures are reported as UNKNOWN.
			throw new MetricGatheringException("Error: Master "+cl.getOptionValue("master")+" could not be found. Check option master.", Status.UNKNOWN, null);
		}
		// A non-numeric baseboard option makes parseInt throw NumberFormatException, which this
		// method does not catch.
		Baseboard bb = master.getBaseboard(Integer.parseInt(cl.getOptionValue("baseboard")));
		if (bb == null)
		{
			throw new MetricGatheringException("Error: Baseboard "+cl.getOptionValue("baseboard")+" could not be found. Check options master and baseboard.", Status.UNKNOWN, null);
		}
		BigDecimal power = null;
		// "sum" takes the baseboard's total; anything else must be a node number.
		if (cl.getOptionValue("node").equals("sum"))
		{
			power = BigDecimal.valueOf(bb.getPower().getValue());
		}
		else
		{			
			int nodeNr = Integer.parseInt(cl.getOptionValue("node"));
			// Nodes are numbered 1 to 4 on the command line and turned into indexes 0 to 3 below.
			if (nodeNr<1 || nodeNr>4)
			{
				throw new MetricGatheringException("Error: Node "+cl.getOptionValue("node")+" is not valid. Try sum or 1-4.", Status.UNKNOWN, null);
			}
			Node n = bb.getNode(nodeNr-1); //index starts at 0
			if (n == null)
			{
				throw new MetricGatheringException("Error: Node "+cl.getOptionValue("node")+" is not valid. Check if it exists.", Status.UNKNOWN, null);
			}
			power = BigDecimal.valueOf(n.getNodePower().getValue());
		}
		// get min and max values to show in feedback
		BigDecimal power_min = BigDecimal.valueOf(Config.getPropertyInt("NodePowerMinNagiosThreshold", 0));
		// These configured bounds, 0 and 300 by default, set only the metric's min and max; the
		// warning and critical levels come from the command line.
		BigDecimal power_max = BigDecimal.valueOf(Config.getPropertyInt("NodePowerMaxNagiosThreshold", 300));
		// Rounds to one decimal at 100 or more and to two decimals below that: 123.456 becomes
		// 123.5, and 45.678 becomes 45.68.
		if (power.doubleValue() >= 100)
		{
			power = power.setScale(1, RoundingMode.HALF_UP);
		}
		else
		{
			power = power.setScale(2, RoundingMode.HALF_UP);
		}
		
		// The unit always comes from the baseboard reading, even when a single node was measured.
		String msg = "Power consumption: "+power+bb.getPower().getUnit();
		res.add(new Metric("power", msg, power, power_min, power_max));		
		return res;
	}
	
	@Override
	protected String getPluginName() {
		return "CHECK_POWER";
	}
	

}
