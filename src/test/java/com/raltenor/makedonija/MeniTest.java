/*
 * Robolectric tests of the launcher screen Meni, each started through StartTest.pokreni as a
 * device would, with the banner proxy by default aimed at a port where nothing listens. They cover
 * database seeding, the mail and store intents, the sound switch, the popup from BannerServer, the
 * AppRater cycle, the exit question, the shared screen setup and the interstitial on return from
 * the background. Preferences and the database file last for the whole test, so each call to
 * meni() acts as one more app launch.
 */
package com.raltenor.makedonija;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;

import com.raltenor.makedonija.util.Foreground;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import banner.BannerServer;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeniTest {

    /**
     * System properties outlive a test, so this resets any proxy that an earlier test aimed at its
     * own server.
     */
    @Before
    public void bezServer() throws Exception {
        StartTest.bezServer();
    }

    /**
     * Each call builds and sets up a new instance, which counts as one more launch for the rating
     * counter.
     */
    private static Meni meni() throws Exception {
        return (Meni) StartTest.pokreni().get();
    }

    /**
     * Each interstitial request logs a line under tag Ads starting with interstitial, as
     * QuizActivityTest shows, so this is the number of requests.
     */
    private static long interstitiali() {
        return ShadowLog.getLogsForTag("Ads").stream().filter(log -> log.msg.startsWith("interstitial")).count();
    }

    /**
     * The first launch copies the asset db.sqlite byte for byte; overwriting the copy and
     * launching again shows that an existing file is kept.
     */
    @Test
    public void bazaSeKopiraSamoPrviPat() throws Exception {
        Meni meni = meni();
        File baza = meni.getDatabasePath("db.sqlite");
        try (InputStream asset = meni.getAssets().open("db.sqlite")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(baza.toPath()));
        }
        // Text that is not SQLite, so a second copy would show up as different bytes.
        Files.write(baza.toPath(), "postoecka".getBytes(StandardCharsets.UTF_8));
        meni();
        assertEquals("postoecka", new String(Files.readAllBytes(baza.toPath()), StandardCharsets.UTF_8));
    }

    /**
     * The click starts ACTION_CHOOSER, whose EXTRA_INTENT is a mailto SENDTO carrying the subject.
     */
    @Test
    public void dodajPrasanjeOtvoraMail() throws Exception {
        Meni meni = meni();
        meni.findViewById(R.id.dodaj_prasanje).performClick();
        Intent chooser = shadowOf(meni).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("Прашање за Милионер", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void zvukSeCuvaIPrikazuva() throws Exception {
        // The switch starts checked with nothing stored. Each click flips it and writes zvuk, and
        // the next Meni reads the value back.
        Meni meni = meni();
        assertTrue(((SwitchCompat) meni.findViewById(R.id.togglezvuk)).isChecked());
        meni.findViewById(R.id.togglezvuk).performClick();
        assertFalse(meni.getSharedPreferences(meni.getPackageName(), Context.MODE_PRIVATE).getBoolean("zvuk", true));

        meni = meni();
        assertFalse(((SwitchCompat) meni.findViewById(R.id.togglezvuk)).isChecked());
        meni.findViewById(R.id.togglezvuk).performClick();
        assertTrue(meni.getSharedPreferences(meni.getPackageName(), Context.MODE_PRIVATE).getBoolean("zvuk", false));
    }

    @Test
    public void prijatelskiAplikacii() throws Exception {
        // With the other app not installed, the click opens its web store page.
        Meni meni = meni();
        meni.findViewById(R.id.sonovnik).performClick();
        Intent prodavnica = shadowOf(meni).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, prodavnica.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.sonovnik.v2.app", prodavnica.getDataString());

        // Once the package manager knows a launcher activity for that package, the click starts
        // that component instead.
        ComponentName aplikacija = new ComponentName("com.bettingtips.pro.mk.bettingtipspro", "com.bettingtips.pro.mk.bettingtipspro.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(meni.getPackageManager()).addActivityIfNotPresent(aplikacija);
        shadowOf(meni.getPackageManager()).addIntentFilterForActivity(aplikacija, filter);
        meni.findViewById(R.id.horoskop).performClick();
        assertEquals(aplikacija, shadowOf(meni).getNextStartedActivity().getComponent());
    }

    @Test
    public void novaVerzijaPopupEdnas() throws Exception {
        // The temp file is rewritten later in the test, between launches.
        Path json = Files.createTempFile("popup", ".json");
        Files.write(json, "{\"version\": 3, \"display\": true, \"url\": \"com.example.nova\", \"message\": \"Нешто ново\"}".getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, and proxy then routes the banner host there.
        HttpServer server = BannerServer.start(json, 0);
        try {
            StartTest.proxy(server.getAddress().getPort());
            Meni meni = meni();
            // The popup only appears after the network reply, so the test polls for up to ten
            // seconds.
            AlertDialog popup = StartTest.cekajDialog(null, 10000);
            assertEquals("Нешто ново", shadowOf(popup).getMessage().toString());
            // No store app: market: finds nothing, so the web store page opens.
            String web = "https://play.google.com/store/apps/details?id=com.example.nova";
            ResolveInfo prelistuvac = new ResolveInfo();
            prelistuvac.activityInfo = new ActivityInfo();
            prelistuvac.activityInfo.packageName = "com.example.browser";
            prelistuvac.activityInfo.name = "Browser";
            shadowOf(meni.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), prelistuvac);
            // checkActivities(true) makes startActivity throw ActivityNotFoundException for
            // intents that nothing resolves. The market: link therefore fails, and only the web
            // link registered above can open.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            StartTest.klikni(popup, AlertDialog.BUTTON_POSITIVE);
            assertEquals(web, shadowOf(meni).getNextStartedActivity().getDataString());
            // The shown version 3 is stored under popup, and this keeps the next launch from
            // showing it again.
            assertEquals(3, meni.getSharedPreferences(meni.getPackageName(), Context.MODE_PRIVATE).getInt("popup", 0));

            // Same version 3: no new dialog within 1.5 s.
            meni();
            assertNull(StartTest.cekajDialog(popup, 1500));

            // A higher version with display false is not shown either.
            Files.write(json, "{\"version\": 4, \"display\": false, \"url\": \"com.example.nova\", \"message\": \"Скриено\"}".getBytes(StandardCharsets.UTF_8));
            meni();
            assertNull(StartTest.cekajDialog(popup, 1500));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void bezServerNemaPopup() throws Exception {
        // With nothing listening the banner call fails, and Meni neither shows a popup nor closes.
        Meni meni = meni();
        assertNull(StartTest.cekajDialog(null, 1500));
        assertFalse(meni.isFinishing());
    }

    /**
     * No dialog on launches 1 to 4, the dialog on the 5th. Later zeroes the count, so four more
     * launches show nothing new and the 5th shows it again. Rate opens the market link and stops
     * the asking. Clearing apprater starts over, and No also stops the asking.
     */
    @Test
    public void oceniPrasuvaPriPettoPokretanje() throws Exception {
        for (int i = 1; i < AppRater.LAUNCHES_UNTIL_PROMPT; i++) {
            meni();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        meni();
        AlertDialog prasanje = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Оценете ја играта", shadowOf(prasanje).getTitle().toString());
        StartTest.klikni(prasanje, AlertDialog.BUTTON_NEUTRAL);
        for (int i = 1; i < AppRater.LAUNCHES_UNTIL_PROMPT; i++) {
            meni();
        }
        // The latest dialog is still the same object, so none was shown in between.
        assertSame(prasanje, ShadowAlertDialog.getLatestAlertDialog());
        Meni meni = meni();
        prasanje = ShadowAlertDialog.getLatestAlertDialog();
        StartTest.klikni(prasanje, AlertDialog.BUTTON_POSITIVE);
        // Without checkActivities the market: link starts without error, so the web link is not
        // tried.
        assertEquals("market://details?id=com.raltenor.makedonija", shadowOf(meni).getNextStartedActivity().getDataString());
        meni();
        assertSame(prasanje, ShadowAlertDialog.getLatestAlertDialog());

        // Clears AppRater's own file, so the flag set by Rate is gone and counting starts again
        // from 0.
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit().clear().apply();
        for (int i = 1; i <= AppRater.LAUNCHES_UNTIL_PROMPT; i++) {
            meni();
        }
        prasanje = ShadowAlertDialog.getLatestAlertDialog();
        StartTest.klikni(prasanje, AlertDialog.BUTTON_NEGATIVE);
        meni();
        assertSame(prasanje, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void nazadPrasuvaZaIzlez() throws Exception {
        Meni meni = meni();
        StartTest.nazadPrasuva(meni, "Дали сакате да излезете?");
    }

    @Test
    public void akcionaLentaSkrienaICalligraphy() throws Exception {
        // Both screens hide the support action bar and wrap their base context with Calligraphy.
        Meni meni = meni();
        Activity kviz = Robolectric.buildActivity(QuizActivity.class).setup().get();
        for (Activity ekran : new Activity[]{meni, kviz}) {
            assertFalse(((AppCompatActivity) ekran).getSupportActionBar().isShowing());
            assertTrue(ekran.getBaseContext() instanceof CalligraphyContextWrapper);
        }
    }

    @Test
    public void reklamaPriVrakanjeOdPozadina() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<? extends Activity> meni = StartTest.pokreni();
        // Idling past CHECK_DELAY after the stop lets Foreground's check run, so the restart
        // counts as a return from the background and requests one interstitial.
        meni.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Foreground.CHECK_DELAY + 100));
        meni.restart().resume();
        assertEquals(1, interstitiali());

        // Meni pauses, QuizActivity resumes and pauses, and Meni resumes, all before the looper is
        // idled. Each resume cancels the pending check, so the flag never turns false and the
        // count stays at 1.
        meni.pause();
        ActivityController<QuizActivity> kviz = Robolectric.buildActivity(QuizActivity.class).setup();
        meni.stop();
        kviz.pause();
        meni.restart().resume();
        kviz.stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Foreground.CHECK_DELAY + 100));
        assertEquals(1, interstitiali());
    }
}
