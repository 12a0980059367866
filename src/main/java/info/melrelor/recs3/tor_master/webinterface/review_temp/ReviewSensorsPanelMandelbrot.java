/*
 * Builds a fixed-size Vaadin review panel for a Mandelbrot workload. The left column holds a
 * two-column grid of caption and value labels for FPS, power and FPS per watt, with a theme image
 * below it. The right column holds three area charts for the same quantities. The constructor lays
 * everything out once and reads each chart's Y-axis ceiling from Config. updateValues is then
 * called repeatedly to refresh the three labels from the providers' current values and to pass
 * each provider's value history to its chart.
 */
package info.melrelor.recs3.tor_master.webinterface.review_temp;

import com.vaadin.server.Sizeable;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.label.ContentMode;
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

public class ReviewSensorsPanelMandelbrot extends Panel {

	private static final long serialVersionUID = -2659271989461022183L;
	
	/**
	 * Value labels show "-" until the first updateValues call replaces their text; they form the
	 * right-hand cells of the grid.
	 */
	private final Label mLblFps = new Label("-");
	private final Label mLblFpsPerWatt = new Label("-");
	private final Label mLblPower = new Label("-");
	/**
	 * The chart fields are final and set only in the constructor; updateValues feeds data into
	 * these same instances and never creates new charts.
	 */
	private final Flot mPlotFps;
	private final Flot mPlotFpsPerWatt;
	private final Flot mPlotPower;
	

	public ReviewSensorsPanelMandelbrot(final String name, final ThemeResource themeResource) {
		super(name);
		super.setStyleName("review");
		
		/*
		 * Master layout
		 */
		HorizontalLayout horizLayout = new HorizontalLayout();
		// The whole panel is pinned to 800 pixels wide, and the left column below is also held to
		// 600 pixels high.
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
		statGridL.setWidth(280, Unit.PIXELS);
		statGridL.setSpacing(true);
		
		// fps
		Label lblFps = new Label("FPS");
		Label lblPower = new Label("Power [Watt]");
		Label lblFpsPerWatt = new Label("Efficiency<br>[FPS / Watt]", ContentMode.HTML);
		
		// addComponent without coordinates fills the next free cell in row order, so adding each
		// caption before its value puts every caption in column 0 and its value in column 1.
		statGridL.addComponent(lblFps);
		statGridL.addComponent(mLblFps);
		lblFps.setStyleName("review-gcups");
		mLblFps.setStyleName("review-gcups");
		
		statGridL.addComponent(lblPower);
		statGridL.addComponent(mLblPower);
		lblPower.setStyleName("review-power");
		mLblPower.setStyleName("review-power");
		
		statGridL.addComponent(lblFpsPerWatt);
		statGridL.addComponent(mLblFpsPerWatt);
		lblFpsPerWatt.setStyleName("review-gcupsdevpower");
		mLblFpsPerWatt.setStyleName("review-gcupsdevpower");
		
		// Inside the fixed 280-pixel grid, spare width is split 3:1, so the caption column grows
		// three times as much as the value column.
		statGridL.setColumnExpandRatio(0, 3f);
		statGridL.setColumnExpandRatio(1, 1f);
		vertLayoutLeft.addComponent(statGridL);
		vertLayoutLeft.setComponentAlignment(statGridL, Alignment.MIDDLE_LEFT);
		
		// Image
		Embedded image = new Embedded("", themeResource);
		// Shows the theme resource passed to the constructor, with an empty caption, under the
		// statistics grid.
		vertLayoutLeft.addComponent(image);
		
		
		/*
		 * Right layout
		 */
		VerticalLayout vertLayoutRight = new VerticalLayout();
		vertLayoutRight.setSpacing(true);
		horizLayout.addComponent(vertLayoutRight);
		
		// fps
		mPlotFps = new Flot();
		// The property is read twice. A configured 0.0 passes null as the upper bound instead of
		// zero; any other value, such as the default 200.0, gives a Y range from 0.0 to 200.0. The
		// two charts below use the same pattern with their own keys and defaults.
		mPlotFps.setAxisScale(Flot.AxisID.Y, 0.0, Config.getPropertyDouble("ReviewMandelbrotPlotScaleFPS", 200.0) == 0.0 ? null : Config.getPropertyDouble("ReviewMandelbrotPlotScaleFPS", 200.0));
		mPlotFps.setIsAreaChart(true);
		mPlotFps.setAxisLabel(Flot.AxisID.Y, "FPS");
		vertLayoutRight.addComponent(mPlotFps);
		
		// power
		mPlotPower = new Flot("sw");
		mPlotPower.setAxisScale(Flot.AxisID.Y, 0.0, Config.getPropertyDouble("ReviewMandelbrotPlotScalePower", 200.0) == 0.0 ? null : Config.getPropertyDouble("ReviewMandelbrotPlotScalePower", 200.0));
		mPlotPower.setAxisLabel(Flot.AxisID.Y, "Watt");
		mPlotPower.setIsAreaChart(true);
		vertLayoutRight.addComponent(mPlotPower);
		
		// fps per watt
		mPlotFpsPerWatt = new Flot("sw");
		mPlotFpsPerWatt.setAxisScale(Flot.AxisID.Y, 0.0, Config.getPropertyDouble("ReviewMandelbrotPlotScalePwrPerFPS", 10.0) == 0.0 ? null : Config.getPropertyDouble("ReviewMandelbrotPlotScalePwrPerFPS", 10.0));
		mPlotFpsPerWatt.setAxisLabel(Flot.AxisID.Y, "FPS / Watt");
		mPlotFpsPerWatt.setIsAreaChart(true);
		vertLayoutRight.addComponent(mPlotFpsPerWatt);

	}

	public void updateValues(final ISensorValueProvider fps, final ISensorValueProvider fpsPerWatt, final ISensorValueProvider totalPower) {
		// Labels show a snapshot of getValue at call time, and all three go through the same
		// one-digit formatter.
		mLblFps.setValue(Utils.FORMAT_ONE_DIGIT.format(fps.getValue()));
		mLblPower.setValue(Utils.FORMAT_ONE_DIGIT.format(totalPower.getValue()));
		mLblFpsPerWatt.setValue(Utils.FORMAT_ONE_DIGIT.format(fpsPerWatt.getValue()));
		
		// On every call, each chart receives its provider's whole getValueHistory result under a
		// fixed series name and colour.
		mPlotFps.addSeries("FPS", fps.getValueHistory(), Resources.COLOR_TEMP);
		mPlotPower.addSeries("Power usage", totalPower.getValueHistory(), Resources.COLOR_TOTAL_POWER_USAGE);
		mPlotFpsPerWatt.addSeries("Efficiency", fpsPerWatt.getValueHistory(), Resources.COLOR_TOTAL);
	}
	
}
