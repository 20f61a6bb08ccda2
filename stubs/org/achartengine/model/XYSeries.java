// Stand-in for the AChartEngine library, which no registry here serves: a titled list of (x, y)
// points, kept in add order.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {

    private final String title;
    private final List<Double> xs = new ArrayList<>();
    private final List<Double> ys = new ArrayList<>();

    public XYSeries(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void add(double x, double y) {
        this.xs.add(x);
        this.ys.add(y);
    }

    public int getItemCount() {
        return this.xs.size();
    }

    public double getX(int index) {
        return this.xs.get(index);
    }

    public double getY(int index) {
        return this.ys.get(index);
    }
}
