// Stand-in for Google Play services' Drive API and its sign-in, which are not rebuilt here: the
// client connects at once, and the Drive is a small working replacement that keeps its files in
// a folder of the app's files dir (drive/appfolder, one file per title).
package com.google.android.gms.common.api;

public final class Status implements Result {
    public static final Status SUCCESS = new Status(0);
    public static final Status ERROR = new Status(8);

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
