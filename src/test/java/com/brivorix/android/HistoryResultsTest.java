/*
 * Robolectric tests for the workout history list, the results screen opened from it, and the
 * route, chart, laps and share actions offered there. Each test sets a profile, seeds one older
 * and one newer workout, then goes from the main menu's drawer to history and, by tapping an
 * entry, to results. Checks read text views, database rows, UserProfile preferences and the
 * intents that the shadow activities record.
 */
package com.brivorix.android;

import static com.brivorix.android.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brivorix.database.DatabaseHandler;
import com.brivorix.database.Workout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryResultsTest {

    /**
     * The laps screen asserts read this as a count of 3, the index and time of the fastest lap (1,
     * 00:05:10) and of the slowest (2, 00:06:30), then one distance, time and speed triple per
     * lap.
     */
    static final String LAPS = "3,1,00:05:10,2,00:06:30,1.00 km,00:05:40,10.6 km/h,2.00 km,00:05:10,11.6 km/h,3.00 km,00:06:30,9.2 km/h";
    /**
     * Three values per point: the second feeds the speed figures (top value 12) and the third the
     * altitude figures (up to 110).
     */
    static final String CHART = "0.1,8,100,0.2,9,105,0.3,12,103,0.4,10,110";

    /**
     * Returns the database ids as {older, newer}. The newer workout has the later day/month/year
     * date, so it is listed first and carries the laps, chart and description the results tests
     * expect.
     */
    static int[] addWorkouts() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        int older = (int) db.addWorkout(new Workout("Cycling", 20.0, "01:00:00", 500, 20.0, "01/12/2026 10:00:00", "path=32.0,34.8|32.1,34.9", "", "", ""));
        int newer = (int) db.addWorkout(new Workout("Running", 3.0, "00:17:20", 240, 10.4, "03/12/2026 07:15:30", "path=32.0,34.8|32.01,34.8|32.02,34.81", LAPS, CHART, "easy run"));
        return new int[] { older, newer };
    }

    /**
     * Each call builds a fresh history screen, which reflects the current database and unit
     * setting.
     */
    static HistoryScrollViewActivity history() {
        BrivorixActivity menu = Device.launch();
        Device.drawer(menu, R.id.history);
        return Device.follow(menu);
    }

    @Test
    public void historyListsNewestFirstAndTapOpensResults() {
        // The last profile argument selects units: 0 gives kilometres here and 1 gives miles
        // further down.
        Device.profile(0, 80, 180, 35, 0);
        int[] ids = addWorkouts();
        HistoryScrollViewActivity history = history();
        LinearLayout list = history.findViewById(R.id.LinearLayout01);
        // Each workout takes two child views, so two workouts give four, with the newest workout's
        // text at index 1 and the older one's at index 3.
        assertEquals(4, list.getChildCount());
        String first = ((TextView) list.getChildAt(1)).getText().toString();
        assertEquals("      Dec 3, 2026 07:15\n  ddd Duration:  00:17:20\n  didi Distance:  3.00 km\n  eee Energy:     240 kcal\n", first);
        assertTrue(((TextView) list.getChildAt(3)).getText().toString().contains("Distance:  20.00 km"));
        // Tapping the first child opens results for the newest workout with param_b 0; the last
        // test passes 1 instead and gets different back behaviour.
        list.getChildAt(0).performClick();
        Intent results = shadowOf(history).getNextStartedActivity();
        assertEquals(WorkoutResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(ids[1], results.getLongExtra("param_a", -1));
        assertEquals(0, results.getLongExtra("param_b", -1));

        Device.profile(0, 80, 180, 35, 1);
        list = history().findViewById(R.id.LinearLayout01);
        // In miles the same 3.00 km shows as 3 × 0.6214 ≈ 1.86 mi; a new history screen is built
        // to see the changed profile.
        assertTrue(((TextView) list.getChildAt(1)).getText().toString().contains("Distance:  1.86 mi"));
    }

    @Test
    public void longPressDeletesAndRequestsBackupAndDriveSave() {
        Device.profile(0, 80, 180, 35, 0);
        // With auto backup and the drive link on, a deletion must leave both request flags set, as
        // the last two asserts check.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserProfile", 0).edit()
                .putInt("AutoBackup", 1).putBoolean("googleDriveConnect", true).commit();
        int[] ids = addWorkouts();
        HistoryScrollViewActivity history = history();
        LinearLayout list = history.findViewById(R.id.LinearLayout01);
        // Index 3 is the older workout's entry; the long press asks for confirmation and the
        // positive button deletes it.
        list.getChildAt(3).performLongClick();
        assertEquals("Delete Workout?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the dialog click queued before the list and
        // database are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        assertEquals(1, new DatabaseHandler(history).getWorkoutsCount());
        assertEquals(ids[1], new DatabaseHandler(history).getAllWorkouts().get(0).getID());
        assertEquals(1, history.getSharedPreferences("UserProfile", 0).getInt("BackupRequest", 0));
        assertTrue(history.getSharedPreferences("UserProfile", 0).getBoolean("DriveSaveRequest", false));
    }

    static WorkoutResultsActivity results() {
        HistoryScrollViewActivity history = history();
        ((LinearLayout) history.findViewById(R.id.LinearLayout01)).getChildAt(0).performClick();
        return Device.follow(history);
    }

    @Test
    public void resultsShowTheFiguresAndSaveTheDescription() {
        Device.profile(0, 80, 180, 35, 0);
        int[] ids = addWorkouts();
        WorkoutResultsActivity results = results();
        // Pace 05:46 min/km is 17:20, i.e. 1040 s, over 3 km ≈ 346.7 s; the 12.0 km/h maximum is
        // the top speed in CHART.
        assertEquals("Running", text(results, R.id.workoutid));
        assertEquals("Dec 3, 2026 07:15", text(results, R.id.date_value));
        assertEquals("00:17:20", text(results, R.id.duration_value));
        assertEquals("3.00 km", text(results, R.id.distance_value1));
        assertEquals("10.4 km/h", text(results, R.id.speedAvg_value));
        assertEquals("12.0 km/h", text(results, R.id.speedMax_value));
        assertEquals("05:46 min/km", text(results, R.id.paceAvg_value));
        assertEquals("7 m", text(results, R.id.elvGain_value));
        assertEquals("103 m", text(results, R.id.minalt_value));
        assertEquals("110 m", text(results, R.id.maxalt_value));
        assertEquals("240 kcal", text(results, R.id.energy_value));
        // Only the shape of the hydration figure is pinned: under one litre with two decimals.
        assertTrue(text(results, R.id.hydration_value).matches("0\\.[0-9]{2} L"));
        assertEquals("easy run", text(results, R.id.Description));

        results.getSharedPreferences("UserProfile", 0).edit().putInt("AutoBackup", 1).commit();
        EditText description = results.findViewById(R.id.Description);
        description.setText("tempo run");
        // Enter saves the description: a toast echoes the text plus " Saved! ", the newer row
        // holds it and BackupRequest is raised.
        description.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("tempo run Saved! ", ShadowToast.getTextOfLatestToast());
        assertEquals("tempo run", new DatabaseHandler(results).getWorkout(ids[1]).getDescription());
        assertEquals(1, results.getSharedPreferences("UserProfile", 0).getInt("BackupRequest", 0));

        Device.profile(0, 80, 180, 35, 1);
        results = results();
        // In miles the stored 10.4 km/h average becomes 10.4 × 0.6214 ≈ 6.46, shown as 6.5 mph.
        assertEquals("1.86 mi", text(results, R.id.distance_value1));
        assertEquals("6.5 mph", text(results, R.id.speedAvg_value));
    }

    @Test
    public void resultsWithoutATimedOrLoadedWorkoutStayOpen() {
        Device.profile(0, 80, 180, 35, 0);
        // An empty duration string gives a pace of 00:00.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addWorkout(
                new Workout("Walking", 2.0, "", 100, 5.0, "05/12/2026 08:00:00", "", "", "", ""));
        assertEquals("00:00", text(results(), R.id.paceAvg_value));

        // Built without extras, so no workout is loaded; pressing Enter then must show no toast.
        WorkoutResultsActivity none = Robolectric.buildActivity(WorkoutResultsActivity.class).setup().get();
        EditText description = none.findViewById(R.id.Description);
        description.setText("no workout");
        description.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void resultsOpenRouteChartLapsAndShare() {
        Device.profile(0, 80, 180, 35, 0);
        addWorkouts();
        WorkoutResultsActivity results = results();
        // The route button passes the stored path, a "distance,duration" pair and a file name made
        // from the date with slashes and colons turned into underscores, plus ".txt".
        results.findViewById(R.id.btnRoute).performClick();
        Intent route = shadowOf(results).getNextStartedActivity();
        assertEquals(Webview1Activity.class.getName(), route.getComponent().getClassName());
        assertEquals("path=32.0,34.8|32.01,34.8|32.02,34.81", route.getStringExtra("param_a"));
        assertEquals("3.00 km,00:17:20", route.getStringExtra("param_b"));
        assertEquals("03_12_2026 07_15_30.txt", route.getStringExtra("param_c"));
        results.findViewById(R.id.btnChart).performClick();
        Intent chart = shadowOf(results).getNextStartedActivity();
        assertEquals(SpeedAltitudeChart.class.getName(), chart.getComponent().getClassName());
        assertEquals(CHART, chart.getStringExtra("param_c"));

        results.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(results).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());

        // Twitter and Gmail open only when their apps are on the phone
        Device.tap(results.getWindow().getDecorView(), "Gmail");
        // Before install() registers the two packages, tapping the mail option starts nothing.
        assertNull(shadowOf(results).getNextStartedActivity());
        install("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        install("com.twitter.android", "com.twitter.applib.PostActivity");
        Device.tap(results.getWindow().getDecorView(), "Gmail");
        Intent mail = shadowOf(results).getNextStartedActivity();
        assertEquals("com.google.android.gm", mail.getComponent().getPackageName());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("00:17:20, 3.00 km, 10.4 km/h"));
        Device.tap(results.getWindow().getDecorView(), "Twitter");
        // This share intent is recorded on the application, not the activity, so it is read from
        // there.
        Intent tweet = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.twitter.applib.PostActivity", tweet.getComponent().getClassName());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).startsWith("Brivorix Sports Tracker - \n"));

        results.findViewById(R.id.btnLaps).performClick();
        LapsActivity laps = Device.follow(results);
        assertEquals("00:05:10", text(laps, R.id.fastestLapValue));
        assertEquals("00:06:30", text(laps, R.id.slowestLapValue));
        TableLayout table = laps.findViewById(R.id.TableLayout01);
        // One row per lap with no header: row 1 (2.00 km, fastest) is green, row 2 (slowest) red
        // and row 0 white, matching the indexes in LAPS.
        assertEquals(3, table.getChildCount());
        TableRow second = (TableRow) table.getChildAt(1);
        assertEquals("2.00 km", ((TextView) second.getChildAt(0)).getText().toString());
        assertEquals("11.6 km/h", ((TextView) second.getChildAt(2)).getText().toString());
        assertEquals(Color.GREEN, ((ColorDrawable) second.getBackground()).getColor());
        assertEquals(Color.RED, ((ColorDrawable) table.getChildAt(2).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) table.getChildAt(0).getBackground()).getColor());
    }

    /**
     * Registers an activity in the given package that takes ACTION_SEND with text/plain, so the
     * package manager shadow resolves it as installed.
     */
    static void install(String packageName, String activity) {
        ComponentName component = new ComponentName(packageName, activity);
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void aWorkoutJustFinishedReturnsToTheMainMenuOnBack() {
        Device.profile(0, 80, 180, 35, 0);
        int[] ids = addWorkouts();
        // Opened with param_b 1, as after a finished workout, back starts the main menu with
        // CLEAR_TOP and does not finish the results screen.
        Intent fromWorkout = new Intent(RuntimeEnvironment.getApplication(), WorkoutResultsActivity.class)
                .putExtra("param_a", (long) ids[0]).putExtra("param_b", 1L);
        WorkoutResultsActivity results = org.robolectric.Robolectric.buildActivity(WorkoutResultsActivity.class, fromWorkout).setup().get();
        results.onBackPressed();
        Intent menu = shadowOf(results).getNextStartedActivity();
        assertEquals(BrivorixActivity.class.getName(), menu.getComponent().getClassName());
        assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(results.isFinishing());
    }
}
