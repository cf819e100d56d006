/*
 * Launches the system ringtone picker with the sound stored under one preference key preselected.
 * Each subclass fixes only the key, the ringtone type and the request code, so the same click
 * logic serves all four SIM sounds and the code tells the returned picks apart.
 */
package com.welrifen.dualsimringer;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;

/**
 * Opens the ringtone picker for one stored sound; the result comes back to
 * MainActivity.onActivityResult under the request code.
 */
class SoundPickListener implements View.OnClickListener {

	private final MainActivity activity;
	private final String key;
	private final int ringtoneType;
	private final int requestCode;

	SoundPickListener(final MainActivity activity, final String key, final int ringtoneType, final int requestCode) {
		this.activity = activity;
		this.key = key;
		this.ringtoneType = ringtoneType;
		this.requestCode = requestCode;
	}

	@Override
	public final void onClick(final View v) {
		// The stored value is read on each click, not in the constructor, so the picker always
		// opens on the sound saved most recently.
		String sound = this.activity.preferences.getString(this.key, "");
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, this.ringtoneType);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
		// An empty value, left when nothing was picked yet or silent was chosen, sends a null
		// existing uri instead of parsing an empty string, so no entry is marked as current.
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, sound.equals("") ? null : Uri.parse(sound));
		this.activity.startActivityForResult(intent, this.requestCode);
	}
}
