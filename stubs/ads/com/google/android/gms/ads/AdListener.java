/*
 * Stand-in for the ad service (not rebuilt here): the listener the app sets on an interstitial.
 * The stand-in loads no ad, so it never calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
