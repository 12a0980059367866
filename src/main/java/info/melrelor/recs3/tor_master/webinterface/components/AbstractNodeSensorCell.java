/*
 * Builds a sensor cell that shows a node's power use and its baseboard's highest temperature as
 * two area plots. The constructor makes a heading label and two plots with hidden ticks. Their Y
 * axes run from 0 to the node's power budget and from 0 to the NodeTempMax setting. updateValues
 * sets the powerOn style and reloads both plots from the latest readings. It also writes each
 * reading into the plot's tooltip. The checkbox always reads false, and setSelectionMode and
 * setCheckboxValue are left to subclasses.
 */
package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.ui.Label;

import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.tor_master.webinterface.components.flot.Flot;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.utils.Config;
import info.melrelor.recs3.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class for node cell views showing sensor values. Implementations are used by {@link AbstractNodesView}.
 */
public abstract class AbstractNodeSensorCell extends AbstractNodeCell {
	private static final long serialVersionUID = -6881939812564131153L;
	
	private final Node mNode;
	protected final Flot mPowerUsagePlot;
	protected final Flot mTemperaturePlot;
	protected final Label mNodeLbl;
	private final List<Double> mPowerHistory;
	private final List<Double> mTemperatureHistory;
	
	public AbstractNodeSensorCell(final RCU rcu, final Node nde) { 
		// init internal variables
		mNode = nde;
		
		// node label
		if (nde.getNodeType() == Node.NodeType.APLS) {
			// For APLS nodes the first five characters of the node's string form are dropped; a
			// shorter string would make substring throw.
			mNodeLbl = new Label(nde.toString().substring(5));
		} else {
			mNodeLbl = new Label(nde.toString());
		}
		mNodeLbl.addStyleName("nodeSensorHeading");
		
		// power plot
		mPowerUsagePlot = new Flot("sw");
		mPowerUsagePlot.setAxisScale(Flot.AxisID.Y, 0, mNode.getPowerBudget());
		mPowerUsagePlot.setAxisLabel(Flot.AxisID.Y, "");
		mPowerUsagePlot.setAxisTicks(Flot.AxisID.X, 0);
		mPowerUsagePlot.setAxisTicks(Flot.AxisID.Y, 0);
		mPowerUsagePlot.setBorderWidth(1);
		mPowerUsagePlot.setBackgroundColor("#fff");
		mPowerUsagePlot.setIsAreaChart(true);
		
		// temperature plot
		mTemperaturePlot = new Flot("sw");
		// 105 is the fallback when NodeTempMax is not configured.
		mTemperaturePlot.setAxisScale(Flot.AxisID.Y, 0, Config.getPropertyDouble("NodeTempMax", 105));
		mTemperaturePlot.setAxisLabel(Flot.AxisID.Y, "");
		mTemperaturePlot.setAxisTicks(Flot.AxisID.X, 0);
		mTemperaturePlot.setAxisTicks(Flot.AxisID.Y, 0);
		mTemperaturePlot.setBorderWidth(1);
		mTemperaturePlot.setBackgroundColor("#fff");
		mTemperaturePlot.setIsAreaChart(true);
		
		// Capacity 2 matches the two points stored on each update.
		mPowerHistory = new ArrayList<Double>(2);
		mTemperatureHistory = new ArrayList<Double>(2);
	}

	@Override
	public void updateValues() {
		if (mNode.isOn()) {
			addStyleName("powerOn");
		} else {
			removeStyleName("powerOn");
		}

		Double tmp;
		
		tmp = mNode.getNodePower().getValue();
		// Each list holds only the latest reading, doubled; a reading of 42.0 gives [42.0, 42.0],
		// drawn as a flat line across the plot.
		mPowerHistory.clear();
		mPowerHistory.add(tmp);
		mPowerHistory.add(tmp); // a line with one x is no line
		// The temperature is the hottest reading of the whole baseboard, not of this node alone.
		tmp = mNode.getBaseboard().getHighestTemperature().getValue();
		mTemperatureHistory.clear();
		mTemperatureHistory.add(tmp);
		mTemperatureHistory.add(tmp);

		mPowerUsagePlot.addSeries("", mPowerHistory, Resources.COLOR_TOTAL_POWER_USAGE);
		// The last list entry is the reading just stored, formatted for the tooltip with a <br />
		// line break.
		mPowerUsagePlot.setDescription("Node " + mNode.toString() + "<br />Power usage: " + Utils.FORMAT_ONE_DIGIT.format(mPowerHistory.get(mPowerHistory.size() - 1)) + " W");
		
		mTemperaturePlot.addSeries("", mTemperatureHistory, Resources.COLOR_WARNING);
		mTemperaturePlot.setDescription("Node " + mNode.toString() + "<br />Temperature: " + Utils.FORMAT_ONE_DIGIT.format(mTemperatureHistory.get(mTemperatureHistory.size() - 1)) + " \u00b0C");
	}

	/**
	 * Method always returns false. Null-object implementation to satisfy Interface.
	 * @return always false
	 */
	public boolean getCheckboxValue() {
		return false;
	}

	public Node getNode() {
		return mNode;
	}
}
