/*
 * Preference click handler that opens the LicenseDialog activity from the given settings activity
 * and returns true so the click counts as handled.
 */
package com.welrifen.dualsimringer;

import android.content.Intent;
import android.preference.Preference;

final class LicenseClickListener implements Preference.OnPreferenceClickListener {

	private PrefAct activity;

	LicenseClickListener(PrefAct activity) {
		this.activity = activity;
	}


	@Override
	public final boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(activity.getApplicationContext(), LicenseDialog.class); 
		activity.startActivity(intent);
		return true;
	}
}
