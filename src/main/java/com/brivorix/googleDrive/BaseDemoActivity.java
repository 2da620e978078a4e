package com.brivorix.googleDrive;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

/**
 * Base of the Drive screens: reads the operation (Connect, Disconnect, Save, Download) from the
 * "param_a" extra, builds the Drive client and connects it on resume. onConnected runs once the
 * client is connected; a failed connection finishes the screen.
 */
public abstract class BaseDemoActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "BaseDriveActivity";

    /** The operation this screen carries out. */
    protected String GoogleDriveOper;

    /** Set by the subclass when its first onConnected has run. */
    protected boolean isConnected = false;

    private GoogleApiClient mGoogleApiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleDriveOper = getIntent().getStringExtra("param_a");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "GoogleApiClient connected");
    }

    @Override
    public void onConnectionFailed(Status result) {
        Log.i(TAG, "GoogleApiClient connection failed: " + result.getStatusCode());
        finish();
    }

    /** Ends the Drive connection and turns the googleDriveConnect setting off. */
    public void disconnect() {
        mGoogleApiClient.disconnect();
        SharedPreferences userStatus = getSharedPreferences("UserProfile", 0);
        SharedPreferences.Editor editor = userStatus.edit();
        editor.putBoolean("googleDriveConnect", false);
        editor.apply();
    }

    public GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }
}
