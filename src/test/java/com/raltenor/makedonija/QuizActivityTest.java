/*
 * Robolectric tests of QuizActivity, run after a first Meni launch has seeded the database. They
 * look up the right answer to the shown question in db.sqlite through StartTest.red, click the
 * answer buttons and the confirm dialog, and check the level and prize texts, sounds, jokers, end
 * dialogs, ads, orientation and DatabaseHelper's per-level lookup. Played sounds are caught
 * through ShadowMediaPlayer, so zvuci lists every asset prepared.
 */
package com.raltenor.makedonija;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.TextView;

import com.raltenor.makedonija.db.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuizActivityTest {

    /**
     * Index 0 is a placeholder, so an answer number from 1 to 4 indexes the buttons directly:
     * KOPCINJA[2] is btn2.
     */
    private static final int[] KOPCINJA = {-1, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4};
    private static final int[] DZOKERI = {R.id.joker_fifthy, R.id.joker_audience, R.id.joker_call_friend};

    /**
     * Every DataSource the media player prepares, in order, filled by the provider set in pocni.
     */
    private final List<DataSource> zvuci = new ArrayList<>();
    private QuizActivity kviz;

    @Before
    public void pocni() throws Exception {
        StartTest.bezServer();
        // An asset is told apart by its offset in the resources apk.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Each prepared source is recorded and given a 500 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            zvuci.add(ds);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        // Meni seeds the database on the first launch.
        StartTest.pokreni();
        // The quiz screen is built directly, without the intent Meni would send.
        kviz = Robolectric.buildActivity(QuizActivity.class).setup().get();
    }

    /**
     * Finds the row by the shown question text; [0] is nivo and [1] the number of the right
     * answer.
     */
    private int[] prasanje() {
        return StartTest.red(kviz, "prasanje = ?", tekst(R.id.prasanje_txt));
    }

    private String tekst(int id) {
        return ((TextView) kviz.findViewById(id)).getText().toString();
    }

    private DataSource zvuk(String ime) throws Exception {
        // Builds the same asset@offset key as the transform, so an expected sound compares equal
        // to a recorded one.
        return DataSource.toDataSource("asset@" + kviz.getAssets().openFd(ime).getStartOffset());
    }

    /**
     * broj is 1 to 4; potvrdi picks the confirm dialog's yes or no.
     */
    private void odgovori(int broj, boolean potvrdi) {
        kviz.findViewById(KOPCINJA[broj]).performClick();
        ShadowDialog.getLatestDialog().findViewById(potvrdi ? R.id.dialog_positive : R.id.dialog_negative).performClick();
    }

    private void odgovoriTocno() {
        odgovori(prasanje()[1], true);
    }

    @Test
    public void tocenOdgovorDonesuvaSumaISledno() throws Exception {
        // No on the confirm dialog leaves question 1 and an empty prize. Yes on the right answer
        // gives 100, moves to question 2 of nivo 2 and plays win.mp3 once.
        int tocen = prasanje()[1];
        kviz.findViewById(KOPCINJA[tocen]).performClick();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text)).getText().toString().startsWith("Дали "));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        assertEquals("Прашање 1/15", tekst(R.id.level));
        assertEquals("", tekst(R.id.main_osvoena));

        odgovori(tocen, true);
        assertEquals("Освоивте 100 денари", tekst(R.id.main_osvoena));
        assertEquals("Прашање 2/15", tekst(R.id.level));
        assertEquals(2, prasanje()[0]);
        assertEquals(List.of(zvuk("win.mp3")), zvuci);
    }

    @Test
    public void bezZvukNemaZvuk() {
        // With zvuk off before answering, no source is prepared at all.
        kviz.getSharedPreferences(kviz.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("zvuk", false).apply();
        odgovoriTocno();
        assertEquals("Прашање 2/15", tekst(R.id.level));
        assertTrue(zvuci.isEmpty());
    }

    @Test
    public void pogresenOdgovorKrajIOdnovo() throws Exception {
        // One right answer, then all three jokers, then a wrong answer that plays fail.mp3 after
        // win.mp3.
        odgovoriTocno();
        for (int joker : DZOKERI) {
            kviz.findViewById(joker).performClick();
        }
        int tocen = prasanje()[1];
        // tocen % 4 + 1 is always another answer: 4 becomes 1, 2 becomes 3.
        odgovori(tocen % 4 + 1, true);
        assertEquals(List.of(zvuk("win.mp3"), zvuk("fail.mp3")), zvuci);
        Dialog kraj = ShadowDialog.getLatestDialog();
        String poraka = ((TextView) kraj.findViewById(R.id.fail_dialog_tocen)).getText().toString();
        // The end dialog names the right letter, so tocen 3 gives C.
        assertTrue(poraka.endsWith(": " + "ABCD".charAt(tocen - 1)));

        // Odnovo goes back to question 1 of nivo 1 with an empty prize and every joker visible;
        // izlez after the next failure closes the screen.
        kraj.findViewById(R.id.dialog_odnovo).performClick();
        assertEquals("Прашање 1/15", tekst(R.id.level));
        assertEquals("", tekst(R.id.main_osvoena));
        assertEquals(1, prasanje()[0]);
        for (int joker : DZOKERI) {
            assertEquals(View.VISIBLE, kviz.findViewById(joker).getVisibility());
        }

        odgovori(prasanje()[1] % 4 + 1, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_izlez).performClick();
        assertTrue(kviz.isFinishing());
    }

    @Test
    public void pobedaPoPetnaesetPrasanja() {
        // Fifteen right answers reach 1000000; the final alert keeps the screen open until its
        // positive button is pressed.
        for (int i = 0; i < 15; i++) {
            odgovoriTocno();
        }
        assertEquals("Освоивте 1000000 денари", tekst(R.id.main_osvoena));
        AlertDialog kraj = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(kviz.getString(R.string.kraj_), shadowOf(kraj).getMessage().toString());
        assertFalse(kviz.isFinishing());
        StartTest.klikni(kraj, AlertDialog.BUTTON_POSITIVE);
        assertTrue(kviz.isFinishing());
    }

    @Test
    public void jokeriEdnasPoIgra() {
        // Fifty-fifty hides exactly two buttons, never the right one, and the audience bar for the
        // right answer is the tallest. The friend names the right answer's text, and afterwards
        // every joker is hidden while the next question shows all four buttons.
        int tocen = prasanje()[1];
        kviz.findViewById(R.id.joker_fifthy).performClick();
        int skrieni = 0;
        for (int i = 1; i <= 4; i++) {
            if (kviz.findViewById(KOPCINJA[i]).getVisibility() != View.VISIBLE) {
                skrieni++;
                assertTrue(i != tocen);
            }
        }
        assertEquals(2, skrieni);

        kviz.findViewById(R.id.joker_audience).performClick();
        Dialog publika = ShadowDialog.getLatestDialog();
        int[] stolbovi = {R.id.audience_a, R.id.audience_b, R.id.audience_c, R.id.audience_d};
        int najvisok = publika.findViewById(stolbovi[tocen - 1]).getLayoutParams().height;
        for (int i = 0; i < 4; i++) {
            if (i != tocen - 1) {
                assertTrue(publika.findViewById(stolbovi[i]).getLayoutParams().height < najvisok);
            }
        }
        publika.findViewById(R.id.audience_ok).performClick();

        kviz.findViewById(R.id.joker_call_friend).performClick();
        TextView prijatel = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
        // substring(3) drops the three-character letter prefix, such as "A: ", that each button
        // carries.
        String odgovor = tekst(KOPCINJA[tocen]).substring(3);
        assertTrue(prijatel.getText().toString().contains(odgovor + ". Сигурен сум 100 проценти."));

        for (int joker : DZOKERI) {
            assertEquals(View.INVISIBLE, kviz.findViewById(joker).getVisibility());
        }
        odgovoriTocno();
        for (int i = 1; i <= 4; i++) {
            assertEquals(View.VISIBLE, kviz.findViewById(KOPCINJA[i]).getVisibility());
        }
    }

    @Test
    public void nazadPrasuvaZaIzlez() {
        StartTest.nazadPrasuva(kviz, kviz.getString(R.string.dali_siguren));
    }

    @Test
    public void reklamiBanerIInterstitialNaDesettoPrasanje() {
        // The banner request is the first Ads log. Eight right answers add nothing, and the ninth,
        // which brings question 10, logs the interstitial request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(ShadowLog.getLogsForTag("Ads").get(0).msg.startsWith("banner request"));
        for (int i = 1; i < 9; i++) {
            odgovoriTocno();
        }
        assertEquals(1, ShadowLog.getLogsForTag("Ads").size());
        odgovoriTocno();
        assertEquals("Прашање 10/15", tekst(R.id.level));
        assertTrue(ShadowLog.getLogsForTag("Ads").get(1).msg.startsWith("interstitial interstitial-test-unit request: location="));
    }

    @Test
    public void telefonPortret() {
        // Without a screen-size qualifier the quiz asks for portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, kviz.getRequestedOrientation());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletPejzaz() {
        // The sw600dp qualifier makes the screen at least 600dp wide, and the quiz then asks for
        // landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, kviz.getRequestedOrientation());
    }

    @Test
    public void prasanjeOdNivo() {
        // getPrasanje(7) gives a question whose row has nivo 7; 16 is past the 15 levels and gives
        // null.
        DatabaseHelper db = new DatabaseHelper(kviz).openDB();
        assertEquals(7, StartTest.red(kviz, "prasanje = ?", db.getPrasanje(7).getPrasanje())[0]);
        assertNull(db.getPrasanje(16));
        db.closeDB();
    }
}
