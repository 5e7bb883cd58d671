/*
 * A single ActivityLifecycleCallbacks instance keeps one boolean. onActivityResumed sets it and
 * cancels any pending check, while onActivityPaused posts a main-looper Runnable that clears it
 * after CHECK_DELAY. Pausing one screen and resuming another within the delay therefore keeps the
 * flag true the whole time. The application calls get from its onCreate, and isForeground only
 * reads the flag; all changes happen on the main thread.
 */
package com.raltenor.makedonija.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Tells whether the app is in the foreground. A pause counts as leaving the app only when no other
 * screen of the app is resumed within CHECK_DELAY, so going from one screen to another is not
 * leaving it.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    /**
     * Milliseconds, as given to postDelayed; the tests idle the main looper for CHECK_DELAY + 100
     * so the check has surely run.
     */
    public static final long CHECK_DELAY = 500;

    /**
     * Replaced whenever get sees a different Application object; nothing unregisters the old one.
     */
    private static Foreground instance;

    private final Application application;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts false, so the first resume is the first time it turns true.
     */
    private boolean foreground = false;
    /**
     * The last posted check, kept so that a resume or the next pause can remove it; each pause
     * replaces it.
     */
    private Runnable check;

    private Foreground(Application application) {
        this.application = application;
    }

    /**
     * The one instance for the application, registered for its activity lifecycle callbacks on
     * the first call.
     */
    public static Foreground get(Context context) {
        Application application = (Application) context.getApplicationContext();
        // A new instance is made only on the first call or for another Application object, so
        // registration happens once per application.
        if (instance == null || instance.application != application) {
            instance = new Foreground(application);
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        foreground = true;
        // Cancels the check from the previous pause, so switching screens within CHECK_DELAY never
        // clears the flag.
        handler.removeCallbacks(check);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Removing first keeps at most one check pending. Without it, two quick pauses would leave
        // an older check that one resume could not remove, because check only holds the newest.
        handler.removeCallbacks(check);
        handler.postDelayed(check = new Runnable() {
            @Override
            public void run() {
                // A resume within the delay removes this check.
                foreground = false;
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
