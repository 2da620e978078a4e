// Small working replacement for the achartengine charting library, which no registry serves: the
// model holds the series and computes what the app reads back; GraphicalView draws them as lines.
package org.achartengine.chart;

public enum PointStyle {
    POINT
}
