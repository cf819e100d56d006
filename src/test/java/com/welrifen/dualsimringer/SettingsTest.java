/*
 * Drives the PrefAct preference screen as a user would, by clicking rows of its list and the
 * dialogs they open, then checks the stored preferences, the app fields and changes to the screen
 * itself. tap finds a preference's row by identity in the root adapter, and choose builds on it to
 * click an item in the list dialog that follows. After each click the main looper is idled, so
 * posted work and dialogs settle before the asserts run.
 */
package com.welrifen.dualsimringer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppTestBase {

    private PrefAct settingsScreen() {
        return Robolectric.buildActivity(PrefAct.class).setup().get();
    }

    /** Taps the preference in the screen's list, as a user does. */
    private void tap(PrefAct screen, String key) {
        // Row positions shift as entries such as pSkipContacts appear or vanish, so the row is
        // found by comparing each adapter item with findPreference, not by a fixed index. If the
        // key is absent from the screen, nothing is clicked.
        ListAdapter adapter = screen.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) == screen.findPreference(key))
                screen.getListView().performItemClick(null, i, i);
        idle();
    }

    /**
     * item is the zero-based position in the list dialog, so choose(screen, "pMode", 1) clicks its
     * second entry.
     */
    private void choose(PrefAct screen, String key, int item) {
        tap(screen, key);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    @Test
    public void modeOneShowsSkipContactsAndModeZeroHidesIt() {
        PrefAct screen = settingsScreen();
        // With default settings, neither pSkipContacts nor pBuy is on the screen at first.
        assertNull(screen.findPreference("pSkipContacts"));
        assertNull(screen.findPreference("pBuy"));
        choose(screen, "pMode", 1);
        assertEquals(1, app.callMode);
        assertNotNull(screen.findPreference("pSkipContacts"));
        choose(screen, "pMode", 0);
        assertNull(screen.findPreference("pSkipContacts"));

        // With pXposed stored as true, a newly built screen shows pSkipContacts even though pMode
        // was last set to 0.
        settings("pXposed", true);
        assertNotNull(settingsScreen().findPreference("pSkipContacts"));
    }

    @Test
    public void muteSmsTimeDialogStoresTheValueAndShowsItInTheSummary() {
        PrefAct screen = settingsScreen();
        tap(screen, "pMuteSMSTime");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar)).setProgress(29);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(30, PreferenceManager.getDefaultSharedPreferences(context).getInt("pMuteSMSTime", -1));
        assertEquals(30, app.smsDuration);
        assertEquals("30 s", screen.findPreference("pMuteSMSTime").getSummary().toString());
    }

    @Test
    public void foregroundRestartsTheServiceAndLanguageSetsTheLocale() {
        PrefAct screen = settingsScreen();
        // Clearing the recorded services first means the next check sees only the start caused by
        // the tap, not any recorded earlier.
        shadowOf(app.getInstance()).clearStartedServices();
        tap(screen, "pForeground");
        assertTrue(app.foregroundNotification);
        assertEquals(DataService.class.getName(), shadowOf(app.getInstance()).getNextStartedService().getComponent().getClassName());

        // Item 2 of pLanguage switches the context to German. Item 0 goes back to the system
        // locale, which is compared with Resources.getSystem().
        choose(screen, "pLanguage", 2);
        assertEquals("de", context.getResources().getConfiguration().locale.getLanguage());
        choose(screen, "pLanguage", 0);
        assertEquals(Resources.getSystem().getConfiguration().locale.getLanguage(),
                context.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void debugOffOffersToClearBothLogs() {
        // With pDebug on, app.log must create both the log file and the error file, so the clear
        // step has something to delete.
        settings("pDebug", true);
        app.log(app.TAG, "line");
        File log = new File(context.getFilesDir(), "DualSIMRingerlog.txt");
        File errors = new File(context.getFilesDir(), "DualSIMRingerlogerr.txt");
        assertTrue(log.exists() && errors.exists());
        PrefAct screen = settingsScreen();
        // Tapping pDebug switches it off and must first ask whether to clear. Confirming deletes
        // both files and leaves app.debug false.
        tap(screen, "pDebug");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context.getString(R.string.dialog_clear_msg), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(log.exists() || errors.exists());
        assertFalse(app.debug);
    }

    @Test
    public void restartAndFinishBroadcastsReachTheScreen() {
        PrefAct screen = settingsScreen();
        // The restart action, which carries this screen's class name, finishes the screen and
        // starts a new PrefAct. The finish action only closes the screen.
        context.sendBroadcast(new Intent("com.welrifen.dualsimringer.restart.PrefAct"));
        idle();
        assertTrue(screen.isFinishing());
        assertEquals(PrefAct.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        PrefAct other = settingsScreen();
        context.sendBroadcast(new Intent("com.welrifen.dualsimringer.finish"));
        idle();
        assertTrue(other.isFinishing());
    }

    /**
     * Runs the whole add flow: the tap opens an audio picker with request code 100, the picked URI
     * comes back as the result data, and the follow-up dialog's two boxes set the ringtone and
     * notification flags before OK.
     */
    private void addRingtone(PrefAct screen, String picked, boolean ringtone, boolean notification) {
        tap(screen, "pAddRingtone");
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);
        assertEquals("audio/*", pick.intent.getType());
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.chb_ringtone)).setChecked(ringtone);
        ((CheckBox) dialog.findViewById(R.id.chb_notificaions)).setChecked(notification);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void addRingtoneResolvesFileAndContentUrisAndWritesTheChosenFlags() {
        PrefAct screen = settingsScreen();
        addRingtone(screen, "file:///sdcard/Music/song.mp3", true, false);
        addRingtone(screen, "content://media/external/audio/media/5", false, true);
        addRingtone(screen, "file:///sdcard/Music/other.mp3", false, false);
        // The third add has both boxes off and inserts nothing, so two rows are recorded. A file
        // URI gives its path as _data and its file name as title. The content URI is turned into a
        // file path before insert: here media 5 becomes /sdcard/Ringtones/tone5.ogg.
        assertEquals(2, MediaStoreProvider.inserted.size());
        ContentValues song = MediaStoreProvider.inserted.get(0);
        assertEquals("/sdcard/Music/song.mp3", song.getAsString("_data"));
        assertEquals("song.mp3", song.getAsString("title"));
        assertTrue(song.getAsBoolean("is_ringtone"));
        assertFalse(song.getAsBoolean("is_notification"));
        ContentValues tone = MediaStoreProvider.inserted.get(1);
        assertEquals("/sdcard/Ringtones/tone5.ogg", tone.getAsString("_data"));
        assertFalse(tone.getAsBoolean("is_ringtone"));
        assertTrue(tone.getAsBoolean("is_notification"));
    }
}
