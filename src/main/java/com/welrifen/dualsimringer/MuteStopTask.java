/*
 * Timer task ending an SMS mute: it stops and releases the shared ringtone player, then restores
 * the saved ringer volume and vibrate setting.
 */
package com.welrifen.dualsimringer;

import java.util.TimerTask;

final class MuteStopTask extends TimerTask {
	MuteStopTask(AppReceiver appReceiver) {
	}

	@Override
	public final void run() {
		app.log(app.logTarget, "Stop Mute SMS");
		try {
			if (DataService.ringtonePlayer != null) {
	    		DataService.ringtonePlayer.stop();
	    		DataService.ringtonePlayer.reset();
	    		DataService.ringtonePlayer.release();
				DataService.ringtonePlayer = null;
			}
		} catch (Exception e) {
		}
		if (DataService.savedVolume != -1) {
			DataService.setRingerMute(false, DataService.savedVolume, DataService.savedVibrateSetting);
		}
		// -1 means nothing is saved, so a repeat run skips the restore.
		DataService.savedVolume = -1;
	}
}
