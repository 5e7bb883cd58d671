/*
 * Counts launches in the private preferences file PREFS and shows the rating dialog once the count
 * reaches LAUNCHES_UNTIL_PROMPT. app_launched is the only entry point: each call raises
 * LAUNCH_COUNT unless DONT_SHOW_AGAIN is set. The one listener in showRateDialog writes back to
 * the same file, either setting that flag or zeroing the count, and this decides whether later
 * calls ask again.
 */
package com.raltenor.makedonija;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the launches of the start screen and, from LAUNCHES_UNTIL_PROMPT on, asks the player to
 * rate the app. Rate and No stop the asking; Later asks again after as many launches more.
 */
public class AppRater {

    /**
     * At 5, the fifth call is the first to show the dialog. Showing it does not reset the count,
     * so a dialog closed without pressing a button comes back on every later launch.
     */
    public static final int LAUNCHES_UNTIL_PROMPT = 5;
    private static final String PREFS = "apprater";
    private static final String LAUNCH_COUNT = "launch_count";
    private static final String DONT_SHOW_AGAIN = "dontshowagain";

    /**
     * Returns at once when the flag is set, so the count stops growing after Rate or No. Otherwise
     * it adds one to the stored count (0 when absent) before deciding; a stored 4 becomes 5 and
     * the dialog shows.
     */
    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }
        int launchCount = prefs.getInt(LAUNCH_COUNT, 0) + 1;
        // apply changes the in-memory preferences at once and writes to disk later, so the next
        // call already reads the new count.
        prefs.edit().putInt(LAUNCH_COUNT, launchCount).apply();
        if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
            showRateDialog(context, prefs);
        }
    }

    /**
     * One listener serves all three buttons and tells them apart by which; context both builds the
     * dialog and starts the store activity.
     */
    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The flag is written before the store is opened, so asking stops even if
                        // starting the activity throws.
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                        // The store app's market: scheme first, the web store page when nothing
                        // handles it.
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // Both links carry this app's own package id, so either one opens the
                            // same store entry.
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        }
                        break;
                    case DialogInterface.BUTTON_NEUTRAL:
                        // Later restarts the count from 0, so the next prompt comes on the fifth
                        // launch after this one.
                        prefs.edit().putInt(LAUNCH_COUNT, 0).apply();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // No sets the same flag as Rate but opens nothing.
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                        break;
                }
            }
        };
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.oceni_naslov))
                .setMessage(context.getString(R.string.oceni_poraka))
                .setPositiveButton(context.getString(R.string.oceni), listener)
                .setNeutralButton(context.getString(R.string.podocna), listener)
                .setNegativeButton(context.getString(R.string.no_), listener)
                .show();
    }
}
