/*
 * Configures SoundPickListener for key pSMS1Sound with the notification list, returning under
 * request code 12.
 */
package com.welrifen.dualsimringer;

import android.media.RingtoneManager;

/**
 * Picks SIM 1's SMS sound.
 */
final class PickSms1SoundListener extends SoundPickListener {

	PickSms1SoundListener(final MainActivity activity) {
		super(activity, "pSMS1Sound", RingtoneManager.TYPE_NOTIFICATION, 12);
	}
}
