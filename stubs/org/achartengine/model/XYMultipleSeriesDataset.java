// Stand-in for the AChartEngine library, which no registry here serves: the series a chart draws,
// in add order.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

    private final List<XYSeries> series = new ArrayList<>();

    public void addSeries(XYSeries s) {
        this.series.add(s);
    }

    public int getSeriesCount() {
        return this.series.size();
    }

    public XYSeries getSeriesAt(int index) {
        return this.series.get(index);
    }
}
