/*
 * Tests DatabaseHandler against the app's gpsDbManager database: adding, reading, updating and
 * deleting rows, ordering them by date, and copying the database file out, back in and merging
 * from another file. Every handler is built on the same application context, so new instances see
 * the rows written by earlier ones.
 */
package com.brivorix.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {

    Context context = RuntimeEnvironment.getApplication();

    static Workout workout(String type, String datetime) {
        // Only the type and date change between rows, so the ordering and merge checks depend on
        // those two alone.
        return new Workout(type, 3.5, "00:30:00", 210, 7.0, datetime, "path=32.1,34.8|32.2,34.9", "", "0.1,7,20", "note");
    }

    @Test
    public void crudKeepsRowsAndListsNewestFirstByDate() {
        DatabaseHandler db = new DatabaseHandler(context);
        long a = db.addWorkout(workout("Walking", "05/01/2026 08:00:00"));
        db.addWorkout(workout("Running", "20/12/2025 09:00:00"));
        db.addWorkout(workout("Cycling", "06/01/2026 07:30:00"));
        assertEquals(3, db.getWorkoutsCount());

        List<Workout> all = db.getAllWorkouts();
        // Dates are compared as day, month and year: 06/01/2026, then 05/01/2026, then 20/12/2025.
        // Sorted as plain text, "20/12/2025" would come first.
        assertEquals("Cycling", all.get(0).getWorkout());
        assertEquals("Walking", all.get(1).getWorkout());
        assertEquals("Running", all.get(2).getWorkout());

        Workout read = db.getWorkout((int) a);
        assertEquals("Walking", read.getWorkout());
        assertEquals(3.5, read.getDistance(), 1e-9);
        assertEquals("path=32.1,34.8|32.2,34.9", read.getRoute());

        read.setDescription("edited");
        // Updating returns the number of rows changed, here 1.
        assertEquals(1, db.updateWorkout(read));
        assertEquals("edited", db.getWorkout((int) a).getDescription());

        db.deleteWorkout(read);
        assertEquals(2, db.getWorkoutsCount());
        db.deleteWorkouts();
        assertEquals(0, db.getWorkoutsCount());
    }

    @Test
    public void exportImportAndMergeMoveTheDatabaseFile() throws Exception {
        DatabaseHandler db = new DatabaseHandler(context);
        db.addWorkout(workout("Walking", "05/01/2026 08:00:00"));
        File dir = new File(context.getCacheDir(), "backup");
        dir.mkdirs();
        // The export copies the database file into the directory under the name gpsDbManager, with
        // the same length.
        db.exportDB(dir.getAbsolutePath());
        File copy = new File(dir, "gpsDbManager");
        assertEquals(context.getDatabasePath("gpsDbManager").length(), copy.length());

        db.addWorkout(workout("Running", "06/01/2026 08:00:00"));
        // The import replaces the live database with the copy, so the Running row added after the
        // export is gone.
        db.importDB(dir.getAbsolutePath());
        assertEquals(1, new DatabaseHandler(context).getWorkoutsCount());

        // Another database with one row already here and one new one: only the new one is merged.
        SQLiteDatabase other = SQLiteDatabase.openOrCreateDatabase(new File(dir, "other"), null);
        // This table has the same columns as the app's workouts table. Its row 1 matches the
        // Walking row already present, and row 2 is new.
        other.execSQL("CREATE TABLE workouts(id INTEGER PRIMARY KEY, workout TEXT, distance REAL, duration TEXT, energy REAL, speed REAL, datetime TEXT, route TEXT, lap TEXT, chart TEXT, description TEXT)");
        other.execSQL("INSERT INTO workouts VALUES(1,'Walking',3.5,'00:30:00',210,7,'05/01/2026 08:00:00','','','','')");
        other.execSQL("INSERT INTO workouts VALUES(2,'Hiking',9.25,'02:00:00',600,4.6,'07/01/2026 10:00:00','','','','from drive')");
        other.close();
        db = new DatabaseHandler(context);
        // Only the new Hiking row is added. Dated 07/01/2026, it lists first, and its 9.25 km
        // distance is kept.
        db.mergeDB(new File(dir, "other").getAbsolutePath());
        List<Workout> all = new DatabaseHandler(context).getAllWorkouts();
        assertEquals(2, all.size());
        assertEquals("Hiking", all.get(0).getWorkout());
        assertEquals(9.25, all.get(0).getDistance(), 1e-6);
    }
}
