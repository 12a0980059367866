/*
 * Reports, as a JNRPE check named CHECK_TEMP, one temperature of a baseboard. The master is found
 * by its IP address and the baseboard by its number, as in the power check. The "sensor" option
 * selects the highest, inlet or outlet reading, or a numbered sensor. The result is returned as a
 * single "temp" metric, tested against the warning and critical options registered under that
 * name.
 */
package info.melrelor.recs3.nagios.plugins;

import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Master;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CheckTempPlugin extends PluginBase
{

	public CheckTempPlugin()
	{
		// Empty constructor needed for JNRPE
	}

	@Override
	public final void configureThresholdEvaluatorBuilder(
			final ThresholdsEvaluatorBuilder thrb, final ICommandLine cl)
			throws BadThresholdException {
		// The name "temp" must equal the metric name in gatherMetrics, or these thresholds would
		// not apply.
		thrb.withLegacyThreshold("temp", null,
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
			throw new MetricGatheringException("Error: Master "+cl.getOptionValue("master")+" could not be found. Check option master.", Status.UNKNOWN, null);
		}
		Baseboard bb = master.getBaseboard(Integer.parseInt(cl.getOptionValue("baseboard")));
		if (bb == null)
		{
			throw new MetricGatheringException("Error: Baseboard "+cl.getOptionValue("baseboard")+" could not be found. Check options master and baseboard.", Status.UNKNOWN, null);
		}
		BigDecimal temp = null;
		String sensorSelect = cl.getOptionValue("sensor");
		// The constant comes first, so a missing option skips the named cases and reaches
		// parseInt, which then throws NumberFormatException.
		if ("max".equals(sensorSelect))
		{
			temp = BigDecimal.valueOf(bb.getHighestTemperature().getValue());
		}
		else if ("inlet".equals(sensorSelect))
		{
			temp = BigDecimal.valueOf(bb.getInletTemperature().getValue());
		}
		else if ("outlet".equals(sensorSelect))
		{
			temp = BigDecimal.valueOf(bb.getOutletTemperature().getValue());
		}
		else
		{			
			// Numeric sensors are 0 to 4 and are used directly as list indexes, unlike node
			// numbers in the power check.
			if (Integer.parseInt(sensorSelect)<0 || Integer.parseInt(sensorSelect)>4)
			{
				throw new MetricGatheringException("Error: Sensor "+cl.getOptionValue("sensor")+" is not valid. Try 0-4, max, inlet or outlet.", Status.UNKNOWN, null);
			}
			temp = BigDecimal.valueOf(bb.getTemperatures().get(Integer.parseInt(cl.getOptionValue("sensor"))).getValue());
		}
		// get min and max values to show in feedback
		BigDecimal temp_min = BigDecimal.valueOf(Config.getPropertyInt("BaseboardTempMinNagiosThreshold", 10));
		// These configured bounds, 10 and 105 by default, set only the metric's min and max, not
		// its thresholds.
		BigDecimal temp_max = BigDecimal.valueOf(Config.getPropertyInt("BaseboardTempMaxNagiosThreshold", 105));
		
		// longValue truncates the value for the message only, so 47.9 shows as "47 C" while the
		// metric keeps 47.9.
		String msg = String.format("Temperature: %d C", temp.longValue());
		res.add(new Metric("temp", msg, temp, temp_min, temp_max));		
		return res;
	}
	
	@Override
	protected String getPluginName() {
		return "CHECK_TEMP";
	}
	

}
