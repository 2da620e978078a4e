/*
 * Runs the Google Drive flow end to end under Robolectric. A Settings preference click raises a
 * confirm dialog and yes() accepts it; runDrive then finds the GoogleDriveHandler intent, checks
 * its operation, builds the handler and waits for it to finish. Here the Drive's app folder is the
 * directory drive/appfolder under the files dir, so the tests seed or compare the database file
 * there directly and read the outcome from the UserProfile flags.
 */
package com.brivorix.android;

import static org.junit.Assert.assertArrayEquals;
import static com.brivorix.android.Device.settings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.brivorix.database.DatabaseHandler;
import com.brivorix.database.Workout;
import com.brivorix.googleDrive.GoogleDriveHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DriveTest {

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserProfile", 0);
    }

    /**
     * The Drive copy of the database as it lies on disk in this setup.
     */
    static File driveFile() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "drive/appfolder/gpsDbManager");
    }

    /**
     * The app's own database, under the name the backup agent also uses.
     */
    static File localDb() {
        return RuntimeEnvironment.getApplication().getDatabasePath("gpsDbManager");
    }

    /** Follows the Drive screen that from started, and lets it run until it finishes. */
    static GoogleDriveHandler runDrive(Activity from, String operation) throws InterruptedException {
        // The start can arrive late and can be recorded on either the application or the activity,
        // so the loop polls both for up to 50 rounds of 100 ms, idling the looper each round.
        Intent next = null;
        for (int i = 0; i < 50 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) next = shadowOf(from).getNextStartedActivity();
            if (next == null) Thread.sleep(100);
        }
        assertEquals(GoogleDriveHandler.class.getName(), next.getComponent().getClassName());
        // The operation travels in the param_a extra, which BaseDemoActivity reads into
        // GoogleDriveOper.
        assertEquals(operation, next.getStringExtra("param_a"));
        GoogleDriveHandler drive = Robolectric.buildActivity(GoogleDriveHandler.class, next).setup().get();
        // The handler finishes asynchronously, so the loop idles and sleeps until isFinishing
        // turns true, again for about five seconds at most.
        for (int i = 0; i < 50 && !drive.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(drive.isFinishing());
        return drive;
    }

    static void yes(String message) {
        // Checking the wording first means a different dialog fails the test instead of being
        // confirmed by mistake.
        assertEquals(message, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void addWorkout(String date) {
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addWorkout(
                new Workout("Cycling", 30, "01:30:00", 800, 20, date, "", "", "", ""));
    }

    @Test
    public void connectSaveAndSaveAgain() throws Exception {
        Device.profile(0, 80, 180, 35, 0);
        QuickPrefsActivity settings = settings();
        settings.findPreference("googleDriveConnectPref").performClick(settings.getPreferenceScreen());
        yes("Enable automatic application Database saving to Google Drive?");
        runDrive(settings, "Connect");
        assertTrue(prefs().getBoolean("googleDriveConnect", false));
        // A Drive that holds no file yet leaves DriveFileExists false after connecting.
        assertFalse(prefs().getBoolean("DriveFileExists", false));

        // First save: the main menu's resume creates the Drive file
        addWorkout("05/11/2026 08:00:00");
        BrivorixActivity menu = Device.launch();
        runDrive(menu, "Save");
        // The save must leave the Drive copy byte for byte equal to the local database.
        assertArrayEquals(Files.readAllBytes(localDb().toPath()), Files.readAllBytes(driveFile().toPath()));
        // Both flags are set after the first save, so later saves find an existing Drive file.
        assertTrue(prefs().getBoolean("Drive1stBackup", false));
        assertTrue(prefs().getBoolean("DriveFileExists", false));

        // A later change asks for a save, which the next resume carries out
        addWorkout("06/11/2026 08:00:00");
        prefs().edit().putBoolean("DriveSaveRequest", true).commit();
        menu = Device.launch();
        runDrive(menu, "Save");
        // The save clears the request, so the next resume does not save again.
        assertFalse(prefs().getBoolean("DriveSaveRequest", true));
        assertArrayEquals(Files.readAllBytes(localDb().toPath()), Files.readAllBytes(driveFile().toPath()));
        // One file in the app folder shows that the second save replaced the first rather than
        // adding a second copy.
        assertEquals(1, driveFile().getParentFile().list().length);

        settings = settings();
        settings.findPreference("googleDriveDisconnectPref").performClick(settings.getPreferenceScreen());
        yes("Disable automatic application Database saving to Google Drive?");
        runDrive(settings, "Disconnect");
        // Disconnect turns googleDriveConnect off, as BaseDemoActivity.disconnect writes.
        assertFalse(prefs().getBoolean("googleDriveConnect", true));
    }

    @Test
    public void connectFindsTheDriveFileAndDownloadMerges() throws Exception {
        Device.profile(0, 80, 180, 35, 0);
        // The local database gets one workout that the Drive copy below also holds.
        addWorkout("05/11/2026 08:00:00");
        // The Drive holds a database with that workout and one more
        driveFile().getParentFile().mkdirs();
        SQLiteDatabase other = SQLiteDatabase.openOrCreateDatabase(driveFile(), null);
        // The columns are listed in the order that the VALUES of the two INSERTs fill them.
        other.execSQL("CREATE TABLE workouts(id INTEGER PRIMARY KEY, workout TEXT, distance REAL, duration TEXT, energy REAL, speed REAL, datetime TEXT, route TEXT, lap TEXT, chart TEXT, description TEXT)");
        other.execSQL("INSERT INTO workouts VALUES(1,'Cycling',30,'01:30:00',800,20,'05/11/2026 08:00:00','','','','')");
        other.execSQL("INSERT INTO workouts VALUES(2,'Skiing',14.5,'02:00:00',700,7.2,'07/11/2026 10:00:00','','','','from the drive')");
        other.close();

        QuickPrefsActivity settings = settings();
        settings.findPreference("googleDriveConnectPref").performClick(settings.getPreferenceScreen());
        yes("Enable automatic application Database saving to Google Drive?");
        runDrive(settings, "Connect");
        // Unlike the first test, connecting finds the seeded file and sets DriveFileExists.
        assertTrue(prefs().getBoolean("DriveFileExists", false));

        settings.findPreference("googleDriveDownloadPref").performClick(settings.getPreferenceScreen());
        yes("Download will overwrite application local Database. Are you sure?");
        runDrive(settings, "Download");
        assertTrue(prefs().getBoolean("DriveDbLoaded", false));
        List<Workout> all = new DatabaseHandler(settings).getAllWorkouts();
        // Two rows, not three: the workout that both databases hold appears once after the
        // download.
        assertEquals(2, all.size());
        assertEquals("Skiing", all.get(0).getWorkout());
        // The description proves the Skiing row came from the Drive copy.
        assertEquals("from the drive", all.get(0).getDescription());
    }

    @Test
    public void aFirstBackupThatKeepsFailingTurnsTheConnectionOff() {
        Device.profile(0, 80, 180, 35, 0);
        // The connection is on but no Drive screen is ever followed, so each launch of the main
        // menu adds one to DriveBackupRetry.
        prefs().edit().putBoolean("googleDriveConnect", true).commit();
        for (int retry = 1; retry <= 4; retry++) {
            Device.launch();
            assertEquals(retry, prefs().getInt("DriveBackupRetry", 0));
        }
        // The fifth launch goes past four retries, so the connection is turned off, the counter is
        // reset and a toast asks the user to connect again.
        Device.launch();
        assertFalse(prefs().getBoolean("googleDriveConnect", true));
        // The default of -1 shows the counter is written back as 0, not removed.
        assertEquals(0, prefs().getInt("DriveBackupRetry", -1));
        assertEquals("Google Drive connection has failed. Please connect again.", ShadowToast.getTextOfLatestToast());
    }
}
