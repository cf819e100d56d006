/*
 * Settings screen built from the preferences XML. Every shared-preference change reapplies the app
 * settings; the foreground flag also starts the data service, and the language also resets the
 * locale. The mode list shows or hides the skip-contacts option, and turning debug logging off
 * offers to delete the log files. A file pick returning with request code 100 is resolved to a
 * file path and shown in a dialog, where the user picks ringtone and/or notification before
 * AddRingtoneListener stores it. Restart and finish broadcast receivers are registered in onCreate
 * and released in onDestroy.
 */
package com.welrifen.dualsimringer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.welrifen.custompref.SeekBarPreference;

public class PrefAct extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {
    /**
     * Default preferences of the application object; onSharedPreferenceChanged reads the language
     * from it.
     */
    private SharedPreferences preferences;
    private Preference addRingtonePref;
    private ListPreference modePref;
    private Preference aboutPref;
    private Preference buyPref;
    private SeekBarPreference muteSmsTimePref;
    private CheckBoxPreference debugPref;
    private CheckBoxPreference skipContactsPref;
    private BroadcastReceiver finishReceiver = new FinishReceiver(this);
    private BroadcastReceiver restartReceiver = new RestartReceiver(this);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Set only for media-provider documents, from the type part of the document id.
        Uri contentUri = null;
        // Only request code 100 with RESULT_OK is handled; any exception cancels the add dialog and
        // is logged.
        if ((resultCode == RESULT_OK) && (requestCode == 100))
            try {
                Uri pickedUri = intent.getData();
                app.log(app.logTag, "AddRingtone, uri=" + pickedUri.toString());
                // Resolve the picked document to a file system path
                String path;
                // Document URIs on API 19 and later are resolved by provider authority (external
                // storage, downloads or media); other URIs are resolved by scheme.
                if (Build.VERSION.SDK_INT >= 19
                        && (DocumentsContract.isDocumentUri(this, pickedUri))) {
                    if ("com.android.externalstorage.documents".equals(pickedUri.getAuthority())) {
                        // External-storage ids have the form volume:relative path, so
                        // primary:Music/a.mp3 gives the external storage directory plus
                        // /Music/a.mp3; other volumes give a null path.
                        String[] parts = DocumentsContract.getDocumentId(pickedUri).split(":");
                        if ("primary".equalsIgnoreCase(parts[0]))
                            path = Environment.getExternalStorageDirectory() + "/" + parts[1];
                        else
                            path = null;
                    } else if ("com.android.providers.downloads.documents".equals(pickedUri.getAuthority())) {
                        String documentId = DocumentsContract.getDocumentId(pickedUri);
                        // The downloads document id must be numeric; a non-numeric id throws
                        // NumberFormatException, the catch below logs it, and no dialog is shown.
                        Uri downloadUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId).longValue());
                        path = SimUtils.getDataPath(this, downloadUri, null, null);
                    } else if ("com.android.providers.media.documents".equals(pickedUri.getAuthority())) {
                        // Media ids have the form type:row id, so audio:42 queries the audio table
                        // with _id=42; an unknown type leaves contentUri null.
                        String[] parts = DocumentsContract.getDocumentId(pickedUri).split(":");
                        String type = parts[0];
                        if ("image".equals(type))
                            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        else if ("video".equals(type))
                            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        else if ("audio".equals(type))
                            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                        path = SimUtils.getDataPath(this, contentUri, "_id=?", new String[]{parts[1]});
                    } else {
                        path = null;
                    }
                } else if ("content".equalsIgnoreCase(pickedUri.getScheme())) {
                    path = SimUtils.getDataPath(this, pickedUri, null, null);
                } else if ("file".equalsIgnoreCase(pickedUri.getScheme())) {
                    // For file URIs the path is taken directly from the URI.
                    path = pickedUri.getPath();
                } else {
                    path = null;
                }
                // The dialog below is shown even when path is null.
                app.log(app.logTag, "path=" + path);
                View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.ringtone_choices, null);
                // These boxes come from the inflated dialog view and go to AddRingtoneListener,
                // which reads their state when OK is pressed.
                CheckBox ringtoneBox = view.findViewById(R.id.chb_ringtone);
                CheckBox notificationBox = view.findViewById(R.id.chb_notificaions);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(view);
                builder.setTitle(R.string.dialog_title_add);
                builder.setPositiveButton(android.R.string.ok, new AddRingtoneListener(this, ringtoneBox, notificationBox, path));
                builder.setNegativeButton(android.R.string.cancel, new NoopClickListener(this));
                AlertDialog dialog = builder.create();
                dialog.show();
            } catch (Exception e) {
                app.log(app.logTag, "Error AddRingtone:" + e.getMessage());
            }
        // super is called for every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // Registered on the base context's default preferences and unregistered from the same ones
        // in onDestroy; the two calls must stay paired.
        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).registerOnSharedPreferenceChangeListener(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(app.getInstance());
        addRingtonePref = findPreference("pAddRingtone");
        addRingtonePref.setOnPreferenceClickListener(new AddRingtoneClickListener(this));
        modePref = ((ListPreference) findPreference("pMode"));
        skipContactsPref = ((CheckBoxPreference) findPreference("pSkipContacts"));
        // Skip-contacts stays visible when the call mode is not 0 or showSkipContacts is set;
        // onPreferenceChange adds or removes it later as the mode changes.
        if ((app.callMode == 0) && (!app.showSkipContacts))
            getPreferenceScreen().removePreference(this.skipContactsPref);
        modePref.setOnPreferenceChangeListener(this);
        muteSmsTimePref = ((SeekBarPreference) findPreference("pMuteSMSTime"));
        // The default of 15 is applied only on API 24 and later.
        if (Build.VERSION.SDK_INT >= 24)
            muteSmsTimePref.setDefaultValue(15);
        debugPref = ((CheckBoxPreference) getPreferenceScreen().findPreference("pDebug"));
        debugPref.setOnPreferenceChangeListener(this);
        aboutPref = findPreference("pAbout");
        aboutPref.setOnPreferenceClickListener(new AboutClickListener(this));
        buyPref = findPreference("pBuy");
        boolean purchased = !app.licenseRequired;
        getPreferenceScreen().removePreference(buyPref);
        buyPref.setOnPreferenceClickListener(new LicenseClickListener(this));
        // Both receivers must be unregistered in onDestroy to match this registration.
        registerReceiver(restartReceiver, new IntentFilter("com.welrifen.dualsimringer.restart.PrefAct"));
        registerReceiver(finishReceiver, new IntentFilter("com.welrifen.dualsimringer.finish"));
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(getBaseContext()).unregisterOnSharedPreferenceChangeListener(this);
        unregisterReceiver(restartReceiver);
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == modePref) {
            // Mode values are integer strings: "0" removes skip-contacts, "1" adds it back, and
            // any other number leaves the screen as it is.
            int mode = Integer.parseInt((String) newValue);
            if (mode == 0)
                getPreferenceScreen().removePreference(skipContactsPref);
            else if (mode == 1)
                getPreferenceScreen().addPreference(skipContactsPref);
        }
        // Offer to delete the log files when debug logging is turned off
        if ((preference == debugPref) && !(Boolean) newValue)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dialog_clear_msg);
            builder.setPositiveButton(android.R.string.ok, new ClearLogListener(this));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.create().show();
        }
        // Returning true lets every change be saved, including the debug change that opened the
        // dialog.
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for every key before the key-specific steps below.
        app.applySettings();
        if (key.equals("pForeground")) {
            startService(new Intent(this, DataService.class));
        } else if (key.equals("pLanguage")) {
            String language = preferences.getString("pLanguage", "");
            // An empty setting means follow the system locale's language, for example "de".
            if (language.equals(""))
                language = Resources.getSystem().getConfiguration().locale.getLanguage();

            app.setLocale(app.getInstance().getApplicationContext(), language);
        }
    }
}
