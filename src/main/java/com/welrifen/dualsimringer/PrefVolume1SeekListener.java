/*
 * Stores each progress change of the seek bar as the pVolume1 integer and reapplies settings,
 * writing on every step whether or not the user caused it; touch start and stop do nothing.
 */
package com.welrifen.dualsimringer;

import android.widget.SeekBar;

final class PrefVolume1SeekListener implements
		SeekBar.OnSeekBarChangeListener {

	private MainActivity activity = null;

	PrefVolume1SeekListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar,
			final int progress, final boolean fromUser) {

		this.activity.preferences.edit().putInt("pVolume1",
				progress).commit();

		app.applySettings();
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
	}
}
