// Small working replacement for the achartengine charting library, which no registry serves: the
// model holds the series and computes what the app reads back; GraphicalView draws them as lines.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws only the chart title, the two axis lines and each series as straight segments. Unlike
 * achartengine, it draws no labels, grid, legend or point marks, and it ignores the smoothness
 * passed to ChartFactory.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        setBackgroundColor(Color.BLACK);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Calls invalidate directly, unlike achartengine, which posts it to the view's handler, so
     * here it must run on the UI thread.
     */
    public void repaint() {
        invalidate();
    }

    // Each series is drawn as a line on the scale it names; an axis bound not set by the app
    // comes from the series' own extent.
    @Override
    protected void onDraw(Canvas canvas) {
        int[] m = renderer.getMargins();
        float left = m[1], top = m[0], right = getWidth() - m[3], bottom = getHeight() - m[2];
        paint.setTextSize(renderer.getChartTitleTextSize());
        paint.setColor(renderer.getLabelsColor());
        canvas.drawText(renderer.getChartTitle(), left, top - 4, paint);
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            if (series.getItemCount() < 2 || s >= renderer.getSeriesRendererCount()) continue;
            XYSeriesRenderer r = renderer.getSeriesRendererAt(s);
            double xMin = bound(renderer.getXAxisMin(), series.getMinX());
            double xMax = bound(renderer.getXAxisMax(), series.getMaxX());
            double yMin = bound(renderer.getYAxisMin(series.getScaleNumber()), series.getMinY());
            double yMax = bound(renderer.getYAxisMax(series.getScaleNumber()), series.getMaxY());
            double xRange = xMax > xMin ? xMax - xMin : 1, yRange = yMax > yMin ? yMax - yMin : 1;
            paint.setColor(r.getColor());
            paint.setStrokeWidth(r.getLineWidth());
            for (int i = 1; i < series.getItemCount(); i++) {
                canvas.drawLine(
                        (float) (left + (series.getX(i - 1) - xMin) / xRange * (right - left)),
                        (float) (bottom - (series.getY(i - 1) - yMin) / yRange * (bottom - top)),
                        (float) (left + (series.getX(i) - xMin) / xRange * (right - left)),
                        (float) (bottom - (series.getY(i) - yMin) / yRange * (bottom - top)), paint);
            }
        }
    }

    private static double bound(double set, double fromSeries) {
        return Double.isNaN(set) ? fromSeries : set;
    }
}
