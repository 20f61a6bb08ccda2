// Stand-in for the AChartEngine library, which no registry here serves: a titled list of values,
// one per category, turned into (x, y) points with x = 1, 2, 3... in add order.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

    private final String title;
    private final List<Double> values = new ArrayList<>();

    /**
     * The title names the series in the chart's legend.
     */
    public CategorySeries(String title) {
        this.title = title;
    }

    public void add(double value) {
        this.values.add(value);
    }

    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries(this.title);
        for (int i = 0; i < this.values.size(); i++) {
            series.add(i + 1, this.values.get(i));
        }
        return series;
    }
}
