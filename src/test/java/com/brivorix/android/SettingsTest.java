/*
 * Drives the settings preference screen through its change listeners, dialogs and clicks, then
 * checks what reached the "UserProfile" shared preferences, the summaries, the toasts and the
 * started intents. The helpers call each preference's listener directly, the same way its dialog
 * would. The yes helper then confirms the latest alert and drains the main looper. Every test
 * first seeds a profile with Device.profile and only then opens the screen, so the screen reads
 * the seeded values. The backup tests also share one zip path in the public Documents directory.
 */
package com.brivorix.android;

import static com.brivorix.android.Device.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.widget.TextView;

import com.brivorix.database.DatabaseHandler;
import com.brivorix.database.Workout;
import com.onesignal.OneSignal;

import net.lingala.zip4j.core.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Opens the same "UserProfile" file in private mode on every call, so each read sees whatever
     * the screen has committed so far.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserProfile", 0);
    }

    /** Picks the entry at index of a list preference, as its dialog does. */
    static void choose(QuickPrefsActivity settings, String key, int index) {
        ListPreference list = (ListPreference) settings.findPreference(key);
        String value = list.getEntryValues()[index].toString();
        // The value is stored on the preference only when the listener accepts it; a false return
        // leaves the old value, just as a real list dialog would.
        if (list.getOnPreferenceChangeListener().onPreferenceChange(list, value)) list.setValue(value);
    }

    /**
     * Returns the listener's verdict without putting the value on the preference, so the test
     * checks the store to see whether the listener wrote it.
     */
    static boolean enter(QuickPrefsActivity settings, String key, Object value) {
        Preference p = settings.findPreference(key);
        return p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
    }

    /**
     * A preference with no summary would make toString throw a NullPointerException here.
     */
    static String summary(QuickPrefsActivity settings, String key) {
        return settings.findPreference(key).getSummary().toString();
    }

    static void yes() {
        // Clicking the positive button only posts the follow-up work, so the main looper is idled
        // to let toasts and restores run before the caller asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachChoiceIsStoredWithItsSummary() {
        // The seeded profile gives the starting summaries checked below: gender 0 reads "Male",
        // weight 80 reads "80.0 kg" and height 180 reads "180 cm".
        Device.profile(0, 80, 180, 35, 0);
        QuickPrefsActivity settings = settings();
        assertEquals("Male", summary(settings, "gender"));
        assertEquals("80.0 kg", summary(settings, "weight"));
        assertEquals("180 cm", summary(settings, "height"));
        choose(settings, "gender", 1);
        assertEquals(1, prefs().getInt("Gender", 0));
        assertEquals("Female", summary(settings, "gender"));
        assertTrue(enter(settings, "height", "172"));
        // Height is read back under the key "Hight", which is the key the listener writes.
        assertEquals(172f, prefs().getFloat("Hight", 0), 0);
        // A non-numeric height makes the listener return false, and the stored 172 is kept.
        assertFalse(enter(settings, "height", "tall"));
        assertEquals(172f, prefs().getFloat("Hight", 0), 0);

        choose(settings, "measurementunits", 1);
        assertEquals(1, prefs().getInt("Measurementunits", 0));
        assertEquals("Imperial", summary(settings, "measurementunits"));
        // The screen is opened again after the switch to imperial so the summaries are rebuilt: 80
        // kg × 2.2046 ≈ 176.4 lbs.
        settings = settings();
        assertEquals("176.4 lbs", summary(settings, "weight"));
        assertTrue(enter(settings, "weight", "154"));
        // An imperial weight is converted to kilograms before it is stored: 154 × 0.45359 ≈
        // 69.853.
        assertEquals(69.853, prefs().getFloat("Weight", 0), 1e-3);
        // An imperial height is taken in feet and stored in centimetres: 6 × 30.48 = 182.88.
        assertTrue(enter(settings, "height", "6"));
        assertEquals(182.88, prefs().getFloat("Hight", 0), 1e-3);

        // Each row holds the preference key, the int key it is stored under, and the summary
        // expected after picking index 1.
        String[][] lists = { { "autopause", "Autopause", "On" }, { "screenbacklight", "Screenbacklight", "Always On" },
                { "voicefeedback", "Voicefeedback", "Audio Feedback is On" }, { "goalvoicefeedback", "GoalVoicefeedback", "Audio Feedback is On" },
                { "IntervalsAudioCoach", "IntervalsAudioCoach", "Audio Coach is On" }, { "altitudecorrect", "altitudecorrect", "Disable" },
                { "AutoBackup", "AutoBackup", "On" } };
        for (String[] l : lists) {
            choose(settings, l[0], 1);
            // The stored key is passed as the assertion message, so a failure names the row that
            // broke.
            assertEquals(l[1], 1, prefs().getInt(l[1], 0));
            assertEquals(l[2], summary(settings, l[0]));
        }
        choose(settings, "LanguagesVoices", 3);
        // The chosen list index itself is stored as the int, here 3.
        assertEquals(3, prefs().getInt("VoiceLanguage", 0));
        assertEquals("German", summary(settings, "LanguagesVoices"));
        choose(settings, "countdown", 2);
        assertEquals(2, prefs().getInt("countdown", 0));
        assertEquals("10 Seconds", summary(settings, "countdown"));
        choose(settings, "pushnotifications", 1);
        assertEquals(1, prefs().getInt("pushnotifications", 0));
        // Picking index 1 turns push off in OneSignal, and picking index 0 turns it back on.
        assertTrue(OneSignal.isPushDisabled());
        choose(settings, "pushnotifications", 0);
        assertFalse(OneSignal.isPushDisabled());

        // The audio coach check boxes are bits of lapAudioInfo: distance 1, duration 2, lap time 4, energy 8
        assertTrue(enter(settings, "Energy", true));
        // Setting the energy bit gives 15, so the other three bits (1 + 2 + 4 = 7) were already
        // on: 7 + 8 = 15. Clearing duration then gives 15 − 2 = 13, and clearing distance gives 13
        // − 1 = 12.
        assertEquals(15, prefs().getInt("lapAudioInfo", 0));
        assertTrue(enter(settings, "Duration", false));
        assertEquals(13, prefs().getInt("lapAudioInfo", 0));
        assertTrue(enter(settings, "Distance", false));
        assertEquals(12, prefs().getInt("lapAudioInfo", 0));
    }

    @Test
    public void birthDateIsTakenOrRefused() {
        Device.profile(0, 80, 180, 35, 0);
        QuickPrefsActivity settings = settings();
        // The click opens a DatePickerDialog, which the test fetches as the latest dialog shown.
        settings.findPreference("birth_date").performClick(settings.getPreferenceScreen());
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May; it is stored as 4 and shown as
        // "May 20, 1990".
        dialog.updateDate(1990, 4, 20);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click posts its handler, so the looper is idled before the stored date is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1990, prefs().getInt("Year", 0));
        assertEquals(4, prefs().getInt("Month", 0));
        assertEquals(20, prefs().getInt("Day", 0));
        assertEquals(36.58, prefs().getFloat("Age", 0), 0.05);
        assertEquals("May 20, 1990", summary(settings, "birth_date"));

        settings.findPreference("birth_date").performClick(settings.getPreferenceScreen());
        dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A date of 2020-01-01 is rejected with a toast, and the stored Year stays 1990.
        dialog.updateDate(2020, 0, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Update denied: please enter a valid birth date", ShadowToast.getTextOfLatestToast());
        assertEquals(1990, prefs().getInt("Year", 0));
    }

    @Test
    public void linksStartTheirIntents() {
        Device.profile(0, 80, 180, 35, 0);
        QuickPrefsActivity settings = settings();
        // Each pair holds a preference key and the intent action its click is expected to start.
        String[][] links = { { "gpssettings", Settings.ACTION_LOCATION_SOURCE_SETTINGS }, { "batterysettings", Intent.ACTION_POWER_USAGE_SUMMARY },
                { "likebartal", Intent.ACTION_VIEW } };
        for (String[] link : links) {
            settings.findPreference(link[0]).performClick(settings.getPreferenceScreen());
            // getNextStartedActivity removes the intent it returns. The loop has already used up
            // the rating link's intent, which is why the link is clicked again before its data is
            // checked.
            assertEquals(link[1], shadowOf(settings).getNextStartedActivity().getAction());
        }
        settings.findPreference("likebartal").performClick(settings.getPreferenceScreen());
        assertEquals("market://details?id=com.brivorix.android", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void theHiddenScreenListsTheSettingsAndTogglesDeleteFiles() {
        Device.profile(1, 80, 180, 35, 0);
        QuickPrefsActivity settings = settings();
        // This height entry is accepted and opens ShowSettingsActivity, which Device.follow picks
        // up from the intent started by the settings screen.
        assertTrue(enter(settings, "height", "05061967"));
        ShowSettingsActivity hidden = Device.follow(settings);
        String shown = ((TextView) hidden.findViewById(R.id.settings_text_view)).getText().toString();
        // The whole shown text is passed as the message, so a mismatch prints what the screen
        // actually listed.
        assertTrue(shown, shown.startsWith("\n1\n35.0\n80.0\n"));
        // The button toggles DeleteFiles: the first press stores a value other than "Delete
        // Files", and the second press restores it. "Delete Files" is also the default read when
        // the key is unset.
        hidden.findViewById(R.id.delFilesEnablebutton).performClick();
        assertFalse(prefs().getString("DeleteFiles", "Delete Files").equals("Delete Files"));
        hidden.findViewById(R.id.delFilesEnablebutton).performClick();
        assertEquals("Delete Files", prefs().getString("DeleteFiles", "Delete Files"));
    }

    /**
     * The backup and restore preferences and the auto backup all use this path, so the tests check
     * for the file here.
     */
    static File zip() {
        File docs = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        return new File(docs, "com.brivorix.android/backup/brivorix_backup.zip");
    }

    /**
     * Writes one 12.5 km Hiking row straight into the database, giving backup and restore
     * something to carry.
     */
    static void addWorkout(String date) {
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addWorkout(
                new Workout("Hiking", 12.5, "03:10:00", 900, 4.0, date, "", "", "", ""));
    }

    @Test
    public void backupAndRestoreTheDatabaseZip() throws Exception {
        Device.profile(0, 80, 180, 35, 0);
        QuickPrefsActivity settings = settings();
        settings.findPreference("Restore").performClick(settings.getPreferenceScreen());
        // With no zip on disk, Restore only reports the missing file.
        assertEquals("Backup file does not exist", ShadowToast.getTextOfLatestToast());

        addWorkout("01/11/2026 09:00:00");
        // The first backup writes at once because no zip exists yet. The result is encrypted, its
        // first entry is the database file gpsDbManager, and no loose copy is left beside it.
        settings.findPreference("Backup").performClick(settings.getPreferenceScreen());
        ZipFile zip = new ZipFile(zip());
        assertTrue(zip.isEncrypted());
        assertEquals("gpsDbManager", ((net.lingala.zip4j.model.FileHeader) zip.getFileHeaders().get(0)).getFileName());
        assertFalse(new File(zip().getParentFile(), "gpsDbManager").exists());

        // With the zip now present, a second backup asks before overwriting. Declining leaves the
        // zip untouched.
        settings.findPreference("Backup").performClick(settings.getPreferenceScreen());
        assertEquals("Backup file already exist. Do you want to overwrite the file?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The rows are emptied first, so the menu can only show the workout if the confirmed
        // restore brought it back from the zip.
        new DatabaseHandler(settings).deleteWorkouts();
        settings.findPreference("Restore").performClick(settings.getPreferenceScreen());
        yes();
        BrivorixActivity menu = Device.launch();
        assertEquals("1", ((TextView) menu.findViewById(R.id.workouts_value)).getText().toString());
        assertEquals(" Distance:   12.50 km", ((TextView) menu.findViewById(R.id.workout_value)).getText().toString());
    }

    @Test
    public void aDamagedZipFailsBackupAndRestoreAloud() throws Exception {
        Device.profile(0, 80, 180, 35, 0);
        addWorkout("03/11/2026 09:00:00");
        QuickPrefsActivity settings = settings();
        zip().getParentFile().mkdirs();
        // Writing bytes that are not a zip at the backup path makes Backup ask to overwrite, and
        // then fail. Restore from the same file also fails, and the database keeps its one row.
        java.nio.file.Files.write(zip().toPath(), "not a zip".getBytes());
        settings.findPreference("Backup").performClick(settings.getPreferenceScreen());
        yes();
        assertEquals("Backup failed", ShadowToast.getTextOfLatestToast());

        settings.findPreference("Restore").performClick(settings.getPreferenceScreen());
        yes();
        assertEquals("Restore failed", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new DatabaseHandler(settings).getWorkoutsCount());
    }

    @Test
    public void autoBackupIsMadeWhenTheMainMenuResumes() throws Exception {
        Device.profile(0, 80, 180, 35, 0);
        // With AutoBackup on and a pending BackupRequest, launching the main menu writes the zip.
        prefs().edit().putInt("AutoBackup", 1).putInt("BackupRequest", 1).commit();
        addWorkout("02/11/2026 09:00:00");
        Device.launch();
        // The zip appears only later, so the loop polls up to 50 × 100 ms, idling the main looper
        // each time.
        for (int i = 0; i < 50 && !zip().exists(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(zip().exists());
        // Once the backup has been made, the pending request is cleared to 0.
        assertEquals(0, prefs().getInt("BackupRequest", 1));
    }
}
