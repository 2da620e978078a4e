// Stand-in for Google Play services' Drive API and its sign-in, which are not rebuilt here: the
// client connects at once, and the Drive is a small working replacement that keeps its files in
// a folder of the app's files dir (drive/appfolder, one file per title).
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DriveApi {

    public PendingResult<Status> requestSync(GoogleApiClient client) {
        return new PendingResult<>(client.isConnected() ? Status.SUCCESS : Status.ERROR);
    }

    /** Finds the files of the app folder whose title is the query's. */
    public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
        List<Metadata> found = new ArrayList<>();
        File match = new File(appFolder(client), query.getTitle());
        if (!client.isConnected()) {
            return new PendingResult<>(new MetadataBufferResult(Status.ERROR, new MetadataBuffer(found)));
        }
        if (match.isFile()) found.add(new Metadata(new DriveId(match)));
        return new PendingResult<>(new MetadataBufferResult(Status.SUCCESS, new MetadataBuffer(found)));
    }

    /** New contents, staged in a scratch file until a folder creates a file from them. */
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        try {
            File scratch = File.createTempFile("contents", ".tmp", client.getDriveDir());
            return new PendingResult<>(new DriveContentsResult(Status.SUCCESS, new DriveContents(scratch, null, DriveFile.MODE_WRITE_ONLY)));
        } catch (Exception e) {
            return new PendingResult<>(new DriveContentsResult(Status.ERROR, null));
        }
    }

    public DriveFolder getAppFolder(GoogleApiClient client) {
        return new DriveFolder(appFolder(client));
    }

    static File appFolder(GoogleApiClient client) {
        return new File(client.getDriveDir(), "appfolder");
    }

    public static class MetadataBufferResult implements Result {
        private final Status status;
        private final MetadataBuffer buffer;

        MetadataBufferResult(Status status, MetadataBuffer buffer) {
            this.status = status;
            this.buffer = buffer;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }
    }

    public static class DriveContentsResult implements Result {
        private final Status status;
        private final DriveContents contents;

        DriveContentsResult(Status status, DriveContents contents) {
            this.status = status;
            this.contents = contents;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public DriveContents getDriveContents() {
            return contents;
        }
    }
}
