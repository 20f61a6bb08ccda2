// Stand-in for the AChartEngine library, which no registry here serves: the settings a bar chart
// is drawn with. Setters the drawing does not use store nothing.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XYMultipleSeriesRenderer {

    private String chartTitle = "";
    private float chartTitleTextSize = 15;
    private float labelsTextSize = 10;
    private String xTitle = "";
    private String yTitle = "";
    private float axisTitleTextSize = 12;
    private float legendTextSize = 12;
    /** Top, left, bottom, right. */
    private int[] margins = {20, 30, 10, 20};
    private double xAxisMin = 0;
    private double xAxisMax = 1;
    private double yAxisMin = 0;
    private double yAxisMax = 1;
    private int yLabels = 5;
    private double barSpacing = 0;
    private boolean showGrid = false;
    private int gridColor = Color.argb(0x4b, 0xc8, 0xc8, 0xc8);
    private int marginsColor = Color.TRANSPARENT;
    private final Map<Double, String> xTextLabels = new LinkedHashMap<>();
    private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<>();

    public void setChartTitle(String title) {
        this.chartTitle = title;
    }

    public String getChartTitle() {
        return this.chartTitle;
    }

    public void setXTitle(String title) {
        this.xTitle = title;
    }

    public String getXTitle() {
        return this.xTitle;
    }

    public void setYTitle(String title) {
        this.yTitle = title;
    }

    public String getYTitle() {
        return this.yTitle;
    }

    public void setAxisTitleTextSize(float size) {
        this.axisTitleTextSize = size;
    }

    public float getAxisTitleTextSize() {
        return this.axisTitleTextSize;
    }

    public void setChartTitleTextSize(float size) {
        this.chartTitleTextSize = size;
    }

    public float getChartTitleTextSize() {
        return this.chartTitleTextSize;
    }

    public void setLabelsTextSize(float size) {
        this.labelsTextSize = size;
    }

    public float getLabelsTextSize() {
        return this.labelsTextSize;
    }

    public void setLegendTextSize(float size) {
        this.legendTextSize = size;
    }

    public float getLegendTextSize() {
        return this.legendTextSize;
    }

    /**
     * @param margins top, left, bottom, right
     */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public int[] getMargins() {
        return this.margins;
    }

    public void setXAxisMin(double min) {
        this.xAxisMin = min;
    }

    public double getXAxisMin() {
        return this.xAxisMin;
    }

    public void setXAxisMax(double max) {
        this.xAxisMax = max;
    }

    public double getXAxisMax() {
        return this.xAxisMax;
    }

    public void setYAxisMin(double min) {
        this.yAxisMin = min;
    }

    public double getYAxisMin() {
        return this.yAxisMin;
    }

    public void setYAxisMax(double max) {
        this.yAxisMax = max;
    }

    public double getYAxisMax() {
        return this.yAxisMax;
    }

    /**
     * Stores nothing in this stub, unlike AChartEngine, where the count sets about how many X axis
     * labels are drawn.
     */
    public void setXLabels(int count) {
    }

    /**
     * @param count about how many Y labels to show: they stand on whole counts, every
     *              ceil(range / count) apart
     */
    public void setYLabels(int count) {
        this.yLabels = count;
    }

    public int getYLabels() {
        return this.yLabels;
    }

    /**
     * Ignores the alignment in this stub, whereas AChartEngine uses it to align the Y axis labels.
     */
    public void setYLabelsAlign(Paint.Align align) {
    }

    public void setBarSpacing(double spacing) {
        this.barSpacing = spacing;
    }

    public double getBarSpacing() {
        return this.barSpacing;
    }

    /**
     * Has no effect in this stub; in AChartEngine it decides whether the chart reacts to clicks.
     */
    public void setClickEnabled(boolean enabled) {
    }

    /**
     * Has no effect in this stub; in AChartEngine it turns panning of the chart on or off.
     */
    public void setPanEnabled(boolean enabled) {
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public boolean isShowGrid() {
        return this.showGrid;
    }

    public void setGridColor(int color) {
        this.gridColor = color;
    }

    public int getGridColor() {
        return this.gridColor;
    }

    public void setMarginsColor(int color) {
        this.marginsColor = color;
    }

    public int getMarginsColor() {
        return this.marginsColor;
    }

    public void addXTextLabel(double x, String text) {
        this.xTextLabels.put(x, text);
    }

    /**
     * @return the text labels keyed by their x position, in add order
     */
    public Map<Double, String> getXTextLabels() {
        return this.xTextLabels;
    }

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        this.seriesRenderers.add(renderer);
    }

    public int getSeriesRendererCount() {
        return this.seriesRenderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return this.seriesRenderers.get(index);
    }
}
