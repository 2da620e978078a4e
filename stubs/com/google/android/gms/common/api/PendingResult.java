// Stand-in for Google Play services' Drive API and its sign-in, which are not rebuilt here: the
// client connects at once, and the Drive is a small working replacement that keeps its files in
// a folder of the app's files dir (drive/appfolder, one file per title).
// Results are handed to their callback on the main thread, as the real client does.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public final class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
