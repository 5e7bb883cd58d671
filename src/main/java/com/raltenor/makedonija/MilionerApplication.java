/*
 * Creates and registers the Foreground tracker as the process starts, before any activity resumes,
 * so the tracker sees every lifecycle callback.
 */
package com.raltenor.makedonija;

import android.app.Application;

import com.raltenor.makedonija.util.Foreground;

/**
 * Starts Foreground's tracking before the first screen, so MilionerBaseActivity can tell a return
 * from the background.
 */
public class MilionerApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Foreground.get(this);
    }
}
