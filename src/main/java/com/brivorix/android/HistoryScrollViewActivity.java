/*
 * Builds a scrolling history of the stored workouts. onCreate reads all workouts from
 * DatabaseHandler once, and for each one adds an activity-type picture and a styled summary text
 * to a vertical LinearLayout, giving both views the workout's database ID as their view ID. That
 * shared ID ties the views back to the record: a tap on the picture opens WorkoutResultsActivity
 * for that ID, and a long press on the text asks whether to delete it. Deletion removes both
 * views, the workout's files in external storage and the database row, then sets backup flags in
 * the UserProfile preferences. getSmiledText replaces marker tokens in the summary with inline
 * icons.
 */
package com.brivorix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivorix.database.DatabaseHandler;
import com.brivorix.database.Workout;

import java.io.File;
import java.text.DateFormat;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HistoryScrollViewActivity extends Activity {

    private static final String HTML_FORMAT = "<html><body style=\"text-align: center; background-color: black; vertical-align: center;\"><img src = \"%s\" /></body></html>";
    protected ImageButton btnMusic;
    protected ImageButton btnCamera;
    protected ImageButton btnMenu;
    protected TextView title;

    /**
     * Route of the last tapped workout, set in the picture's click handler; an empty route is
     * stored as a single space.
     */
    String path = "";

    String workout;
    String date;
    String dist;
    String energy;
    String speed;
    String pace;
    String description;
    double distanceKm;
    double speedKmh;
    double energyKcal;
    String log;
    String summaryText;
    int viewCount;
    int index;
    /**
     * Unit choice from the UserProfile preferences: 0 shows kilometres, and any other value shows
     * miles.
     */
    int Measurementunits;
    String brivorix_data_directory;

    DatabaseHandler db;

    LinearLayout listLayout;

    /**
     * Array slot of the text view being deleted, found by matching view IDs in the delete handler.
     */
    int viewindex;

    String separated[];

    /**
     * Capacity of the two view arrays below; workouts past the 99th still get views in the layout
     * but are not recorded in the arrays.
     */
    final int N = 99; // total number of textviews to add

    /**
     * The text view and picture of one workout sit at the same index, so slot i of both arrays
     * belongs to the same record.
     */
    final TextView[] myTextViews = new TextView[N]; // create an empty array;
    final ImageView[] myImageViews = new ImageView[N]; // create an empty array;

    /**
     * Maps the marker tokens that the summary puts before its Duration, Distance and Energy lines
     * to the drawable that getSmiledText shows in their place.
     */
    public static final HashMap<String, Integer> emoticons = new HashMap<String, Integer>();
    static {
        emoticons.put("ddd", R.drawable.baseline_schedule_black_24);
        emoticons.put("didi", R.drawable.baseline_straighten_black_24);
        emoticons.put("eee", R.drawable.baseline_local_fire_department_black_24);
    }


    /**
     * Builds the whole list in one pass over the database rows; after this, only the delete
     * handler changes the list, by removing views.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom title feature must be requested before setContentView, and the title layout
        // is set right after it, otherwise the window will not use the custom title.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.history);
        // Set the title bar to use your custom layout.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);


        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        title = (TextView) findViewById(R.id.title);
        title.setClickable(false);
        title.setText(" History");

        // Hide the unused title bar buttons
        btnMusic = (ImageButton) findViewById(R.id.MusicButton);
        btnMusic.setVisibility(View.GONE);

        btnCamera = (ImageButton) findViewById(R.id.CameraButton);
        btnCamera.setVisibility(View.GONE);

        btnMenu = (ImageButton) findViewById(R.id.MenuButton);
        btnMenu.setClickable(false);
        btnMenu.setVisibility(View.GONE);

        Resources res = getResources();
        brivorix_data_directory = res.getString(R.string.brivorix_data_directory);

        SharedPreferences UserProfilePrefs = getSharedPreferences("UserProfile", 0);
        Measurementunits  = UserProfilePrefs.getInt("Measurementunits", 0 );

        // Reading all workouts
        db = new DatabaseHandler(this);

        // All workouts are loaded before any view is built; an empty list leaves the layout empty.
        List<Workout> workouts = db.getAllWorkouts();

        // Get a handle to the LinearLayout to which the TextView is to be added.
        listLayout = (LinearLayout) findViewById(R.id.LinearLayout01);

        // One shared parameter set (full width, content height) is used for every picture and text
        // view.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        listLayout.setOrientation(LinearLayout.VERTICAL);

        log = "";
        summaryText = "";

        viewCount = 0;

        for (Workout wko : workouts) {

            summaryText = "";

            date = wko.getDateTime();

            // The stored date-time is read by position: day at 0–2, month at 3–5, year at 6–10.
            // For a value such as "05/03/2021 07:45:12", this gives day 5, month 3 and year 2021.
            int year  = Integer.valueOf(date.substring(6, 10));
            int month = Integer.valueOf(date.substring(3, 5));
            int day = Integer.valueOf(date.substring(0, 2));

            // GregorianCalendar counts months from 0, hence month - 1; the date is then formatted
            // in the default locale's style.
            GregorianCalendar cal = new GregorianCalendar(year, month - 1, day);
            DateFormat dateFormatter = DateFormat.getDateInstance();
            String dateString = dateFormatter.format(cal.getTime());
            // Keeps the text after the year but drops the last three characters, so the example
            // above adds " 07:45" after the localized date; the six leading spaces indent the
            // heading.
            log = "      " + dateString + date.substring(10, date.length()-3) + "\n";

            workout = wko.getWorkout();

            distanceKm = wko.getDistance();
            energyKcal = wko.getEnergy();
            speedKmh = wko.getSpeed();

            // Only the display strings depend on the unit; distanceKm and speedKmh keep their
            // stored metric values for the pace maths below.
            if (Measurementunits == 0) {
                dist = String.format("%.2f",distanceKm) + " km";
                speed = String.format("%.1f",speedKmh) + " km/h";
            } else {
                // Distance and speed are stored in km and km/h, and only their display is
                // converted. The distance uses factor 0.6213712 and the speed 0.6213762, so 10
                // km shows as "6.21 mi".
                dist = String.format("%.2f", distanceKm*0.6213712) + " mi";
                speed = String.format("%.1f", speedKmh*0.6213762) + " mph";
            }


            // The duration is read as hours:minutes:seconds.
            separated	= wko.getDuration().split(":");

            // Shown when the duration cannot be parsed.
            pace = "00:00";

            try {
                long hour = Integer.parseInt(separated[0]);
                long min = Integer.parseInt(separated[1]);
                long sec = Integer.parseInt(separated[2]);

                // Without a distance the pace stays zero
                long seconds = 0;

                if ( Measurementunits == 0 ) {
                    if (distanceKm > 0) {

                        // Pace is total seconds per kilometre: 0:30:00 over 5 km gives 1800 / 5 =
                        // 360 s, shown as "06:00 min/km".
                        seconds = hour * 3600 + min * 60 + sec;

                        seconds = (long) (seconds / distanceKm);
                    }

                    pace = formatInterval(seconds) + " min/km";
                } else {
                    if (distanceKm > 0) {

                        seconds = hour * 3600 + min * 60 + sec;

                        // The same total, divided by the distance in miles, gives seconds per
                        // mile.
                        seconds = (long) (seconds / (distanceKm*0.6213712));
                    }

                    pace = formatInterval(seconds) + " min/mi";
                }


            } catch (NumberFormatException e) {
                // A non-numeric part leaves pace at "00:00", and the rest of the entry is still
                // built.
                e.printStackTrace();
            }

            energy = String.format("%.0f", energyKcal) + " kcal";

            description = wko.getDescription();

            // The ddd, didi and eee tokens become icons in getSmiledText; the indexOf calls
            // further down search these lines for the unit text.
            log = log + "  ddd Duration:  " + wko.getDuration() + "\n  didi Distance:  " + dist + "\n";

            log = log + "  eee Energy:     " + energy + "\n";

            summaryText = summaryText + log;

            ImageView myImage = new ImageView(this);

            // A tap on the picture looks up the workout by the view's ID, which is the database ID
            // set below.
            myImage.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    Workout wko;

                    wko = db.getWorkout(v.getId());

                    path = wko.getRoute();

                    if (path.length() == 0) {
                        path = " ";
                    }

                    for (int i = 0; i < N; i++) {
                        if (v.getId() == myTextViews[i].getId()) {
                           summaryText = myTextViews[i].getText().toString();
                            break;
                        }
                    }

                    // The results screen receives the workout ID as param_a and 0 as param_b, both
                    // as long extras.
                    Intent i = new Intent(HistoryScrollViewActivity.this, WorkoutResultsActivity.class);
                    // sending data to new activity
                    i.putExtra("param_a", (long)v.getId());
                    i.putExtra("param_b", (long)0);

                    startActivity(i);
                }
            });

            // The picture and the text view both take this ID, so every handler can go from a view
            // back to the same database row.
            int id = wko.getID();

            myImage.setId(id);
            myImage.setBackgroundColor(0xFFC0C0C0);
            myImage.setLayoutParams(lparams);


            // Picks the picture by workout type; a type that matches no case leaves the view
            // without an image, so only the grey background shows.
            switch(workout) {

                case "Walking":
                {
                    Drawable drawable = getResources().getDrawable(R.drawable.walking1);
                    myImage.setImageDrawable(drawable);
                    break;
                }
                case "Running":
                {
                    Drawable drawable = getResources().getDrawable(R.drawable.running1);
                    myImage.setImageDrawable(drawable);
                    break;
                }
                case "Cycling":
                {
                    Drawable drawable = getResources().getDrawable(R.drawable.bicycle1);
                    myImage.setImageDrawable(drawable);
                    break;
                }
                case "Skiing":
                {
                    Drawable drawable = getResources().getDrawable(R.drawable.skiing1);
                    myImage.setImageDrawable(drawable);
                    break;
                }
                case "Mountain biking":
                {
                    Drawable drawable = getResources().getDrawable(R.drawable.mountain_biking);
                    myImage.setImageDrawable(drawable);
                    break;
                }
                case "Hiking":
                {
                    Drawable drawable = getResources().getDrawable(R.drawable.hiking);
                    myImage.setImageDrawable(drawable);
                    break;
                }
                case "Roller skating":
                {
                    Drawable drawable = getResources().getDrawable(R.drawable.roller);
                    myImage.setImageDrawable(drawable);
                    break;
                }
                case "Rowing":
                {
                    Drawable drawable = getResources().getDrawable(R.drawable.rowing);
                    myImage.setImageDrawable(drawable);
                    break;
                }
                case "Other":
                {
                    Drawable drawable = getResources().getDrawable(R.drawable.other);
                    myImage.setImageDrawable(drawable);
                    break;
                }

                case "Nordic walking":
                {
                    Drawable drawable = getResources().getDrawable(R.drawable.nordic_walking1);
                    myImage.setImageDrawable(drawable);
                    break;
                }
                case "Wheelchair":
                {
                    Drawable drawable = getResources().getDrawable(R.drawable.wheelchair1);
                    myImage.setImageDrawable(drawable);
                    break;
                }
                case "Handcycling":
                {
                    Drawable drawable = getResources().getDrawable(R.drawable.handcycle1);
                    myImage.setImageDrawable(drawable);
                    break;
                }
            }

            listLayout.addView(myImage);

            // Only the first N workouts are recorded; later ones are shown but have no slot.
            if (viewCount < N) {
                myImageViews[viewCount] = myImage;
            }

            TextView textview = new TextView(this);
            // A long press on the summary text opens the delete confirmation for that workout.
            textview.setOnLongClickListener(new OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    showDeleteButtonAlert(v);
                    return true;
                }
            });

            textview.setId(id);

            textview.setTextSize(22);
            textview.setTypeface(null, Typeface.BOLD);
            textview.setTextColor(Color.parseColor("#000000"));
            textview.setLayoutParams(lparams);


            Spannable spannable = new SpannableString(summaryText);
            // The first 21 characters, which start with the indented date heading, get an explicit
            // black colour span.
            spannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // indexOf finds the first "km" (or "mi" in miles mode), and that two-character span is
            // drawn at 70% size.
            if (Measurementunits == 0) {
                index = summaryText.indexOf("km");
                spannable.setSpan(new RelativeSizeSpan(0.7f), index, index + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else
            {
                index = summaryText.indexOf("mi");
                spannable.setSpan(new RelativeSizeSpan(0.7f), index, index + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // "kcal" is shrunk the same way; index then moves 5 past its start, which is past
            // "kcal" and the newline after it.
            index = summaryText.indexOf("kcal");
            spannable.setSpan(new RelativeSizeSpan(0.7f), index, index + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            index +=5;

            // Shrinks anything after that newline. The summary built here ends with "kcal\n", so
            // the length check fails and no span is set; the check keeps the span within the text.
            if (summaryText.length() > index) {
                spannable.setSpan(new RelativeSizeSpan(0.7f), index,  summaryText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Icons are added last, on a copy that keeps the size and colour spans.
            textview.setText(getSmiledText(getBaseContext(), spannable));

            textview.setBackgroundResource(R.drawable.back);

            // Add the TextView to the layout.

            listLayout.addView(textview);

            if (viewCount < N) {
                myTextViews[viewCount] = textview;
            }

            viewCount++;
        }

        // Close the database
        db.close();

    }

    /**
     * Asks before deleting the workout whose text view was long-pressed. All the work happens in
     * the Yes handler, and the dialog closes only through its buttons because it is not
     * cancelable.
     */
    public void showDeleteButtonAlert(final View v) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Delete Workout?");

        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        viewindex = 0;

                        // which view was pressed
                        for (int i = 0; i < N; i++) {
                            // Finds the pressed text view's slot by matching IDs; the picture in
                            // the same slot of myImageViews is removed with it.
                            if (v.getId() == myTextViews[i].getId()) {
                                viewindex = i;
                                break;
                            }
                        }

                        listLayout.removeView(myTextViews[viewindex]);
                        listLayout.removeView(myImageViews[viewindex]);

                        Workout wko;

                        wko = db.getWorkout(v.getId());

                        // File names come from the stored date-time plus ".txt", with "/" and ":"
                        // replaced by "_": "05/03/2021 07:45:12" becomes "05_03_2021
                        // 07_45_12.txt".
                        String date = wko.getDateTime() + ".txt";
                        String fileName = date.replace("/", "_");
                        fileName = fileName.replace(":", "_");

                        // The two map image names drop the 4-character ".txt" and add a suffix,
                        // e.g. "05_03_2021 07_45_12_road.png".
                        String roadImageName = fileName.substring(0, fileName.length()-4) + "_road.png";
                        String hybridImageName = fileName.substring(0, fileName.length()-4) + "_hybrid.png";

                        // Delete the workout's files from external storage

                        File externalFilesDir = getExternalFilesDir(null);

                        // The data directory string is appended directly to the app's external
                        // files path.
                        String photoDir = (externalFilesDir != null ? externalFilesDir.getAbsolutePath() : null) + brivorix_data_directory;

                        File file = new File(photoDir, fileName);

                        // Each file is deleted only if it exists, so a workout without a route
                        // file or map images goes through the same steps.
                        if (file.exists()) {
                            file.delete();
                        }

                        File file1 = new File(photoDir, roadImageName);
                        if (file1.exists()) {
                            file1.delete();
                        }
                        File file2 = new File(photoDir, hybridImageName);
                        if (file2.exists()) {
                            file2.delete();
                        }

                        // Removes the database row with the same ID, after its file names were
                        // derived from the record read above.
                        db.deleteWorkout(v.getId());

                        SharedPreferences UserProfilePrefs = getSharedPreferences("UserProfile", 0);

                        // Check for auto backup settings

                        if ( UserProfilePrefs.getInt("AutoBackup", 0 ) == 1 ) {
                            // With AutoBackup set to 1, BackupRequest is set to 1; apply writes
                            // the change asynchronously.
                            SharedPreferences.Editor Editor = UserProfilePrefs.edit();
                            Editor.putInt("BackupRequest", 1);
                            Editor.apply();
                        }

                        if (UserProfilePrefs.getBoolean("googleDriveConnect", false)) {
                            // Likewise, when googleDriveConnect is true, DriveSaveRequest is set
                            // to true.
                            SharedPreferences.Editor Editor = UserProfilePrefs.edit();
                            Editor.putBoolean("DriveSaveRequest", true);
                            Editor.apply();
                        }

                    }
                });



        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // dismiss the currently shown dialog
                        dialog.cancel();

                    }
                });

        builder.setCancelable(false);
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Turns seconds into "mm:ss": 360 gives 6 min 0 s, shown as "06:00". Any value of an hour or
     * more (4000 gives hr = 1) returns "59:59", so a pace never shows hours.
     */
    private static String formatInterval(final long l)
    {
        final long hr = TimeUnit.SECONDS.toHours(l);
        final long min = TimeUnit.SECONDS.toMinutes(l - TimeUnit.HOURS.toSeconds(hr));
        final long sec = TimeUnit.SECONDS.toSeconds(l - TimeUnit.HOURS.toSeconds(hr) - TimeUnit.MINUTES.toSeconds(min));

        if (hr > 0 )
        {
            return "59:59";
        }

        return String.format("%02d:%02d", min, sec);
    }

    /**
     * Checks each position against every token in emoticons. On a match, it attaches an ImageSpan
     * over the token's characters and moves past the token, so matches never overlap. For "  ddd
     * Duration", the match at 2 covers 2–5 and scanning resumes at 5. Only spans are added; the
     * characters stay unchanged.
     */
    public static Spannable getSmiledText(Context context, Spannable text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        for (int i = 0; i < builder.length(); i++) {
            for (Map.Entry<String, Integer> entry : emoticons.entrySet()) {
                String emoKey = entry.getKey();

                int length = emoKey.length();
                int temp = i + length;

                if (temp <= builder.length()) {
                    if (builder.subSequence(i, temp).toString().equals(emoKey)) {
                        builder.setSpan(new ImageSpan(context, entry.getValue()), i, i + length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // Minus one because the loop's own increment adds the last step.
                        i += length - 1;
                        break;
                    }
                }
            }
        }
        return builder;
    }

}
