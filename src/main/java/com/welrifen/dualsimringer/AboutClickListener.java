/*
 * Click handler for a preference that opens the about screen from the given settings activity,
 * returning true so the click counts as handled.
 */
package com.welrifen.dualsimringer;

import android.content.Intent;
import android.preference.Preference;

final class AboutClickListener implements Preference.OnPreferenceClickListener {

	private PrefAct activity;

	AboutClickListener(PrefAct activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(activity.getApplicationContext(), ActAbout.class); 
		activity.startActivity(intent); 
		return true;
	}

}
