/*
 * Configures SoundPickListener for key pSMS2Sound with the notification list, returning under
 * request code 22.
 */
package com.welrifen.dualsimringer;

import android.media.RingtoneManager;

/**
 * Picks SIM 2's SMS sound.
 */
final class PickSms2SoundListener extends SoundPickListener {

	PickSms2SoundListener(final MainActivity activity) {
		super(activity, "pSMS2Sound", RingtoneManager.TYPE_NOTIFICATION, 22);
	}
}
