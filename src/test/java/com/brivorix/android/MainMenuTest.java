/*
 * Robolectric tests for the main menu: its totals and recent-workout summary in either unit
 * system, the empty state, the screens its button and drawer items start, the first-run profile
 * prompt, and the upgrade screen with a failing and a succeeding purchase. Tests seed workouts
 * through the database handler, set a profile with Device.profile, launch the menu, then read its
 * text views, dialogs and the intents the shadow activity records.
 */
package com.brivorix.android;

import static com.brivorix.android.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.brivorix.database.DatabaseHandler;
import com.brivorix.database.Workout;
import com.brivorix.util.ShadowPaidIabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Stores two workouts and returns the id of the later-dated one, which the menu shows as its
     * recent workout.
     */
    static int addWorkouts() {
        DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication());
        db.addWorkout(new Workout("Walking", 3.5, "00:42:30", 200, 5, "09/12/2026 18:00:00", "", "", "", ""));
        return (int) db.addWorkout(new Workout("Running", 5.0, "00:25:00", 350, 12, "10/12/2026 07:00:00", "", "", "", "morning"));
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Totals add both rows: 42:30 plus 25:00 gives 01:07:30, 3.5 plus 5.0 km gives 8.50 km and 200
     * plus 350 gives 550 kcal; the recent block shows the later-dated workout.
     */
    @Test
    public void startShowsTotalsAndTheRecentWorkoutInKmOrMiles() {
        Device.profile(0, 80, 180, 35, 0);
        addWorkouts();
        BrivorixActivity menu = Device.launch();
        assertEquals("2", text(menu, R.id.workouts_value));
        assertEquals("01:07:30", text(menu, R.id.time_value));
        assertEquals("8.50 km", text(menu, R.id.distance_value1));
        assertEquals("550 kcal", text(menu, R.id.energy_value));
        assertEquals("Dec 10, 2026", text(menu, R.id.workoutid));
        assertEquals(" Distance:   5.00 km", text(menu, R.id.workout_value));
        assertEquals(" Duration:   00:25:00", text(menu, R.id.workouthdr));
        assertEquals(" Energy:      350 kcal", text(menu, R.id.workout_energy_value));

        // In miles, 8.5 km × 0.6214 ≈ 5.28 mi and 5 km ≈ 3.11 mi; the menu is launched again to
        // read the changed profile.
        Device.profile(0, 80, 180, 35, 1);
        menu = Device.launch();
        assertEquals("5.28 mi", text(menu, R.id.distance_value1));
        assertEquals(" Distance:   3.11 mi", text(menu, R.id.workout_value));
        // A later 100 km ride becomes the recent workout: 108.5 km in total ≈ 67.42 mi and 100 km
        // ≈ 62.14 mi, so larger figures keep two decimals.
        new DatabaseHandler(menu).addWorkout(new Workout("Cycling", 100, "04:00:00", 2000, 25, "11/12/2026 07:00:00", "", "", "", ""));
        menu = Device.launch();
        assertEquals("67.42 mi", text(menu, R.id.distance_value1));
        assertEquals(" Distance:   62.14 mi", text(menu, R.id.workout_value));
    }

    /**
     * A profile but no stored rows: the recent block shows a placeholder and the count is 0.
     */
    @Test
    public void noWorkoutsYet() {
        Device.profile(0, 80, 180, 35, 0);
        BrivorixActivity menu = Device.launch();
        assertEquals("No workouts yet", text(menu, R.id.workoutid));
        assertEquals("0", text(menu, R.id.workouts_value));
    }

    @Test
    public void tapsOpenTheirScreens() {
        Device.profile(0, 80, 180, 35, 0);
        int id = addWorkouts();
        BrivorixActivity menu = Device.launch();
        menu.findViewById(R.id.workoutid).performClick();
        Intent results = shadowOf(menu).getNextStartedActivity();
        assertEquals(WorkoutResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(id, results.getLongExtra("param_a", -1));
        menu.findViewById(R.id.btnStartWorkout).performClick();
        assertEquals(AndroidGPSTrackingActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // items and screens are paired by index, so both arrays must keep the same length and
        // order.
        int[] items = { R.id.activity, R.id.body, R.id.weather, R.id.history, R.id.settings, R.id.gopro };
        Class<?>[] screens = { WorkoutsActivity.class, BodyActivity.class, WeatherActivity.class,
                HistoryScrollViewActivity.class, QuickPrefsActivity.class, GoProActivity.class };
        for (int i = 0; i < items.length; i++) {
            Device.drawer(menu, items[i]);
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // Until checkActivities is switched on, the shadow records any started intent, so the
        // store URI is seen even though nothing handles it.
        Device.drawer(menu, R.id.moreapps);
        Intent store = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.brivorix.bmicalculator", store.getDataString());

        // Without a store app the web page opens
        String web = "https://play.google.com/store/apps/details?id=com.brivorix.bmicalculator";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "org.browser.View";
        shadowOf(menu.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With checkActivities on, the store URI no longer resolves while the browser entry
        // matches the https page, so the menu must fall back to that URL.
        shadowOf(menu.getApplication()).checkActivities(true);
        Device.drawer(menu, R.id.moreapps);
        assertEquals(web, shadowOf(menu).getNextStartedActivity().getDataString());
    }

    @Test
    public void firstRunAsksForTheProfileAndOkOpensSettings() {
        // No profile was set, so launching shows the set-up prompt; its positive button starts
        // settings once the looper has run.
        BrivorixActivity menu = Device.launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(prompt).startsWith("Please set up your personal profile."));
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(QuickPrefsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Without the paid shadow the purchase ends in an error dialog and ProCode keeps its default
     * "0".
     */
    @Test
    public void goProShowsThePriceAndAnUnpaidPurchaseFails() {
        Device.profile(0, 80, 180, 35, 0);
        BrivorixActivity menu = Device.launch();
        Device.drawer(menu, R.id.gopro);
        GoProActivity goPro = Device.follow(menu);
        assertEquals("Go PRO (US$2.99)", text(goPro, R.id.btnGoPRO));
        goPro.findViewById(R.id.btnGoPRO).performClick();
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Error: Error purchasing: "));
        assertEquals("0", goPro.getSharedPreferences("UserProfile", 0).getString("ProCode", "0"));
    }

    @Test
    @Config(shadows = ShadowPaidIabHelper.class, instrumentedPackages = "com.brivorix.util")
    public void aPaidPurchaseIsFoundByTheMainMenusInventoryCheck() {
        Device.profile(0, 80, 180, 35, 0);
        BrivorixActivity menu = Device.launch();
        Device.drawer(menu, R.id.gopro);
        GoProActivity goPro = Device.follow(menu);
        goPro.findViewById(R.id.btnGoPRO).performClick();
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Thank you for upgrading"));

        // The same account on a new install: the main menu finds the purchase and stores PRO.
        menu.getSharedPreferences("UserProfile", 0).edit().clear().commit();
        Device.profile(0, 80, 180, 35, 0);
        menu = Device.launch();
        assertEquals("Please restart the app to finish PRO upgrade.", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertTrue(!menu.getSharedPreferences("UserProfile", 0).getString("ProCode", "0").equals("0"));
    }
}
