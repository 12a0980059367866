/*
 * Builds a fixed-size Vaadin review panel for a Som workload. The left grid shows six
 * caption/value rows for GCUPS, GCUPS per watt, power, dimension and X and Y neuron counts, with a
 * theme image beneath. The right column holds area charts for GCUPS, GCUPS per watt and power
 * usage, with Y ceilings taken from Config during construction. updateValues receives six
 * providers: all six current values go to labels, but only the first three histories are plotted.
 * Dimension and neuron counts therefore appear as numbers only.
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

public class ReviewSensorsPanelSom extends Panel {

	private static final long serialVersionUID = -3352476539209275154L;
	
	/**
	 * Value labels display "-" until updateValues first replaces them.
	 */
	private final Label mLblGcups = new Label("-");
	private final Label mLblGcupsPerWatt = new Label("-");
	private final Label mLblPowerUsage = new Label("-");
	private final Label mLblDimension = new Label("-");
	private final Label mLblXNeurons = new Label("-");
	private final Label mLblYNeurons = new Label("-");
	/**
	 * Final chart fields created once in the constructor and fed by every updateValues call.
	 */
	private final Flot mPlotGcups;
	private final Flot mPlotGcupsPerWatt;
	private final Flot mPlotPowerUsage;
	

	public ReviewSensorsPanelSom(final String name, final ThemeResource themeResource) {
		super(name);
		super.setStyleName("review");
		
		/*
		 * Master layout
		 */
		HorizontalLayout horizLayout = new HorizontalLayout();
		// The outer layout is 800 pixels wide; the left column below is fixed at 600 pixels high
		// and holds both the grid and the image.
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
		// The 320-pixel grid width has to hold six rows of captions and values.
		statGridL.setWidth(320, Unit.PIXELS);
		statGridL.setSpacing(true);
		
		// Gcups
		Label lblGcups = new Label("GCUPS");
		// Each block adds a caption and then its value, so with row-order filling the caption
		// lands in column 0 and the value in column 1. Moving a block moves its row.
		statGridL.addComponent(lblGcups);
		statGridL.addComponent(mLblGcups);
		lblGcups.setStyleName("review-gcups");
		mLblGcups.setStyleName("review-gcups");
		
		// mGcupsPerWatt
		Label lblGcupsPerWatt = new Label("GCUPS / Watt");
		statGridL.addComponent(lblGcupsPerWatt);
		statGridL.addComponent(mLblGcupsPerWatt);
		lblGcupsPerWatt.setStyleName("review-gcupsdevpower");
		mLblGcupsPerWatt.setStyleName("review-gcupsdevpower");
		
		// power
		Label lblPowerUsage = new Label("Power [Watt]");
		statGridL.addComponent(lblPowerUsage);
		statGridL.addComponent(mLblPowerUsage);
		lblPowerUsage.setStyleName("review-power");
		mLblPowerUsage.setStyleName("review-power");
		
		// dimension
		Label lblDimension = new Label("Dimension");
		statGridL.addComponent(lblDimension);
		statGridL.addComponent(mLblDimension);
		lblDimension.setStyleName("review-gcu");
		mLblDimension.setStyleName("review-gcu");
		
		// X neurons
		Label lblXNeurons = new Label("X Neurons");
		statGridL.addComponent(lblXNeurons);
		statGridL.addComponent(mLblXNeurons);
		lblXNeurons.setStyleName("review-gcu");
		mLblXNeurons.setStyleName("review-gcu");
		
		// Y neurons
		Label lblYNeurons = new Label("Y Neurons");
		statGridL.addComponent(lblYNeurons);
		statGridL.addComponent(mLblYNeurons);
		lblYNeurons.setStyleName("review-gcu");
		mLblYNeurons.setStyleName("review-gcu");
		
		// Within the grid's fixed width, the caption column takes three parts of the extra space
		// for each one part the value column takes.
		statGridL.setColumnExpandRatio(0, 3f);
		statGridL.setColumnExpandRatio(1, 1f);
		vertLayoutLeft.addComponent(statGridL);
		vertLayoutLeft.setComponentAlignment(statGridL, Alignment.MIDDLE_LEFT);
		
		// Image
		Embedded image = new Embedded("", themeResource);
		// Unlike the Sara panel, the image here is always shown; it displays the theme resource
		// with an empty caption.
		vertLayoutLeft.addComponent(image);
		
		
		/*
		 * Right layout
		 */
		VerticalLayout vertLayoutRight = new VerticalLayout();
		vertLayoutRight.setSpacing(true);
		horizLayout.addComponent(vertLayoutRight);
		
		// gcups
		mPlotGcups = new Flot("sw");
		// Reads the property twice: 0.0 sends null as the axis maximum instead of zero, and any
		// other value, 500.0 by default, caps a Y axis that starts at 0.0.
		mPlotGcups.setAxisScale(Flot.AxisID.Y, 0.0, Config.getPropertyDouble("ReviewSomPlotScaleGcups", 500.0) == 0.0 ? null : Config.getPropertyDouble("ReviewSomPlotScaleGcups", 500.0));
		mPlotGcups.setAxisLabel(Flot.AxisID.Y, "GCUPS");
		mPlotGcups.setIsAreaChart(true);
		vertLayoutRight.addComponent(mPlotGcups);
		
		// gcups per watt
		mPlotGcupsPerWatt = new Flot("sw");
		mPlotGcupsPerWatt.setAxisScale(Flot.AxisID.Y, 0.0, Config.getPropertyDouble("ReviewSomPlotScaleGcupsPerWatt", 10.0) == 0.0 ? null : Config.getPropertyDouble("ReviewSomPlotScaleGcupsPerWatt", 10.0));
		mPlotGcupsPerWatt.setAxisLabel(Flot.AxisID.Y, "GCUPS / Watt");
		mPlotGcupsPerWatt.setIsAreaChart(true);
		vertLayoutRight.addComponent(mPlotGcupsPerWatt);
		
		// power usage
		mPlotPowerUsage = new Flot("sw");
		// Same rule for power usage, with a default ceiling of 250.0; the per-watt chart above
		// defaults to 10.0.
		mPlotPowerUsage.setAxisScale(Flot.AxisID.Y, 0.0, Config.getPropertyDouble("ReviewSomPlotScalePowerUsage", 250.0) == 0.0 ? null : Config.getPropertyDouble("ReviewSomPlotScalePowerUsage", 250.0));
		mPlotPowerUsage.setAxisLabel(Flot.AxisID.Y, "Power usage [Watt]");
		mPlotPowerUsage.setIsAreaChart(true);
		vertLayoutRight.addComponent(mPlotPowerUsage);

	}

	public void updateValues(final ISensorValueProvider gcups, final ISensorValueProvider gcupsPerWatt, final ISensorValueProvider powerUsage, final ISensorValueProvider dimension, final ISensorValueProvider xNeurons, final ISensorValueProvider yNeurons) {
		// Precision differs per label: GCUPS and power use one digit, GCUPS per watt uses two, and
		// the three count-like values below use zero.
		mLblGcups.setValue(Utils.FORMAT_ONE_DIGIT.format(gcups.getValue()));
		mLblGcupsPerWatt.setValue(Utils.FORMAT_TWO_DIGITS.format(gcupsPerWatt.getValue()));
		mLblPowerUsage.setValue(Utils.FORMAT_ONE_DIGIT.format(powerUsage.getValue()));
		// Dimension and the neuron counts are read only through getValue; their histories are
		// never requested.
		mLblDimension.setValue(Utils.FORMAT_ZERO_DIGIT.format(dimension.getValue()));
		mLblXNeurons.setValue(Utils.FORMAT_ZERO_DIGIT.format(xNeurons.getValue()));
		mLblYNeurons.setValue(Utils.FORMAT_ZERO_DIGIT.format(yNeurons.getValue()));

		// Only the three throughput and power providers have charts; each call passes their full
		// getValueHistory under fixed names and colours.
		mPlotGcups.addSeries("GCUPS", gcups.getValueHistory(), Resources.COLOR_TEMP);
		mPlotGcupsPerWatt.addSeries("GCUPS / Watt", gcupsPerWatt.getValueHistory(), Resources.COLOR_TOTAL);
		mPlotPowerUsage.addSeries("Power usage [Watt]", powerUsage.getValueHistory(), Resources.COLOR_TOTAL_POWER_USAGE);
	}
	
}
