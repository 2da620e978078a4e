// Stand-in for Google Play services' Drive API and its sign-in, which are not rebuilt here: the
// client connects at once, and the Drive is a small working replacement that keeps its files in
// a folder of the app's files dir (drive/appfolder, one file per title).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;

public class DriveFile {
    public static final int MODE_READ_ONLY = 268435456;
    public static final int MODE_WRITE_ONLY = 536870912;

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }

    final File file;

    DriveFile(File file) {
        this.file = file;
    }

    /** Opens the file's contents; written bytes reach the file only on commit. */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        if (!client.isConnected() || !file.isFile()) {
            return new PendingResult<>(new DriveApi.DriveContentsResult(Status.ERROR, null));
        }
        try {
            File scratch = File.createTempFile("contents", ".tmp", client.getDriveDir());
            return new PendingResult<>(new DriveApi.DriveContentsResult(Status.SUCCESS, new DriveContents(scratch, file, mode)));
        } catch (Exception e) {
            return new PendingResult<>(new DriveApi.DriveContentsResult(Status.ERROR, null));
        }
    }
}
