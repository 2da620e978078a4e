// Stand-in for Google Play services' Drive API and its sign-in, which are not rebuilt here: the
// client connects at once, and the Drive is a small working replacement that keeps its files in
// a folder of the app's files dir (drive/appfolder, one file per title).
// Contents are staged in a scratch file: reads see the Drive file's bytes, writes reach it on
// commit (or, for new contents, when a folder creates the file), and discard drops them.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    private final File scratch;
    private final File file;
    private final int mode;

    DriveContents(File scratch, File file, int mode) {
        this.scratch = scratch;
        this.file = file;
        this.mode = mode;
    }

    public InputStream getInputStream() {
        try {
            return mode == DriveFile.MODE_READ_ONLY ? new FileInputStream(file) : null;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public OutputStream getOutputStream() {
        try {
            return mode == DriveFile.MODE_WRITE_ONLY ? new FileOutputStream(scratch) : null;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public PendingResult<Status> commit(GoogleApiClient client, MetadataChangeSet changeSet, ExecutionOptions options) {
        boolean ok = client.isConnected() && file != null && mode == DriveFile.MODE_WRITE_ONLY && moveTo(file);
        return new PendingResult<>(ok ? Status.SUCCESS : Status.ERROR);
    }

    public void discard(GoogleApiClient client) {
        scratch.delete();
    }

    boolean moveTo(File target) {
        return scratch.renameTo(target);
    }
}
