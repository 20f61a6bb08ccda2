// Stand-in for the AChartEngine library, which no registry here serves: a list of values,
// one per category, turned into (x, y) points with x = 1, 2, 3... in add order.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

    private final List<Double> values = new ArrayList<>();

    /**
     * The title names the series in a legend, which this chart does not draw.
     */
    public CategorySeries(String title) {
    }

    public void add(double value) {
        this.values.add(value);
    }

    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries();
        for (int i = 0; i < this.values.size(); i++) {
            series.add(i + 1, this.values.get(i));
        }
        return series;
    }
}
