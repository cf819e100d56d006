/*
 * Saves a switch's checked state under the pbVolume2 preference, committing synchronously before
 * app.applySettings runs.
 */
package com.welrifen.dualsimringer;

import android.widget.CompoundButton;

final class PrefVolume2ToggleListener implements
		CompoundButton.OnCheckedChangeListener {

	private MainActivity activity = null;

	PrefVolume2ToggleListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(
			final CompoundButton buttonView, final boolean isChecked) {

		this.activity.preferences.edit().putBoolean("pbVolume2",
				isChecked).commit();

		app.applySettings();
	}
}
