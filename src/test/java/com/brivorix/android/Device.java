package com.brivorix.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

/** Sets Robolectric's device up as a phone and starts the app the way Android does. */
public class Device {

    /** External storage mounted, the GPS feature present, the location permission granted. */
    public static Application setUpPhone() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.location.gps", true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return app;
    }

    /** Launches the manifest's launcher activity through its launch intent. */
    public static BrivorixActivity launch() {
        Application app = setUpPhone();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return (BrivorixActivity) Robolectric.buildActivity(activityClass(launch), launch).setup().get();
    }

    /** Starts the activity that from started last, as Android would, and returns it resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity was started from " + from);
        return (T) Robolectric.buildActivity(activityClass(next), next).setup().get();
    }

    /** Opens Settings from the main menu's drawer. */
    public static QuickPrefsActivity settings() {
        BrivorixActivity menu = launch();
        drawer(menu, R.id.settings);
        return follow(menu);
    }

    /** Picks an item of the main menu's drawer, as a tap on it does. */
    public static void drawer(BrivorixActivity menu, int itemId) {
        NavigationView nv = menu.findViewById(R.id.nv);
        nv.getMenu().performIdentifierAction(itemId, 0);
    }

    /** The profile that the first-run prompt asks for, so that it does not show. */
    public static void profile(int gender, float weight, float height, float age, int units) {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserProfile", 0).edit()
                .putInt("Gender", gender).putFloat("Weight", weight).putFloat("Hight", height)
                .putFloat("Age", age).putInt("Year", 2026 - (int) age).putInt("Measurementunits", units).commit();
    }

    /** Taps the text view of window that shows text, as a user does. */
    public static void tap(View window, String text) {
        View view = find(window, text);
        if (view == null) throw new AssertionError("no view shows " + text);
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text that a text view of activity shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** All texts that an activity's window shows. */
    public static String screen(Activity activity) {
        List<String> out = new java.util.ArrayList<>();
        texts(activity.getWindow().getDecorView(), out);
        return String.join("\n", out);
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Collects the texts of the visible text views below view, in layout order. */
    public static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }
}
