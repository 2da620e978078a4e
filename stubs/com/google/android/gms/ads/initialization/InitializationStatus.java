// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
