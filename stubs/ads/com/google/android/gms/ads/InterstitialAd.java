/*
 * Stand-in for the ad service (not rebuilt here): a full-screen ad that loads nothing, so
 * isLoaded() stays false; it logs each request under the tag "Ads".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    // Nothing ever loads, so the listener is never called.
    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "interstitial " + adUnitId + " request: " + request);
    }

    public boolean isLoaded() {
        // Always false here, while the real InterstitialAd returns true once an ad has loaded.
        return false;
    }

    public void show() {
    }
}
