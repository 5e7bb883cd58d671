/*
 * Runs the main menu screen: on creation it prepares the bundled question database, restores the
 * sound switch from shared preferences, wires the menu buttons, and asks the server for an
 * optional popup banner. Clicks go through a single onClick switch that starts the quiz, opens an
 * email chooser, toggles sound, or opens another app or its store page. The preferences object is
 * created in init and later read by the banner callback and the sound methods, so init must run
 * before showPopup. The file helpers copy or download db.sqlite through a .tmp file that is
 * renamed only after writing finishes.
 */
package com.raltenor.makedonija;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.raltenor.makedonija.objets.PopupMessage;
import com.raltenor.makedonija.server.ServerMethods;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class Meni extends MilionerBaseActivity implements View.OnClickListener {

    /**
     * Package names passed to startDownloadFriendApps; each is paired with a store URL below,
     * which is used when that package has no launch intent.
     */
    private final String HOROSKOP_PACKAGE = "com.horoskop.mk";
    private final String MEGUSTO_PACKAGE = "com.horoskop.mk";
    private final String BETTING_TIPS_PACKAGE = "com.bettingtips.pro.mk.bettingtipspro";

    /**
     * Store page URLs opened with ACTION_VIEW when the matching package cannot be launched.
     */
    private final String SONOVNIK = "https://play.google.com/store/apps/details?id=com.sonovnik.v2.app";
    private final String HOROSKOP = "https://play.google.com/store/apps/details?id=com.horoskop.mk";
    private final String MEGUSTO = "https://play.google.com/store/apps/details?id=com.megusto";
    private final String BETTING_TIPS = "https://play.google.com/store/apps/details?id=com.bettingtips.pro.mk.bettingtipspro";

    /**
     * Cached in init and used by startDownloadFriendApps to look up launch intents.
     */
    private PackageManager manager;
    /**
     * Current sound setting mirrored from the ZVUK preference; it defaults to true when the key is
     * absent.
     */
    private boolean zvuk;
    private Intent intent;
    /**
     * Private preferences named after the package; set in init and read by the banner callback, so
     * they must exist before showPopup runs.
     */
    private SharedPreferences prefs;
    /**
     * Fixed prefix for the app's data directory, used only by downloadFile to build the database
     * path.
     */
    @SuppressLint("SdCardPath")
    private final String DATAPATH = "/data/data/";

    private final String SONOVNIK_PACKAGE = "com.sonovnik.v2.app";

    /**
     * Order matters: setContentView must come before init because init looks up views, and init
     * must come before showPopup because the banner callback reads prefs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        super.meni = true;
        AppRater.app_launched(this);
        init();
        showPopup();
    }

    /**
     * Builds a Retrofit adapter on ServerMethods.SERVER_URL and requests the banner
     * asynchronously; a failed request is ignored, so the menu works without the server.
     */
    private void showPopup() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(ServerMethods.SERVER_URL)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();

        final ServerMethods service = restAdapter.create(ServerMethods.class);
        service.getBanner(new Callback<PopupMessage>() {

            @Override
            public void success(final PopupMessage popupMessage, Response response) {
                // The last banner version shown is stored under "popup", with 0 as the default.
                // Example: stored 0 and server version 3 with display true shows the dialog and
                // stores 3, so the next launch with version 3 skips it; a later version 4 shows it
                // again.
                int saved_version = prefs.getInt("popup", 0);

                if (saved_version != popupMessage.getVersion() && popupMessage.getDisplay()) {

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button first tries the market: scheme; if no activity
                            // handles it, ActivityNotFoundException triggers the web store URL
                            // built from the same getUrl value.
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    try {
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=" + popupMessage.getUrl())));
                                    } catch (ActivityNotFoundException e){
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("https://play.google.com/store/apps/details?id=" + popupMessage.getUrl())));
                                    }
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(Meni.this);
                    builder.setMessage(popupMessage.getMessage())
                            .setPositiveButton(getString(R.string.vo_red), dialogClickListener)
                            .setNegativeButton(getString(R.string.close), dialogClickListener).show();
                    // The version is saved as soon as the dialog is shown, not when a button is
                    // pressed, so closing the dialog still counts as seen.
                    prefs.edit().putInt("popup", popupMessage.getVersion()).apply();
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Copies the database before any button can start the quiz, and reads ZVUK into the field
     * before prepareZvuk uses it.
     */
    private void init(){
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        checkDB();
        zvuk = prefs.getBoolean(Constants.ZVUK, true);
        prepareZvuk();
        manager = getPackageManager();

        // All six views share this activity as their listener and are told apart in onClick by
        // view id.
        findViewById(R.id.start).setOnClickListener(this);
        findViewById(R.id.dodaj_prasanje).setOnClickListener(this);
        findViewById(R.id.togglezvuk).setOnClickListener(this);
        findViewById(R.id.main_facebook).setOnClickListener(this);
        findViewById(R.id.sonovnik).setOnClickListener(this);
        findViewById(R.id.horoskop).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id to start the quiz, open an email chooser with a prefilled subject,
        // toggle sound, or open a companion app.
        switch (view.getId()) {
            case R.id.start:
                startActivity(new Intent(this, QuizActivity.class));
                break;
            case R.id.dodaj_prasanje:
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", "questions@example.com", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.prasanje_za_milioner));
                startActivity(Intent.createChooser(emailIntent, getString(R.string.isprati_prasanje)));
                break;
            case R.id.togglezvuk:
                Log.v("--", "toggle zvuk klik");
                setupToggleZvuk();
                break;
            case R.id.sonovnik:
                startDownloadFriendApps(SONOVNIK_PACKAGE, SONOVNIK);
                break;
            case R.id.horoskop:
                startDownloadFriendApps(BETTING_TIPS_PACKAGE, BETTING_TIPS);
                break;
        }

    }

    /**
     * Posts the toast through runOnUiThread so it can be called from any thread; message is a
     * string resource id resolved when the toast is shown.
     */
    private void showToast(final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Meni.this, getString(message), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens the installed app through its launch intent with CATEGORY_LAUNCHER added; when
     * getLaunchIntentForPackage returns null because the package is not installed or has no
     * launcher activity, it opens the store URL instead.
     */
    private void startDownloadFriendApps(String packageName, String playStoreURL) {
        intent = manager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreURL));
        }
        startActivity(intent);
    }

    /**
     * On API 14 and above the switch is set to the stored value; on older versions sound is forced
     * off in preferences, while the zvuk field keeps the value already read in init.
     */
    private void prepareZvuk() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (zvuk == true) {
                ((SwitchCompat) findViewById(R.id.togglezvuk)).setChecked(true);
            } else {
                ((SwitchCompat) findViewById(R.id.togglezvuk)).setChecked(false);
            }
        } else {
            prefs.edit().putBoolean(Constants.ZVUK, false).apply();
        }
    }

    /**
     * Asks for confirmation first; only the yes button finishes the activity, and the no button
     * has no listener, so it just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setMessage(getString(R.string.izlez_app))
                .setPositiveButton(getString(R.string.yes_), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton(getString(R.string.no_), null).show();
    }

    /**
     * A SwitchCompat flips its own checked state before the click listener runs, so isChecked here
     * already holds the new value, which is then written to ZVUK and to the zvuk field.
     */
    private void setupToggleZvuk(){
        if (((SwitchCompat) findViewById(R.id.togglezvuk)).isChecked() == false) {
            prefs.edit().putBoolean(Constants.ZVUK, false).apply();
            ((SwitchCompat) findViewById(R.id.togglezvuk)).setChecked(false);
            zvuk = false;
        } else {
            prefs.edit().putBoolean(Constants.ZVUK, true).apply();
            ((SwitchCompat) findViewById(R.id.togglezvuk)).setChecked(true);
            zvuk = true;
        }
    }

    /**
     * Builds dataDir/databases/db.sqlite and copies the bundled asset only when that file is
     * absent, so an existing database is never overwritten here. IO errors are printed and
     * swallowed, so onCreate continues.
     */
    @SuppressLint("SdCardPath")
    private void checkDB() {
        try {
            String destPath = getApplicationInfo().dataDir + "/databases";
            String full_path = destPath + "/db.sqlite";
            File d = new File(destPath);
            File f = new File(full_path);
            // On first launch the databases folder may not exist yet; mkdirs creates it before the
            // copy opens a file inside it.
            if (!d.exists()) {
                d.mkdirs();
                d.createNewFile();

            }
            if (!f.exists()) {
                CopyDB(full_path);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the asset db.sqlite byte for byte into full_path in 1024-byte chunks; the loop stops
     * when read returns -1 at end of stream. The copy goes to a .tmp file that takes the name only
     * when complete, so a failed copy leaves no db.sqlite and the next launch copies again.
     */
    private void CopyDB(String full_path) throws IOException {
        // we open an new empty database
        OutputStream databaseOutput = new FileOutputStream(full_path + ".tmp");
        byte[] buffer = new byte[1024];
        int length;
        // open the asset database
        InputStream databaseInput = getAssets().open("db.sqlite");
        // Each chunk writes only length bytes, so a final partial buffer does not append stale
        // bytes left from the previous read.
        while ((length = databaseInput.read(buffer)) > 0) {
            databaseOutput.write(buffer, 0, length);
            databaseOutput.flush();
        }

        // The streams are closed only on the normal path; an IOException from read or write
        // propagates to checkDB, which prints it.
        databaseInput.close();
        databaseOutput.flush();
        databaseOutput.close();
        new File(full_path + ".tmp").renameTo(new File(full_path));
    }

    /**
     * Replaces db.sqlite with the body returned by the given URL once all of it has arrived; an
     * answer other than 200 or any exception leaves the old file and shows the sync error toast.
     */
    private void downloadFile(String dbUrl) {
        try {
            /**
             * Create a new URL object by passing the download link to this
             * function.
             */
            URL url = new URL(dbUrl);
            /**
             * Open a connection to this URL.
             */
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            /**
             * First set the connection request method to GET.
             */
            urlConnection.setRequestMethod("GET");
            // No request body is sent, only the GET response body is read.
            urlConnection.setDoOutput(false);
            /**
             * Connect to the server
             */
            urlConnection.connect();
            // The status is checked before any file is created, so a failed response never touches
            // the databases folder.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + urlConnection.getResponseCode());
            }

            String packageName = getPackageName();
            // The path is built from the fixed /data/data/ prefix and the package name, unlike
            // checkDB, which uses getApplicationInfo().dataDir.
            String destPath = DATAPATH + packageName + "/databases";
            String full_path = DATAPATH + packageName + "/databases/db.sqlite";
            File d = new File(destPath);
            File f = new File(full_path);
            if (!d.exists()) {
                d.mkdirs();
                d.createNewFile();

            }

            /**
             * Create a file by passing the path of the destination folder and
             * the destination file name to the constructor.
             */
            FileOutputStream fileOutput = new FileOutputStream(full_path + ".tmp");
            InputStream inputStream = urlConnection.getInputStream();
            byte[] buffer = new byte[1024];
            int bufferLength = 0;

            /**
             * Do loop the bytes to the OutPutStream.
             */
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fileOutput.write(buffer, 0, bufferLength);
                fileOutput.flush();
            }

            fileOutput.flush();

            fileOutput.close();
            // Renaming onto f replaces the old database only after the whole body has been written
            // and the stream closed.
            new File(full_path + ".tmp").renameTo(f);

        } catch (final Exception e) {
            showToast(R.string.error_sync);
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network, getActiveNetworkInfo returns null and the result is false.
     */
    public boolean isConnectedToNetwork(){
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()){
            return true;
        }
        return false;
    }

}
