package com.brivorix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * A simple SQLite database handler class
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables

    // Database Version
    private static final int DATABASE_VERSION = 5; //Change version to update local database.

    // Database Name
    private static final String DATABASE_NAME = "gpsDbManager";

    // Workouts table name
    private static final String TABLE_WORKOUTS = "workouts";

    // Workouts TABLE Columns names
    private static final String KEY_ID          = "id";
    private static final String KEY_WORKOUT     = "workout";
    private static final String KEY_DISTANCE    = "distance";
    private static final String KEY_DURATION    = "duration";
    private static final String KEY_ENERGY      = "energy";
    private static final String KEY_SPEED       = "speed";
    private static final String KEY_DATETIME    = "datetime";
    private static final String KEY_ROUTE       = "route";
    private static final String KEY_LAP           = "lap";
    private static final String KEY_CHART         = "chart";
    private static final String KEY_DESCRIPTION   = "description";

    /**
     * The version passed here decides when onUpgrade runs. onUpgrade drops and recreates the
     * table, so raising DATABASE_VERSION deletes all stored workouts.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // Gives the database file's path
    private final Context context;

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order here fixes the cursor indexes 0 to 10 that getWorkout, getAllWorkouts and
        // mergeDB read by position. Inserting or reordering a column shifts every one of those
        // reads.
        String CREATE_WORKOUTS_TABLE = "CREATE TABLE " + TABLE_WORKOUTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_WORKOUT + " TEXT," + KEY_DISTANCE + " REAL,"
                + KEY_DURATION + " TEXT," + KEY_ENERGY + " REAL,"+ KEY_SPEED + " REAL," + KEY_DATETIME + " TEXT,"
                + KEY_ROUTE + " TEXT," + KEY_LAP + " TEXT," + KEY_CHART + " TEXT," + KEY_DESCRIPTION + " TEXT" + ")";
        db.execSQL(CREATE_WORKOUTS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_WORKOUTS);

        // Create tables again
        onCreate(db);
    }

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     */

    // Adding new Workout
    public long addWorkout(Workout workout) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_WORKOUT, workout.getWorkout());
        values.put(KEY_DISTANCE, workout.getDistance());
        values.put(KEY_DURATION, workout.getDuration());
        values.put(KEY_ENERGY, workout.getEnergy());
        values.put(KEY_SPEED, workout.getSpeed());
        values.put(KEY_DATETIME, workout.getDateTime());
        values.put(KEY_ROUTE, workout.getRoute());
        values.put(KEY_LAP, workout.getLap());
        values.put(KEY_CHART, workout.getChart());
        values.put(KEY_DESCRIPTION, workout.getDescription());

        // Inserting Row
        long new_id = db.insert(TABLE_WORKOUTS, null, values);

        //2nd argument is String containing nullColumnHack
        db.close(); // Closing database connection

        // The row id assigned by SQLite, or -1 if the insert failed.
        return new_id;
    }

    // Getting single Workout
    public Workout getWorkout(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // Selects a single row by primary key, with the columns in the same order as the table.
        Cursor cursor = db.query(TABLE_WORKOUTS, new String[]{KEY_ID, KEY_WORKOUT, KEY_DISTANCE, KEY_DURATION, KEY_ENERGY, KEY_SPEED, KEY_DATETIME,
                KEY_ROUTE, KEY_LAP, KEY_CHART, KEY_DESCRIPTION}, KEY_ID + "=?", new String[]{String.valueOf(id)}, null, null, null, null);

        if (cursor != null)
            cursor.moveToFirst();

        // Column 0 is read as text and parsed as an int. The id must exist: if no row matches, the
        // cursor stays before the first row and the getString call throws.
        Workout workout = new Workout(Integer.parseInt(cursor != null ? cursor.getString(0) : null),
                cursor != null ? cursor.getString(1) : null, cursor != null ? cursor.getDouble(2) : 0,
                cursor != null ? cursor.getString(3) : null,
                cursor != null ? cursor.getDouble(4) : 0, cursor != null ? cursor.getDouble(5) : 0,
                cursor != null ? cursor.getString(6) : null, cursor != null ? cursor.getString(7) : null,
                cursor != null ? cursor.getString(8) : null, cursor != null ? cursor.getString(9) : null,
                cursor != null ? cursor.getString(10) : null);
        // return workout

        if (cursor != null) {
            cursor.close();
        }
        db.close(); // Closing database connection

        return workout;

    }

    // Getting All Workouts
    public List<Workout> getAllWorkouts() {
        List<Workout> workoutList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_WORKOUTS + " ORDER BY substr(datetime,7,4)||'-'||substr(datetime,4,2)||'-'||substr(datetime,1,2)||'T'||substr(datetime,12) DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        // SELECT * relies on the table's column order for the indexes read below.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Workout workout = new Workout();
                // The id is read as text and parsed back to an int.
                workout.setID(Integer.parseInt(cursor.getString(0)));
                workout.setWorkout(cursor.getString(1));
                workout.setDistance(cursor.getDouble(2));
                workout.setDuration(cursor.getString(3));
                workout.setEnergy(cursor.getDouble(4));
                workout.setSpeed(cursor.getDouble(5));
                workout.setDateTime(cursor.getString(6));
                workout.setRoute(cursor.getString(7));
                workout.setLap(cursor.getString(8));
                workout.setChart(cursor.getString(9));
                workout.setDescription(cursor.getString(10));
                // Adding workout to list
                workoutList.add(workout);
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();
        db.close(); // Closing database connection

        // return workouts list
        return workoutList;
    }

    // Updating single workout
    public int updateWorkout(Workout workout) {
        // Every column is overwritten, so null fields in workout become NULL in the row.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_WORKOUT, workout.getWorkout());
        values.put(KEY_DISTANCE, workout.getDistance());
        values.put(KEY_DURATION, workout.getDuration());
        values.put(KEY_ENERGY, workout.getEnergy());
        values.put(KEY_SPEED, workout.getSpeed());
        values.put(KEY_DATETIME, workout.getDateTime());
        values.put(KEY_ROUTE, workout.getRoute());
        values.put(KEY_LAP, workout.getLap());
        values.put(KEY_CHART, workout.getChart());
        values.put(KEY_DESCRIPTION, workout.getDescription());

        // updating row
        int updates = db.update(TABLE_WORKOUTS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(workout.getID())});
        db.close(); // Closing database connection
        // The number of rows changed. This is 0 when no row has the workout's id.
        return updates;
    }

    // Deleting single workout
    public void deleteWorkout(Workout workout) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the workout's id is used. Deleting an id that is not present changes nothing.
        db.delete(TABLE_WORKOUTS, KEY_ID + " = ?", new String[]{String.valueOf(workout.getID())});
        db.close(); // Closing database connection
    }

    // Deleting single workout by id
    public void deleteWorkout(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_WORKOUTS, KEY_ID + " = ?", new String[]{String.valueOf(id)});
        db.close(); // Closing database connection
    }

    // Deleting all workout(s)
    public void deleteWorkouts() {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause removes every row while keeping the table.
        db.delete(TABLE_WORKOUTS, null, null);
        db.close(); // Closing database connection
    }


    // Getting workouts Count
    public int getWorkoutsCount() {
        // Counting uses a full SELECT, not COUNT(*).
        String countQuery = "SELECT  * FROM " + TABLE_WORKOUTS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        // Counts rows by reading the whole table through the cursor.
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Copies the raw database file to destinationDir under the name gpsDbManager, replacing any
     * file already there. A failed open is only logged.
     */
    public void exportDB(String destinationDir) {
        String backupDBPath = DATABASE_NAME;
        File currentDB = context.getDatabasePath(DATABASE_NAME);
        File backupDB = new File(destinationDir+"/"+backupDBPath);

        try (FileChannel src = new FileInputStream(currentDB).getChannel();
             FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
            // Transfers the whole source file, starting at position 0, in a single call.
            dst.transferFrom(src, 0, src.size());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the live local database file with destinationDir/gpsDbManager byte for byte, so
     * every local row is replaced. If the backup is missing, the exception is only logged and the
     * local file stays unchanged.
     */
    public void  importDB(String destinationDir) {
        String backupDBPath = destinationDir+"/"+DATABASE_NAME;
        // The same database file that exportDB reads from.
        File backupDB = new File(backupDBPath);
        File currentDB = context.getDatabasePath(DATABASE_NAME);

        try (FileChannel src = new FileInputStream(backupDB).getChannel();
             FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
            dst.transferFrom(src, 0, src.size());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges rows from the SQLite file at path into the local table. The datetime column acts as
     * the duplicate key: a row is copied only when no local row has the same datetime. Rows
     * repeated inside the attached file are all copied. The id column is not copied, so each
     * merged row gets a new local id.
     */
    public void mergeDB(String path) {

        // Get access to the main db
        SQLiteDatabase db = this.getWritableDatabase();

        // Attach the temporary db into the main db
        db.execSQL("ATTACH DATABASE ? AS tempDb", new Object[]{path});

        // Fetch rows from the remote table which do not have a timestamp in the main table.
        // An alternate way to do this is to add a timestamp column on the table if that is
        // possible.
        Cursor cursor = db.rawQuery("SELECT * FROM tempDb.workouts t2 WHERE " +
                "datetime NOT IN (SELECT datetime FROM main.workouts t1 WHERE " +
                "t1.datetime = t2.datetime)", null);

        cursor.getCount();
        ContentValues rowValues = new ContentValues();
        // Cycle through all rows fetched from other DB (the temp DB)
        if (cursor.moveToFirst()) {
            do {
                rowValues.put(KEY_WORKOUT, cursor.getString(1));
                // A NULL in distance, energy or speed makes parseDouble throw, which ends the
                // merge part way through.
                rowValues.put(KEY_DISTANCE, Double.parseDouble(cursor.getString(2)));
                rowValues.put(KEY_DURATION, cursor.getString(3));
                rowValues.put(KEY_ENERGY, Double.parseDouble(cursor.getString(4)));
                rowValues.put(KEY_SPEED, Double.parseDouble(cursor.getString(5)));
                rowValues.put(KEY_DATETIME, cursor.getString(6));
                rowValues.put(KEY_ROUTE, cursor.getString(7));
                rowValues.put(KEY_LAP, cursor.getString(8));
                rowValues.put(KEY_CHART, cursor.getString(9));
                rowValues.put(KEY_DESCRIPTION, cursor.getString(10));

                // Insert into the local DB - where the date is not exist in the local DB.
                db.insert(TABLE_WORKOUTS, null, rowValues);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // Detach attached db
        db.execSQL("DETACH tempDb");
        db.close();
    }

}
