// Stand-in for Google Play services' Drive API and its sign-in, which are not rebuilt here: the
// client connects at once, and the Drive is a small working replacement that keeps its files in
// a folder of the app's files dir (drive/appfolder, one file per title).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.io.File;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(Status result);
    }

    private final File driveDir;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private boolean connected;

    GoogleApiClient(Builder builder) {
        driveDir = new File(builder.context.getFilesDir(), "drive");
        callbacks = builder.callbacks;
        failedListener = builder.failedListener;
    }

    /** The folder that holds this Drive's app folder. */
    public File getDriveDir() {
        return driveDir;
    }

    public void connect() {
        connected = new File(driveDir, "appfolder").isDirectory() || new File(driveDir, "appfolder").mkdirs();
        if (connected) {
            callbacks.onConnected(null);
        } else {
            failedListener.onConnectionFailed(Status.ERROR);
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
