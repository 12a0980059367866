/*
 * Builds a review panel that shows three live readings (GFLOPS, power in watts and GFLOPS per
 * watt) as text in a grid on the left and as three area charts on the right, optionally with a
 * theme image between them. The constructor builds the whole layout once. Later, updateValues
 * takes three sensor providers and refreshes each value label from getValue and each chart from
 * that provider's getValueHistory. The labels and plots are final fields, so the same components
 * are updated on every refresh.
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

import info.melrelor.recs3.model.ISensorValueProvider;
import info.melrelor.recs3.tor_master.webinterface.components.flot.Flot;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.utils.Config;
import info.melrelor.recs3.utils.Utils;

public class ReviewSensorsPanelTK1Cluster extends Panel {
    private static final long serialVersionUID = -2659271989461022183L;
    /**
     * Each value label shows "-" until the first updateValues call replaces it.
     */
    private final Label mLblGflops = new Label("-");
    private final Label mLblPower = new Label("-");
    private final Label mLblGflopsDivPower = new Label("-");

    private final Flot mPlotGflops;
    private final Flot mPlotPower;
    private final Flot mPlotGflopsDivPower;

    public ReviewSensorsPanelTK1Cluster(String name, ThemeResource themeResource) {
        super(name);
        super.setStyleName("review");

        // Create main horizontal layout
        HorizontalLayout horzLayout = new HorizontalLayout();
        super.setContent(horzLayout);
        horzLayout.setSpacing(true);

        // Grid layout for left status information
        GridLayout statGridL = new GridLayout(2, 5);
        statGridL.setStyleName("statusTable");
        statGridL.setWidth(280.0f, Sizeable.Unit.PIXELS);
        statGridL.setSpacing(true);

        Label lblFlops = new Label("GFLOPS");
        Label lblPower = new Label("Power [Watt]");
        Label lblFlopsDivPower = new Label("GFLOPS / Watt");

        lblFlops.setDescription("Floating Point Updates Per Second");
        lblPower.setDescription("Power draw [Watt]");
        lblFlopsDivPower.setDescription("GFLOPS / Watt");

        statGridL.addComponent(lblFlops);
        statGridL.addComponent(mLblGflops);
        lblFlops.setStyleName("review-gcups");
        mLblGflops.setStyleName("review-gcups");

        statGridL.addComponent(lblPower);
        statGridL.addComponent(mLblPower);
        lblPower.setStyleName("review-power");
        mLblPower.setStyleName("review-power");

        statGridL.addComponent(lblFlopsDivPower);
        statGridL.addComponent(mLblGflopsDivPower);
        lblFlopsDivPower.setStyleName("review-gcupsdevpower");
        mLblGflopsDivPower.setStyleName("review-gcupsdevpower");

        // A 3:2 ratio splits the fixed 280 px grid width between the caption column and the value
        // column.
        statGridL.setColumnExpandRatio(0, 3.0f);
        statGridL.setColumnExpandRatio(1, 2.0f);

        horzLayout.addComponent(statGridL);
        horzLayout.setComponentAlignment(statGridL, Alignment.MIDDLE_LEFT);

        // Create Layout for graph images
        HorizontalLayout horizontalGraphLayout = new HorizontalLayout();
        horizontalGraphLayout.setSpacing(true);

        mPlotGflops = new Flot("nw", 200, 320);
        // A configured scale of 0.0 becomes a null upper bound; any other value (4000 by default)
        // fixes the y axis at 0 to that value. The property is read twice, once for the test and
        // once for the bound.
        mPlotGflops.setAxisScale(Flot.AxisID.Y, 0.0, Config.getPropertyDouble("ReviewTK1ClusterFlopsPlotScale", 4000.0) == 0.0 ? null : Config.getPropertyDouble("ReviewTK1ClusterFlopsPlotScale", 4000.0));
        mPlotGflops.setAxisLabel(Flot.AxisID.Y, "GFLOPS");
        mPlotGflops.setIsAreaChart(true);
        horizontalGraphLayout.addComponent(mPlotGflops);

        mPlotPower = new Flot("sw", 200, 320);
        // Same zero-to-null rule as the GFLOPS plot, with a default upper bound of 300.
        mPlotPower.setAxisScale(Flot.AxisID.Y, 0.0, Config.getPropertyDouble("ReviewTK1ClusterWattPlotScale", 300.0) == 0.0 ? null : Config.getPropertyDouble("ReviewTK1ClusterWattPlotScale", 300.0));
        mPlotPower.setAxisLabel(Flot.AxisID.Y, "Watt");
        mPlotPower.setIsAreaChart(true);
        horizontalGraphLayout.addComponent(mPlotPower);

        mPlotGflopsDivPower = new Flot("sw", 200, 320);
        // Same zero-to-null rule, with a default upper bound of 15.
        mPlotGflopsDivPower.setAxisScale(Flot.AxisID.Y, 0.0, Config.getPropertyDouble("ReviewTK1ClusterFlopsDivPowerPlotScale", 15.0) == 0.0 ? null : Config.getPropertyDouble("ReviewTK1ClusterFlopsDivPowerPlotScale", 15.0));
        mPlotGflopsDivPower.setAxisLabel(Flot.AxisID.Y, "GFLOPS / Watt");
        mPlotGflopsDivPower.setIsAreaChart(true);
        horizontalGraphLayout.addComponent(mPlotGflopsDivPower);

        // Add image and the plot graph layout to the main layout
        if (Config.getPropertyBool("ReviewTK1ClusterShowImages", true)) {
            horzLayout.addComponent(new Embedded("", themeResource));
        }
        horzLayout.addComponent(horizontalGraphLayout);
    }

    public void updateValues(ISensorValueProvider gflops, ISensorValueProvider power, ISensorValueProvider gflopsDivPower, double improvement) {
        // Each label reads getValue at call time and uses its own Utils format, while the charts
        // below read getValueHistory separately.
        mLblGflops.setValue(Utils.FORMAT_ZERO_DIGIT.format(gflops.getValue()));
        mLblPower.setValue(Utils.FORMAT_ONE_DIGIT.format(power.getValue()));
        mLblGflopsDivPower.setValue(Utils.FORMAT_THREE_DIGITS.format(gflopsDivPower.getValue()));

        // Series names and colors are fixed for each plot; the GFLOPS series uses
        // Resources.COLOR_TEMP.
        mPlotGflops.addSeries("GFLOPS", gflops.getValueHistory(), Resources.COLOR_TEMP);
        mPlotPower.addSeries("Power usage", power.getValueHistory(), Resources.COLOR_TOTAL_POWER_USAGE);
        mPlotGflopsDivPower.addSeries("GFLOPS / W", gflopsDivPower.getValueHistory(), Resources.COLOR_TOTAL);
    }
}
