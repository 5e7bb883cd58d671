/*
 * Stand-in for the ad service (not rebuilt here): a banner view usable from a layout. It loads
 * nothing and logs each request under the tag "Ads".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // Only logs the request, whereas the real AdView fetches and displays a banner.
        Log.i("Ads", "banner request: " + request);
    }
}
