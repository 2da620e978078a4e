// Small working replacement for the achartengine charting library, which no registry serves: the
// model holds the series and computes what the app reads back; GraphicalView draws them as lines.
package org.achartengine.renderer;

import android.graphics.Paint.Align;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only the chart title and its text size, the axis and label colours, the margins, the
 * series renderers and the axis bounds. Unlike achartengine, every other setter here ignores its
 * argument, such as those for the axis titles, labels, grid, legend, pan and zoom.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<>();
    private final double[] yMin, yMax;
    private double xMin = Double.NaN, xMax = Double.NaN;
    private String chartTitle = "";
    private int axesColor, labelsColor;
    private float chartTitleTextSize = 15;
    private int[] margins = { 20, 30, 10, 20 };

    public XYMultipleSeriesRenderer(int scaleNumber) {
        yMin = new double[scaleNumber];
        yMax = new double[scaleNumber];
        for (int i = 0; i < scaleNumber; i++) {
            yMin[i] = Double.NaN;
            yMax[i] = Double.NaN;
        }
    }

    public void addSeriesRenderer(XYSeriesRenderer r) {
        renderers.add(r);
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setChartTitle(String title) {
        chartTitle = title;
    }

    public void setXTitle(String title) {
    }

    public void setYTitle(String title, int scale) {
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public float getChartTitleTextSize() {
        return chartTitleTextSize;
    }

    public void setAxisTitleTextSize(float size) {
    }

    public void setLabelsTextSize(float size) {
    }

    public void setLegendTextSize(float size) {
    }

    public void setLegendHeight(int height) {
    }

    public void setShowLegend(boolean show) {
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setXLabelsColor(int color) {
    }

    public void setYLabelsColor(int scale, int color) {
    }

    public void setXLabels(int labels) {
    }

    public void setYLabels(int labels) {
    }

    public void setShowGrid(boolean showGrid) {
    }

    public void setXLabelsAlign(Align align) {
    }

    public void setYLabelsAlign(Align align) {
    }

    public void setYLabelsAlign(Align align, int scale) {
    }

    public void setYAxisAlign(Align align, int scale) {
    }

    public void setZoomButtonsVisible(boolean visible) {
    }

    public int[] getMargins() {
        return margins;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setPanEnabled(boolean x, boolean y) {
    }

    public void setPanLimits(double[] limits) {
    }

    public void setZoomEnabled(boolean x, boolean y) {
    }

    public void setZoomLimits(double[] limits) {
    }

    public void setZoomRate(float rate) {
    }

    public double getXAxisMin() {
        return xMin;
    }

    public void setXAxisMin(double min) {
        xMin = min;
    }

    public double getXAxisMax() {
        return xMax;
    }

    public void setXAxisMax(double max) {
        xMax = max;
    }

    public double getYAxisMin(int scale) {
        return yMin[scale];
    }

    public void setYAxisMin(double min, int scale) {
        yMin[scale] = min;
    }

    public double getYAxisMax(int scale) {
        return yMax[scale];
    }

    public void setYAxisMax(double max, int scale) {
        yMax[scale] = max;
    }

    public void setYAxisMax(double max) {
        setYAxisMax(max, 0);
    }
}
