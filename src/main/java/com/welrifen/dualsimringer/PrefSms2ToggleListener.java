/*
 * Stores the toggle state as pSMS2 with commit, which writes synchronously, so the value is saved
 * before app.applySettings runs.
 */
package com.welrifen.dualsimringer;

import android.widget.CompoundButton;

final class PrefSms2ToggleListener implements CompoundButton.OnCheckedChangeListener {

	private MainActivity activity;

	PrefSms2ToggleListener(final MainActivity mainActivity){
		this.activity = mainActivity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.preferences.edit().putBoolean("pSMS2", isChecked).commit();
		app.applySettings();
	}
}
