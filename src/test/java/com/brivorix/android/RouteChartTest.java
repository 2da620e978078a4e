/*
 * Robolectric tests for the route map and the speed and altitude chart opened from a workout's
 * results. Each test stores one workout holding either a route or a chart string, opens its
 * results from the main menu's recent-workout entry, presses the route or chart button, and reads
 * the map, markers and chart objects through the opened screen's fields.
 */
package com.brivorix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivorix.database.DatabaseHandler;
import com.brivorix.database.Workout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouteChartTest {

    /**
     * With only one stored row, this workout is the menu's recent workout, so tapping that entry
     * opens its results.
     */
    static WorkoutResultsActivity results(String route, String chart) {
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addWorkout(
                new Workout("Running", 3.0, "00:17:20", 240, 10.4, "03/12/2026 07:15:30", route, "", chart, ""));
        BrivorixActivity menu = Device.launch();
        menu.findViewById(R.id.workoutid).performClick();
        return Device.follow(menu);
    }

    /**
     * Opens the route map for a workout whose route is path and whose chart string is empty.
     */
    static Webview1Activity route(String path) {
        WorkoutResultsActivity results = results(path, "");
        results.findViewById(R.id.btnRoute).performClick();
        return Device.follow(results);
    }

    @Test
    public void theRouteIsDrawnBetweenStartAndEndAndTheMapTypeCycles() {
        Device.profile(0, 80, 180, 35, 0);
        // Three points give one polyline of three points, a green Start marker on the first, a red
        // End marker on the last, and camera bounds spanning all points: south-west latitude 32.0,
        // north-east longitude 34.81.
        Webview1Activity route = route("path=32.0,34.8|32.01,34.8|32.02,34.81");
        assertEquals(" Dur: 00:17:20   Dist: 3.00 km", ((TextView) route.findViewById(R.id.title)).getText().toString());
        GoogleMap map = route.mMap;
        assertEquals(1, map.getPolylines().size());
        assertEquals(3, map.getPolylines().get(0).getPoints().size());
        assertEquals(32.02, map.getPolylines().get(0).getPoints().get(2).latitude, 1e-5);
        assertEquals(2, map.getMarkers().size());
        assertEquals("Start", route.mStart.getTitle());
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, route.mStart.getHue(), 0);
        assertEquals(32.0, route.mStart.getPosition().latitude, 1e-5);
        assertEquals("End", route.mEnd.getTitle());
        assertEquals(BitmapDescriptorFactory.HUE_RED, route.mEnd.getHue(), 0);
        assertEquals(32.0, map.getCameraBounds().southwest.latitude, 1e-5);
        assertEquals(34.81, map.getCameraBounds().northeast.longitude, 1e-5);

        // Each press of the map type button switches the map: first to hybrid, then back to
        // normal.
        route.findViewById(R.id.imageViewMapType).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        route.findViewById(R.id.imageViewMapType).performClick();
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void aRouteWithABadPointDrawsNothing() {
        Device.profile(0, 80, 180, 35, 0);
        // The second point has a latitude but no longitude; the map then gets no polyline and no
        // camera bounds.
        Webview1Activity route = route("path=32.0,34.8|32.01");
        assertEquals(0, route.mMap.getPolylines().size());
        assertNull(route.mMap.getCameraBounds());
    }

    static SpeedAltitudeChart chart() {
        // Four points: speeds 8, 9, 12 and 10 km/h, altitudes 100 to 110 m.
        WorkoutResultsActivity results = results("", "0.1,8,100,0.2,9,105,0.3,12,103,0.4,10,110");
        results.findViewById(R.id.btnChart).performClick();
        return Device.follow(results);
    }

    @Test
    public void speedAndAltitudeOnTheirScalesAndTheCheckBoxes() {
        Device.profile(0, 80, 180, 35, 0);
        SpeedAltitudeChart chart = chart();
        assertEquals(1, ((LinearLayout) chart.findViewById(R.id.chart)).getChildCount());
        assertEquals(GraphicalView.class, ((LinearLayout) chart.findViewById(R.id.chart)).getChildAt(0).getClass());
        assertEquals(2, chart.dataset.getSeriesCount());
        // Speed is on scale 0 and altitude on scale 1; a top speed of 12 gets an axis up to 40,
        // and altitudes of 100 to 110 get an axis from 100 to 200, the enclosing hundreds.
        assertEquals(0, chart.speedSeries.getScaleNumber());
        assertEquals(1, chart.altitudeSeries.getScaleNumber());
        assertEquals(12, chart.speedSeries.getMaxY(), 0);
        assertEquals(40, chart.renderer.getYAxisMax(0), 0);
        assertEquals(200, chart.renderer.getYAxisMax(1), 0);
        assertEquals(100, chart.renderer.getYAxisMin(1), 0);
        assertEquals("km/h         Speed / Altitude        m", chart.renderer.getChartTitle());

        // Unchecking speed removes its series, leaving altitude at index 0 drawn green; checking
        // it again appends speed at index 1 in cyan, and the title follows the visible series.
        chart.findViewById(R.id.checkBoxSpeed).performClick();
        assertEquals(1, chart.dataset.getSeriesCount());
        assertSame(chart.altitudeSeries, chart.dataset.getSeriesAt(0));
        assertEquals(Color.GREEN, chart.renderer.getSeriesRendererAt(0).getColor());
        assertEquals("                    Altitude                 m", chart.renderer.getChartTitle());
        chart.findViewById(R.id.checkBoxSpeed).performClick();
        assertSame(chart.speedSeries, chart.dataset.getSeriesAt(1));
        assertEquals(Color.CYAN, chart.renderer.getSeriesRendererAt(1).getColor());
        assertEquals("km/h         Speed / Altitude        m", chart.renderer.getChartTitle());

        // Altitude works the same way: removed, then added back after speed.
        chart.findViewById(R.id.checkBoxAltitude).performClick();
        assertEquals(1, chart.dataset.getSeriesCount());
        assertSame(chart.speedSeries, chart.dataset.getSeriesAt(0));
        assertEquals("km/h              Speed                      ", chart.renderer.getChartTitle());
        chart.findViewById(R.id.checkBoxAltitude).performClick();
        assertSame(chart.altitudeSeries, chart.dataset.getSeriesAt(1));
    }

    @Test
    public void imperialChart() {
        Device.profile(0, 80, 180, 35, 1);
        SpeedAltitudeChart chart = chart();
        // Values are converted per point: 12 km/h × 0.6213762 ≈ 7.46 mph and 110 m × 3.28084 ≈
        // 360.9 ft; with the lowest at 100 m ≈ 328.1 ft, the altitude axis becomes 300 to 400.
        assertEquals(12 * 0.6213762, chart.speedSeries.getMaxY(), 1e-9);
        assertEquals(110 * 3.2808398950, chart.altitudeSeries.getMaxY(), 1e-9);
        assertEquals(400, chart.renderer.getYAxisMax(1), 0);
        assertEquals(300, chart.renderer.getYAxisMin(1), 0);
        assertEquals("mph          Speed / Altitude       ft", chart.renderer.getChartTitle());
    }
}
