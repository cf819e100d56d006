/*
 * Checks XCP's answers through its content-provider authority. query asserts that every read
 * returns one row with one column and leaves the cursor on that row. sound asks /get for a SIM
 * index and a kind, 1 for call and 2 for SMS, and reads the string answer. Other tests cover when
 * /get answers empty, storing and reading SMS parameters, the logging paths, and how the first
 * query changes stored modes.
 */
package com.welrifen.dualsimringer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Queries XCP through the content resolver under the manifest's authority, as the Xposed hook does. */
public class XcpTest extends AppTestBase {
    static final String PROVIDER = "content://com.welrifen.dualsimringer.XCP";

    private Cursor query(String path, String... args) {
        // Arguments travel as selectionArgs. Projection, selection and sort order are left null.
        Cursor cursor = context.getContentResolver().query(Uri.parse(PROVIDER + path), null, null, args, null);
        assertEquals(1, cursor.getCount());
        assertEquals(1, cursor.getColumnCount());
        cursor.moveToFirst();
        return cursor;
    }

    private String sound(int sim, int type) {
        return query("/get", String.valueOf(sim), String.valueOf(type)).getString(0);
    }

    @Test
    public void getAnswersEachSimsCallAndSmsSound() {
        settings("pCall1Sound", TONE_1, "pCall2Sound", TONE_2, "pSMS1Sound", "content://s/1", "pSMS2Sound", "content://s/2");
        assertEquals(TONE_1, sound(0, 1));
        assertEquals(TONE_2, sound(1, 1));
        assertEquals("content://s/1", sound(0, 2));
        assertEquals("content://s/2", sound(1, 2));
        // Kind 3 and SIM index 2 fall outside the known values, and both answer an empty string
        // rather than failing.
        assertEquals("", sound(0, 3));
        assertEquals("", sound(2, 1));
    }

    @Test
    public void getAnswersEmptyWhenSwitchedOffBypassedDisabledOrSkipped() {
        // pCall1 false blanks SIM 1's call sound and pSMS2 false blanks SIM 2's SMS sound, even
        // though both sounds are stored.
        settings("pCall1Sound", TONE_1, "pCall2Sound", TONE_2, "pSMS2Sound", TONE_2, "pCall1", false, "pSMS2", false);
        assertEquals("", sound(0, 1));
        assertEquals("", sound(1, 2));
        // app.bypassed, and then pEnabled false, each blank an answer that would otherwise be
        // given. bypassed is reset so that the next case tests pEnabled alone.
        app.bypassed = true;
        assertEquals("", sound(1, 1));
        app.bypassed = false;
        settings("pEnabled", false);
        assertEquals("", sound(1, 1));

        settings("pEnabled", true, "pSkipContacts", true);
        license();
        // The service is created before any ringing state is set. With pSkipContacts on, a call
        // from CONTACT_NUMBER answers empty, while 111 gets TONE_2.
        Robolectric.buildService(DataService.class).create();
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, CONTACT_NUMBER);
        assertEquals("", sound(1, 1));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "111");
        assertEquals(TONE_2, sound(1, 1));
    }

    @Test
    public void smsParamsAreStoredAndReadBack() {
        ContentValues values = new ContentValues();
        // On read-back the columns come in the order SMStime then SMSsimId, as getLong(0) and
        // getInt(1) expect.
        values.put("SMStime", 1234567L);
        values.put("SMSsimId", 1);
        context.getContentResolver().insert(Uri.parse(PROVIDER + "/smsparams"), values);
        Cursor cursor = context.getContentResolver().query(Uri.parse(PROVIDER + "/smsparams"), null, null, null, null);
        cursor.moveToFirst();
        assertEquals(1, cursor.getCount());
        assertEquals(1234567L, cursor.getLong(0));
        assertEquals(1, cursor.getInt(1));
    }

    @Test
    public void doLogFollowsDebugAndXlogWritesTheHooksLine() throws Exception {
        // doLog answers 1 or 0 following pDebug. Lines sent to xlog land in the app's log file
        // with the prefix "x##:".
        assertEquals(0, query("/doLog").getInt(0));
        settings("pDebug", true);
        assertEquals(1, query("/doLog").getInt(0));
        ContentValues values = new ContentValues();
        values.put("msg", "hook line");
        context.getContentResolver().insert(Uri.parse(PROVIDER + "/xlog"), values);
        String log = new String(Files.readAllBytes(new File(context.getFilesDir(), "DualSIMRingerlog.txt").toPath()));
        assertTrue(log.contains("x##:hook line"));
    }

    @Test
    public void firstQueryMarksTheHookActiveAndClearsAStaleMode() {
        settings("pMode", "1", "pSMSMode", "1");
        // With savedVolume at 4, the first query marks the hook active in both pXposed and the
        // app, keeps callMode 1, and reports the ringer as muted.
        DataService.savedVolume = 4;
        sound(0, 1);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pXposed", false));
        assertTrue(app.xposedActive);
        assertEquals(1, app.callMode);
        assertTrue(app.ringerMuted);

        // With savedVolume at -1, the next query resets both stored modes to "0" and the app's
        // modes to 0.
        DataService.savedVolume = -1;
        sound(0, 1);
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(context).getString("pMode", ""));
        assertEquals("0", PreferenceManager.getDefaultSharedPreferences(context).getString("pSMSMode", ""));
        assertEquals(0, app.callMode);
        assertEquals(0, app.smsMode);
    }
}
