package com.welrifen.dualsimringer;

import android.content.Intent;
import android.preference.Preference;

/**
 * Lets the user pick an audio file; PrefAct.onActivityResult adds it under request code 100.
 */
final class AddRingtoneClickListener implements Preference.OnPreferenceClickListener {

	private PrefAct activity;

	AddRingtoneClickListener(PrefAct activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// Any app that serves audio can answer GET_CONTENT, so the result may be any audio uri and
		// not only a ringtone.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("audio/*");
		activity.startActivityForResult(intent, 100);
		return true;
	}
}
