/*
 * Base for the app's Robolectric tests. Before each test it sets the static state of app,
 * DataService, XCP and the billing checker back to a fresh start, and registers two fake content
 * providers. Tests then change settings only through settings(), which commits preferences and
 * calls app.applySettings, just as the screens do. Helpers add a purchase, license the app through
 * the real licence screen, make a tone playable, drain the main looper and count licence rows.
 */
package com.welrifen.dualsimringer;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.welrifen.billing.LicenseChecker;
import com.welrifen.billing.PurchaseInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Shared set-up: the app's static state back to a fresh start, and fake media and contacts providers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Media uris served by MediaStoreProvider below; the last segment is the id it uses for title
     * and path.
     */
    static final String TONE_1 = "content://media/internal/audio/media/1";
    static final String TONE_2 = "content://media/internal/audio/media/2";
    static final String CONTACT_TONE = "content://media/internal/audio/media/9";
    /**
     * The single number ContactsProvider knows; any other number gets no custom ringtone.
     */
    static final String CONTACT_NUMBER = "5551234";

    Context context;
    AudioManager audioManager;

    /**
     * Static fields are class state that a fresh application does not reset, so each one the tests
     * touch is set back here.
     */
    @Before
    public void resetState() {
        context = RuntimeEnvironment.getApplication();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        LicenseChecker.testPurchases.clear();
        MediaStoreProvider.inserted.clear();
        // -1 is the value the service holds when nothing is saved; CallTest checks it comes back
        // to -1 after a call ends.
        DataService.savedVolume = -1;
        DataService.savedNotificationVolume = -1;
        DataService.savedVibrateSetting = -1;
        DataService.smsRingtoneUri = null;
        DataService.ringtonePlayer = null;
        DataService.smsMuteTimer = null;
        DataService.lastCallNumber = "";
        XCP.smsTime = 0L;
        XCP.smsSimId = -1;
        app.suspended = app.bypassed = app.resetModeAfterCall = app.ringerMuted = false;
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
    }

    /** Stores settings as the screens do and reloads them into app. */
    void settings(Object... keysAndValues) {
        android.content.SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer) editor.putInt(key, (Integer) value);
            else if (value instanceof Long) editor.putLong(key, (Long) value);
            else editor.putString(key, (String) value);
        }
        // commit writes synchronously, so applySettings below reads the new values.
        editor.commit();
        app.applySettings();
    }

    /** A purchase is added to the billing stand-in, then the licence screen's check writes the row. */
    void license() {
        addPurchase();
        LicenseDialog dialog = Robolectric.buildActivity(LicenseDialog.class).setup().get();
        dialog.findViewById(R.id.main_dialog_third_button).performClick();
        assertFalse(app.licenseRequired);
    }

    /** Gives the media player the sound's media info, so the uri plays and opens as a ringtone. */
    void playable(String uri) {
        // Registers the uri with a 30000 ms duration and no preparation delay, so a player given
        // this uri can prepare and start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(uri)), new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    /** The only way a purchase reaches the billing stand-in: a test adds it. */
    void addPurchase() {
        // Product id, order id and package name of a single purchase; without this call a purchase
        // check finds nothing.
        LicenseChecker.testPurchases.add(new PurchaseInfo("dual_sim_ringer_key", "GPA.1234-5678", context.getPackageName()));
    }

    /**
     * Runs pending main looper tasks, so sent broadcasts and posted work finish before the next
     * assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every tblog row, of any type.
     */
    int rows() {
        Cursor cursor = app.db.rawQuery("SELECT count(*) FROM tblog", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /** Media store: audio type for every uri; title and _data from the uri's id; inserts kept. */
    public static class MediaStoreProvider extends ContentProvider {
        static final List<ContentValues> inserted = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "audio/ogg"; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String id = uri.getLastPathSegment();
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++)
                row[i] = projection[i].equals("title") ? "Tone " + id : projection[i].equals("_data") ? "/sdcard/Ringtones/tone" + id + ".ogg" : id;
            cursor.addRow(row);
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            // The new id is the number of inserts so far, so the first insert returns the table
            // uri with 1 appended.
            return ContentUris.withAppendedId(uri, inserted.size());
        }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Contacts: only CONTACT_NUMBER is a contact, with a ringtone of its own. */
    public static class ContactsProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"custom_ringtone"});
            if (CONTACT_NUMBER.equals(uri.getLastPathSegment()))
                cursor.addRow(new Object[]{CONTACT_TONE});
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
