// Stand-in for the AChartEngine library, which no registry here serves: draws a grouped bar chart
// (title, Y axis labels, X text labels, one bar per value) from a dataset and its renderer.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

public class BarChart {

    public enum Type {
        DEFAULT
    }

    /** Colour of the title, the axes and their labels. */
    private static final int TEXT_COLOR = Color.LTGRAY;

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;

    public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /**
     * Draws the chart into the rectangle at (x, y) of the given size.
     */
    public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
        int[] margins = this.renderer.getMargins();
        float left = x + margins[1];
        float top = y + margins[0];
        float right = x + width - margins[3];
        float bottom = y + height - margins[2];
        if (right <= left || bottom <= top) {
            return;
        }
        paint.setAntiAlias(true);

        // Margins: the four strips around the plot area.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.renderer.getMarginsColor());
        canvas.drawRect(x, y, x + width, top, paint);
        canvas.drawRect(x, bottom, x + width, y + height, paint);
        canvas.drawRect(x, top, left, bottom, paint);
        canvas.drawRect(right, top, x + width, bottom, paint);

        double xMin = this.renderer.getXAxisMin();
        double yMin = this.renderer.getYAxisMin();
        double xRange = this.renderer.getXAxisMax() - xMin;
        double yRange = this.renderer.getYAxisMax() - yMin;
        // Pixels per unit on each axis; an empty range is drawn as a range of one.
        float xScale = (float) ((right - left) / (xRange > 0 ? xRange : 1));
        float yScale = (float) ((bottom - top) / (yRange > 0 ? yRange : 1));
        float labelsSize = this.renderer.getLabelsTextSize();
        paint.setTextSize(labelsSize);

        // Y labels evenly from min to max, with a grid line at each.
        int yLabels = Math.max(2, this.renderer.getYLabels());
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int k = 0; k < yLabels; k++) {
            double value = yMin + k * yRange / (yLabels - 1);
            float py = (float) (bottom - (value - yMin) * yScale);
            if (this.renderer.isShowGrid()) {
                paint.setColor(this.renderer.getGridColor());
                canvas.drawLine(left, py, right, py, paint);
            }
            paint.setColor(TEXT_COLOR);
            canvas.drawText(format(value), left - labelsSize / 3, py + labelsSize / 3, paint);
        }

        // X text labels under their positions, with a grid line at each.
        paint.setTextAlign(Paint.Align.CENTER);
        for (Map.Entry<Double, String> label : this.renderer.getXTextLabels().entrySet()) {
            float px = (float) (left + (label.getKey() - xMin) * xScale);
            if (px < left || px > right) {
                continue;
            }
            if (this.renderer.isShowGrid()) {
                paint.setColor(this.renderer.getGridColor());
                canvas.drawLine(px, top, px, bottom, paint);
            }
            paint.setColor(TEXT_COLOR);
            canvas.drawText(label.getValue(), px, bottom + labelsSize * 4 / 3, paint);
        }

        // Bars: series i at offset i within the group of its x, a series without a renderer is
        // not drawn. Each x unit holds one bar per series plus the bar spacing (in bar widths).
        int seriesCount = Math.min(this.dataset.getSeriesCount(), this.renderer.getSeriesRendererCount());
        if (seriesCount > 0) {
            float barWidth = (float) (xScale / (seriesCount + this.renderer.getBarSpacing()));
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            for (int i = 0; i < seriesCount; i++) {
                XYSeries series = this.dataset.getSeriesAt(i);
                paint.setColor(this.renderer.getSeriesRendererAt(i).getColor());
                for (int j = 0; j < series.getItemCount(); j++) {
                    float px = (float) (left + (series.getX(j) - xMin) * xScale);
                    float barLeft = px - seriesCount * barWidth / 2 + i * barWidth;
                    float barTop = (float) (bottom - (series.getY(j) - yMin) * yScale);
                    if (barTop < bottom) {
                        canvas.drawRect(barLeft, barTop, barLeft + barWidth, bottom, paint);
                    }
                }
            }
            canvas.restore();
        }

        // Axes.
        paint.setColor(TEXT_COLOR);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        // Title, centred in the top margin.
        String title = this.renderer.getChartTitle();
        if (title != null && !title.isEmpty()) {
            float titleSize = this.renderer.getChartTitleTextSize();
            paint.setTextSize(titleSize);
            canvas.drawText(title, x + width / 2f, y + margins[0] / 2f + titleSize / 3, paint);
        }
    }

    /**
     * Whole numbers without decimals, others with one.
     */
    private static String format(double value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.valueOf(Math.round(value * 10) / 10.0);
    }
}
