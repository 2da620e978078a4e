/*
 * Registers the app's data with the Android backup service. The "UserProfile" shared preferences
 * and a file named "gpsDbManager" are saved and restored through BackupAgentHelper helpers, each
 * under its own key. Backup and restore both run while holding the static locks of two activities,
 * taken in the same order. getFilesDir is overridden to return the databases directory, so
 * FileBackupHelper, which resolves names against getFilesDir, reaches the database file.
 */
package com.brivorix.android;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class BrivorixBackupAgent extends BackupAgentHelper
{
        // The name of datafile
        static final String PREFS = "UserProfile";
        static final String PREFS_BACKUP_KEY = "UserProfile";
        static final String DATABASE_NAME = "gpsDbManager";
        static final String DATABASE_BACKUP_KEY = "gpsDbManager";
        static final String currentDBPath =
    		"/data/com.brivorix.android/databases/" + DATABASE_NAME;

        @Override
        public void onCreate()
        {
           SharedPreferencesBackupHelper prefsHelper = 
                   new SharedPreferencesBackupHelper(this, PREFS);
           addHelper(PREFS_BACKUP_KEY, prefsHelper);
           
           FileBackupHelper dbhelper = 
        		   new FileBackupHelper(this, DATABASE_NAME);
           addHelper(DATABASE_BACKUP_KEY, dbhelper);

           Log.d("BrivorixBackupAgent", "addHelper");
        }
        /**
         * Any code that takes both locks must take them in this order, AndroidGPSTrackingActivity
         * first, or it can deadlock against a backup.
         */
        @Override
        public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
            ParcelFileDescriptor newState) throws IOException 
        {
		    // The base backup runs once under both activities' locks, so neither activity writes
		    // its data while the helpers read it.
		    synchronized (AndroidGPSTrackingActivity.sDataLock) {
		    synchronized (BrivorixActivity.sDataLock) {
		    super.onBackup(oldState, data, newState);
		    }
		    }
        }

        @Override
        public void onRestore(BackupDataInput data, int appVersionCode,
            ParcelFileDescriptor newState) throws IOException 
        {
            // Hold both locks while the FileBackupHelper restores the file
            synchronized (AndroidGPSTrackingActivity.sDataLock) {
            synchronized (BrivorixActivity.sDataLock) {
            super.onRestore(data, appVersionCode, newState);
            }
            }
            
	 
        }
        
        /**
         * Returns the parent of the database path, which is the app's databases directory.
         */
        @Override
        public File getFilesDir() {
            File path = getDatabasePath(DATABASE_NAME);
            return path.getParentFile();
        }

        /**
         * The name is the package name followed directly by "UserProfile", with no separator.
         */
        public String getDefaultSharedPreferencesName() {
            return getPackageName() + "UserProfile";
        }

}
