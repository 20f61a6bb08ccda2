// Stand-in for the AChartEngine library, which no registry here serves: draws a grouped bar chart
// (title, axis titles, Y labels on whole counts, X text labels, one bar per value and a legend of
// the series' titles) from a dataset and its renderer.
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
        paint.setAntiAlias(true);
        // The legend takes a strip at the bottom and the Y title a column at the left, beside
        // the margins.
        float legendHeight = this.legend(null, paint, x + margins[1], x + width - margins[3], 0);
        String yTitle = this.renderer.getYTitle();
        float axisTitleSize = this.renderer.getAxisTitleTextSize();
        float left = x + margins[1] + (yTitle.isEmpty() ? 0 : axisTitleSize * 3 / 2);
        float top = y + margins[0];
        float right = x + width - margins[3];
        float bottom = y + height - margins[2] - legendHeight;
        if (right <= left || bottom <= top) {
            return;
        }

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

        // Y labels on whole counts from min to max, a step of ceil(range / labels) apart, with a
        // grid line at each. For example, a range of 8 and 4 labels gives 0, 2, 4, 6, 8.
        double yStep = Math.max(1, Math.ceil(yRange / Math.max(1, this.renderer.getYLabels())));
        paint.setTextAlign(Paint.Align.RIGHT);
        for (double value = yMin; value <= yMin + yRange; value += yStep) {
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

        // Axis titles: the X title under the X labels, the Y title turned up at the left edge,
        // beside the Y labels.
        paint.setTextSize(axisTitleSize);
        canvas.drawText(this.renderer.getXTitle(), (left + right) / 2, bottom + labelsSize * 4 / 3 + axisTitleSize * 4 / 3, paint);
        canvas.save();
        canvas.rotate(-90, x + axisTitleSize, (top + bottom) / 2);
        canvas.drawText(yTitle, x + axisTitleSize, (top + bottom) / 2, paint);
        canvas.restore();

        this.legend(canvas, paint, x + margins[1], right, y + height - legendHeight);
    }

    /**
     * Lays out the legend from (left, top) within right: per series with a title, a swatch of its
     * colour and the title beside it, at the legend text size, in as many rows as it takes.
     * Draws it when a canvas is given.
     *
     * @return the legend's height, 0 when no series has a title
     */
    private float legend(Canvas canvas, Paint paint, float left, float right, float top) {
        float size = this.renderer.getLegendTextSize();
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.LEFT);
        float px = left;
        int rows = 0;
        int seriesCount = Math.min(this.dataset.getSeriesCount(), this.renderer.getSeriesRendererCount());
        for (int i = 0; i < seriesCount; i++) {
            String title = this.dataset.getSeriesAt(i).getTitle();
            if (title == null || title.isEmpty()) {
                continue;
            }
            float entryWidth = size + paint.measureText(title);
            if (rows == 0 || (px > left && px + entryWidth > right)) {
                px = left;
                rows++;
            }
            if (canvas != null) {
                float baseline = top + rows * size * 3 / 2 - size / 2;
                paint.setColor(this.renderer.getSeriesRendererAt(i).getColor());
                canvas.drawRect(px, baseline - size * 2 / 3, px + size * 2 / 3, baseline, paint);
                paint.setColor(TEXT_COLOR);
                canvas.drawText(title, px + size, baseline, paint);
            }
            px += entryWidth + size;
        }
        return rows * size * 3 / 2;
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
