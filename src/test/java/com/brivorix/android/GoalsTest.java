/*
 * Tests for the workout goal screens. Each test stores a profile, opens the workout screen from
 * the main menu and then the goal or activity type screen from it, taps entries by their visible
 * text and answers the NumberPicker dialogs through pick(). Results are read from the UserProfile
 * preferences: workoutGoalMode holds the goal kind (0 basic, 1 time, 2 distance, 3 calorie, 4 to 6
 * the built-in interval programs, 7 My Interval) and WorkoutGoalVal holds its value. Reopening a
 * dialog checks that the stored value is shown back in the pickers.
 */
package com.brivorix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brivorix.util.ShadowPaidIabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GoalsTest {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserProfile", 0);
    }

    static AndroidGPSTrackingActivity workoutScreen() {
        BrivorixActivity menu = Device.launch();
        new Gps();
        menu.findViewById(R.id.btnStartWorkout).performClick();
        return Device.follow(menu);
    }

    static WorkoutGoalActivity goals(AndroidGPSTrackingActivity workout) {
        // A tap on the workout type text opens the goal screen, which is then built from the
        // intent it started.
        workout.findViewById(R.id.workoutType_text1).performClick();
        return Device.follow(workout);
    }

    /** Sets the pickers of the goal dialog that a tap opened and presses OK. */
    static void pick(int... values) {
        // Three values fill all three pickers; two go to numberPicker and numberPicker2, skipping
        // numberPicker1; a single value, as for calories, fills numberPicker only.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        int[] ids = values.length == 3 ? new int[] { R.id.numberPicker, R.id.numberPicker1, R.id.numberPicker2 }
                : new int[] { R.id.numberPicker, R.id.numberPicker2 };
        for (int i = 0; i < values.length; i++) ((NumberPicker) dialog.findViewById(ids[i])).setValue(values[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets anything the OK click posted run, so the preferences are written before the
        // caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int picked(int id) {
        return ((NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getValue();
    }

    @Test
    public void activityTypeIsStoredAndShownBack() {
        Device.profile(0, 80, 180, 35, 0);
        AndroidGPSTrackingActivity workout = workoutScreen();
        workout.findViewById(R.id.WorkoutId).performClick();
        WorkoutsActivity types = Device.follow(workout);
        RadioGroup group = types.findViewById(R.id.radioWorkouts);
        // Walking is checked when no activity type has been stored yet.
        assertEquals(R.id.walking, group.getCheckedRadioButtonId());
        ((RadioButton) types.findViewById(R.id.nordic_walking)).performClick();
        types.findViewById(R.id.btnOk).performClick();
        // The stored value is the activity's display name, not a radio button id.
        assertEquals("Nordic walking", prefs().getString("Activity", ""));
        workout.findViewById(R.id.WorkoutId).performClick();
        types = Device.follow(workout);
        assertEquals(R.id.nordic_walking, ((RadioGroup) types.findViewById(R.id.radioWorkouts)).getCheckedRadioButtonId());
    }

    @Test
    public void timeDistanceCalorieAndBasicGoals() {
        Device.profile(0, 80, 180, 35, 1);
        AndroidGPSTrackingActivity workout = workoutScreen();
        WorkoutGoalActivity goal = goals(workout);
        View window = goal.getWindow().getDecorView();
        Device.tap(window, "Time Goal");
        // 1 h, 2 min and 5 s are stored as 3,725 seconds (3,600 + 120 + 5).
        pick(1, 2, 5);
        assertEquals(1, prefs().getInt("workoutGoalMode", -1));
        assertEquals(3725f, prefs().getFloat("WorkoutGoalVal", 0), 0);

        goal = goals(workout);
        window = goal.getWindow().getDecorView();
        // The check mark follows the chosen goal: chkmrk2 is shown after a time goal and chkmrk1
        // is hidden.
        assertEquals(View.VISIBLE, goal.findViewById(R.id.chkmrk2ImageView).getVisibility());
        assertEquals(View.INVISIBLE, goal.findViewById(R.id.chkmrk1ImageView).getVisibility());
        Device.tap(window, "Time Goal");
        // The pickers reopen on 1, 2 and 5, derived back from the stored 3,725 seconds.
        assertEquals(1, picked(R.id.numberPicker));
        assertEquals(2, picked(R.id.numberPicker1));
        assertEquals(5, picked(R.id.numberPicker2));

        // Miles: 3.25 mi is kept in km, and shown back in miles
        Device.tap(window, "Distance Goal");
        // Units 1 makes this dialog count in miles: whole miles 3 plus 5 steps of 0.05 on the
        // second picker make 3.25 mi.
        pick(3, 5);
        assertEquals(2, prefs().getInt("workoutGoalMode", -1));
        // 3.25 mi × 1.60934 = 5.2304 km is stored; the tolerance absorbs float rounding.
        assertEquals(3.25 * 1.60934, prefs().getFloat("WorkoutGoalVal", 0), 1e-4);
        goal = goals(workout);
        Device.tap(goal.getWindow().getDecorView(), "Distance Goal");
        assertEquals(3, picked(R.id.numberPicker));
        assertEquals(5, picked(R.id.numberPicker2));
        // Nothing picked means the least goal
        pick(0, 0);
        // Picking 0 and 0 would give no distance at all, so the goal is raised to 0.05 mi, stored
        // as about 0.0805 km.
        assertEquals(0.05 * 1.60934, prefs().getFloat("WorkoutGoalVal", 0), 1e-4);

        goal = goals(workout);
        Device.tap(goal.getWindow().getDecorView(), "Calorie Goal");
        // The picker holds an index, not the calorie count: value 24 stores 1,500.
        pick(24);
        assertEquals(3, prefs().getInt("workoutGoalMode", -1));
        assertEquals(1500f, prefs().getFloat("WorkoutGoalVal", 0), 0);
        goal = goals(workout);
        Device.tap(goal.getWindow().getDecorView(), "Calorie Goal");
        assertEquals(24, picked(R.id.numberPicker));

        Device.tap(goal.getWindow().getDecorView(), "Basic Workout");
        // Basic Workout opens no dialog; it stores mode 0 with value 0 and closes the goal screen
        // at once.
        assertEquals(0, prefs().getInt("workoutGoalMode", -1));
        assertEquals(0f, prefs().getFloat("WorkoutGoalVal", -1), 0);
        assertTrue(goal.isFinishing());
    }

    @Test
    public void intervalProgramsAreUsed() {
        Device.profile(0, 80, 180, 35, 0);
        AndroidGPSTrackingActivity workout = workoutScreen();
        String[] programs = { "Standard Interval", "Pyramid Interval", "High Intensity Interval" };
        for (int i = 0; i < programs.length; i++) {
            WorkoutGoalActivity goal = goals(workout);
            Device.tap(goal.getWindow().getDecorView(), programs[i]);
            Activity program = Device.follow(goal);
            program.findViewById(R.id.btnUseInterval).performClick();
            // The programs are tapped in list order, so the i-th one stores mode 4 + i.
            assertEquals(4 + i, prefs().getInt("workoutGoalMode", -1));
            // Interval modes store -1 in WorkoutGoalVal instead of a time, distance or calorie
            // figure.
            assertEquals(-1f, prefs().getFloat("WorkoutGoalVal", 0), 0);
            assertTrue(program.isFinishing());
        }
    }

    @Test
    public void myIntervalIsProOnly() {
        Device.profile(0, 80, 180, 35, 0);
        AndroidGPSTrackingActivity workout = workoutScreen();
        WorkoutGoalActivity goal = goals(workout);
        Device.tap(goal.getWindow().getDecorView(), "My Interval");
        // Without pro, My Interval starts the GoPro screen instead of the interval editor.
        assertEquals(GoProActivity.class.getName(), shadowOf(goal).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fills the add or edit interval screen (intensity radio, minutes, seconds) and presses Save;
     * returns the same activity.
     */
    static Activity save(Activity add, boolean high, int minutes, int seconds) {
        ((RadioButton) add.findViewById(high ? R.id.radioHighIntensity : R.id.radioLowIntensity)).setChecked(true);
        ((NumberPicker) add.findViewById(R.id.numberPickerMin)).setValue(minutes);
        ((NumberPicker) add.findViewById(R.id.numberPickerSec)).setValue(seconds);
        add.findViewById(R.id.btnSave).performClick();
        return add;
    }

    @Test
    @Config(shadows = ShadowPaidIabHelper.class, instrumentedPackages = "com.brivorix.util")
    public void myIntervalsAreAddedEditedDeletedAndUsed() {
        Device.profile(0, 80, 180, 35, 0);
        BrivorixActivity menu = Device.launch();
        Device.drawer(menu, R.id.gopro);
        GoProActivity goPro = Device.follow(menu);
        // With the purchase helper shadowed by the test's Config, this press unlocks pro, which My
        // Interval below needs.
        goPro.findViewById(R.id.btnGoPRO).performClick();

        AndroidGPSTrackingActivity workout = workoutScreen();
        WorkoutGoalActivity goal = goals(workout);
        Device.tap(goal.getWindow().getDecorView(), "My Interval");
        MyIntervalActivity mine = Device.follow(goal);
        // Each triple is high flag, minutes and seconds: high 1:30, low 2:00, high 0:45.
        for (int[] interval : new int[][] { { 1, 1, 30 }, { 0, 2, 0 }, { 1, 0, 45 } }) {
            Device.tap(mine.getWindow().getDecorView(), "Add interval");
            save(Device.follow(mine), interval[0] == 1, interval[1], interval[2]);
        }
        // The intervals are kept as one comma-separated string of H or L followed by the length in
        // seconds.
        assertEquals("H90,L120,H45", prefs().getString("MyIntervals", ""));
        mine = reopen(goal);
        // 90 + 120 + 45 = 255 s, shown as 04:15 on the reopened screen.
        assertEquals("04:15", ((android.widget.TextView) mine.findViewById(R.id.TotalTime)).getText().toString());

        // Tapping a row edits it; Delete removes it
        android.widget.LinearLayout rows = mine.findViewById(R.id.LinearLayout01);
        // Child 2 of the list is the second interval, L120, which is saved back as low 1:00, that
        // is L60.
        rows.getChildAt(2).performClick();
        save(Device.follow(mine), false, 1, 0);
        assertEquals("H90,L60,H45", prefs().getString("MyIntervals", ""));
        mine = reopen(goal);
        ((android.widget.LinearLayout) mine.findViewById(R.id.LinearLayout01)).getChildAt(0).performClick();
        Activity edit = Device.follow(mine);
        // Cancel on an existing interval's edit screen opens a confirm dialog, and its positive
        // button deletes that interval, here the first one, H90.
        edit.findViewById(R.id.btnCancel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("L60,H45", prefs().getString("MyIntervals", ""));

        mine = reopen(goal);
        mine.findViewById(R.id.btnUseProgram).performClick();
        assertEquals(7, prefs().getInt("workoutGoalMode", -1));
        workout = workoutScreen();
        // Two intervals give three entries because the array ends with an END_INTERVAL entry; each
        // entry holds the intensity and then the seconds.
        assertEquals(3, workout.intervalsNumber);
        assertEquals(AndroidGPSTrackingActivity.LOW_INTENSITY_INTERVAL, workout.My_Interval[0][0]);
        assertEquals(60, workout.My_Interval[0][1]);
        assertEquals(45, workout.My_Interval[1][1]);
        assertEquals(AndroidGPSTrackingActivity.END_INTERVAL, workout.My_Interval[2][0]);

        // Delete all empties the list and its total
        mine = reopen(goal);
        mine.findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Delete all stores MyIntervals as an empty string; the default of x would show if the key
        // had been removed.
        assertEquals("", prefs().getString("MyIntervals", "x"));
        assertEquals("00:00", ((android.widget.TextView) mine.findViewById(R.id.TotalTime)).getText().toString());
    }

    /**
     * Each reopen starts a new MyIntervalActivity, which builds its list afresh from the stored
     * MyIntervals.
     */
    static MyIntervalActivity reopen(WorkoutGoalActivity goal) {
        Device.tap(goal.getWindow().getDecorView(), "My Interval");
        return Device.follow(goal);
    }
}
