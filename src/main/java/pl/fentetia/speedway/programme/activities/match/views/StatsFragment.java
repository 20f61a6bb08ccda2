/*
 * Draws a bar chart of how often riders from each starting position scored 3, 2, 1 or 0 points.
 * getChartDataset tallies every heat rider that has a result value into a position-by-points table
 * and records the tallest bar in maxHeight; getChartRenderer then sizes the y axis from that
 * value, so the dataset must be built first. refresh rebuilds the whole chart view each time it
 * runs.
 */
package pl.fentetia.speedway.programme.activities.match.views;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import pl.fentetia.speedway.programme.R;
import pl.fentetia.speedway.programme.entities.Heat;
import pl.fentetia.speedway.programme.entities.HeatRider;
import pl.fentetia.speedway.programme.entities.Match;

public class StatsFragment extends Fragment {

    /**
     * Four starting positions and four point values, 0 to 3, so the table is square.
     */
    private final static Integer POSITIONS_COUNT = 4;
    private final static Integer RESULTS_COUNT = POSITIONS_COUNT;

    private Match match;
    private LinearLayout statsLayout;
    /**
     * Tallest bar from the last dataset build; null until getChartDataset runs.
     */
    private Integer maxHeight;

    public StatsFragment() {
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.statsLayout = (LinearLayout) inflater.inflate(R.layout.match_stats_view, container, false);
        this.refresh();
        return this.statsLayout;
    }

    public void refresh() {
        // Does nothing until onCreateView has inflated the layout.
        if (this.statsLayout != null) {
            // Java evaluates arguments left to right, so getChartDataset sets maxHeight before
            // getChartRenderer reads it.
            GraphicalView chartView = ChartFactory.getBarChartView(this.getActivity(), this.getChartDataset(),
                    this.getChartRenderer(), BarChart.Type.DEFAULT);
            this.statsLayout.removeAllViews();
            this.statsLayout.addView(chartView);
        }
    }

    private XYMultipleSeriesDataset getChartDataset() {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        // results[position - 1][points]; Integer cells start as null, hence the zero fill.
        Integer[][] results = new Integer[POSITIONS_COUNT][RESULTS_COUNT];
        for (int i = 0; i < POSITIONS_COUNT; i++) {
            for (int j = 0; j < RESULTS_COUNT; j++) {
                results[i][j] = 0;
            }
        }
        for (Heat h : this.match.getHeats()) {
            for (HeatRider hr : h.getRiders()) {
                if (hr.getFinalResult() != null && hr.getFinalResult().getResult() != null) {
                    // Anything other than ONE, TWO or THREE, including ZERO and outcomes such as a
                    // fall, counts in the 0-point column; getPosition must be 1 to 4 to index a
                    // row.
                    switch (hr.getFinalResult().getResult()) {
                        default:
                            results[hr.getPosition() - 1][0]++;
                            break;
                        case ONE:
                            results[hr.getPosition() - 1][1]++;
                            break;
                        case TWO:
                            results[hr.getPosition() - 1][2]++;
                            break;
                        case THREE:
                            results[hr.getPosition() - 1][3]++;
                            break;
                    }
                }
            }
        }

        this.maxHeight = 0;
        // stats_gates needs at least four names, one per position series.
        String[] positions = this.getResources().getStringArray(R.array.stats_gates);
        for (int i = 0; i < POSITIONS_COUNT; i++) {
            CategorySeries categorySeries = new CategorySeries(positions[i]);
            // Added from 3 points down to 0, so x = 1 holds the 3-point count and x = 4 the
            // 0-point count, matching the renderer's labels.
            for (int j = RESULTS_COUNT - 1; j >= 0; j--) {
                categorySeries.add(results[i][j]);
                this.maxHeight = Math.max(this.maxHeight, results[i][j]);
            }
            dataset.addSeries(categorySeries.toXYSeries());
        }
        return dataset;
    }

    public XYMultipleSeriesRenderer getChartRenderer() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        // scaledDensity follows the user's font size setting, so text and margins grow with it.
        float scale = this.getActivity().getResources().getDisplayMetrics().scaledDensity;
        renderer.setChartTitle(this.getString(R.string.stats_title));
        renderer.setXTitle(this.getString(R.string.stats_points));
        renderer.setYTitle(this.getString(R.string.stats_count));
        renderer.setAxisTitleTextSize(14 * scale);
        renderer.setChartTitleTextSize(25 * scale);
        renderer.setLabelsTextSize(16 * scale);
        renderer.setLegendTextSize(20 * scale);
        int[] margins = {(int) (40 * scale), (int) (20 * scale), (int) (40 * scale), (int) (20 * scale)};
        renderer.setMargins(margins);
        // 0.5 to 4.5 centres the four categories on x = 1 to 4.
        renderer.setXAxisMin(0.5);
        renderer.setXAxisMax(4.5);
        renderer.setYAxisMin(0);
        // Rounds up past maxHeight to the next even number, and (maxHeight + 2) / 2 labels follow:
        // 5 gives a top of 6 with 3 labels, 6 gives 8 with 4.
        renderer.setYAxisMax(this.maxHeight + (this.maxHeight % 2 == 0 ? 2 : 1));
        renderer.setXLabels(0);
        renderer.setYLabels((this.maxHeight + 2) / 2);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
        renderer.setBarSpacing(0.5);
        renderer.setClickEnabled(false);
        renderer.setPanEnabled(false);
        renderer.setShowGrid(true);
        renderer.setGridColor(Color.GRAY);
        // Alpha 0 makes the margin area transparent.
        renderer.setMarginsColor(Color.argb(0x00, 0xff, 0x00, 0x00));

        // One colour per series, that is per starting position, in gate order.
        Integer[] colors = {Color.RED, Color.BLUE, Color.WHITE, Color.YELLOW};
        for (int i = 0; i < RESULTS_COUNT; i++) {
            SimpleSeriesRenderer r = new SimpleSeriesRenderer();
            r.setColor(colors[i]);
            // Label for x = i + 1 is 3 - i: x = 1 shows 3 and x = 4 shows 0.
            renderer.addXTextLabel(i + 1, String.valueOf(RESULTS_COUNT - i - 1));
            renderer.addSeriesRenderer(r);
        }
        return renderer;
    }
}
