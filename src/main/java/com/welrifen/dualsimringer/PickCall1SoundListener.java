/*
 * Configures SoundPickListener for key pCall1Sound with the ringtone list, returning under request
 * code 11.
 */
package com.welrifen.dualsimringer;

import android.media.RingtoneManager;

/**
 * Picks SIM 1's call sound.
 */
final class PickCall1SoundListener extends SoundPickListener {

	PickCall1SoundListener(final MainActivity activity) {
		super(activity, "pCall1Sound", RingtoneManager.TYPE_RINGTONE, 11);
	}
}
