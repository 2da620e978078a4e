/*
 * Exercises the workout tracking screen and its GPSTracker service. A Gps helper feeds location
 * fixes, and Gps.pass and Gps.settle let time and queued work advance. open launches the main
 * menu, creates the helper before Start Workout is pressed, and follows to the tracking screen.
 * The tests check the shown distance, speed, pace, duration and energy, and follow pausing,
 * locking, stopping and the saved row. They also cover service shutdown, the countdown with its
 * distance goal and speech, and the title bar menu.
 */
package com.brivorix.android;

import static com.brivorix.android.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.widget.TextView;

import com.brivorix.database.DatabaseHandler;
import com.brivorix.database.Workout;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class WorkoutTest {

    /**
     * Reads the energy value as an int by dropping the " kcal" suffix; any other text makes
     * parseInt throw.
     */
    static int kcal(Activity a) {
        return Integer.parseInt(text(a, R.id.energy_value).replace(" kcal", ""));
    }

    /**
     * The one-slot array hands back the helper, which has to be created after the menu is up and
     * before Start Workout is pressed.
     */
    static AndroidGPSTrackingActivity open(Gps[] gps) {
        BrivorixActivity menu = Device.launch();
        gps[0] = new Gps();
        menu.findViewById(R.id.btnStartWorkout).performClick();
        return Device.follow(menu);
    }

    @Test
    public void aWorkoutFollowsTheFixesPausesLocksAndIsSavedWithItsLaps() throws Exception {
        Device.profile(0, 80, 180, 35, 0);
        Gps[] g = new Gps[1];
        AndroidGPSTrackingActivity workout = open(g);
        Gps gps = g[0];
        gps.move(0, 2, 2.5f);
        workout.findViewById(R.id.btnStart).performClick();
        Gps.settle();
        assertEquals("PAUSE", text(workout, R.id.btnStart));
        // Starting the workout puts the service in the foreground with a notification on its own
        // channel.
        assertEquals(GPSTracker.NOTIFICATION_CHANNEL_ID_SERVICE, shadowOf(gps.service).getLastForegroundNotification().getChannelId());
        for (int i = 0; i < 10; i++) gps.move(50, 20, 2.5f);
        Gps.pass(1);
        assertEquals("0.50 km", text(workout, R.id.distance_value));
        // 0.50 km in 200 s (00:03:20) is 0.5 ÷ (200 ÷ 3600) = 9.0 km/h.
        assertEquals("9.0 km/h", text(workout, R.id.speed_value));
        assertEquals("00:03:20", text(workout, R.id.duration_value));
        int halfway = kcal(workout);
        assertTrue(halfway > 0);
        // Tapping the speed label switches it to pace: 3600 ÷ 9.0 = 400 s per km, shown as 06:40
        // min/km.
        workout.findViewById(R.id.speed_text).performClick();
        Gps.pass(1);
        assertEquals("06:40 min/km", text(workout, R.id.speed_value));

        // Paused, the way covered does not count
        workout.findViewById(R.id.btnStart).performClick();
        Gps.settle();
        assertEquals("RESUME", text(workout, R.id.btnStart));
        // This fix arrives while paused and is left out: after resuming, 11 more moves add 0.55 km
        // to the earlier 0.50, giving 1.05 km.
        gps.move(300, 60, 2.5f);
        workout.findViewById(R.id.btnStart).performClick();
        Gps.settle();
        for (int i = 0; i < 11; i++) gps.move(50, 20, 2.5f);
        Gps.pass(1);
        assertEquals("1.05 km", text(workout, R.id.distance_value));
        assertTrue(kcal(workout) > halfway);

        // Locked, the buttons refuse
        workout.findViewById(R.id.LockButton).performClick();
        // While locked, Start only shows the toast, and the label stays PAUSE.
        workout.findViewById(R.id.btnStart).performClick();
        assertEquals("Touch the Lock button first !!", ShadowToast.getTextOfLatestToast());
        assertEquals("PAUSE", text(workout, R.id.btnStart));
        workout.findViewById(R.id.LockButton).performClick();
        workout.findViewById(R.id.btnStart).performClick();
        Gps.settle();
        workout.findViewById(R.id.btnStop).performClick();

        // Stopping saves the workout and opens the results screen, passing the saved row id as
        // param_a and 1 as param_b.
        Intent results = shadowOf(workout).getNextStartedActivity();
        assertEquals(WorkoutResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(1L, results.getLongExtra("param_b", 0));
        List<Workout> saved = new DatabaseHandler(workout).getAllWorkouts();
        assertEquals(1, saved.size());
        Workout w = saved.get(0);
        assertEquals(w.getID(), results.getLongExtra("param_a", 0));
        assertEquals("Walking", w.getWorkout());
        assertEquals(1.05, w.getDistance(), 0.005);
        // The speed is still 9.0 km/h, so the paused stretch counted in neither distance nor time.
        assertEquals(9.0, w.getSpeed(), 0.1);
        assertTrue(w.getEnergy() > halfway);
        // One whole km lap, then the rest
        assertTrue(w.getLap(), w.getLap().startsWith("2,") && w.getLap().contains(",1.00 km,"));
        // 23 fixes were fed (1 + 10 + 1 + 11), and the route holds that many "|"-separated points,
        // within one.
        assertEquals(23, w.getRoute().split("\\|").length, 1);
        assertTrue(w.getChart().split(",").length >= 3);

        // Back from the results, the screen binds the service again and tracks a second workout
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(workout);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(workout);
        Gps.pass(1);
        gps.move(0, 2, 2.5f);
        workout.findViewById(R.id.btnStart).performClick();
        Gps.settle();
        for (int i = 0; i < 4; i++) gps.move(50, 20, 2.5f);
        Gps.pass(1);
        assertEquals("0.20 km", text(workout, R.id.distance_value));
    }

    @Test
    public void aDestroyedScreenOrServiceStopsItsLoopAndAnAddressIsNamed() throws Exception {
        Device.profile(0, 80, 180, 35, 0);
        BrivorixActivity menu = Device.launch();
        Gps gps = new Gps();
        menu.findViewById(R.id.btnStartWorkout).performClick();
        // The screen is built through a controller so it can be paused, stopped and destroyed on
        // purpose.
        ActivityController<AndroidGPSTrackingActivity> screen = Robolectric.buildActivity(AndroidGPSTrackingActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup();
        Gps.pass(1);
        AndroidGPSTrackingActivity workout = screen.get();
        screen.pause().stop().destroy();
        // After destroy, the screen's handler holds no pending message 0, and one service
        // connection has been unbound.
        assertFalse(workout.mHandler.hasMessages(0));
        assertEquals(1, shadowOf(menu.getApplication()).getUnboundServiceConnections().size());

        // Records the threads alive before the service is created, so the loop thread it starts
        // can be found by its stack mentioning GPSTracker.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ServiceController<GPSTracker> service = Robolectric.buildService(GPSTracker.class).create();
        Thread.sleep(100);
        Thread loop = null;
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
            if (!before.contains(t.getKey()) && Arrays.toString(t.getValue()).contains("GPSTracker")) loop = t.getKey();
        service.destroy();
        // Destroying the service must end that loop within 2 s.
        loop.join(2000);
        assertFalse(loop.isAlive());

        Address address = new Address(Locale.US);
        address.setAddressLine(0, "1 Harbour Road");
        // The shadow geocoder returns one address line, and getAddress formats it as "Address:\n"
        // plus the line and a newline.
        shadowOf(gps.service.geocoder).setFromLocation(Collections.singletonList(address));
        assertEquals("Address:\n1 Harbour Road\n", gps.service.getAddress(32.0, 34.8));
    }

    @Test
    public void countdownDistanceGoalAndBack() throws Exception {
        Device.profile(0, 80, 180, 35, 0);
        // The countdown starts at 5 and the goal is 0.2 km of distance. Five 50 m moves cover 0.25
        // km, which passes the goal. Both voice options are on, so speech can be checked.
        workoutSettings().putInt("countdown", 1).putInt("workoutGoalMode", 2).putFloat("WorkoutGoalVal", 0.2f)
                .putInt("Voicefeedback", 1).putInt("GoalVoicefeedback", 1).commit();
        Gps[] g = new Gps[1];
        AndroidGPSTrackingActivity workout = open(g);
        Gps gps = g[0];
        gps.move(0, 2, 2.5f);
        workout.findViewById(R.id.btnStart).performClick();
        CountDownTimerActivity countDown = Device.follow(workout);
        assertEquals("5", text(countDown, R.id.countdown_value));
        // After 6 seconds the countdown screen finishes. Its RESULT_OK is then delivered to the
        // workout screen by hand, which starts tracking.
        Gps.pass(6);
        assertTrue(countDown.isFinishing());
        shadowOf(workout).receiveResult(new Intent(workout, CountDownTimerActivity.class), Activity.RESULT_OK, null);
        Gps.settle();
        assertEquals("PAUSE", text(workout, R.id.btnStart));
        assertEquals("workout started", spoken());
        for (int i = 0; i < 5; i++) gps.move(50, 20, 2.5f);
        Gps.pass(1);
        // Once the goal is reached, the distance left shows "-.-- km", and the goal-reached speech
        // is flagged and spoken.
        assertEquals("DIST LEFT", text(workout, R.id.workoutType_text1));
        assertEquals("-.-- km", text(workout, R.id.workoutType_text2));
        assertTrue(workout.GoalReachedSpeeched);
        Gps.settle();
        assertEquals("you have reached your distance goal", spoken());

        workout.onBackPressed();
        // Pressing back during a workout asks before stopping.
        assertEquals("Stop and exit Workout?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    static String spoken() {
        // Returns the last text spoken by the most recently created TextToSpeech.
        return shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    static android.content.SharedPreferences.Editor workoutSettings() {
        return org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("UserProfile", 0).edit();
    }

    @Test
    public void theTitleBarMenuOpensItsScreens() {
        Device.profile(0, 80, 180, 35, 0);
        AndroidGPSTrackingActivity workout = open(new Gps[1]);
        // The order matches the popup's children 0 to 4, so child i must start screens[i].
        Class<?>[] screens = { WorkoutsActivity.class, HistoryScrollViewActivity.class, QuickPrefsActivity.class,
                ShareActivity.class, WeatherActivity.class };
        for (int i = 0; i < 5; i++) {
            workout.findViewById(R.id.MenuButton).performClick();
            android.view.ViewGroup menu = (android.view.ViewGroup) shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            menu.getChildAt(i).performClick();
            assertEquals(screens[i].getName(), shadowOf(workout).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
