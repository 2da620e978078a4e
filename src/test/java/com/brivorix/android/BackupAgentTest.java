/*
 * Checks that the manifest names BrivorixBackupAgent as the backup agent. It also checks that the
 * agent's files directory is the folder holding the app's databases, so that the database and the
 * UserProfile preferences file are found by their bare names, and that a backup pass over them
 * completes.
 */
package com.brivorix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.backup.BackupDataOutput;
import android.content.pm.ApplicationInfo;
import android.os.ParcelFileDescriptor;

import com.brivorix.database.DatabaseHandler;
import com.brivorix.database.Workout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.BackupDataOutputFactory;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackupAgentTest {

    @Test
    public void theAgentBacksUpTheProfileAndTheDatabase() throws Exception {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        assertEquals(BrivorixBackupAgent.class.getName(), info.backupAgentName);
        // Writing a profile and a workout makes sure that both the preferences file and the
        // gpsDbManager database exist on disk before the agent looks for them.
        Device.profile(1, 64, 170, 30, 0);
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addWorkout(
                new Workout("Rowing", 5, "00:40:00", 300, 7.5, "04/11/2026 09:00:00", "", "", "", ""));

        BrivorixBackupAgent agent = Robolectric.buildBackupAgent(BrivorixBackupAgent.class).create().get();
        // Because the agent's files directory equals the databases folder, a file path given as
        // just gpsDbManager resolves to the database itself.
        assertEquals(RuntimeEnvironment.getApplication().getDatabasePath("gpsDbManager").getParentFile(), agent.getFilesDir());
        // The helpers find both files by the names they are given
        assertTrue(new File(agent.getFilesDir(), "gpsDbManager").isFile());
        assertTrue(agent.getSharedPreferencesPath("UserProfile").isFile());
        // Robolectric's backup transport does no file I/O, so a backup pass can only run through.
        File state = new File(RuntimeEnvironment.getApplication().getCacheDir(), "state");
        // MODE_CREATE makes the state file if it is absent; onBackup records its new state through
        // this descriptor.
        ParcelFileDescriptor newState = ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE);
        BackupDataOutput out = BackupDataOutputFactory.newInstance();
        // A null old state means no earlier backup is given, so the agent must do a full pass; the
        // test passes as long as this call returns without throwing.
        agent.onBackup(null, out, newState);
    }
}
