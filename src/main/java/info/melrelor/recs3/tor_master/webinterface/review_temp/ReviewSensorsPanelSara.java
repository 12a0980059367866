/*
 * Builds a fixed-size Vaadin review panel for a Sara workload. The left grid pairs captions with
 * values for total sim time, μSSPRS, μSSPRS per watt and power. A theme image below the grid
 * appears only when a config flag allows it. The right column holds area charts for μSSPRS, μSSPRS
 * per watt and power usage, with Y-axis ceilings read from Config at construction. updateValues
 * takes four providers: it writes every current value to its label but plots only the last three
 * histories, so total sim time appears as a number and never as a chart.
 */
package info.melrelor.recs3.tor_master.webinterface.review_temp;

import com.vaadin.server.Sizeable;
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
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.utils.Config;
import info.melrelor.recs3.utils.Utils;

public class ReviewSensorsPanelSara extends Panel {

	private static final long serialVersionUID = -2659271989461022183L;

	/**
	 * Value labels start as "-" and are overwritten by each updateValues call.
	 */
	private final Label mLblTotalSimTime = new Label("-");
	private final Label mLblSsprs = new Label("-");
	private final Label mLblSsprsPerWatt = new Label("-");
	private final Label mLblPowerUsage = new Label("-");
	/**
	 * These are final and created once in the constructor; updateValues only adds series to these
	 * instances.
	 */
	private final Flot mPlotSsprs;
	private final Flot mPlotSsprsPerWatt;
	private final Flot mPlotPowerUsage;
	

	public ReviewSensorsPanelSara(final String name, final ThemeResource themeResource) {
		super(name);
		super.setStyleName("review");
		
		/*
		 * Master layout
		 */
		HorizontalLayout horizLayout = new HorizontalLayout();
		// Same frame as the other review panels: 800 pixels wide overall, with the left column
		// fixed at 600 pixels high.
		horizLayout.setWidth(800, Sizeable.Unit.PIXELS);
		super.setContent(horizLayout);
		
		
		/*
		 * Left layout
		 */
		VerticalLayout vertLayoutLeft = new VerticalLayout();
		vertLayoutLeft.setSpacing(true);
		vertLayoutLeft.setHeight(600, Sizeable.Unit.PIXELS);
		horizLayout.addComponent(vertLayoutLeft);
		
		// gridlayout
		final GridLayout statGridL = new GridLayout(2,3); 
		statGridL.setStyleName("statusTable");
		// This grid is 320 pixels wide, wider than the Mandelbrot panel's 280, to fit the longer
		// captions.
		statGridL.setWidth(320, Unit.PIXELS);
		statGridL.setSpacing(true);
		
		// TotalSimtime
		Label lblTotalSimTime = new Label("Total sim time [ms]");
		Label lblSsprs = new Label("μSSPRS");
		Label lblSsprsPerWatt = new Label("μSSPRS / Watt");
		Label lblPowerUsage = new Label("Power [Watt]");
		
		// Cells fill in row order, so each caption/value pair becomes one row; the order of these
		// four blocks is the on-screen row order.
		statGridL.addComponent(lblTotalSimTime);
		statGridL.addComponent(mLblTotalSimTime);
		lblTotalSimTime.setStyleName("review-gcu");
		mLblTotalSimTime.setStyleName("review-gcu");
		
		statGridL.addComponent(lblSsprs);
		statGridL.addComponent(mLblSsprs);
		lblSsprs.setStyleName("review-gcups");
		mLblSsprs.setStyleName("review-gcups");
		
		statGridL.addComponent(lblSsprsPerWatt);
		statGridL.addComponent(mLblSsprsPerWatt);
		lblSsprsPerWatt.setStyleName("review-gcupsdevpower");
		mLblSsprsPerWatt.setStyleName("review-gcupsdevpower");
		
		statGridL.addComponent(lblPowerUsage);
		statGridL.addComponent(mLblPowerUsage);
		lblPowerUsage.setStyleName("review-power");
		mLblPowerUsage.setStyleName("review-power");
		
		// Spare width in the grid goes 3:1 to the caption column over the value column.
		statGridL.setColumnExpandRatio(0, 3f);
		statGridL.setColumnExpandRatio(1, 1f);
		vertLayoutLeft.addComponent(statGridL);
		vertLayoutLeft.setComponentAlignment(statGridL, Alignment.MIDDLE_LEFT);
		
		// Image(s)...
		if ( Config.getPropertyBool("ReviewSaraShowImages", true)) {
			// The image is added only when ReviewSaraShowImages is true, which is the default;
			// when it is false, the left column holds just the grid.
			Embedded image = new Embedded("", themeResource);
			vertLayoutLeft.addComponent(image);
		}
		
		
		/*
		 * Right layout
		 */
		VerticalLayout vertLayoutRight = new VerticalLayout();
		vertLayoutRight.setSpacing(true);
		horizLayout.addComponent(vertLayoutRight);
		
		// Ssprs
		mPlotSsprs = new Flot("sw");
		// A configured 0.0 passes null as the Y maximum instead of zero; otherwise the value,
		// 500.0 by default, becomes the top of a 0.0-based axis. The property is read twice, once
		// for the test and once for the result.
		mPlotSsprs.setAxisScale(Flot.AxisID.Y, 0.0, Config.getPropertyDouble("ReviewSaraPlotScaleSsprs", 500.0) == 0.0 ? null : Config.getPropertyDouble("ReviewSaraPlotScaleSsprs", 500.0));
		mPlotSsprs.setAxisLabel(Flot.AxisID.Y, "μSSPRS");
		mPlotSsprs.setIsAreaChart(true);
		vertLayoutRight.addComponent(mPlotSsprs);
		
		// Ssprs per watt
		mPlotSsprsPerWatt = new Flot("sw");
		mPlotSsprsPerWatt.setAxisScale(Flot.AxisID.Y, 0.0, Config.getPropertyDouble("ReviewSaraPlotScaleSsprsPerWatt", 10.0) == 0.0 ? null : Config.getPropertyDouble("ReviewSaraPlotScaleSsprsPerWatt", 10.0));
		mPlotSsprsPerWatt.setAxisLabel(Flot.AxisID.Y, "μSSPRS / Watt");
		mPlotSsprsPerWatt.setIsAreaChart(true);
		vertLayoutRight.addComponent(mPlotSsprsPerWatt);
		
		// Power usage
		mPlotPowerUsage = new Flot("sw");
		// Same rule with a default ceiling of 250.0; the per-watt chart above defaults to 10.0.
		mPlotPowerUsage.setAxisScale(Flot.AxisID.Y, 0.0, Config.getPropertyDouble("ReviewSaraPlotScalePowerUsage", 250.0) == 0.0 ? null : Config.getPropertyDouble("ReviewSaraPlotScalePowerUsage", 250.0));
		mPlotPowerUsage.setAxisLabel(Flot.AxisID.Y, "Power usage [Watt]");
		mPlotPowerUsage.setIsAreaChart(true);
		vertLayoutRight.addComponent(mPlotPowerUsage);

	}

	public void updateValues(final ISensorValueProvider totalSimTime, final ISensorValueProvider ssprs, final ISensorValueProvider ssprsPerWatt, final ISensorValueProvider powerUsage) {
		// Total sim time is shown only here and has no matching chart.
		mLblTotalSimTime.setValue(Utils.FORMAT_ONE_DIGIT.format(totalSimTime.getValue()));
		mLblSsprs.setValue(Utils.FORMAT_ONE_DIGIT.format(ssprs.getValue()));
		mLblSsprsPerWatt.setValue(Utils.FORMAT_ONE_DIGIT.format(ssprsPerWatt.getValue()));
		// Power is formatted with the zero-digit formatter, unlike the three one-digit labels
		// above.
		mLblPowerUsage.setValue(Utils.FORMAT_ZERO_DIGIT.format(powerUsage.getValue()));
		
		// Series names match the charts' axis labels, and each call passes the full history from
		// getValueHistory.
		mPlotSsprs.addSeries("μSSPRS", ssprs.getValueHistory(), Resources.COLOR_TEMP);
		mPlotSsprsPerWatt.addSeries("μSSPRS / Watt", ssprsPerWatt.getValueHistory(), Resources.COLOR_TOTAL);
		mPlotPowerUsage.addSeries("Power usage [Watt]", powerUsage.getValueHistory(), Resources.COLOR_TOTAL_POWER_USAGE);
	}
	
}
