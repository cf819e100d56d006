/*
 * Loads every setting from the default shared preferences into static fields that the receivers,
 * the service and the screens read directly. Start-up in onCreate must run in order: the instance
 * is set, the error log and crash handler are installed, the licence database is opened, settings
 * and locale are applied, the licence state is read, and only then is DataService started.
 * applySettings is called again whenever settings change. The licence state is trusted only when
 * the newest type 0 row's answer equals the SHA-256 digest of its own date and result, so an
 * edited row reads as unlicensed.
 */
package com.welrifen.dualsimringer;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Application: holds the settings loaded from the default shared preferences, the database with
 * the licence log, the log files and the licence state that the other classes read.
 */
public class app extends Application {
    /**
     * Tags passed to log as its tag argument; they appear verbatim in each log line.
     */
    public static final String TAG = "DSR";
    public static final String DEBUG = "DSR.debug";
    public static final String logTag = "DSR.license";
    public static final String logTarget = "DSR.xposed";

    /**
     * Null until onCreate runs; applySettings, log and showRateDialog all read preferences and
     * files through it.
     */
    private static app instance;
    public static SQLiteDatabase db;
    /**
     * Stays null if the file could not be opened, because onCreate swallows the IOException.
     */
    public static PrintWriter errorLog;

    public static boolean enabled = true;
    public static boolean callSim1 = true;
    public static boolean callSim2 = true;
    public static boolean smsSim1 = true;
    public static boolean smsSim2 = true;
    public static String callRingtone1;
    public static String callRingtone2;
    public static String smsRingtone1;
    public static String smsRingtone2;
    public static boolean volumeSim1Enabled;
    public static boolean volumeSim2Enabled;
    public static int volumeSim1;
    public static int volumeSim2;
    public static int callMode;
    public static int smsMode;
    public static int smsDuration = 15;
    public static boolean debug;
    public static boolean foregroundNotification;
    public static boolean skipContacts;
    public static boolean keepSilent;
    public static boolean restoreProfile;
    public static boolean xposedActive;
    public static boolean rated;
    public static long rateTime;
    public static boolean showSkipContacts;
    public static boolean showSupport;

    /**
     * These four are runtime flags: applySettings never loads them from preferences, so a reload
     * leaves them as they are.
     */
    public static boolean suspended;
    public static boolean bypassed;
    public static boolean resetModeAfterCall;
    public static boolean ringerMuted;

    /**
     * Starts as true and updateLicenseState resets it to true before reading, so any missing or
     * invalid row means unlicensed.
     */
    public static boolean licenseRequired = true;
    /**
     * Date of the accepted licence row, 0 when there is none.
     */
    public static long lastCheckTime;

    public static app getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: applySettings, called a few lines on, reads preferences and the audio
        // service through this instance.
        instance = this;
        try {
            // The file is opened in append mode, so errors from earlier runs are kept.
            errorLog = new PrintWriter(new FileWriter(new File(getFilesDir(), "DualSIMRingerlogerr.txt"), true));
        } catch (IOException e) {
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogger());
        db = openOrCreateDatabase("DualSIMRinger.db", MODE_PRIVATE, null);
        // Each row holds a result r, a row type, a date and an answer digest; updateLicenseState
        // reads only type 0 rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS tblog (r INTEGER, type INTEGER, date INTEGER, answer TEXT)");
        applySettings();
        // An empty pLanguage keeps the system locale.
        String language = PreferenceManager.getDefaultSharedPreferences(this).getString("pLanguage", "");
        if (!language.equals(""))
            setLocale(this, language);
        // Has to follow the table creation, since it queries tblog.
        updateLicenseState();
        startService(new Intent(this, DataService.class));
    }

    /**
     * Reloads every setting from the default shared preferences.
     */
    public static void applySettings() {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(instance);
        // Ring volume defaults to the stream maximum, so an unset pVolume1 or pVolume2 means full
        // volume.
        int maxRingVolume = ((AudioManager) instance.getSystemService(AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_RING);
        enabled = p.getBoolean("pEnabled", true);
        callSim1 = p.getBoolean("pCall1", true);
        callSim2 = p.getBoolean("pCall2", true);
        smsSim1 = p.getBoolean("pSMS1", true);
        smsSim2 = p.getBoolean("pSMS2", true);
        callRingtone1 = sound(p, "pCall1Sound");
        callRingtone2 = sound(p, "pCall2Sound");
        smsRingtone1 = sound(p, "pSMS1Sound");
        smsRingtone2 = sound(p, "pSMS2Sound");
        volumeSim1Enabled = p.getBoolean("pbVolume1", false);
        volumeSim2Enabled = p.getBoolean("pbVolume2", false);
        volumeSim1 = p.getInt("pVolume1", maxRingVolume);
        volumeSim2 = p.getInt("pVolume2", maxRingVolume);
        // Both modes are stored as strings and parsed here; the default "0" gives mode 0.
        callMode = Integer.parseInt(p.getString("pMode", "0"));
        smsMode = Integer.parseInt(p.getString("pSMSMode", "0"));
        smsDuration = p.getInt("pMuteSMSTime", 15);
        debug = p.getBoolean("pDebug", false);
        foregroundNotification = p.getBoolean("pForeground", false);
        skipContacts = p.getBoolean("pSkipContacts", false);
        keepSilent = p.getBoolean("pKeepSilent", false);
        restoreProfile = p.getBoolean("pRestoreProfile", false);
        xposedActive = p.getBoolean("pXposed", false);
        rated = p.getBoolean("pnrate", false);
        rateTime = p.getLong("pdrate", 0L);
        // Skip contacts is offered in mode 0 too while the Xposed hook is active, since XCP applies
        // it there; the support button exports the logs, so it shows while debug logging is on.
        showSkipContacts = xposedActive;
        showSupport = debug;
    }

    /**
     * An empty sound ("" is also what picking silent stores) is held as null, which AppReceiver and
     * XCP take as no sound of the app's own.
     */
    private static String sound(SharedPreferences p, String key) {
        String uri = p.getString(key, "");
        return uri.equals("") ? null : uri;
    }

    /**
     * Appends a timestamped line to the log file while debug logging is on.
     */
    public static synchronized void log(String tag, String msg) {
        // Returns quietly while debug is off or before onCreate has set the instance.
        if (!debug || instance == null)
            return;
        // Opens and closes the file in append mode on every call; the method is synchronized so
        // lines from concurrent callers are never interleaved.
        try (FileWriter writer = new FileWriter(new File(instance.getFilesDir(), "DualSIMRingerlog.txt"), true)) {
            // Lines start with day.month and a time to the millisecond, followed by the tag and
            // message, as the log test's pattern checks.
            String time = new SimpleDateFormat("dd.MM HH:mm:ss.SSS", Locale.ENGLISH).format(System.currentTimeMillis());
            writer.write(time + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
        }
    }

    /**
     * Changes both the JVM default locale and the configuration of the given context's resources,
     * so strings loaded afterwards use the chosen language.
     */
    public static void setLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static void showRateDialog(Activity activity) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(instance);
        Dialog dialog = new Dialog(activity);
        dialog.setTitle(R.string.about_rate);
        dialog.setContentView(R.layout.rate);
        // The three listeners share the same preferences and dialog, so each can store its answer
        // and close the prompt.
        dialog.findViewById(R.id.rate_now).setOnClickListener(new RateNowListener(preferences, dialog));
        dialog.findViewById(R.id.rate_later).setOnClickListener(new RateLaterListener(preferences, dialog));
        dialog.findViewById(R.id.rate_never).setOnClickListener(new RateDismissListener(preferences, dialog));
        dialog.show();
    }

    /**
     * One-way digest of a licence row's date and result; a row is accepted only with this answer.
     */
    public static String signAnswer(String date, int r) {
        try {
            // Hashes the text date, a colon and r: for a date of 1000 and r of 1, the input is the
            // string "1000:1".
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((date + ":" + r).getBytes(StandardCharsets.UTF_8));
            // The positive BigInteger drops leading zero bytes, and %064x pads back to 64 hex
            // digits, so every answer has the same length.
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reads the newest licence row; only a row whose answer matches its date and result counts.
     */
    public static void updateLicenseState() {
        // Reset first, so a failed or empty query never leaves an earlier licensed state in place.
        licenseRequired = true;
        lastCheckTime = 0;
        // Newest date wins, and rowid breaks ties between rows written with the same date.
        Cursor cursor = db.rawQuery("SELECT r, date, answer FROM tblog WHERE type = ? ORDER BY date DESC, rowid DESC LIMIT 1",
                new String[]{"0"});
        try {
            // The date is turned back into text before hashing, matching the string form
            // signAnswer is given; changing either r or the date without a new answer makes the
            // comparison fail.
            if (cursor.moveToFirst() && signAnswer(String.valueOf(cursor.getLong(1)), cursor.getInt(0)).equals(cursor.getString(2))) {
                // Only r equal to 1 licenses; any other result keeps the licence required even
                // when its answer is valid.
                licenseRequired = cursor.getInt(0) != 1;
                lastCheckTime = cursor.getLong(1);
            }
        } finally {
            // Closed in finally so the cursor is released even when a column read throws.
            cursor.close();
        }
    }
}
