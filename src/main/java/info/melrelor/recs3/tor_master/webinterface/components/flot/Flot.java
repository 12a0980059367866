package info.melrelor.recs3.tor_master.webinterface.components.flot;

import com.vaadin.annotations.JavaScript;
import com.vaadin.shared.ui.JavaScriptComponentState;
import com.vaadin.ui.AbstractJavaScriptComponent;

import info.melrelor.recs3.utils.Config;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Scripts load in this order: jQuery first, then the flot plugins that need it, the connector
 * last.
 */
@JavaScript({"jquery.min.js", "jquery.flot.min.js", "jquery.flot.axislabels.min.js", "jquery.flot.time.min.js", "flot_connector.min.js"})
public class Flot extends AbstractJavaScriptComponent {
    private static final long serialVersionUID = -2963394474573956660L;

    public enum AxisID {
        X, Y
    }

    public Flot() {
        // Defaults: legend "nw", 200 px high, 380 px wide; note height comes before width.
        this("nw", 200, 380);
    }

    public Flot(String legendPosition) {
        this(legendPosition, 200, 380);
    }

    public Flot(String legendPosition, int heightPixel, int widthPixel) {
        setStyleName("flotGraph");

        getState().legend.position = legendPosition;
        setHeight(heightPixel, Unit.PIXELS);
        setWidth(widthPixel, Unit.PIXELS);
        // Every graph starts with a time X axis labelled "Time"; the setters below can override
        // both.
        setAxisMode(AxisID.X, "time");
        setAxisLabel(AxisID.X, "Time");
    }

    /**
     * Generates timestamps for the values, ending now and spaced by the configured update interval
     */
    private Collection<Long> getTimesFromList(Collection<Double> valueList) {
        // Example: 3 values, interval 1000 ms, now T gives T-3000, T-2000, T-1000, so the newest
        // value sits one interval before now.
        final Collection<Long> timeList = new ArrayList<>(valueList.size());
        final long currentTime = System.currentTimeMillis();
        final long updateInterval = Config.getPropertyInt("updateInterval", 1000);
        // Locks the passed collection only while its size is read; the values themselves are not
        // read here.
        synchronized (valueList) {
            for (int i = valueList.size(); i > 0; i--) {
                timeList.add(currentTime - (updateInterval * i));
            }
        }
        return timeList;
    }

    /**
     * Convenience function to add series without color (automatic color is chosen)
     *
     * @param name      Name of series, should not be null/empty if a legend should be displayed
     * @param valueList List of Y values (X values are automatically generated using the current time / updateInterval), scrolls on update
     * @deprecated Use addSeries(String, Map, Color) instead
     */
    @Deprecated
    public void addSeries(String name, Collection<Double> valueList) {
        addSeries(name, valueList, null);
    }

    /**
     * See addSeries(name, valueList)
     *
     * @param name      Name of series, should not be null/empty if a legend should be displayed
     * @param valueList List of Y values
     * @param color     Color or null (automatic for null)
     * @deprecated Use addSeries(String, Map, Color) instead
     */
    @Deprecated
    public void addSeries(String name, Collection<Double> valueList, Color color) {
        addSeries(name, getTimesFromList(valueList), valueList, color);
    }

    /**
     * Convenience function to add series
     *
     * @param name          Name of series, should not be null/empty if a legend should be displayed
     * @param timeValueMap  Map with timestamps (millis) for X points and values for Y points, scrolls on update, automatic color
     */
    public void addSeries(String name, Map<Long, Double> timeValueMap) {
        addSeries(name, timeValueMap, null);
    }

    /**
     * See addSeries(name, timeValueMap)
     *
     * @param name          Name of series, should not be null/empty if a legend should be displayed
     * @param timeValueMap  Map with timestamps (millis) for X points and values for Y points, scrolls on update
     * @param color         Color or null (automatic for null)
     */
    public void addSeries(String name, Map<Long, Double> timeValueMap, Color color) {
        // Times and values are paired by position, so keySet() and values() must iterate in
        // matching order, as standard maps do.
        addSeries(name, timeValueMap.keySet(), timeValueMap.values(), color);
    }

    /**
     * See addSeries(name, timeValueMap)
     *
     * @param name      Name of series, should not be null/empty if a legend should be displayed
     * @param timeList  If passed as a List it will be used directly as X values, scrolls on update
     * @param valueList If passed as a List it will be used directly as Y values
     * @param color     Color or null (automatic for null)
     */
    public void addSeries(String name, Collection<Long> timeList, Collection<Double> valueList, Color color) {
        // Try to find existing series with this name
        FlotState.Series series = null;
        // Series are keyed by name: repeating a name replaces that series' points and color in
        // place. Stored names may be null; a null name matches only another null name.
        for (FlotState.Series s : getState().series) {
            if (Objects.equals(s.name, name)) {
                series = s;
                break;
            }
        }
        if (series == null) {
            series = new FlotState.Series();
            getState().series.add(series);
        }
        // Lists are stored by reference, not copied; other collections such as a keySet are copied
        // into new lists.
        series.pointTimes = (timeList instanceof List) ? (List<Long>) timeList : new ArrayList<>(timeList);
        series.pointValues = (valueList instanceof List) ? (List<Double>) valueList : new ArrayList<>(valueList);
        series.name = name;
        if (color == null) {
            series.color = null;
        } else {
            // Example: Color(255, 0, 0) becomes "rgb(255, 0, 0)"; alpha is dropped.
            series.color = "rgb(" + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue() + ")";
        }
    }

    /**
     * Set the axis scale
     *
     * @param axis  AxisID
     * @param min   Min edge (e.g. min set to 0 will leave no space at lower end) or null
     * @param max   Max edge (e.g. max set to 90 will leave no space at upper end) or null
     */
    public void setAxisScale(AxisID axis, Number min, Number max) {
        FlotState.Axis axisState = getAxis(axis);
        axisState.min = (min == null) ? null : min.doubleValue();
        axisState.max = (max == null) ? null : max.doubleValue();
    }

    /**
     * Set the axis ticks
     *
     * @param axis  AxisID
     * @param ticks Number of ticks or null
     */
    public void setAxisTicks(AxisID axis, Integer ticks) {
        getAxis(axis).ticks = ticks;
    }

    /**
     * Set the axis label
     *
     * @param axis  AxisID
     * @param label Label of axis or null
     */
    public void setAxisLabel(AxisID axis, String label) {
        getAxis(axis).label = label;
    }

    /**
     * Set the axis mode
     *
     * @param axis  AxisID
     * @param mode  Mode (e.g. time) or null
     */
    public void setAxisMode(AxisID axis, String mode) {
        getAxis(axis).mode = mode;
    }

    /**
     * Get the axis state
     *
     * @param axis  AxisID
     * @return  Axis state
     */
    public FlotState.Axis getAxis(AxisID axis) {
        // Any axis other than Y maps to the X axis state.
        if (axis.equals(AxisID.Y)) {
            return getState().yAxis;
        } else {
            return getState().xAxis;
        }
    }

    /**
     * Set area chart
     *
     * @param state Active/inactive
     */
    public void setIsAreaChart(boolean state) {
        getState().isAreaChart = state;
    }

    /**
     * Set size
     *
     * @param width Width in pixels
     * @param height Height in pixels
     */
    public void setSize(float width, float height) {
        // Parameters here are width then height, the reverse of the constructor.
        setHeight(height, Unit.PIXELS);
        setWidth(width, Unit.PIXELS);
    }

    /**
     * Set background color
     *
     * @param color CSS color
     */
    public void setBackgroundColor(String color) {
        getState().grid.backgroundColor = color;
    }

    /**
     * Set border width
     *
     * @param width Width in pixels
     */
    public void setBorderWidth(Integer width) {
        getState().grid.borderWidth = width;
    }

    @Override
    public FlotState getState() {
        // Narrowing the return type to FlotState is what makes Vaadin create a FlotState as this
        // component's shared state.
        JavaScriptComponentState state = super.getState();
        if (state instanceof FlotState) {
            return (FlotState) state;
        } else {
            return null;
        }
    }
}
