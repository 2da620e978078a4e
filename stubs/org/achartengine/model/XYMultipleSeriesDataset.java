// Small working replacement for the achartengine charting library, which no registry serves: the
// model holds the series and computes what the app reads back; GraphicalView draws them as lines.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<>();

    public void addSeries(XYSeries s) {
        series.add(s);
    }

    public void removeSeries(XYSeries s) {
        series.remove(s);
    }

    public XYSeries getSeriesAt(int index) {
        return series.get(index);
    }

    public int getSeriesCount() {
        return series.size();
    }
}
