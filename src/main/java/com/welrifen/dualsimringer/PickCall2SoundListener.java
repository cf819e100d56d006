/*
 * Configures SoundPickListener for key pCall2Sound with the ringtone list, returning under request
 * code 21.
 */
package com.welrifen.dualsimringer;

import android.media.RingtoneManager;

/**
 * Picks SIM 2's call sound.
 */
final class PickCall2SoundListener extends SoundPickListener {

	PickCall2SoundListener(final MainActivity activity) {
		super(activity, "pCall2Sound", RingtoneManager.TYPE_RINGTONE, 21);
	}
}
