package com.welrifen.dualsimringer;

import android.widget.CompoundButton;

final class SmsToggleListener implements CompoundButton.OnCheckedChangeListener {

	private MainActivity activity;

	SmsToggleListener(final MainActivity mainActivity){
		this.activity = mainActivity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.preferences.edit().putBoolean("pSMS2", isChecked).commit();
		app.applySettings();
	}
}
