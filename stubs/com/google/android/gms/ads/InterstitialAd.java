// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: no ad is ever loaded,
// so isLoaded() stays false and the app opens the chosen screen at once.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        if (adListener != null) adListener.onAdClosed();
    }
}
