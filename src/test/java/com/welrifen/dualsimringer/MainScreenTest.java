/*
 * Drives MainActivity under Robolectric and checks that its widgets, ringtone pickers and rating
 * dialog write the shared preferences and the app fields that other code reads. Each test builds a
 * fresh activity through mainScreen, so the settings given beforehand are what the screen loads.
 * Preference reads go to the default SharedPreferences of the test context, the same store that
 * the asserts show the screen writing to. The rate prompt tests treat pdrate as a millisecond time
 * stamp and move it against multiples of DAY.
 */
package com.welrifen.dualsimringer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTestBase {
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. The long suffix keeps the
     * multiplication in long arithmetic.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * setup() runs create, start and resume and makes the activity visible, so work done on
     * creation, such as showing the rate prompt, is finished when this returns.
     */
    private MainActivity mainScreen() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Test
    public void launcherStartsTheAppWithItsStoredSettings() {
        // pCall1 and pVolume2 are left unset, so the checked first box and the progress of 7
        // asserted below are the screen's defaults for missing keys.
        settings("pCall2", false, "pVolume1", 4);
        // The package's launcher intent starts the activity as a tap on the icon would, so app
        // start-up also runs: the crash handler install and the DataService start asserted next.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashLogger);
        assertEquals(DataService.class.getName(), shadowOf(app.getInstance()).getNextStartedService().getComponent().getClassName());
        assertEquals(0, rows());
        assertTrue(((CheckBox) main.findViewById(R.id.main_chb_call_1)).isChecked());
        assertFalse(((CheckBox) main.findViewById(R.id.main_chb_call_2)).isChecked());
        assertEquals(4, ((SeekBar) main.findViewById(R.id.main_sb_volume_1)).getProgress());
        assertEquals(7, ((SeekBar) main.findViewById(R.id.main_sb_volume_2)).getProgress());
    }

    @Test
    public void switchesAndBarsStoreTheirKeysAndTheAppFollows() {
        license();
        MainActivity main = mainScreen();
        int[] boxes = {R.id.main_chb_disabled, R.id.main_chb_call_1, R.id.main_chb_call_2, R.id.main_chb_sms_1, R.id.main_chb_sms_2,
                R.id.main_chb_boost_1, R.id.main_chb_boost_2};
        String[] keys = {"pEnabled", "pCall1", "pCall2", "pSMS1", "pSMS2", "pbVolume1", "pbVolume2"};
        // Each click toggles the box from its loaded state. The preference is read with the
        // opposite of the box as its default, so a key that was never written fails the assert
        // instead of matching by chance.
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = main.findViewById(boxes[i]);
            box.performClick();
            assertEquals(keys[i], box.isChecked(), preferences().getBoolean(keys[i], !box.isChecked()));
        }
        // The app fields follow the stored keys at once: after one click each, the enabled and
        // route flags read false and both boost flags read true.
        assertFalse(app.enabled || app.callSim1 || app.callSim2 || app.smsSim1 || app.smsSim2);
        assertTrue(app.volumeSim1Enabled && app.volumeSim2Enabled);
        ((SeekBar) main.findViewById(R.id.main_sb_volume_1)).setProgress(3);
        ((SeekBar) main.findViewById(R.id.main_sb_volume_2)).setProgress(2);
        // setProgress called from code still fires the bar's change listener, so both volumes
        // reach the preferences and the app without a user drag.
        assertEquals(3, preferences().getInt("pVolume1", -1));
        assertEquals(2, preferences().getInt("pVolume2", -1));
        assertEquals(3, app.volumeSim1);
        assertEquals(2, app.volumeSim2);

        // The settings menu item must open PrefAct. getNextStartedActivity consumes the intent it
        // returns.
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(PrefAct.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void soundButtonsPickAndStoreEachSimsSound() {
        license();
        MainActivity main = mainScreen();
        int[] buttons = {R.id.main_b_sound_1, R.id.main_b_sound_2, R.id.main_b_sound_3, R.id.main_b_sound_4};
        int[] texts = {R.id.main_cb_sound_1, R.id.main_cb_sound_2, R.id.main_cb_sound_3, R.id.main_cb_sound_4};
        // The tens digit is the SIM and the units digit the kind, 1 for call and 2 for SMS. For
        // example, 12 is the SMS sound of SIM 1 and 21 is the call sound of SIM 2.
        int[] codes = {11, 21, 12, 22};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION,
                RingtoneManager.TYPE_NOTIFICATION};
        String[] keys = {"pCall1Sound", "pCall2Sound", "pSMS1Sound", "pSMS2Sound"};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
            assertEquals(codes[i], picker.requestCode);
            assertEquals(types[i], picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1));
            // Tones 20 to 23 give each button its own URI, and the label must then read "Tone"
            // followed by the same number.
            Uri tone = Uri.parse("content://media/internal/audio/media/" + (20 + i));
            playable(tone.toString());
            // receiveResult hands the picker's answer to onActivityResult with the request code
            // recorded for that intent.
            shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
            assertEquals(tone.toString(), preferences().getString(keys[i], ""));
            assertEquals("Tone " + (20 + i), ((TextView) main.findViewById(texts[i])).getText().toString());
        }
        // After the loop, the app field for SIM 2's call sound holds tone 21, which the second
        // button stored.
        assertEquals("content://media/internal/audio/media/21", app.callRingtone2);

        // Reopening the fourth picker must preselect the stored tone 23. A null pick, which is the
        // picker's "silent" choice, must then store an empty string and clear the label.
        main.findViewById(R.id.main_b_sound_4).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Uri.parse("content://media/internal/audio/media/23"), picker.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, (Uri) null));
        // The null default makes this fail if the key were removed instead of set to an empty
        // string.
        assertEquals("", preferences().getString("pSMS2Sound", null));
        assertEquals("", ((TextView) main.findViewById(R.id.main_cb_sound_4)).getText().toString());
    }

    @Test
    public void ratePromptButtonsStoreTheChoiceAndClose() {
        license();
        int[] buttons = {R.id.rate_now, R.id.rate_later, R.id.rate_never};
        // "Rate now" and "never" both mark the app as rated, while "later" does not. All three
        // write a fresh pdrate stamp.
        boolean[] rated = {true, false, true};
        for (int i = 0; i < buttons.length; i++) {
            // pnrate is reset to false and pdrate to 0 before each round. A zero stamp lies far
            // more than a week back, so the prompt is due again.
            settings("pnrate", false, "pdrate", 0L);
            long before = System.currentTimeMillis();
            mainScreen();
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            prompt.findViewById(buttons[i]).performClick();
            assertFalse(prompt.isShowing());
            assertEquals(rated[i], preferences().getBoolean("pnrate", false));
            assertEquals(rated[i], app.rated);
            // pdrate must be no earlier than the time taken before the screen was built, which
            // shows that the tap wrote a new stamp.
            assertTrue(preferences().getLong("pdrate", 0) >= before);
        }
        // Across the three rounds exactly one activity is recorded on the application, a market
        // details link for this package. The following lookup returning null shows that no second
        // one was started.
        Intent store = shadowOf(app.getInstance()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + context.getPackageName()), store.getData());
        assertEquals(null, shadowOf(app.getInstance()).getNextStartedActivity());
    }

    @Test
    public void ratePromptWaitsAWeekAndStopsOnceRated() {
        license();
        // Six days back is less than a week, so no dialog appears. Eight days back passes the week
        // and one dialog is shown.
        settings("pdrate", System.currentTimeMillis() - 6 * DAY);
        mainScreen();
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        settings("pdrate", System.currentTimeMillis() - 8 * DAY);
        mainScreen();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // The shown-dialog count is cumulative, so it staying at 1 means a true pnrate stops the
        // prompt even though the eight-day-old stamp is still stored.
        settings("pnrate", true);
        mainScreen();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
