/*
 * Serves as a common base for the app's activities: it hides the action bar, wraps the context for
 * Calligraphy fonts, and shows an interstitial ad when an activity comes back while the app was
 * not in the foreground. onRestart sets a flag when Foreground reports the app is not in the
 * foreground, and onResume, which follows it in the lifecycle, consumes that flag by loading one
 * ad. The ad request carries either the last known device location or fixed coordinates, plus a
 * randomly chosen gender, and the ad is shown from its load callback.
 */
package com.raltenor.makedonija;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.raltenor.makedonija.util.Foreground;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MilionerBaseActivity extends AppCompatActivity
{

    /**
     * Replaced with a new instance on each showInterstitialAd call; displayInterstitial reads the
     * latest one.
     */
    private InterstitialAd interstitial;
    public boolean meni;

    /**
     * Set in onRestart and cleared in onResume, so each restart yields at most one ad load.
     */
    private boolean showAds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d("---", "restart");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (!Foreground.get(this).isForeground()) {
                showAds = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (showAds) {
            showInterstitialAd();
            showAds = false;
        }
        Log.d("---", "resume");
    }

    protected void showInterstitialAd() {
        // Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitial));

        // Create ad request.
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        Criteria crit = new Criteria();
        String provider = locationManager.getBestProvider(crit, false);
        Random rand = new Random();
        // nextInt(11) gives 0 to 10; % 2 maps the six even values to 0 and the five odd values to
        // 1, so only cases 0 and 1 occur.
        int random = (rand.nextInt(11) % 2);
        Location location = new Location("");
        double lat;
        double lon;

        switch (random) {
            case 0:
                // Without either location permission the method returns before building a request,
                // so no ad loads this time.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // getLastKnownLocation can return null; then location becomes null, getLatitude
                // throws NullPointerException, and the catch only logs.
                location = locationManager.getLastKnownLocation(provider);
                try {
                    lat = location.getLatitude();
                    lon = location.getLongitude();
                    Log.v("--", lat + " " + lon);
                } catch (NullPointerException n) {
                    Log.v("--", "default location");
                }
                break;
            case 1:
                lat = 40.714623;
                lon = -74.006605;
                location.setLatitude(lat);
                location.setLongitude(lon);
                break;
            default:
                lat = 40.714623;
                lon = -74.006605;
                location.setLatitude(lat);
                location.setLongitude(lon);
        }
        // The five even values of nextInt(10), out of ten, choose male.
        int gender = (rand.nextInt(10) % 2 == 0) ? AdRequest.GENDER_MALE : AdRequest.GENDER_FEMALE;
        AdRequest adRequest = new AdRequest.Builder()
                .setLocation(location)
                .setGender(gender)
                .build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);

        // The listener shows the ad as soon as it finishes loading, through displayInterstitial.
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }
        });
    }

    private void displayInterstitial() {
        // If the ad is loaded, display it.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
