/*
 * Saves a switch's checked state under the pSMS1 preference, committing synchronously before
 * app.applySettings runs.
 */
package com.welrifen.dualsimringer;

import android.widget.CompoundButton;

final class PrefSms1ToggleListener implements
		CompoundButton.OnCheckedChangeListener {

	private MainActivity activity = null;

	PrefSms1ToggleListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(
			final CompoundButton buttonView, final boolean isChecked) {

		this.activity.preferences.edit().putBoolean("pSMS1",
				isChecked).commit();

		app.applySettings();
	}
}
