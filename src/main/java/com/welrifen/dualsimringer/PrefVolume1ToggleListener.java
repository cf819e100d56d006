/*
 * Saves a switch's checked state under the pbVolume1 preference, committing synchronously before
 * app.applySettings runs.
 */
package com.welrifen.dualsimringer;

import android.widget.CompoundButton;

final class PrefVolume1ToggleListener implements
		CompoundButton.OnCheckedChangeListener {

	private MainActivity activity = null;

	PrefVolume1ToggleListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(
			final CompoundButton buttonView, final boolean isChecked) {

		this.activity.preferences.edit().putBoolean("pbVolume1",
				isChecked).commit();

		app.applySettings();
	}
}
