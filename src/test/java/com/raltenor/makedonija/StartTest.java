/*
 * Shared static helpers for the Robolectric tests, plus two tests that launch the app and print
 * what it shows. proxy and bezServer steer the app's HTTP through JVM proxy properties, and
 * pokreni launches the launcher activity. cekajDialog polls the main looper for a new alert, red
 * reads a row of db.sqlite, and klikni and nazadPrasuva drive dialogs. Apart from the proxy
 * properties, which last until set again, the helpers keep no state.
 */
package com.raltenor.makedonija;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.nio.file.Paths;

import banner.BannerServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the app from its launcher intent, with the banner server
 * stand-in serving stubs/server/popup.json, and prints what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Only meniSoPopup sets it; stop shuts it down after each test.
     */
    private HttpServer server;

    /** Points the app's fixed banner host at a local port (the JVM's proxy setting). */
    static void proxy(int port) {
        // System properties are JVM-wide, so every later plain HTTP connection in the run goes
        // through this port until it is changed.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** A local port where nothing listens, so the banner call fails at once. */
    static void bezServer() throws Exception {
        // Binding port 0 gets a free port, and closing the socket on leaving frees that port
        // again.
        try (ServerSocket s = new ServerSocket(0)) {
            proxy(s.getLocalPort());
        }
    }

    /** Starts the screen that the manifest's launcher intent names, as a device would. */
    static ActivityController<? extends Activity> pokreni() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER activity declared in the manifest.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> klasa = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the returned activity is
        // resumed.
        return Robolectric.buildActivity(klasa, launch).setup();
    }

    /** Runs the main looper for up to ms milliseconds, until an alert dialog other than staro shows. */
    static AlertDialog cekajDialog(AlertDialog staro, long ms) throws InterruptedException {
        // Sleeping between idles gives background threads time to post, and idle then runs
        // whatever they posted to the main looper.
        long kraj = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < kraj) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The identity check lets a caller wait for a second dialog while an earlier one is
            // still the latest; null waits for any dialog.
            if (dialog != null && dialog != staro) {
                return dialog;
            }
        }
        return null;
    }

    /** nivo and tocno of the database row that matches, or null. */
    static int[] red(Context context, String uslov, String... args) {
        // Opens read-only. uslov goes into the SQL as text, and the values are bound to its ?
        // placeholders.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("db.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT nivo, tocno FROM prasanja WHERE " + uslov, args)) {
            // No match gives null; with several matches only the first row counts.
            return c.moveToFirst() ? new int[]{c.getInt(0), c.getInt(1)} : null;
        }
    }

    /** Clicks an alert dialog's button; the dialog hands the click on through the main looper. */
    static void klikni(AlertDialog dialog, int kopce) {
        dialog.getButton(kopce).performClick();
        // Idling runs the listener, which would otherwise not have run when the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Back asks with poraka; No keeps the screen, Yes closes it. */
    static void nazadPrasuva(Activity ekran, String poraka) {
        ekran.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(poraka, shadowOf(dialog).getMessage().toString());
        klikni(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ekran.isFinishing());
        // The second back press shows a new dialog, so it is fetched again as the latest.
        ekran.onBackPressed();
        klikni(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(ekran.isFinishing());
    }

    @After
    public void stop() {
        // Only one test starts a server, so the others leave this null.
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Serves stubs/server/popup.json on a free port, prints the menu texts and waits up to ten
     * seconds for the popup and its message.
     */
    @Test
    public void meniSoPopup() throws Exception {
        server = BannerServer.start(Paths.get("stubs/server/popup.json"), 0);
        proxy(server.getAddress().getPort());
        Activity meni = pokreni().get();
        assertTrue(meni instanceof Meni);
        for (int id : new int[]{R.id.start, R.id.dodaj_prasanje, R.id.togglezvuk, R.id.sonovnik, R.id.horoskop}) {
            System.out.println("[" + ((TextView) meni.findViewById(id)).getText() + "]");
        }
        AlertDialog popup = cekajDialog(null, 10000);
        assertNotNull(popup);
        String poraka = ((TextView) popup.findViewById(android.R.id.message)).getText().toString();
        System.out.println("popup: " + poraka);
        assertEquals("Нова верзија со нови прашања!", poraka);
    }

    /**
     * Starts the quiz from the intent the start button sends, then checks the shown question
     * against the database.
     */
    @Test
    public void startOtvoraPrvoPrasanje() throws Exception {
        bezServer();
        Activity meni = pokreni().get();
        meni.findViewById(R.id.start).performClick();
        Intent intent = shadowOf(meni).getNextStartedActivity();
        assertEquals(QuizActivity.class.getName(), intent.getComponent().getClassName());
        QuizActivity kviz = Robolectric.buildActivity(QuizActivity.class, intent).setup().get();
        String[] ekran = new String[6];
        int[] ids = {R.id.level, R.id.prasanje_txt, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4};
        for (int i = 0; i < ids.length; i++) {
            ekran[i] = ((TextView) kviz.findViewById(ids[i])).getText().toString();
            System.out.println(ekran[i]);
        }
        // Question 1 comes from nivo 1; each answer button adds a letter prefix such as "A: ",
        // which the query below rebuilds with ||.
        assertEquals("Прашање 1/15", ekran[0]);
        // The question and its answers are a row of nivo 1 in the shipped database.
        assertNotNull(red(kviz, "nivo = 1 AND prasanje = ? AND 'A: ' || odgovor1 = ? AND 'B: ' || odgovor2 = ?"
                + " AND 'C: ' || odgovor3 = ? AND 'D: ' || odgovor4 = ?", ekran[1], ekran[2], ekran[3], ekran[4], ekran[5]));
    }
}
