/*
 * Shared state that Flot writes and its JavaScript connector reads: a list of named series,
 * separate x and y axis settings, legend position, grid styling and an area-chart flag. Each
 * nested part is Serializable and starts with null fields, and Flot's setters fill only what a
 * caller sets.
 */
package info.melrelor.recs3.tor_master.webinterface.components.flot;

import com.vaadin.shared.ui.JavaScriptComponentState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared state of the Flot graph component
 */
public class FlotState extends JavaScriptComponentState {
    private static final long serialVersionUID = -2216011566826507565L;

    /**
     * min and max are stored as Double, because setAxisScale converts any Number with doubleValue;
     * null leaves that edge of the axis unset.
     */
    public static class Axis implements Serializable {
        private static final long serialVersionUID = 315095149176941998L;

        public Double max = null;
        public Double min = null;
        public Integer ticks = null;
        public String label = null;
        public String mode = null;
    }

    /**
     * pointTimes and pointValues are kept as parallel lists, the i-th time being the X of the i-th
     * value. Flot stores a caller's List as it is rather than copying it, so later changes to that
     * list show up in the state.
     */
    public static class Series implements Serializable {
        private static final long serialVersionUID = -4745561590590894049L;

        public List<Long> pointTimes = null;
        public List<Double> pointValues = null;
        public List<List<Double>> points = null;
        public String name = null;
        /**
         * Set by Flot as "rgb(r, g, b)" from a Color's components, for example "rgb(255, 0, 0)"
         * for red, or null for an automatic color.
         */
        public String color = null;
        public Integer barWidth = null;
    }

    public static class Legend implements Serializable {
        private static final long serialVersionUID = -6128243054227757754L;

        public String position = null;
    }

    public static class Grid implements Serializable {
        private static final long serialVersionUID = 3732324512623164235L;

        public String backgroundColor = null;
        public Integer borderWidth = null;
    }

    /**
     * Series stay in the order they were first added; re-adding a name with Flot.addSeries updates
     * the entry in place.
     */
    public List<Series> series = new ArrayList<>();
    public Axis xAxis = new Axis();
    public Axis yAxis = new Axis();
    public Legend legend = new Legend();
    public Grid grid = new Grid();
    public boolean isAreaChart = false;
}
