/*
 * Builds a Vaadin panel for latency, power per NPC and NPC count: an 800-pixel-wide row whose left
 * column holds a three-row table of current values and, if enabled, a theme image, and whose right
 * column stacks three area plots of the same readings. The constructor fixes the layout and reads
 * plot scales and the image switch from Config. updateValues refreshes the labels and plots from
 * three providers on each call. It has no efficiency row and uses its name only as the caption.
 */
package info.melrelor.recs3.tor_master.webinterface.review_temp;

import com.vaadin.server.ThemeResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import info.melrelor.recs3.model.ISensorValueProvider;
import info.melrelor.recs3.tor_master.webinterface.components.flot.Flot;
import info.melrelor.recs3.tor_master.webinterface.components.flot.Flot.AxisID;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.utils.Config;
import info.melrelor.recs3.utils.Utils;

/**
 * Panel for displaying Koekepan info
 */

public class ReviewSensorsPanelKoekepan extends Panel
{
	private static final long						serialVersionUID				= -2659271989461022183L;

	/**
	 * Each label shows "-" until the first updateValues call.
	 */
	private final Label								mLblLatency						= new Label("-");
	private final Label								mLblPwrPerNPC					= new Label("-");
	private final Label								mLblNumberOfNPCs				= new Label("-");

	private final Flot								mPlotLatency;
	private final Flot								mPlotPowerPerNPC;
	private final Flot								mPlotNumberOfNPCs;

	public ReviewSensorsPanelKoekepan( String name, ThemeResource themeResource )
	{
		super(name);
		super.setStyleName("review");

		// Fixed 800-pixel width split between the left column, with table and image, and the right
		// column, with the plots.
		final HorizontalLayout horizLayout = new HorizontalLayout();
		horizLayout.setWidth(800, Unit.PIXELS);
		super.setContent(horizLayout);

		final VerticalLayout vertLayoutLeft = new VerticalLayout();
		vertLayoutLeft.setSpacing(true);
		// Left column is fixed at 600 pixels tall, with spacing between the table and the image.
		vertLayoutLeft.setHeight(600, Unit.PIXELS);
		horizLayout.addComponent(vertLayoutLeft);

		// Two columns by three rows gives one cell for each caption and value, filled left to
		// right in the order they are added below.
		final GridLayout statGridL = new GridLayout(2, 3);
		statGridL.setStyleName("statusTable");
		statGridL.setWidth(280, Unit.PIXELS);
		statGridL.setSpacing(true);
		final Label lblLatency = new Label("Latency [ms]");
		final Label lblPwrPerNPC = new Label("Power / NPC [mW]");
		final Label lblNumberOfNPCs = new Label("# of NPCs");

		statGridL.addComponent(lblLatency);
		statGridL.addComponent(mLblLatency);
		lblLatency.setStyleName("review-gcups");
		mLblLatency.setStyleName("review-gcups");
		statGridL.addComponent(lblPwrPerNPC);
		statGridL.addComponent(mLblPwrPerNPC);
		lblPwrPerNPC.setStyleName("review-power");
		mLblPwrPerNPC.setStyleName("review-power");
		statGridL.addComponent(lblNumberOfNPCs);
		statGridL.addComponent(mLblNumberOfNPCs);
		lblNumberOfNPCs.setStyleName("review-gcupsdevpower");
		mLblNumberOfNPCs.setStyleName("review-gcupsdevpower");

		// Spare width goes 3:1 to the caption column.
		statGridL.setColumnExpandRatio(0, 3f);
		statGridL.setColumnExpandRatio(1, 1f);

		vertLayoutLeft.addComponent(statGridL);
		vertLayoutLeft.setComponentAlignment(statGridL, Alignment.MIDDLE_LEFT);

		// The image goes under the table in the left column; with the setting false the left
		// column holds only the table.
		if( Config.getPropertyBool("ReviewKoekepanShowImages", true) )
		{
			vertLayoutLeft.addComponent(new Embedded("", themeResource));
		}

		final VerticalLayout vertLayoutRight = new VerticalLayout();
		vertLayoutRight.setSpacing(true);
		horizLayout.addComponent(vertLayoutRight);

		// A configured 0 is passed as null rather than as a maximum of 0; otherwise the value,
		// with fallback 200, bounds the Y axis above a minimum of 0.
		mPlotLatency = new Flot();
		mPlotLatency.setAxisScale(AxisID.Y, 0,
				Config.getPropertyDouble("ReviewKoekepanLatencyPlotScale", 200) == 0 ? null
						: Config.getPropertyDouble("ReviewKoekepanLatencyPlotScale", 200));
		mPlotLatency.setIsAreaChart(true);
		mPlotLatency.setAxisLabel(AxisID.Y, "Latency [ms]");
		vertLayoutRight.addComponent(mPlotLatency);

		mPlotPowerPerNPC = new Flot("sw");
		// Fallback maximum is 10, and 0 again maps to null.
		mPlotPowerPerNPC.setAxisScale(AxisID.Y, 0,
				Config.getPropertyDouble("ReviewKoekepanPowerPerNPCPlotScale", 10) == 0 ? null : Config
						.getPropertyDouble("ReviewKoekepanPowerPerNPCPlotScale", 10));
		mPlotPowerPerNPC.setAxisLabel(AxisID.Y, "Power per NPC [mW]");
		mPlotPowerPerNPC.setIsAreaChart(true);
		vertLayoutRight.addComponent(mPlotPowerPerNPC);

		mPlotNumberOfNPCs = new Flot("sw");
		// Fallback maximum is 1; as above, 0 maps to null.
		mPlotNumberOfNPCs.setAxisScale(AxisID.Y, 0,
				Config.getPropertyDouble("ReviewKoekepanNumberOfNPCsPlotScale", 1) == 0 ? null : Config
						.getPropertyDouble("ReviewKoekepanNumberOfNPCsPlotScale", 1));
		mPlotNumberOfNPCs.setAxisLabel(AxisID.Y, "# of NPCs");
		mPlotNumberOfNPCs.setIsAreaChart(true);
		vertLayoutRight.addComponent(mPlotNumberOfNPCs);
	}

	/**
	 * Providers must be non-null: each is read for its current value and its history.
	 */
	public void updateValues( ISensorValueProvider latency, ISensorValueProvider pwrPerNPC,
			ISensorValueProvider numberOfNPCs )
	{
		mLblLatency.setValue(Utils.FORMAT_ZERO_DIGIT.format(latency.getValue()));
		mLblPwrPerNPC.setValue(Utils.FORMAT_ONE_DIGIT.format(pwrPerNPC.getValue()));
		// The NPC count is taken from the provider's value and shown with zero-digit formatting.
		mLblNumberOfNPCs.setValue(Utils.FORMAT_ZERO_DIGIT.format(numberOfNPCs.getValue()));

		// Each plot gets its provider's history under a fixed series name and color.
		mPlotLatency.addSeries("Latency", latency.getValueHistory(), Resources.COLOR_TEMP);
		mPlotPowerPerNPC.addSeries("Power/NPC", pwrPerNPC.getValueHistory(), Resources.COLOR_TOTAL_POWER_USAGE);
		mPlotNumberOfNPCs.addSeries("# of NPCs", numberOfNPCs.getValueHistory(), Resources.COLOR_TOTAL);
	}
}
