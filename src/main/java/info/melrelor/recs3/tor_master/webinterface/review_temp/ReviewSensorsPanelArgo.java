/*
 * Builds a Vaadin panel that shows MFLOPS, power draw and MFLOPS per watt as a table of current
 * values beside three area plots of their history, plus an efficiency-gain row for any panel not
 * named "CPU". The constructor lays out everything once and keeps the value labels and plots in
 * final fields. updateValues is then called with sensor providers to refresh them. Plot axis
 * maxima and whether a theme image is shown are read from Config only in the constructor, so
 * changing those settings affects only panels built afterwards.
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
 * Panel for displaying Argo info
 */

public class ReviewSensorsPanelArgo extends Panel
{
	private static final long						serialVersionUID				= -2659271989461022183L;

	/**
	 * Value labels start as "-" and keep it until the first updateValues call; they sit in the
	 * grid and are rewritten by updateValues.
	 */
	private final Label								mLblFlops						= new Label("-");
	private final Label								mLblPower						= new Label("-");
	private final Label								mLblFlopsDivPower				= new Label("-");
	private final Label								mLblEfficiency					= new Label("-");

	private final Flot								mPlotFlops;
	private final Flot								mPlotPower;
	private final Flot								mPlotFlopsDivPower;

	/**
	 * The name is both the panel caption and the switch for the efficiency row; themeResource is
	 * the image placed between the table and the plots when ReviewArgoShowImages is true, its
	 * fallback.
	 */
	public ReviewSensorsPanelArgo( String name, ThemeResource themeResource )
	{
		super(name);
		super.setStyleName("review");

		final HorizontalLayout horzLayout = new HorizontalLayout();
		super.setContent(horzLayout);
		horzLayout.setSpacing(true);

		// Two columns, so each addComponent pair below puts a caption in column 0 and its value in
		// column 1 of the next row; the calls must stay in caption-then-value pairs or the columns
		// go out of step. Three or four rows are filled here.
		final GridLayout statGridL = new GridLayout(2, 5);
		statGridL.setStyleName("statusTable");
		statGridL.setWidth(280, Unit.PIXELS);
		statGridL.setSpacing(true);
		final Label lblFlops = new Label("MFLOPS");
		final Label lblPower = new Label("Power [Watt]");
		final Label lblFlopsDivPower = new Label("MFLOPS / Watt");
		final Label lblEfficiency = new Label("Efficiency gain");
		lblFlops.setDescription("Floating Point Updates Per Second");
		lblPower.setDescription("Power draw [Watt]");
		lblFlopsDivPower.setDescription("MFLOPS / Watt");
		lblEfficiency.setDescription("Efficiency incr. compared to CPU [%]");

		statGridL.addComponent(lblFlops);
		statGridL.addComponent(mLblFlops);
		lblFlops.setStyleName("review-gcups");
		mLblFlops.setStyleName("review-gcups");
		statGridL.addComponent(lblPower);
		statGridL.addComponent(mLblPower);
		lblPower.setStyleName("review-power");
		mLblPower.setStyleName("review-power");
		statGridL.addComponent(lblFlopsDivPower);
		statGridL.addComponent(mLblFlopsDivPower);
		lblFlopsDivPower.setStyleName("review-gcupsdevpower");
		mLblFlopsDivPower.setStyleName("review-gcupsdevpower");
		// Exact, case-sensitive match: a panel named "CPU" gets no efficiency row, while any other
		// name, null included, gets one.
		if( !"CPU".equals(name) )
		{
			statGridL.addComponent(lblEfficiency);
			statGridL.addComponent(mLblEfficiency);
			lblEfficiency.setStyleName("review-efficiency");
			mLblEfficiency.setStyleName("review-efficiency");
		}

		// Spare width of the 280-pixel grid is shared 3:2 between the caption and value columns.
		statGridL.setColumnExpandRatio(0, 3f);
		statGridL.setColumnExpandRatio(1, 2f);

		horzLayout.addComponent(statGridL);
		horzLayout.setComponentAlignment(statGridL, Alignment.MIDDLE_LEFT);

		final HorizontalLayout horizontalGraphLayout = new HorizontalLayout();
		horizontalGraphLayout.setSpacing(true);

		mPlotFlops = new Flot();
		// A configured scale of 0 is passed as null rather than as a maximum of 0; any other
		// value, with 200 as the fallback handed to Config, becomes the Y maximum over a minimum
		// of 0.
		mPlotFlops.setAxisScale(AxisID.Y, 0, Config.getPropertyDouble("ReviewArgoFlopsPlotScale", 200) == 0 ? null
				: Config.getPropertyDouble("ReviewArgoFlopsPlotScale", 200));
		mPlotFlops.setAxisLabel(AxisID.Y, "MFLOPS");
		mPlotFlops.setIsAreaChart(true);
		horizontalGraphLayout.addComponent(mPlotFlops);

		mPlotPower = new Flot("sw");
		mPlotPower.setAxisScale(AxisID.Y, 0, Config.getPropertyDouble("ReviewArgoWattPlotScale", 200) == 0 ? null
				: Config.getPropertyDouble("ReviewArgoWattPlotScale", 200));
		mPlotPower.setAxisLabel(AxisID.Y, "Watt");
		mPlotPower.setIsAreaChart(true);
		horizontalGraphLayout.addComponent(mPlotPower);

		mPlotFlopsDivPower = new Flot("sw");
		mPlotFlopsDivPower.setAxisScale(AxisID.Y, 0,
				Config.getPropertyDouble("ReviewArgoFlopsDivPowerPlotScale", 1) == 0 ? null
						: Config.getPropertyDouble("ReviewArgoFlopsDivPowerPlotScale", 1));
		mPlotFlopsDivPower.setAxisLabel(AxisID.Y, "MFLOPS / Watt");
		mPlotFlopsDivPower.setIsAreaChart(true);
		horizontalGraphLayout.addComponent(mPlotFlopsDivPower);

		// The image is added before the graph layout, so it sits between the table and the plots;
		// with the setting false the plots follow the table directly.
		if( Config.getPropertyBool("ReviewArgoShowImages", true) )
		{
			horzLayout.addComponent(new Embedded("", themeResource));
		}
		horzLayout.addComponent(horizontalGraphLayout);
	}

	/**
	 * Each provider must be non-null, since both its getValue and getValueHistory are called; each
	 * one feeds one label and its matching plot.
	 */
	public void updateValues( ISensorValueProvider flops, ISensorValueProvider power,
			ISensorValueProvider flopsDivPower, double improvement )
	{
		mLblFlops.setValue(Utils.FORMAT_ZERO_DIGIT.format(flops.getValue()));
		mLblPower.setValue(Utils.FORMAT_ONE_DIGIT.format(power.getValue()));
		mLblFlopsDivPower.setValue(Utils.FORMAT_THREE_DIGITS.format(flopsDivPower.getValue()));
		// Only a positive improvement is shown, e.g. 2.5 becomes its one-digit formatted form
		// followed by "x"; 0, negatives and NaN, which fails the > 0 test, show "-". On a "CPU"
		// panel this label is still set but is not in the grid.
		mLblEfficiency.setValue(improvement > 0 ? Utils.FORMAT_ONE_DIGIT.format(improvement) + "x" : "-");

		// Each plot gets the provider's value history under a fixed series name and color.
		mPlotFlops.addSeries("MFLOPS", flops.getValueHistory(), Resources.COLOR_TEMP);
		mPlotPower.addSeries("Power usage", power.getValueHistory(), Resources.COLOR_TOTAL_POWER_USAGE);
		mPlotFlopsDivPower.addSeries("MFLOPS / W", flopsDivPower.getValueHistory(), Resources.COLOR_TOTAL);
	}
}
