package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.ui.Label;

import info.melrelor.recs3.model.Powersupply;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.components.flot.Flot;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a power supply of an RPU in sensor mode.
 *
 */
public class PowerSupplySensorCell extends AbstractPowerSupplyCell {

	/** Part of the Serializable interface. */
	private static final long serialVersionUID = -5431843937552657446L;

	/** The label to display the name of the power supply. */
	protected final Label mSupplyLbl;

	/** The label to display the health status. */
	private final StatusLabel mStatus;

	/** The Flot object for displaying the current power load. */
	protected final Flot mPowerUsagePlot;

	/** Helper list to avoid reallocation in {@link #updateValues()}. */
	private final List<Double> mPowerHistory;

	/**
	 * Creates a new power supply cell in sensor mode.
	 * 
	 * @param rpu The partner RPU of this power supply.
	 * @param p The represented power supply.
	 * @param app The central web interface.
	 */
	public PowerSupplySensorCell(RPU rpu, Powersupply p, TORMasterWebinterface app) {
		super(p);

		// Antares uses landscape power supplies.
		if (rpu.getType() == RPU.RpuType.ANTARES) {
			setWidth(188, Unit.PIXELS);
			setHeight(208, Unit.PIXELS);
		} else {
			setWidth(220, Unit.PIXELS);
			setHeight(224, Unit.PIXELS);
		}

		mSupplyLbl = new Label(p.toString());

		mSupplyLbl.addStyleName("nodeSensorHeading");

		mPowerUsagePlot = new Flot("sw");
		// The Y axis runs from 0 to the supply's maximum power, so the plot height is the share of
		// maximum power.
		mPowerUsagePlot.setAxisScale(Flot.AxisID.Y, 0.0, mSupply.getMaximumPower());
		mPowerUsagePlot.setAxisLabel(Flot.AxisID.Y, "");
		mPowerUsagePlot.setAxisTicks(Flot.AxisID.X, 0);
		mPowerUsagePlot.setAxisTicks(Flot.AxisID.Y, 0);
		mPowerUsagePlot.setBorderWidth(1);
		mPowerUsagePlot.setBackgroundColor("#fff");
		mPowerUsagePlot.setIsAreaChart(true);
		mPowerUsagePlot.setAxisLabel(Flot.AxisID.X, "Power draw [Watt]");
		mPowerUsagePlot.setSize(160, 178);

		// The list always holds exactly two entries after a refresh.
		mPowerHistory = new ArrayList<>(2);
		
		mStatus = new StatusLabel(p.getHealth(), true);

		addComponent(mSupplyLbl, "left: 0px; top: 2px;");
		addComponent(mPowerUsagePlot, "left: 12px; top: 22px;");
		addComponent(mStatus, "top: 2px; right: 2px;");
	}

	/**
	 * @see AbstractPowerSupplyCell#updateValues()
	 */
	@Override
	public void updateValues() {
		mStatus.update(mSupply.getHealth());
		if (mSupply.isOn().getValue() > 0) {
			addStyleName("powerOn");
		} else {
			removeStyleName("powerOn");
		}

		Double tmp = mSupply.getPower().getValue();
		// The reused list is cleared first, otherwise values from earlier refreshes would pile up.
		mPowerHistory.clear();
		// The same reading is added twice, giving two equal points that form a flat level across
		// the plot.
		mPowerHistory.add(tmp);
		mPowerHistory.add(tmp);
		mPowerUsagePlot.addSeries("", mPowerHistory, Resources.COLOR_TOTAL_POWER_USAGE);
		// The last list entry is the reading just taken, shown with one decimal in the tooltip.
		mPowerUsagePlot.setDescription("Node " + mSupply.toString() + "<br />" + "Power usage: "
				+ Utils.FORMAT_ONE_DIGIT.format(mPowerHistory.get(mPowerHistory.size() - 1)) + " W");
	}
}
