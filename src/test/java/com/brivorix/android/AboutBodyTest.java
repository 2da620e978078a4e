/*
 * Robolectric tests that walk the app the way a user would: store a profile, launch the launcher
 * activity, and open screens through the drawer and Settings. They then check the texts and
 * background colours of the About, licences and Body screens. Every expected figure follows from
 * the profile passed to Device.profile.
 */
package com.brivorix.android;

import static com.brivorix.android.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutBodyTest {

    /**
     * The cast only works for views whose background is a plain ColorDrawable; any other drawable
     * makes it throw.
     */
    static int background(android.app.Activity a, int id) {
        return ((ColorDrawable) a.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void aboutFromSettingsOpensTheLicences() {
        // Gender 0, 80 kg, 180 cm, age 35, units 0: a metric man, as the test name says.
        Device.profile(0, 80, 180, 35, 0);
        BrivorixActivity menu = Device.launch();
        Device.drawer(menu, R.id.settings);
        QuickPrefsActivity settings = Device.follow(menu);
        // Preferences are clicked through the preference screen, and the About screen is then
        // built from the intent that this click started.
        settings.findPreference("aboutbartal").performClick(settings.getPreferenceScreen());
        AboutBrivorixActivity about = Device.follow(settings);
        assertEquals(" About Brivorix", text(about, R.id.title));
        assertTrue(text(about, R.id.backworkouts_text).contains("Documents/com.brivorix.android/backup"));
        about.findViewById(R.id.btnOpenSourceLicenses).performClick();
        OpenSourceLisActivity licences = Device.follow(about);
        assertTrue(text(licences, R.id.licenses_text).contains("Zip4j"));
    }

    @Test
    public void bodyOfAMetricMan() {
        Device.profile(0, 80, 180, 35, 0);
        BrivorixActivity menu = Device.launch();
        Device.drawer(menu, R.id.body);
        BodyActivity body = Device.follow(menu);
        assertEquals("35", text(body, R.id.AgeNum));
        assertEquals("180", text(body, R.id.HeightNum));
        assertEquals("cm", text(body, R.id.HeightUnits));
        assertEquals(" 80", text(body, R.id.WeightNum));
        // 80 / 1.80² = 24.69, shown on green.
        assertEquals("BMI: 24.69", text(body, R.id.BmiDescId));
        assertEquals(0xFF008000, background(body, R.id.BmiDescId));
        // A BMI of 18.5 to 25 at 1.80 m gives 59.94 to 81 kg, shown as 60 and 81.
        assertEquals("Ideal Weight: 60  kg - 81  kg", text(body, R.id.IdealId));
        // 1.2 × 24.69 + 0.23 × 35 − 10.8 − 5.4 = 21.48, so the screen's figure agrees with that
        // formula for a man.
        assertEquals("Body Fat: 21.48 %", text(body, R.id.BfatDescId));
        assertEquals(0xFF008000, background(body, R.id.BfatDescId));
        assertEquals("Fitness: 14% - 18%", text(body, R.id.FitnessBodyFatTextView));
    }

    @Test
    public void bodyOfAnImperialWomanAndABoy() {
        // Gender 1 with units 1 is a woman shown in imperial units; weight and height still go in
        // as kg and cm.
        Device.profile(1, 90, 165, 30, 1);
        BrivorixActivity menu = Device.launch();
        Device.drawer(menu, R.id.body);
        BodyActivity body = Device.follow(menu);
        assertEquals("5.4", text(body, R.id.HeightNum));
        assertEquals("ft", text(body, R.id.HeightUnits));
        // 90 kg is shown as 198 lbs (90 × 2.2), and 165 cm as 5.4 ft.
        assertEquals("198", text(body, R.id.WeightNum));
        assertEquals("lbs", text(body, R.id.WeightUnits));
        // 90 / 1.65² = 33.06; 1.2 × 33.06 + 0.23 × 30 − 5.4 = 41.17 below, both on orange.
        assertEquals("BMI: 33.06", text(body, R.id.BmiDescId));
        assertEquals(0xFFF88017, background(body, R.id.BmiDescId));
        assertEquals("Body Fat: 41.17 %", text(body, R.id.BfatDescId));
        assertEquals(0xFFF88017, background(body, R.id.BfatDescId));
        assertEquals("Obesity: above 32%", text(body, R.id.ObesityBodyFatTextView));

        // Up to 15 years the child formula applies
        Device.profile(0, 40, 150, 12, 0);
        // The same menu is reused, and the drawer starts a new Body screen that reads the changed
        // profile.
        Device.drawer(menu, R.id.body);
        body = Device.follow(menu);
        // BMI 40 / 1.5² = 17.78, and 1.51 × 17.78 − 0.70 × 12 − 3.6 + 1.4 = 16.24.
        assertEquals("Body Fat: 16.24 %", text(body, R.id.BfatDescId));
        assertEquals(0xFF99FF00, background(body, R.id.BfatDescId));
    }
}
