/*
 * Holds shared preference keys and sound file names used across the app, plus a helper that reads
 * the isTablet boolean resource for the given context's current configuration.
 */
package com.raltenor.makedonija;

import android.content.Context;

public class Constants {

    protected final  static String MILIONER = "milioner";
    public static final String DB_SIZE = "db_size";
    public static final String DB_VERSION = "db_version";
    public static final String ZVUK = "zvuk";
    public static final String CORRECT_ANSWER_SOUND = "win.mp3";
    public static final String WRONG_ANSWER_SOUND = "fail.mp3";
    public static final String KRAJ = "fail.mp3";
    public static final String PRV = "prv";

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

}
