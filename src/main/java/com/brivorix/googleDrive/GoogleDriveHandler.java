/*
 * Connects to Google Drive, asks for a sync, then searches for a file titled gpsDbManager and acts
 * on the operation named by GoogleDriveOper. Control passes from onConnected to syncCallback and
 * then to metadataCallback. Depending on the operation, metadataCallback records flags in the
 * UserProfile preferences, disconnects, overwrites the Drive file with the local database, creates
 * a new file in the app folder, or downloads the file and merges it into the local database.
 * Blocking file copies run on new threads, and the finishing branches end the activity with
 * finish().
 */
package com.brivorix.googleDrive;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.brivorix.database.DatabaseHandler;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GoogleDriveHandler extends BaseDemoActivity {

    private static final String TAG = "GoogleDriveHandler";
    /**
     * Created only on the download thread, just before the merge.
     */
    DatabaseHandler db;
    /**
     * Set on the download thread; the downloaded copy is written under its data subfolder.
     */
    File sdCard;
    /**
     * Written by file2Os on the download thread and read right after on that same thread.
     */
    boolean bOK;

    @Override
    public void onConnected(Bundle connectionHint) {
        super.onConnected(connectionHint);
        // The sync-and-query chain starts only while isConnected is false, and the flag is set
        // before the request is sent.
        if (!isConnected) {
            isConnected = true;
            Drive.DriveApi.requestSync(getGoogleApiClient()).setResultCallback(syncCallback);
        }
    }

    private ResultCallback<Status> syncCallback =
            new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    // A failed sync is only logged; the query still runs, so its results may not
                    // reflect the latest server state.
                    if (!status.isSuccess()) {
                        Log.e(TAG, "Unable to sync.");
                    }

                    // Searches for the same title that the create path gives the file, so a backup
                    // made earlier is found here.
                    Query query = new Query.Builder()
                            .addFilter(Filters.eq(SearchableField.TITLE,"gpsDbManager"))
                            .build();
                    Drive.DriveApi.query(getGoogleApiClient(), query)
                            .setResultCallback(metadataCallback);
                }
            };

    private ResultCallback<DriveApi.MetadataBufferResult> metadataCallback = new ResultCallback<DriveApi.MetadataBufferResult>() {
        @Override
        public void onResult(DriveApi.MetadataBufferResult result) {
            // On failure, the buffer is released and the activity ends without running any
            // operation.
            if (!result.getStatus().isSuccess()) {
                Log.e(TAG, "Problem while retrieving results.");
                result.getMetadataBuffer().release();
                finish();
                return;
            }
            int count = result.getMetadataBuffer().getCount();
            // Any match sets DriveFileExists before the operation is chosen, even when the
            // operation is Connect or Disconnect.
            if (count > 0) {
                SharedPreferences userStatus = getSharedPreferences("UserProfile", 0);
                SharedPreferences.Editor editor = userStatus.edit();
                editor.putBoolean("DriveFileExists", true);
                editor.apply();
            }

            // Connect and Disconnect touch no files and are chosen regardless of how many files
            // matched.
            if (GoogleDriveOper.equals("Connect")) {
                SharedPreferences userStatus = getSharedPreferences("UserProfile", 0);
                SharedPreferences.Editor editor = userStatus.edit();
                editor.putBoolean("googleDriveConnect", true);
                editor.apply();
                Log.d(TAG, "Google Drive connected.");
                result.getMetadataBuffer().release();
                finish();
                return;
            }else if (GoogleDriveOper.equals("Disconnect")) {
                disconnect();
                Log.d(TAG, "Google Drive Disconnected.");
                result.getMetadataBuffer().release();
                finish();
                return;
            }else if (count > 0) {
                // If several files share the title, only the first one in the buffer is used.
                DriveId driveId = result.getMetadataBuffer().get(0).getDriveId();
                DriveFile file = driveId.asDriveFile();

                if (GoogleDriveOper.equals("Save")){ //Update Google Drive file
                        file.open(getGoogleApiClient(), DriveFile.MODE_WRITE_ONLY, null)
                            .setResultCallback(updateDriveContensCallback);

                }else if (GoogleDriveOper.equals("Download")){ //Fetch the file from Google Drive to current phone
                    file.open(getGoogleApiClient(), DriveFile.MODE_READ_ONLY, null)
                            .setResultCallback(updateLocalContensCallback);
                }
            } else if (GoogleDriveOper.equals("Save")){ //Create new file at Google Drive

                // Save with no existing file: new contents are filled first, then turned into a
                // new file through driveContentsCallback.
                Drive.DriveApi.newDriveContents(getGoogleApiClient())
                        .setResultCallback(driveContentsCallback);
            } else { //Download file
                // Download with no matching file leaves nothing to fetch, so the activity ends
                // here.
                result.getMetadataBuffer().release();
                finish();
                return;

            }
            // Reached after the open or create request has been sent; the DriveId it needed was
            // already taken from the buffer.
            result.getMetadataBuffer().release();
        }
    };

    /**
     * Will open contents to get OutputStream to write from the application database to Google Drive.
     * Once contents are ready, we will write the local file the the destination file. Than handle
     * the result via the callback fileWrittenCallback.
     */
    private final ResultCallback<DriveApi.DriveContentsResult> updateDriveContensCallback = new
            ResultCallback<DriveApi.DriveContentsResult>() {
                @Override
                public void onResult(DriveApi.DriveContentsResult result) {
                    // If the file cannot be opened for writing, nothing is uploaded and the
                    // activity ends.
                    if (!result.getStatus().isSuccess()) {
                        Log.e(TAG, "Error while trying to open file for write.");
                        finish();
                        return;
                    }

                    // DriveContents object contains pointers
                    // to the actual byte stream
                    final DriveContents contents = result.getDriveContents();

                    // The database file is copied into the Drive stream on a worker thread,
                    // because these reads and writes block.
                    new Thread() {
                        @Override
                        public void run() {

                            // write content to DriveContents
                            try {

                                //Set source file path
                                String inFileName = getDatabasePath("gpsDbManager").toString();

                                //Create instance
                                FileInputStream fis = new FileInputStream(inFileName);
                                BufferedInputStream bis = new BufferedInputStream(fis);
                                // Copies in 8192-byte chunks; a 20000-byte database file is read
                                // as 8192, 8192 and 3616 bytes, and then read returns -1.
                                byte[] buffer = new byte[8192];
                                OutputStream outStream = contents.getOutputStream();
                                BufferedOutputStream bos = new BufferedOutputStream(outStream);
                                int bytesRead = 0;
                                while ((bytesRead = bis.read(buffer)) != -1) {
                                    bos.write(buffer, 0, bytesRead);
                                }
                                bis.close();
                                // Closing the buffered stream flushes its last partial chunk into
                                // the Drive contents, so this has to happen before the commit.
                                bos.close();
                                fis.close();
                                SystemClock.sleep(200);
                            } catch (IOException e) {
                                Log.e(TAG, "IOException while appending to the output stream", e);
                                finish();
                                return;
                            }

                            MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                    .setTitle("gpsDbManager")
                                    .setMimeType("application/x-sqlite3")
                                    .setStarred(true).build();
                            // Commits the bytes to the existing file that was opened in
                            // MODE_WRITE_ONLY, replacing its contents. No metadata change is
                            // passed, and the outcome goes to fileWrittenCallback.
                            contents.commit(getGoogleApiClient(), null, null)
                                    .setResultCallback(fileWrittenCallback);
                        }
                    }.start();
                }
            };

    /**
     * Handles the result of the {@code updateDriveContensCallback} commit.
     */
    private ResultCallback<Status> fileWrittenCallback = new
            ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    // A failed upload is only logged; the activity finishes in both cases.
                    if (!status.isSuccess()) {
                        Log.e(TAG, "Unable to save file to Google Drive.");
                    } else {
                        Log.d(TAG, "File saved to Google Drive.");
                    }
                    finish();
                }
            };

    /**
     * Handles response for creating contents.
     */
    final private ResultCallback<DriveApi.DriveContentsResult> driveContentsCallback =
            new ResultCallback<DriveApi.DriveContentsResult>() {
                @Override
                public void onResult(DriveApi.DriveContentsResult result) {
                    // If new contents cannot be created, no file is made and the activity ends.
                    if (!result.getStatus().isSuccess()) {
                        Log.e(TAG, "Error while trying to create new file contents.");
                        finish();
                        return;
                    }
                    // Declared final so the anonymous thread below can use it.
                    final DriveContents driveContents = result.getDriveContents();

                    // Perform I/O off the UI thread.
                    new Thread() {
                        @Override
                        public void run() {
                            // write content to DriveContents
                            try {
                                //Set source file path
                                String inFileName = getDatabasePath("gpsDbManager").toString();

                                //Create instance
                                FileInputStream fis = new FileInputStream(inFileName);
                                BufferedInputStream bis = new BufferedInputStream(fis);
                                byte[] buffer = new byte[8192];
                                OutputStream outStream = driveContents.getOutputStream();
                                BufferedOutputStream bos = new BufferedOutputStream(outStream);
                                int bytesRead = 0;
                                // Same chunked copy as the update path, but here it fills fresh
                                // contents that have no file yet.
                                while ((bytesRead = bis.read(buffer)) != -1) {
                                    bos.write(buffer, 0, bytesRead);
                                }

                                bis.close();
                                bos.close();
                                fis.close();
                                SystemClock.sleep(200);
                            } catch (IOException e) {
                                Log.e(TAG, "IOException while appending to the output stream", e);
                                finish();
                                return;
                            }
                            // This title and MIME type make the new file match the title query on
                            // later runs, so those runs take the update path instead of creating a
                            // second file.
                            MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                    .setTitle("gpsDbManager")
                                    .setMimeType("application/x-sqlite3")
                                    .setStarred(true).build();
                            // Creates the file in the app folder from the filled contents and
                            // passes the result to fileCallback.
                            Drive.DriveApi.getAppFolder(getGoogleApiClient())
                                    .createFile(getGoogleApiClient(), changeSet, driveContents, null)
                                    .setResultCallback(fileCallback);
                        }
                    }.start();
                }
            };

    /**
     * Callback for creating a file
     */
    final private ResultCallback<DriveFolder.DriveFileResult> fileCallback =
            new ResultCallback<DriveFolder.DriveFileResult>() {
                @Override
                public void onResult(DriveFolder.DriveFileResult result) {
                    // A failure leaves the preference flags untouched and is only logged.
                    if (!result.getStatus().isSuccess()) {
                        Log.e(TAG, "Error while trying to create the file.");
                    } else {
                        Log.d(TAG, "Created a file with content.");
                        SharedPreferences userStatus = getSharedPreferences("UserProfile", 0);
                        SharedPreferences.Editor editor = userStatus.edit();
                        // These two flags record that a backup now exists in Drive.
                        editor.putBoolean("DriveFileExists", true);
                        editor.putBoolean("Drive1stBackup", true);
                        editor.apply();
                    }
                    finish();
                }
            };

    /**
     * Will open contents to get InputStream to read from the file, copy it to a local file
     * and merge that file into the application database.
     * The remote contents are discarded once the local copy is written.
     */
    final ResultCallback<DriveApi.DriveContentsResult> updateLocalContensCallback =
            new ResultCallback<DriveApi.DriveContentsResult>() {
                @Override
                public void onResult(DriveApi.DriveContentsResult result) {
                    // If the file cannot be opened for reading, nothing is downloaded or merged.
                    if (!result.getStatus().isSuccess()) {
                        Log.e(TAG, "Error while trying to open file to read.");
                        finish();
                        return;
                    }
                    final DriveContents driveContents = result.getDriveContents();

                    // Perform I/O off the UI thread.
                    new Thread() {
                        @Override
                        public void run() {
                            sdCard = getExternalFilesDir(null);
                            // The downloaded copy goes to the app's external files directory at
                            // data/gpsDbManager, which is the path handed to mergeDB.
                            String outFileName = sdCard.getAbsolutePath() + "/data/" + "gpsDbManager";
                            File file = new File(outFileName); //This object references to a file.

                            // The copy result decides whether a merge happens; the Drive contents
                            // are discarded right after, whatever the result.
                            bOK = file2Os(driveContents, file);

                            // Discard the file and context, we have already copy it to <file>
                            driveContents.discard(getGoogleApiClient());

                            if (bOK)
                                Log.d(TAG, "File downloaded succesfuly !.");
                            else
                                Log.e(TAG, "Error while download the file.");

                            // The merge runs, and the flags are set, only after a complete copy; a
                            // failed copy leaves the local database unchanged.
                            if (bOK) {
                                //merge between current database and file we got from google drive
                                db = new DatabaseHandler(GoogleDriveHandler.this); // Database Handler
                                // mergeDB attaches the downloaded file and inserts only rows whose
                                // datetime is not already stored locally, so downloading the same
                                // backup again adds no duplicates.
                                db.mergeDB(outFileName);
                                // mergeDB closes its own database handle; this close then releases
                                // the helper.
                                db.close();

                                //Set the status that we have backup file in the cloud.
                                SharedPreferences userStatus = getSharedPreferences("UserProfile", 0);
                                SharedPreferences.Editor editor = userStatus.edit();
                                // DriveDbLoaded marks that Drive data has been merged, and
                                // Drive1stBackup marks that a backup exists.
                                editor.putBoolean("DriveDbLoaded", true);
                                editor.putBoolean("Drive1stBackup", true);
                                editor.apply();

                                //delete the file we have popup from Google Drive
                                if (file.exists()) file.delete();
                            }
                            SystemClock.sleep(200);
                            finish();
                        }

                        // Streams every byte of the Drive contents into fileout in 1024-byte
                        // chunks; a 2500-byte file is read as 1024, 1024 and 452 bytes. It returns
                        // true only if the loop and all the closes finish; any exception returns
                        // false and can leave a partly written file behind.
                        boolean file2Os(DriveContents dcin, File fileout) {
                            InputStream is = dcin.getInputStream();
                            BufferedInputStream in = new BufferedInputStream(is);
                            byte[] buf = new byte[1024];
                            try {
                                OutputStream os = new FileOutputStream(fileout);
                                int bytesRead;

                                while ((bytesRead = in.read(buf)) != -1) {
                                    os.write(buf, 0, bytesRead);
                                }
                                // The flush pushes all written bytes to the file before the
                                // streams are closed and true is returned.
                                os.flush();
                                in.close();
                                os.close();
                                return true;
                            } catch (Exception execp) {
                                return false;
                            }
                        }
                    }.start();
                }
            };
}
