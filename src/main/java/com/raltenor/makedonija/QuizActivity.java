/*
 * Runs a fifteen-question quiz. Each confirmed correct answer shows the prize for that question
 * and loads the next one from the database. onCreate sets the orientation and the widgets, then
 * initPrasanje loads question 1. Answer clicks pass through onClick to checkOdgovor, whose
 * confirmation dialog either raises nivo and calls initPrasanje again or opens the game-over
 * dialog. The fields nivo, level, prasanje and tocnoABC carry state between these steps, so
 * initPrasanje must run before any answer or joker click, because they read prasanje. The three
 * jokers hide their buttons after use until pocniOdnovo shows them again.
 */
package com.raltenor.makedonija;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.raltenor.makedonija.db.DatabaseHelper;
import com.raltenor.makedonija.objets.Prasanje;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class QuizActivity extends MilionerBaseActivity implements OnClickListener {
    /**
     * Index 0 holds -1 so that the answer numbers 1 to 4 returned by getTocen index straight into
     * the button ids. displayButtons and fifthyFifthy both rely on this, and displayButtons skips
     * index 0.
     */
    private final int[] answerButtons = {-1, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4};
    private DatabaseHelper db;
    private Prasanje prasanje;
    private SharedPreferences prefs;
    private AudioManager am;
    private TextView prasanje_txt, osvoena_suma;
    private AssetFileDescriptor afd;
    /**
     * The 1-based number of the current question. After the fifteenth correct answer it becomes
     * 16, which initPrasanje treats as finishing the game.
     */
    private int nivo = 1;
    public int osvoeni = 0;
    /**
     * The difficulty band derived from nivo in initPrasanje: 1 for questions 1 to 5, 2 for 6 to 10
     * and 3 for 11 to 15. povikajPrijatel divides by it, so it must never be zero.
     */
    public int level = 1;
    private int i = 1;
    /**
     * initPrasanje fills both fields from the current question's correct index. tocnoABC is the
     * letter that displayEndDialog shows.
     */
    private String tocenString = "";
    private String tocnoABC = "";
    /**
     * Prize per question, read as sumi[nivo - 1] before nivo is incremented. Its fifteen entries
     * match the fifteen questions. For example, answering question 5 correctly shows sumi[4] =
     * 1000.
     */
    private final int[] sumi = {100, 200, 300, 500, 1000, 2000, 4000, 8000, 16000, 32000, 64000, 125000, 250000, 500000, 1000000};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets are locked to landscape and all other devices to portrait.
        if (Constants.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_main);
        // initWidgets must run first because it creates db and finds prasanje_txt and
        // osvoena_suma, which initPrasanje uses.
        initWidgets();
        initPrasanje(nivo);
    }

    /**
     * Restarts after a wrong answer. It shows all three jokers again, resets the counters, the
     * label and the prize text, and reloads question 1.
     */
    private void pocniOdnovo() {
        findViewById(R.id.joker_audience).setVisibility(View.VISIBLE);
        findViewById(R.id.joker_call_friend).setVisibility(View.VISIBLE);
        findViewById(R.id.joker_fifthy).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.level)).setText(getString(R.string.prasanje_) + "1/15");
        nivo = 1;
        level = 1;
        osvoena_suma.setText("");
        tocenString = "";
        initPrasanje(nivo);
    }

    private void initWidgets() {
        showBannerAd();
        // Preferences stored under the package name. playSound reads the sound switch from them.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        db = new DatabaseHelper(this);
        prasanje_txt = findViewById(R.id.prasanje_txt);
        osvoena_suma = findViewById(R.id.main_osvoena);
        ((TextView) findViewById(R.id.level)).setText(getString(R.string.prasanje_) + "1/15");

        findViewById(R.id.btn1).setOnClickListener(this);
        findViewById(R.id.btn2).setOnClickListener(this);
        findViewById(R.id.btn3).setOnClickListener(this);
        findViewById(R.id.btn4).setOnClickListener(this);
        findViewById(R.id.joker_audience).setOnClickListener(this);
        findViewById(R.id.joker_call_friend).setOnClickListener(this);
        findViewById(R.id.joker_fifthy).setOnClickListener(this);
    }

    /**
     * Loads the banner ad
     */
    private void showBannerAd() {
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * This method will set the level (easy, medium, hard) and get the Question for this level from database.
     *
     * @param nivo level
     */
    private void initPrasanje(int nivo) {
        // Maps the question number to a band. For example, nivo 7 gives level 2. When nivo is
        // above 15, level keeps its last value.
        if (nivo <= 5)
            level = 1;
        else if (nivo <= 10)
            level = 2;
        else if (nivo <= 15)
            level = 3;

        // nivo 16 means all fifteen questions were answered, so the game ends instead of loading a
        // question.
        if (nivo > 15) {
            zavrsiIgra();
        } else {
            // The database is opened only around this query and closed again after the correct
            // answer is recorded.
            db.openDB();
            // Shows any answer buttons that a fifty-fifty hid on the previous question.
            displayButtons();
            prasanje = db.getPrasanje(nivo);
            ((Button) findViewById(R.id.btn1)).setText("A: " + prasanje.getOdgovor1());
            ((Button) findViewById(R.id.btn2)).setText("B: " + prasanje.getOdgovor2());
            ((Button) findViewById(R.id.btn3)).setText("C: " + prasanje.getOdgovor3());
            ((Button) findViewById(R.id.btn4)).setText("D: " + prasanje.getOdgovor4());
            prasanje_txt.setText(prasanje.getPrasanje());

            // Records the letter and text of the correct answer. A value outside 1 to 4 matches no
            // case and leaves both fields unchanged.
            switch (prasanje.getTocen()) {
                case 1:
                    tocnoABC = "A";
                    tocenString = prasanje.getOdgovor1();
                    break;
                case 2:
                    tocenString = prasanje.getOdgovor2();
                    tocnoABC = "B";
                    break;
                case 3:
                    tocenString = prasanje.getOdgovor3();
                    tocnoABC = "C";
                    break;
                case 4:
                    tocnoABC = "D";
                    tocenString = prasanje.getOdgovor4();
                    break;
            }
            db.closeDB();
        }

        // The interstitial is shown when question 10 is loaded, which happens after the ninth
        // correct answer.
        if (nivo == 10)
            showInterstitialAd();
    }


    /**
     * This method is executed when user finishes the game successfully. It shows dialog and plays Sound.
     */
    private void zavrsiIgra() {
        // The finishing dialog cannot be cancelled, so its single button is the only way out. That
        // button shows the interstitial and closes the activity.
        playSound(Constants.CORRECT_ANSWER_SOUND);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.kraj_)).setCancelable(false)
                .setPositiveButton(getString(R.string.vo_red), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        showInterstitialAd();
                        QuizActivity.this.finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onClick(View v) {
        // The answer buttons pass their 1-based index and text to checkOdgovor, and nothing is
        // judged until the player confirms. Audience and call-a-friend are hidden here after use,
        // while fifthyFifthy hides its own button.
        switch (v.getId()) {
            case R.id.btn1:
                checkOdgovor(1, prasanje.getOdgovor1());
                break;
            case R.id.btn2:
                checkOdgovor(2, prasanje.getOdgovor2());
                break;
            case R.id.btn3:
                checkOdgovor(3, prasanje.getOdgovor3());
                break;
            case R.id.btn4:
                checkOdgovor(4, prasanje.getOdgovor4());
                break;
            case R.id.joker_audience:
                displayAudienceDialog();
                findViewById(R.id.joker_audience).setVisibility(Button.INVISIBLE);
                break;
            case R.id.joker_call_friend:
                povikajPrijatel();
                findViewById(R.id.joker_call_friend).setVisibility(Button.INVISIBLE);
                break;
            case R.id.joker_fifthy:
                fifthyFifthy();
                break;
        }
    }

    /**
     * This will hide 2 Answers
     */
    private void fifthyFifthy() {
        // Collects the three wrong answer numbers. For example, if the correct answer is 2, the
        // list is [1, 3, 4]. After shuffling, the first entry becomes br1 and is removed, and the
        // first of the remaining two becomes br2. So the two hidden answers always differ and
        // neither is the correct one.
        ArrayList<Integer> answers = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            if (i != prasanje.getTocen())
                answers.add(i);
        }

        Collections.shuffle(answers);
        int br1 = answers.get(0);
        // indexOf returns a position, so remove(int) deletes by position rather than treating br1
        // itself as an index.
        answers.remove(answers.indexOf(br1));
        Collections.shuffle(answers);
        int br2 = answers.get(0);

        findViewById(answerButtons[br1]).setVisibility(View.INVISIBLE);
        findViewById(answerButtons[br2]).setVisibility(View.INVISIBLE);


        Log.d("--", "RANDOM : " + br1 + " | " + br2);

        findViewById(R.id.joker_fifthy).setVisibility(View.INVISIBLE);
    }

    /**
     * All buttons are visible
     */
    private void displayButtons() {
        for (int i = 1; i < answerButtons.length; i++) {
            findViewById(answerButtons[i]).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plays only when the sound preference is on (the default when unset) and the ringer is in
     * normal mode. Each call creates a new MediaPlayer, which its completion listener stops and
     * releases. An IOException from opening or preparing is printed and no sound plays.
     */
    private void playSound(String fileName) {
        if (prefs.getBoolean(Constants.ZVUK, true)) {
            if (am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                try {
                    afd = getAssets().openFd(fileName);
                    MediaPlayer player = new MediaPlayer();
                    // An asset descriptor points into the packaged file, so the start offset and
                    // length are needed to select just this asset.
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    afd.close();
                    player.prepare();
                    player.start();
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.stop();
                            mp.release();
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Back asks for confirmation. "Yes" closes the activity and shows the interstitial, while "No"
     * has no listener and only dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getString(R.string.dali_siguren))
                .setPositiveButton(getString(R.string.yes_),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                QuizActivity.this.finish();
                                showInterstitialAd();
                            }
                        }).setNegativeButton(getString(R.string.no_), null).show();
    }

    /**
     * This method checks if User answered correctly. If so, it initializes question with next question.
     * Otherwise, it will show EndDialog.
     *
     * @param odgovor     index answer starting from 1 (correct index starting from 1)
     * @param odgovorText text/string answer
     */
    private void checkOdgovor(final int odgovor, String odgovorText) {
        // Opens a full-screen translucent dialog that asks whether the chosen text is final. The
        // answer is checked only when the positive button is pressed, and the negative button just
        // closes the dialog.
        Log.v("--", "check odgovor");
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.konecen_dialog);
        TextView konecenText = dialog.findViewById(R.id.dialog_text);
        konecenText.setText(getString(R.string.dali) + odgovorText + getString(R.string.konecen_dialog_));
        Button da = dialog.findViewById(R.id.dialog_positive);
        Button ne = dialog.findViewById(R.id.dialog_negative);

        da.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Compares the clicked button's 1-based index with the question's correct index.
                if (odgovor == prasanje.getTocen()) {
                    // Uses nivo before the increment. For example, a correct answer on question 1
                    // shows sumi[0] = 100, and the label then reads 2/15.
                    osvoena_suma.setText(getString(R.string.osvoena) + " " + sumi[nivo - 1] + " " + getString(R.string.denari));
                    nivo++;
                    ((TextView) findViewById(R.id.level)).setText(getString(R.string.prasanje_) + nivo + "/15");
                    Log.d("--", level + " | " + nivo);

                    // All three bands play the same correct-answer sound.
                    switch (level) {
                        case 1:
                            playSound(Constants.CORRECT_ANSWER_SOUND);
                            break;
                        case 2:
                            playSound(Constants.CORRECT_ANSWER_SOUND);
                            break;
                        case 3:
                            playSound(Constants.CORRECT_ANSWER_SOUND);
                            break;
                    }
                    // Loads the next question. When nivo has reached 16, this ends the game
                    // through zavrsiIgra.
                    initPrasanje(nivo);
                } else {
                    displayEndDialog();
                }
            }
        });

        ne.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * This will: call Friend with not 100% correct answer (if Question level is higher then 2)
     */
    private void povikajPrijatel() {
        // Integer division gives a stated certainty of 100, 50 or 33 percent for bands 1, 2 and 3.
        int sigurnost = 100 / level;
        Random rand = new Random();
        int odgovor;
        // In bands 1 and 2 the friend always names the correct answer. In band 3 there is a half
        // chance of the correct answer, and otherwise randInt(1, 4) can still land on it, so the
        // friend is right with probability 5/8.
        if (level > 2) {
            if (rand.nextBoolean())
                odgovor = prasanje.getTocen();
            else
                odgovor = randInt(1, 4);
        } else {
            odgovor = prasanje.getTocen();
        }
        displayPrijatelDialog(sigurnost, getString(R.string.tocen_e) + getOdgovor(odgovor));
    }

    /**
     * Turns a 1 to 4 answer number into its text. Any other number falls back to the neznam
     * string.
     */
    private String getOdgovor(int koj) {
        switch (koj) {
            case 1:
                return prasanje.getOdgovor1();
            case 2:
                return prasanje.getOdgovor2();
            case 3:
                return prasanje.getOdgovor3();
            case 4:
                return prasanje.getOdgovor4();
            default:
                return getString(R.string.neznam);
        }
    }

    /**
     * This method will display Dialog with RandomColors and correct answer will have high percent
     */
    private void displayAudienceDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.audience);
        dialog.setTitle(getString(R.string.prasaj_publika));
        Button a = dialog.findViewById(R.id.audience_a);
        Button b = dialog.findViewById(R.id.audience_b);
        Button c = dialog.findViewById(R.id.audience_c);
        Button d = dialog.findViewById(R.id.audience_d);
        a.setBackgroundColor(getRandomColor());
        b.setBackgroundColor(getRandomColor());
        c.setBackgroundColor(getRandomColor());
        d.setBackgroundColor(getRandomColor());
        Button dialogButton = dialog.findViewById(R.id.audience_ok);
        dialogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // Each bar height is randInt(20, 60) * 2, which ranges from 40 to 120. The correct answer
        // then gets 80 more, giving 120 to 200. So the correct bar is at least as tall as every
        // wrong bar, but it can tie one at 120.
        int vk = 60, aa, ba, ca, da;
        aa = randInt(20, vk) * 2;
        ba = randInt(20, vk) * 2;
        ca = randInt(20, vk) * 2;
        da = randInt(20, vk) * 2;

        switch (prasanje.getTocen()) {
            case 1:
                aa += 80;
                break;
            case 2:
                ba += 80;
                break;
            case 3:
                ca += 80;
                break;
            case 4:
                da += 80;
                break;
        }

        // The heights are written after show() by changing each button's existing layout params in
        // place.
        dialog.show();

        a.getLayoutParams().height = aa;
        b.getLayoutParams().height = ba;
        c.getLayoutParams().height = ca;
        d.getLayoutParams().height = da;
    }

    /**
     * Returns a fully opaque colour whose red, green and blue channels are each random from 0 to
     * 255.
     */
    private int getRandomColor() {
        Random rnd = new Random();
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    /**
     * This will start Dialog with certain answers.
     *
     * @param sigurnost Percent Sigurnost
     * @param odgovor   String: which answer is correct
     */
    private void displayPrijatelDialog(int sigurnost, String odgovor) {
        int[] razgovor = {R.string.prijatel_zdravo, R.string.prijatel_kolku_siguren, R.string.prijatel_procenti};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setIcon(R.drawable.call_friend);
        builder.setMessage(getString(R.string.prijatel_zdravo));
        builder.setPositiveButton("OK", null);
        // Setting an initial message gives the shown dialog a message view. That view is then
        // found and its text replaced with the full reply.
        TextView messageView = builder.show().findViewById(android.R.id.message);
        // The reply joins the greeting, a line break, tocen_e with the chosen answer, siguren_sum,
        // the certainty number and the percent string. For example, in band 2 the number is 50.
        messageView.setText(getString(razgovor[0]) + "\n" + odgovor + getString(R.string.siguren_sum) + sigurnost + " " + getString(razgovor[2]));
    }


    /**
     * Method to get random INT from "min" to "max".
     *
     * @param min min number
     * @param max max number
     */
    public static int randInt(int min, int max) {
        // nextInt(n) returns 0 to n - 1, so the result covers min to max inclusive. For example,
        // randInt(20, 60) is nextInt(41) + 20, which gives 20 to 60. If max is less than min, the
        // bound is zero or negative and nextInt throws.
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    /**
     * This method will be called when user answerd incorrectly. It shows final dialog and
     * asks user for Replay of exit.
     */
    private void displayEndDialog() {
        // Shown after a confirmed wrong answer. It shows the interstitial and plays the
        // wrong-answer sound, then opens a game-over dialog that cannot be cancelled, so the
        // player must choose restart or exit.
        Log.v("--", "wrong answer");
        showInterstitialAd();
        playSound(Constants.WRONG_ANSWER_SOUND);
        final Dialog dialog = new Dialog(QuizActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.game_over_dialog);

        TextView tocen_e = dialog.findViewById(R.id.fail_dialog_tocen);
        // Appends the correct letter that initPrasanje recorded for the current question to the
        // layout's existing text.
        tocen_e.append(tocnoABC);
        Button odnovo = dialog.findViewById(R.id.dialog_odnovo);
        Button izlez = dialog.findViewById(R.id.dialog_izlez);
        odnovo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Restarting keeps the activity and resets it through pocniOdnovo, while the other
                // button closes the activity.
                pocniOdnovo();
            }
        });
        izlez.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                QuizActivity.this.finish();
            }
        });
        dialog.show();
    }
}
