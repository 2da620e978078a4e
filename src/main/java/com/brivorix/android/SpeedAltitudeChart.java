/*
 * Shows speed and altitude against distance as two smoothed line series on a shared X axis, with
 * altitude on its own right-hand Y scale. onCreate reads the raw chart string, either restored
 * from saved state or from the "param_c" intent extra, and parses it with parseChart into three
 * parallel arrays. It then builds the renderer and dataset and adds the chart view to the layout.
 * Two checkboxes remove or re-add each series at runtime, recolouring renderers and retitling the
 * chart to match what remains. readChartFile and getLines fill the same arrays from a
 * space-separated file instead.
 */
package com.brivorix.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SpeedAltitudeChart extends Activity {
    /**
     * Comma-separated triples of distance, speed and altitude; also saved in onSaveInstanceState
     * so it survives recreation.
     */
    String chart;
    String brivorix_data_directory;
    String cfname;
    /**
     * 0 means metric; any other value makes the parsers convert to miles and feet and switches the
     * axis and chart titles.
     */
    int Measurementunits;
    private GraphicalView mChartView;
    int[] colors;
    PointStyle[] styles;
    /**
     * Parallel arrays filled by parseChart or readChartFile: index i in each describes the same
     * sample, and distValues is the X data for both series.
     */
    double[] distValues;
    double[] speedValues;
    double[] altValues;
    XYMultipleSeriesRenderer renderer;
    XYMultipleSeriesDataset dataset;
    /**
     * Helper that builds the renderer and dataset.
     */
    AbstractDemoChart absChart;
    /**
     * Kept as fields so the checkbox listeners can remove and re-add the same series objects
     * without rebuilding them.
     */
    XYSeries speedSeries;
    XYSeries altitudeSeries;
    private LinearLayout layout;
    private CheckBox chkSpeed;
    private CheckBox chkAltitude;
    protected TextView title;
    protected ImageButton btnMusic;
    protected ImageButton btnCamera;
    protected ImageButton btnMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.xy_chart);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
        title = (TextView) findViewById(R.id.title);
        title.setClickable(false);
        title.setText(" Chart");

        btnMusic = (ImageButton) findViewById(R.id.MusicButton);
        btnMusic.setVisibility(View.GONE);

        btnCamera = (ImageButton) findViewById(R.id.CameraButton);
        btnCamera.setVisibility(View.GONE);

        btnMenu = (ImageButton) findViewById(R.id.MenuButton);
        btnMenu.setClickable(false);
        btnMenu.setVisibility(View.GONE);

        layout  = (LinearLayout) findViewById(R.id.chart);

        Intent intent = getIntent();
        // A saved bundle takes precedence, so after rotation the chart is rebuilt from the stored
        // string rather than the original extra.
        if (savedInstanceState != null) {
            chart = savedInstanceState.getString("chart");
        } else {
            chart = intent.getStringExtra("param_c");
        }

        brivorix_data_directory = getResources().getString(R.string.brivorix_data_directory);

        SharedPreferences userprofile = getSharedPreferences("UserProfile", 0);
        // Must be read before parseChart, because parsing applies the unit conversion based on
        // this value.
        Measurementunits = userprofile.getInt("Measurementunits", 0);

        absChart = new AbstractDemoChart();

        // Fills distValues, speedValues and altValues and returns the number of complete triples.
        int length = parseChart(chart);

        // A single empty title, so each series gets an unnamed entry and the legend has nothing to
        // show.
        String[] titles = new String[] { "" };
        List<double[]> x = new ArrayList<double[]>();

        // Overwrite the first altitude readings with a later one
        if(altValues.length > 1)
            altValues[0] = altValues[1];
        // For example, with 10 readings, indices 0 to 5 all take the value at index 6. With 2 to 6
        // readings, only index 0 is replaced, by index 1.
        if (altValues.length > 6) {
            for (int i = 0; i < 6; i++)
                altValues[i] = altValues[6];
        }
        // Both series share the same distance array as X values.
        for (int i = 0; i < titles.length; i++) {
            x.add(distValues);
        }

        List<double[]> values = new ArrayList<double[]>();
        values.add(speedValues);

        colors = new int[] { Color.CYAN, Color.GREEN };
        styles = new PointStyle[] { PointStyle.POINT, PointStyle.POINT };
        // Two Y scales: scale 0 for speed on the left and scale 1 for altitude.
        renderer = new XYMultipleSeriesRenderer(2);
        absChart.setRenderer(renderer, colors, styles);
        int length1 = renderer.getSeriesRendererCount();
        for (int i = 0; i < length1; i++) {
            XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(i);
            r.setLineWidth(3);
        }

        if (Measurementunits == 0) {
            renderer.setXTitle("km");
            renderer.setChartTitle("km/h         Speed / Altitude        m");
        } else {
            renderer.setXTitle("mi");
            renderer.setChartTitle("mph          Speed / Altitude       ft");
        }

        Display display = getWindowManager().getDefaultDisplay();
        // Text sizes scale with screen width relative to a 480-pixel base; for example, a
        // 720-pixel width gives 30 for labels and 37 for the title.
        float Xscale = (float)display.getWidth()/480f;
        float Yscale = (float)display.getHeight()/800f;
        int Txtsize = (int) (20 * Xscale);
        int Txtsize1 = (int) (25 * Xscale);

        renderer.setChartTitleTextSize(Txtsize1);
        renderer.setAxisTitleTextSize(Txtsize);
        renderer.setLabelsTextSize(Txtsize);
        renderer.setLegendTextSize(1);
        // Suppress legend
        renderer.setLegendHeight(0);

        // Set Axis Colors
        renderer.setAxesColor(Color.LTGRAY);
        renderer.setLabelsColor(Color.LTGRAY);

        renderer.setXLabels(10);
        renderer.setYLabels(10);
        renderer.setShowGrid(true);
        renderer.setXLabelsAlign(Align.RIGHT);
        renderer.setYLabelsAlign(Align.RIGHT);
        renderer.setZoomButtonsVisible(true);

        // Margins in achartengine order: top, left, bottom, right.
        renderer.setMargins(new int[] { 110, 80, 120, 110 });
        renderer.setShowLegend(false);
        renderer.setPanEnabled(true,false);
        // Panning is horizontal only and stops at the last distance. The guard avoids indexing an
        // empty array when no samples were parsed.
        if(length >= 1) {
            renderer.setPanLimits(new double[]{0, distValues[length - 1], 0, 100});
        }
        // With zoom limited to X, this keeps zooming between 0 and 100 distance units.
        renderer.setZoomLimits(new double[] { 0, 100, 0, 100 });
        renderer.setZoomRate(1.05f);
        renderer.setZoomEnabled(true, false);
        renderer.setLabelsColor(Color.WHITE);
        renderer.setXLabelsColor(Color.WHITE);
        // Each Y scale's labels use its series colour, so cyan labels read as speed and green as
        // altitude.
        renderer.setYLabelsColor(0, colors[0]);
        renderer.setYLabelsColor(1, colors[1]);
        renderer.setYTitle("",1);
        // Put the altitude axis on the right
        renderer.setYAxisAlign(Align.RIGHT, 1);
        renderer.setYLabelsAlign(Align.LEFT, 1);
        // The speed series becomes dataset index 0. The altitude series added next becomes index 1
        // on scale 1, matching renderer 1.
        dataset = absChart.buildDataset(titles, x, values);

        values.clear();
        titles = new String[] { "" };
        values.add(altValues);
        absChart.addXYSeries(dataset, titles, x, values, 1);

        // Held directly so later removal and re-adding use these references rather than dataset
        // positions, which shift.
        speedSeries = dataset.getSeriesAt(0);
        altitudeSeries = dataset.getSeriesAt(1);

        double maxAltitude = altitudeSeries.getMaxY();
        double minAltitude = altitudeSeries.getMinY();
        double remainder;
        // Widen a small altitude range to whole hundreds
        if (maxAltitude - minAltitude < 100) {
            // Rounds the altitude axis outward to whole hundreds. For example, max 1234 and min
            // 1200 give an axis of 1200 to 1300. A max of -30 has a remainder of -30 and gives 0,
            // while min -20 gives -20 - 80 = -100.
            if ((remainder = maxAltitude % 100) < 0)
                renderer.setYAxisMax(maxAltitude - remainder, 1);
            else
                renderer.setYAxisMax(maxAltitude + 100 - remainder, 1);
            if ((remainder = minAltitude % 100) < 0)
                renderer.setYAxisMin(minAltitude - (remainder + 100), 1);
            else
                renderer.setYAxisMin(minAltitude - remainder, 1);
        }

        // Speed axis starts at 0 and reaches at least 40. A maximum of 52.3 gives 53.3.
        if (speedSeries.getMaxY() < 40) {
            renderer.setYAxisMax(40,0);
        } else {
            renderer.setYAxisMax(speedSeries.getMaxY() + 1,0);
        }
        renderer.setYAxisMin(0,0);

        // A fresh activity has no view yet, so the chart is created as a cubic line chart with 0.3
        // smoothing and attached to the layout.
        if (mChartView == null) {
            mChartView = ChartFactory.getCubeLineChartView(this, dataset,
                    renderer, 0.3f);
            layout.addView(mChartView);
        } else {
            mChartView.repaint();
        }

        chkSpeed = (CheckBox) findViewById(R.id.checkBoxSpeed);
        chkSpeed.setTextColor(Color.CYAN);
        chkSpeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecked means hide speed.
                if (!((CheckBox) v).isChecked()) {
                    // Despite the names, these are the X (distance) extents. They pin the X axis
                    // so it does not rescale once only altitude remains.
                    double maxSpeed = speedSeries.getMaxX();
                    double minSpeed = speedSeries.getMinX();
                    dataset.removeSeries(speedSeries);
                    renderer.setXAxisMin(minSpeed);
                    renderer.setXAxisMax(maxSpeed);
                    renderer.setXLabels(10);
                    // Collapses scale 0 and blackens its labels so the speed axis no longer shows
                    // readable values.
                    renderer.setYAxisMax(0);
                    renderer.setYLabelsColor(0, Color.BLACK);

                    // achartengine pairs series i with renderer i. After removal, altitude sits at
                    // index 0 and would otherwise be drawn in cyan.
                    if (chkAltitude.isChecked()) renderer.getSeriesRendererAt(0).setColor(Color.GREEN);
                    if (Measurementunits == 0) {
                        renderer.setChartTitle("                    Altitude                 m");
                    } else {
                        renderer.setChartTitle("                    Altitude                ft");
                    }

                    mChartView.repaint();
                } else {
                    // addSeries appends, so speed lands after altitude if altitude is present.
                    // Hence the colour swap below.
                    dataset.addSeries(speedSeries);

                    if (speedSeries.getMaxY() < 40) {
                        renderer.setYAxisMax(40,0);
                    } else {
                        renderer.setYAxisMax(speedSeries.getMaxY() + 1,0);
                    }
                    renderer.setYAxisMin(0,0);

                    renderer.setYLabelsColor(0, colors[0]);
                    // With both shown, altitude is index 0 and speed index 1, so renderer 0
                    // becomes green and renderer 1 cyan.
                    if (chkAltitude.isChecked()) {
                        renderer.getSeriesRendererAt(0).setColor(Color.GREEN);
                        renderer.getSeriesRendererAt(1).setColor(Color.CYAN);
                        if (Measurementunits == 0) {
                            renderer.setChartTitle("km/h         Speed / Altitude        m");
                        } else {
                            renderer.setChartTitle("mph          Speed / Altitude       ft");
                        }
                    } else {
                        renderer.getSeriesRendererAt(0).setColor(Color.CYAN);
                        if (Measurementunits == 0) {
                            renderer.setChartTitle("km/h              Speed                      ");
                        } else {
                            renderer.setChartTitle("mph               Speed                      ");
                        }
                    }
                    mChartView.repaint();
                }
            }
        });
        chkAltitude = (CheckBox) findViewById(R.id.checkBoxAltitude);
        chkAltitude.setTextColor(Color.GREEN);
        chkAltitude.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecked means hide altitude. If speed is shown, it is then the only series at
                // index 0 and takes cyan.
                if (!((CheckBox) v).isChecked()) {
                    dataset.removeSeries(altitudeSeries);

                    if (chkSpeed.isChecked()) renderer.getSeriesRendererAt(0).setColor(Color.CYAN);

                    if (Measurementunits == 0) {
                        renderer.setChartTitle("km/h              Speed                      ");
                    } else {
                        renderer.setChartTitle("mph               Speed                      ");
                    }

                    mChartView.repaint();
                } else {
                    // The re-added altitude goes after speed. Alternatively, it becomes the sole
                    // series at index 0, which is why renderer 0 is set to green in the else
                    // branch.
                    dataset.addSeries(altitudeSeries);

                    if(chkSpeed.isChecked()) {
                        renderer.getSeriesRendererAt(0).setColor(Color.CYAN);
                        renderer.getSeriesRendererAt(1).setColor(Color.GREEN);
                        if (Measurementunits == 0) {
                            renderer.setChartTitle("km/h          Speed / Altitude       m");
                        } else {
                            renderer.setChartTitle("mph           Speed / Altitude      ft");
                        }
                    } else {
                        renderer.getSeriesRendererAt(0).setColor(Color.GREEN);
                        if (Measurementunits == 0) {
                            renderer.setChartTitle("                    Altitude               m");
                        } else {
                            renderer.setChartTitle("                    Altitude              ft");
                        }
                    }

                    mChartView.repaint();
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save the chart type
        outState.putString("chart", chart);
        super.onSaveInstanceState(outState);
    }

    /**
     * Groups the comma-split fields in threes. For example, "0,10,100,1.5,12,105" yields 2
     * samples, and leftover fields past the last full triple are ignored.
     */
    public int parseChart(String rawdata) {

        int length = 0;
        try {
            // A null input throws here and is caught, leaving length at 0.
            String[] strdata = rawdata.split(",");
            // Integer division drops an incomplete final triple: 7 fields give 2 samples.
            length = strdata.length / 3;
            distValues = new double[length];
            speedValues = new double[length];
            altValues = new double[length];
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    String distance = strdata[i * 3 + 0];
                    String Speed = strdata[i * 3 + 1];
                    String Altitude = strdata[i * 3 + 2];
                    if (i < length) {
                        if (Measurementunits == 0) {
                            distValues[i] = Double.valueOf(distance);
                            speedValues[i] = Double.valueOf(Speed);
                            altValues[i] = Double.valueOf(Altitude);
                        } else {
                            // In non-metric mode, distance and speed are scaled by a
                            // kilometre-to-mile factor and altitude by a metre-to-foot factor.
                            distValues[i] = Double.valueOf(distance) * 0.6213712;
                            speedValues[i] = Double.valueOf(Speed) * 0.6213762;
                            altValues[i] = Double.valueOf(Altitude) * 3.2808398950;
                        }
                    } else {
                        break;
                    }
                }
            }

        } catch (Exception ex) {
            // Any parse failure is only printed. The arrays keep the values parsed before the
            // failure, and the computed length is still returned.
            ex.printStackTrace();
        }

        return length;
    }

    /**
     * Reads a file named qfname under the app's external files directory plus the data directory
     * string. Each line holds distance, speed and altitude separated by single spaces.
     */
    public int readChartFile(final String qfname) {

        int length = 0;

        try {

            File extStore = getExternalFilesDir(null);
            String path1 = null;
            if (extStore != null) {
                path1 = extStore.getAbsolutePath();
            }
            File sdcard = new File(path1 + brivorix_data_directory);


            File file1 = null;

            if (qfname != null) file1 = new File(sdcard, qfname);

            if (file1 != null && file1.exists()) {
                FileInputStream fis = new FileInputStream(file1);

                BufferedReader br = new BufferedReader(new InputStreamReader(fis));

                // Counts the lines in a separate pass, so the arrays are sized to the whole file
                // before the second read fills them.
                length = getLines(file1);

                distValues = new double[length];
                speedValues = new double[length];
                altValues = new double[length];
                String line = null;
                int i = 0;
                while ((line = br.readLine()) != null) {
                    String Rdata = line.toString();
                    // Each line must have at least three space-separated fields; a shorter line
                    // throws and ends reading via the catch below.
                    String[] strdata = Rdata.split(" ");
                    String distance = strdata[0];
                    String Speed = strdata[1];
                    String Altitude = strdata[2];
                    // Stops if the file gained lines after counting, so the arrays are not
                    // overrun.
                    if (i < length) {
                        if (Measurementunits == 0) {
                            distValues[i] = Double.valueOf(distance);
                            speedValues[i] = Double.valueOf(Speed);
                            altValues[i] = Double.valueOf(Altitude);
                        } else {
                            distValues[i] = Double.valueOf(distance) * 0.6213712;
                            speedValues[i] = Double.valueOf(Speed) * 0.6213762;
                            altValues[i] = Double.valueOf(Altitude) * 3.2808398950;
                        }
                    } else {
                        break;
                    }

                    i = i + 1;
                }
                br.close();

            }

        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        return length;
    }

    /**
     * Counts lines by reading to the end with LineNumberReader. It returns -1 if opening or
     * reading fails, and closes the reader in every case where it was opened.
     */
    public static int getLines(File filename) throws IOException {

        LineNumberReader reader = null;
        try {
            reader = new LineNumberReader(new FileReader(filename));
            while ((reader.readLine()) != null)
                ;
            // After the last line, getLineNumber equals the number of lines read, including a
            // final line with no terminator.
            return reader.getLineNumber();
        } catch (Exception ex) {
            return -1;
        } finally {
            if (reader != null)
                reader.close();
        }
    }


}
