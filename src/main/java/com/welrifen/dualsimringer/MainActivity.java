/*
 * Main screen for per-SIM sound settings. It loads the default shared preferences and shows the
 * chosen call and SMS sound titles for SIM 1 and SIM 2. Check boxes, volume bars and sound buttons
 * are bound to listener classes. A ringtone picker's result comes back to onActivityResult with
 * request code 11, 12, 21 or 22. The picked URI is saved under the matching key, settings are
 * reapplied through app.applySettings and all four titles are refreshed. At start the screen shows
 * a purchase-or-exit dialog when a license is required, and otherwise it may show the rating
 * prompt.
 */
package com.welrifen.dualsimringer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

public class MainActivity extends Activity {
    /**
     * Default shared preferences of the application context, holding the sound URIs, toggles,
     * boost flags and volumes read in onCreate.
     */
    SharedPreferences preferences;
    private Button call1SoundButton;
    private Button call2SoundButton;
    private Button sms1SoundButton;
    private Button sms2SoundButton;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes from 100 up belong to other screens and are only passed on.
        if ((resultCode == RESULT_OK) && (requestCode < 100)) {
            // A null picked URI, which the ringtone picker returns for silence, is stored as the
            // empty string.
            Uri pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            String soundUri = pickedUri != null ? pickedUri.toString() : "";
            String key = "";
            // Request codes: 11/12 = SIM 1 call/SMS, 21/22 = SIM 2 call/SMS
            switch (requestCode) {
                case 11:
                    key = "pCall1Sound";
                    break;
                case 12:
                    key = "pSMS1Sound";
                    break;
                case 21:
                    key = "pCall2Sound";
                    break;
                case 22:
                    key = "pSMS2Sound";
                    break;
                default:
                    break;
            }
            // commit writes synchronously, so the new value is stored before applySettings runs.
            this.preferences.edit().putString(key, soundUri).commit();
            app.applySettings();
            // All four titles are refreshed, not only the changed one, each from its stored URI
            // string.
            this.call1SoundText.setText(SimUtils.getRingtoneTitle(Uri.parse(this.preferences.getString("pCall1Sound", ""))));
            this.call2SoundText.setText(SimUtils.getRingtoneTitle(Uri.parse(this.preferences.getString("pCall2Sound", ""))));
            this.sms1SoundText.setText(SimUtils.getRingtoneTitle(Uri.parse(this.preferences.getString("pSMS1Sound", ""))));
            this.sms2SoundText.setText(SimUtils.getRingtoneTitle(Uri.parse(this.preferences.getString("pSMS2Sound", ""))));
        }
        // super is called for every result, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private TextView call1SoundText;
    private TextView call2SoundText;
    private TextView sms1SoundText;
    private TextView sms2SoundText;
    private CheckBox enabledBox;
    private CheckBox call1Box;
    private CheckBox call2Box;
    private CheckBox sms1Box;
    private CheckBox sms2Box;
    private SeekBar volume1Bar;
    private SeekBar volume2Bar;
    private CheckBox volumeBoost1Box;
    private CheckBox volumeBoost2Box;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Must be loaded before any widget below reads its initial state.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        this.call1SoundButton = findViewById(R.id.main_b_sound_1);
        this.call2SoundButton = findViewById(R.id.main_b_sound_2);
        this.sms1SoundButton = findViewById(R.id.main_b_sound_3);
        this.sms2SoundButton = findViewById(R.id.main_b_sound_4);
        this.call1SoundText = findViewById(R.id.main_cb_sound_1);
        this.call2SoundText = findViewById(R.id.main_cb_sound_2);
        this.sms1SoundText = findViewById(R.id.main_cb_sound_3);
        this.sms2SoundText = findViewById(R.id.main_cb_sound_4);
        this.call1SoundText.setTextColor(Color.BLACK);
        this.call2SoundText.setTextColor(Color.BLACK);
        this.sms1SoundText.setTextColor(Color.BLACK);
        this.sms2SoundText.setTextColor(Color.BLACK);
        // A key that was never set gives the empty string, which is parsed and passed to
        // getRingtoneTitle like any other URI.
        this.call1SoundText.setText(SimUtils.getRingtoneTitle(Uri.parse(this.preferences.getString("pCall1Sound", ""))));
        this.call2SoundText.setText(SimUtils.getRingtoneTitle(Uri.parse(this.preferences.getString("pCall2Sound", ""))));
        this.sms1SoundText.setText(SimUtils.getRingtoneTitle(Uri.parse(this.preferences.getString("pSMS1Sound", ""))));
        this.sms2SoundText.setText(SimUtils.getRingtoneTitle(Uri.parse(this.preferences.getString("pSMS2Sound", ""))));

        this.enabledBox = findViewById(R.id.main_chb_disabled);
        // Each state is set before its listener is attached, so restoring a stored value does not
        // fire the listener; these toggles default to on, the boost boxes below to off.
        this.enabledBox.setChecked(this.preferences.getBoolean("pEnabled", true));
        this.enabledBox.setOnCheckedChangeListener(new PrefEnabledToggleListener(this));
        this.call1Box = findViewById(R.id.main_chb_call_1);
        this.call1Box.setChecked(this.preferences.getBoolean("pCall1", true));
        this.call1Box.setOnCheckedChangeListener(new PrefCall1ToggleListener(this));
        this.call2Box = findViewById(R.id.main_chb_call_2);
        this.call2Box.setChecked(this.preferences.getBoolean("pCall2", true));
        this.call2Box.setOnCheckedChangeListener(new PrefCall2ToggleListener(this));
        this.sms1Box = findViewById(R.id.main_chb_sms_1);
        this.sms1Box.setChecked(this.preferences.getBoolean("pSMS1", true));
        this.sms1Box.setOnCheckedChangeListener(new PrefSms1ToggleListener(this));
        this.sms2Box = findViewById(R.id.main_chb_sms_2);
        this.sms2Box.setChecked(this.preferences.getBoolean("pSMS2", true));
        this.sms2Box.setOnCheckedChangeListener(new PrefSms2ToggleListener(this));
        this.call1SoundButton.setOnClickListener(new PickCall1SoundListener(this));
        this.sms1SoundButton.setOnClickListener(new PickSms1SoundListener(this));
        this.call2SoundButton.setOnClickListener(new PickCall2SoundListener(this));
        this.sms2SoundButton.setOnClickListener(new PickSms2SoundListener(this));

        this.volumeBoost1Box = findViewById(R.id.main_chb_boost_1);
        this.volumeBoost1Box.setChecked(this.preferences.getBoolean("pbVolume1", false));
        this.volumeBoost1Box.setOnCheckedChangeListener(new PrefVolume1ToggleListener(this));

        this.volumeBoost2Box = findViewById(R.id.main_chb_boost_2);
        this.volumeBoost2Box.setChecked(this.preferences.getBoolean("pbVolume2", false));
        this.volumeBoost2Box.setOnCheckedChangeListener(new PrefVolume2ToggleListener(this));

        AudioManager audioManager = (AudioManager) app.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        this.volume1Bar = findViewById(R.id.main_sb_volume_1);
        // Both bars span the device's ring-volume range, for example 0 to 7.
        this.volume1Bar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
        // With no stored value the bar starts full; a stored value above the max is clamped by the
        // SeekBar.
        this.volume1Bar.setProgress(this.preferences.getInt("pVolume1", this.volume1Bar.getMax()));
        this.volume1Bar.setOnSeekBarChangeListener(new PrefVolume1SeekListener(this));

        this.volume2Bar = findViewById(R.id.main_sb_volume_2);
        this.volume2Bar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
        // The default uses volume1Bar's max, which equals volume2Bar's because both come from the
        // same ring stream.
        this.volume2Bar.setProgress(this.preferences.getInt("pVolume2", this.volume1Bar.getMax()));
        this.volume2Bar.setOnSeekBarChangeListener(new PrefVolume2SeekListener(this));

        // When a license is required, the dialog offers buying or cancelling, and the rating
        // prompt is not considered.
        if (app.licenseRequired) {
            AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);
            exitDialog.setMessage(R.string.licsnse_requiered_exit);
            exitDialog.setPositiveButton(R.string.buttonBuy, new BuyClickListener(this));
            exitDialog.setNeutralButton(android.R.string.cancel, new ExitDialogClickListener(this));
            AlertDialog alertDialog = exitDialog.create();
            alertDialog.show();
        } else {
            boolean purchased = !app.licenseRequired;
            // Ask for a rating at most once a week until the user has rated
            if (!app.rated && System.currentTimeMillis() - app.rateTime > DateUtils.WEEK_IN_MILLIS) {
                try {
                    // A failure while showing the rating dialog is ignored so the main screen
                    // still opens.
                    app.showRateDialog(this);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean isOk = false;
        // Only the settings item is handled here, by opening PrefAct; other items go to the
        // default handling.
        switch (menuItem.getItemId()) {
            default:
                isOk = super.onOptionsItemSelected(menuItem);
                break;
            case R.id.action_settings:
                Intent startActivityIntent = new Intent(this, PrefAct.class);
                startActivity(startActivityIntent);
                isOk = true;
                break;
        }
        return isOk;
    }
}
