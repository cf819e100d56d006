/*
 * Saves a switch's checked state under the pEnabled preference, committing synchronously before
 * app.applySettings runs.
 */
package com.welrifen.dualsimringer;

import android.widget.CompoundButton;

final class PrefEnabledToggleListener implements
		CompoundButton.OnCheckedChangeListener {

	private MainActivity activity = null;

	PrefEnabledToggleListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(
			final CompoundButton buttonView, final boolean isChecked) {

		this.activity.preferences.edit().putBoolean("pEnabled",
				isChecked).commit();

		app.applySettings();
	}
}
