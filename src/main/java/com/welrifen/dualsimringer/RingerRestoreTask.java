/*
 * Timer task that undoes temporary SMS notification changes: it puts back the saved default
 * notification ringtone and notification stream volume held in DataService, clears both so they
 * are not reapplied, then cancels the timer it ran on.
 */
package com.welrifen.dualsimringer;

import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;

import java.util.Timer;
import java.util.TimerTask;

final class RingerRestoreTask extends TimerTask {
	private final AudioManager audioManager;
	private final Context context;
	private final Timer timer;
	
	RingerRestoreTask(AppReceiver appReceiver, Context context, AudioManager audioManager, Timer timer) {
		this.context = context;
		this.audioManager = audioManager;
		this.timer = timer;
	}

	@Override
	public final void run() {
		if (DataService.smsRingtoneUri != null) {
			RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, DataService.smsRingtoneUri);
        }
		DataService.smsRingtoneUri = null;
    	if (DataService.savedNotificationVolume != -1) {
    		// Errors from setStreamVolume are ignored so that the timer is still cancelled.
    		try {audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, DataService.savedNotificationVolume, 0);} catch (Exception e) {}
    	}
    	DataService.savedNotificationVolume = -1;
    	// The timer served this one task; cancelling it ends its thread.
    	timer.cancel();
	}
}
