/*
 * Builds a Vaadin panel for cell-update results: a grid of cumulative GCU, GCUPS, power, GCUPS per
 * watt and, unless the panel is named "CPU", efficiency gain, next to three area plots of GCUPS,
 * power and GCUPS per watt. The constructor creates the layout and reads the plot scales and the
 * image switch from Config once. updateValues then pushes current values into the labels and value
 * histories into the plots on each call. Total GCU appears only as a number and has no plot.
 */
package info.melrelor.recs3.tor_master.webinterface.review_temp;

import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;

import info.melrelor.recs3.model.ISensorValueProvider;
import info.melrelor.recs3.tor_master.webinterface.components.flot.Flot;
import info.melrelor.recs3.tor_master.webinterface.components.flot.Flot.AxisID;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.utils.Config;
import info.melrelor.recs3.utils.Utils;

/**
 * Panel for displaying GDNA info
 */

public class ReviewSensorsPanelGDNA extends Panel
{
	private static final long						serialVersionUID				= -2659271989461022183L;

	/**
	 * All five value labels show "-" until updateValues first runs.
	 */
	private final Label								mLblGcu							= new Label("-");
	private final Label								mLblGcups						= new Label("-");
	private final Label								mLblPower						= new Label("-");
	private final Label								mLblGcupsDivPower				= new Label("-");
	private final Label								mLblEfficiency					= new Label("-");

	private final Flot								mPlotGcups;
	private final Flot								mPlotPower;
	private final Flot								mPlotGcupsDivPower;

	/**
	 * The name is the caption and decides whether the efficiency row is added; themeResource is
	 * shown between table and plots when ReviewGdnaShowImages is true, its fallback.
	 */
	public ReviewSensorsPanelGDNA( String name, ThemeResource themeResource )
	{
		super(name);
		super.setStyleName("review");

		final HorizontalLayout horzLayout = new HorizontalLayout();
		super.setContent(horzLayout);
		horzLayout.setSpacing(true);

		// Captions and values are added in pairs, filling two cells per row: five rows with the
		// efficiency row, four without it.
		final GridLayout statGridL = new GridLayout(2, 5);
		statGridL.setStyleName("statusTable");
		statGridL.setWidth(280, Unit.PIXELS);
		statGridL.setSpacing(true);
		final Label lblGcu = new Label("Total GCU");
		final Label lblGcups = new Label("GCUPS");
		final Label lblPower = new Label("Power [Watt]");
		final Label lblGcupsDivPower = new Label("GCUPS / Watt");
		final Label lblEfficiency = new Label("Efficiency gain");
		lblGcu.setDescription("Cumulative Giga Cell Updates");
		lblGcups.setDescription("Giga Cell Updates Per Second");
		lblPower.setDescription("Power draw [Watt]");
		lblGcupsDivPower.setDescription("GCUPS / Watt");
		lblEfficiency.setDescription("Efficiency incr. compared to CPU [%]");

		statGridL.addComponent(lblGcu);
		statGridL.addComponent(mLblGcu);
		lblGcu.setStyleName("review-gcu");
		mLblGcu.setStyleName("review-gcu");
		statGridL.addComponent(lblGcups);
		statGridL.addComponent(mLblGcups);
		lblGcups.setStyleName("review-gcups");
		mLblGcups.setStyleName("review-gcups");
		statGridL.addComponent(lblPower);
		statGridL.addComponent(mLblPower);
		lblPower.setStyleName("review-power");
		mLblPower.setStyleName("review-power");
		statGridL.addComponent(lblGcupsDivPower);
		statGridL.addComponent(mLblGcupsDivPower);
		lblGcupsDivPower.setStyleName("review-gcupsdevpower");
		mLblGcupsDivPower.setStyleName("review-gcupsdevpower");
		// Exact, case-sensitive test: only a panel named exactly "CPU" skips the efficiency row; a
		// null name still gets it.
		if( !"CPU".equals(name) )
		{
			statGridL.addComponent(lblEfficiency);
			statGridL.addComponent(mLblEfficiency);
			lblEfficiency.setStyleName("review-efficiency");
			mLblEfficiency.setStyleName("review-efficiency");
		}

		// Caption and value columns share spare width 3:2.
		statGridL.setColumnExpandRatio(0, 3f);
		statGridL.setColumnExpandRatio(1, 2f);

		horzLayout.addComponent(statGridL);
		horzLayout.setComponentAlignment(statGridL, Alignment.MIDDLE_LEFT);

		final HorizontalLayout horizontalGraphLayout = new HorizontalLayout();
		horizontalGraphLayout.setSpacing(true);

		// All three plots take the numeric arguments 200 and 320; only this first one passes "nw"
		// rather than "sw".
		mPlotGcups = new Flot("nw", 200, 320);
		// A configured 0 becomes null instead of a maximum of 0; otherwise the value, with
		// fallback 200, bounds the Y axis above a minimum of 0.
		mPlotGcups.setAxisScale(AxisID.Y, 0, Config.getPropertyDouble("ReviewGdnaGcupsPlotScale", 200) == 0 ? null
				: Config.getPropertyDouble("ReviewGdnaGcupsPlotScale", 200));
		mPlotGcups.setAxisLabel(AxisID.Y, "GCUPS");
		mPlotGcups.setIsAreaChart(true);
		horizontalGraphLayout.addComponent(mPlotGcups);

		mPlotPower = new Flot("sw", 200, 320);
		mPlotPower.setAxisScale(AxisID.Y, 0, Config.getPropertyDouble("ReviewGdnaWattPlotScale", 200) == 0 ? null
				: Config.getPropertyDouble("ReviewGdnaWattPlotScale", 200));
		mPlotPower.setAxisLabel(AxisID.Y, "Watt");
		mPlotPower.setIsAreaChart(true);
		horizontalGraphLayout.addComponent(mPlotPower);

		mPlotGcupsDivPower = new Flot("sw", 200, 320);
		// Fallback here is 1, unlike the 200 of the other two plots; 0 again maps to null.
		mPlotGcupsDivPower.setAxisScale(AxisID.Y, 0,
				Config.getPropertyDouble("ReviewGdnaGcupsDivPowerPlotScale", 1) == 0 ? null
						: Config.getPropertyDouble("ReviewGdnaGcupsDivPowerPlotScale", 1));
		mPlotGcupsDivPower.setAxisLabel(AxisID.Y, "GCUPS / Watt");
		mPlotGcupsDivPower.setIsAreaChart(true);
		horizontalGraphLayout.addComponent(mPlotGcupsDivPower);

		// Adding the image before the graph layout places it between the table and the plots.
		if( Config.getPropertyBool("ReviewGdnaShowImages", true) )
		{
			horzLayout.addComponent(new Embedded("", themeResource));
		}
		horzLayout.addComponent(horizontalGraphLayout);
	}

	/**
	 * Every provider must be non-null, since each is read; gcu is read only for its current value,
	 * the other three also for their history.
	 */
	public void updateValues( ISensorValueProvider gcu, ISensorValueProvider gcups, ISensorValueProvider power,
			ISensorValueProvider gcupsDivPower, double improvement )
	{
		// Cumulative GCU is shown with zero-digit formatting and has no plot.
		mLblGcu.setValue(Utils.FORMAT_ZERO_DIGIT.format(gcu.getValue()));
		mLblGcups.setValue(Utils.FORMAT_TWO_DIGITS.format(gcups.getValue()));
		mLblPower.setValue(Utils.FORMAT_ONE_DIGIT.format(power.getValue()));
		mLblGcupsDivPower.setValue(Utils.FORMAT_THREE_DIGITS.format(gcupsDivPower.getValue()));
		// A positive improvement such as 3.0 is shown one-digit formatted with "x" appended; 0,
		// negatives and NaN show "-". On a "CPU" panel the label is set but never shown.
		mLblEfficiency.setValue(improvement > 0 ? Utils.FORMAT_ONE_DIGIT.format(improvement) + "x" : "-");

		// Each plot receives its provider's value history under a fixed series name and color.
		mPlotGcups.addSeries("GCUPS", gcups.getValueHistory(), Resources.COLOR_TEMP);
		mPlotPower.addSeries("Power usage", power.getValueHistory(), Resources.COLOR_TOTAL_POWER_USAGE);
		mPlotGcupsDivPower.addSeries("GCUPS / W", gcupsDivPower.getValueHistory(), Resources.COLOR_TOTAL);
	}
}
