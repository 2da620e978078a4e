/*
 * Shows per-lap results passed in as one comma-separated string. The first five fields give the
 * lap count, the fastest lap's index and text, and the slowest lap's index and text; each lap then
 * takes three fields, starting at position 5. onCreate fills the fastest and slowest labels and
 * adds one table row per lap: green for the fastest, red for the slowest and white otherwise. The
 * string comes from the param_a extra or, after recreation, from saved state; onSaveInstanceState
 * writes it back so the table can be rebuilt.
 */
package com.brivorix.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

public class LapsActivity extends Activity {


    /**
     * Unit choice read from the UserProfile preferences; the lap texts carry their own unit
     * suffixes.
     */
    int Measurementunits;

    int index;

    protected TextView title;

    protected ImageButton btnMusic;
    protected ImageButton btnCamera;
    protected ImageButton btnMenu;

    /**
     * The raw lap string, kept as a field so onSaveInstanceState can store it.
     */
    String lap = "";

    /**
     * Stays 0 when the string's first field is empty, so no rows are built.
     */
    int numLaps = 0;
    /**
     * Zero-based lap indexes, compared with the row counter k.
     */
    int fastestLap = 0;
    int slowestLap = 0;

    String distanceText;
    String speedText;

    protected TextView fastestLapValue;
    protected TextView slowestLapValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.laps_layout);
        // Set the title bar to use your custom layout.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Set title
        title = (TextView) findViewById(R.id.title);
        title.setClickable(false);
        title.setText(" Laps");

        // Hide the unused title bar buttons
        btnMusic = (ImageButton) findViewById(R.id.MusicButton);
        btnMusic.setVisibility(View.GONE);

        btnCamera = (ImageButton) findViewById(R.id.CameraButton);
        btnCamera.setVisibility(View.GONE);

        btnMenu = (ImageButton) findViewById(R.id.MenuButton);
        btnMenu.setClickable(false);
        btnMenu.setVisibility(View.GONE);

        SharedPreferences UserProfilePrefs = getSharedPreferences("UserProfile", 0);
        Measurementunits  = UserProfilePrefs.getInt("Measurementunits", 0 );

        TextView textViewToChange;

        Intent i = getIntent();

        // Saved state takes priority over the intent, so a rotation or recreation rebuilds the
        // table from the same string.
        if(savedInstanceState != null) {
            lap = savedInstanceState.getString("lap");
        } else {
            // getting attached intent data
            lap = i.getStringExtra("param_a");
        }

        TableLayout tl = (TableLayout) findViewById(R.id.TableLayout01);
        TableRow tr;

        fastestLapValue = (TextView) findViewById(R.id.fastestLapValue);
        slowestLapValue = (TextView) findViewById(R.id.slowestLapValue);

        // For "2,0,A,1,B,d0,t0,s0,d1,t1,s1", fields 0–4 are 2 laps, fastest index 0 with text A,
        // and slowest index 1 with text B.
        String separated[] = lap .split(",");

        // An empty first field means no laps: the labels keep their layout text and numLaps stays
        // 0.
        if (!separated[0].equals(""))
        {
            fastestLapValue.setText(separated[2]);
            slowestLapValue.setText(separated[4]);

            numLaps = Integer.parseInt(separated[0]);
            fastestLap = Integer.parseInt(separated[1]);
            slowestLap = Integer.parseInt(separated[3]);
        }

        int j;

        for (int k = 0; k < numLaps; k++)
        {

            tr = new TableRow(this);

            // Fastest is tested first, so if both indexes name the same lap, the row is green.
            if (k == fastestLap) {
                tr.setBackgroundColor(Color.GREEN);
            } else if (k == slowestLap) {
                tr.setBackgroundColor(Color.RED);
            } else {
                tr.setBackgroundColor(Color.WHITE);
            }

            textViewToChange = new TextView(this);

            // Each lap uses three consecutive fields: for k = 2 these are fields 11, 12 and 13.
            j = 5 + k*3;

            distanceText = separated[j];

            Spannable spannable = new SpannableString(distanceText);

            // "km" is tried first, then "mi"; the unit found is drawn at 70% size, and text with
            // neither suffix is shown plain.
            index = distanceText.indexOf("km");

            if (index == -1) {
                index = distanceText.indexOf("mi");
            }

            if (index != -1) {
                spannable.setSpan(new RelativeSizeSpan(0.7f), index, index + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            textViewToChange.setText(spannable);

            textViewToChange.setTextSize(18);
            textViewToChange.setTextColor(Color.BLACK);
            textViewToChange.setGravity(Gravity.CENTER);
            textViewToChange.setTypeface(null, Typeface.BOLD);

            tr.addView(textViewToChange);

            textViewToChange = new TextView(this);
            // The middle field is shown as is, with no size span.
            textViewToChange.setText(separated[6 + k*3]);
            textViewToChange.setTextSize(18);
            textViewToChange.setTextColor(Color.BLACK);
            textViewToChange.setGravity(Gravity.CENTER);
            textViewToChange.setTypeface(null, Typeface.BOLD);

            tr.addView(textViewToChange);

            textViewToChange = new TextView(this);

            speedText = separated[7 + k*3];

            spannable = new SpannableString(speedText);

            // "km/h" is checked before "mph", shrinking four or three characters to match the
            // suffix.
            index = speedText.indexOf("km/h");

            if (index != -1) {
                spannable.setSpan(new RelativeSizeSpan(0.7f), index, index + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {

                index = speedText.indexOf("mph");
                if (index != -1) {
                    spannable.setSpan(new RelativeSizeSpan(0.7f), index, index + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            textViewToChange.setText(spannable);

            textViewToChange.setTextSize(18);
            textViewToChange.setTextColor(Color.BLACK);
            textViewToChange.setGravity(Gravity.CENTER);
            textViewToChange.setTypeface(null, Typeface.BOLD);

            tr.addView(textViewToChange);

            // Each row fills the table's width and takes the height of its content.
            TableLayout.LayoutParams p = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT);
            tl.addView(tr, p);
        }

    }

    /**
     * Stores the raw string so that onCreate can rebuild the table without the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("lap", lap );
        super.onSaveInstanceState(savedInstanceState);
    }

}
