/*
 * Reacts to phone-state, SMS and MMS broadcasts by working out the SIM slot the event came from
 * and applying that slot's ringtone and volume settings. In mode 0 it swaps the system default
 * ringtone or notification sound and sets the stream volume, which is later restored by the
 * call-state path or by a timer task. In mode 1 it mutes the ringer through
 * DataService.setRingerMute and plays the chosen sound itself, unmuting when the call goes idle or
 * an SMS timer fires. All restore state lives in DataService's static fields, where -1 means
 * nothing is saved.
 */
package com.welrifen.dualsimringer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import java.util.Timer;

public class AppReceiver extends BroadcastReceiver {
	public AppReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// While the app is disabled or suspended, no volume or ringtone is changed and nothing is
		// saved for restoring.
		if (!app.enabled)
			return;
		
		if (app.suspended)
			return;
		
		if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
			processPhoneState(intent, context);
		} else {
			// A WAP push counts only when its MIME type is the MMS type; other push types fall
			// through and are ignored.
			if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED") || (intent.getAction().equals("android.provider.Telephony.WAP_PUSH_RECEIVED") && (intent.getType()!=null && intent.getType().equals("application/vnd.wap.mms-message"))) )
			{
				// The model ZP330 is excluded here and in processPhoneState alike.
				if (Build.MODEL.equals("ZP330"))
					return;

				if (app.debug)
				{
				String dumpData="";
				// A key whose value is null throws on toString and is skipped by the empty catch,
				// so one bad extra does not stop the dump.
				for (String key : intent.getExtras().keySet()) {
					
					try {						
						dumpData+= "\n"+key + "=" + intent.getExtras().get(key).toString();					
					} catch (Exception ex) {
					}
				}
				app.log(app.TAG, dumpData);
				}
				final long curMillis=System.currentTimeMillis();

				String address="";
				String text="";
				long timeStamp=0;

				// A long SMS arrives as several PDUs. The bodies are joined in order, while
				// address and timeStamp keep the values of the last part.
				if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
				{
					app.log(app.TAG, "SMS_RECEIVED");
					Bundle bundle = intent.getExtras();
					final Object[] pdus = (Object[]) bundle.get("pdus");
					final SmsMessage[] msg = new SmsMessage[pdus.length];
					for (int i = 0; i < pdus.length; i++) {
						msg[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
					}

					for (SmsMessage curMsg : msg) {

						text+= curMsg.getMessageBody();
						address=curMsg.getDisplayOriginatingAddress();
						timeStamp = curMsg.getTimestampMillis();
					
						app.log(app.TAG, "address=" + address + ",text=" + curMsg.getMessageBody());
					}
				} else {
					// For MMS no PDU is parsed, so address stays empty and the address fallback
					// below cannot pick a slot.
					app.log(app.TAG, "MMS_RECEIVED");
				}
				// Four extra names are tried in order, and the first one present with a value
				// other than -1 is used.
				int simid = intent.getIntExtra("simid", -1);
				if (simid==-1)
					simid = intent.getIntExtra("slot", -1);
				if (simid==-1)
					simid = intent.getIntExtra("subscription", -1);

				if (simid==-1)
					simid = intent.getIntExtra("simSlot", -1);

				// When no slot was found, sender "111" maps to slot 0 and "222" to slot 1. On a
				// device named generic_x86 this mapping applies even if a slot was found. Any
				// other sender leaves simid unchanged.
				if (simid==-1 || android.os.Build.DEVICE.equals("generic_x86"))
				{
					if (address.equals("111"))
					{
						simid = 0;
					} else if (address.equals("222"))
					{
						simid = 1;
					}
				}
				
				// An unresolved slot falls back to 0. A reported value other than 0 or 1 gets no
				// ringtone below and so changes nothing.
				if (simid==-1) {
					simid = 0;
				}

				app.log(app.TAG, "simid=" + simid);
				
				// For MMS, the arrival time and slot are kept in XCP's static fields.
				if (intent.getAction().equals("android.provider.Telephony.WAP_PUSH_RECEIVED") && (intent.getType()!=null && intent.getType().equals("application/vnd.wap.mms-message"))) {
					XCP.smsTime = System.currentTimeMillis();
					XCP.smsSimId = simid;					
				}

				// A parse failure is swallowed and leaves contentUri null, which skips both sound
				// modes below.
				Uri contentUri = null;
				if (simid == 0) {
					try {
						contentUri = Uri.parse(app.smsRingtone1);
					} catch (Exception exx) {
					}
				} else if (simid == 1) {
					try {
						contentUri = Uri.parse(app.smsRingtone2);
					} catch (Exception exx) {
					}
				}

				if (contentUri != null)
					app.log(app.TAG, "uri=" + contentUri.toString());
				else
					app.log(app.TAG, "uri=null");
				
				final AudioManager am = (AudioManager) app.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

				// A value of -1 means there is no per-slot volume override. A slot's value is used
				// only when its enable flag is on.
				int volume = -1;

				if (simid == 0 && app.volumeSim1Enabled) {
					volume = app.volumeSim1;
				}
				if (simid == 1 && app.volumeSim2Enabled) {
					volume = app.volumeSim2;
				}

				app.log(app.TAG, "volume=" + volume + ",SMSMode=" + app.smsMode);

				// In mode 0, the SMS is handled only when a sound was found and SMS handling is on
				// for that slot.
				if (app.smsMode == 0 && contentUri != null && ((simid == 0 && app.smsSim1) || (simid == 1 && app.smsSim2)) ) {
					// With keepSilent set, a phone already in silent mode is left untouched.
					if ( app.keepSilent && am.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
						return;
					
					// The original default notification sound is captured only once. While
					// smsRingtoneUri is set, a later SMS cannot overwrite it with an already
					// swapped sound.
					if (DataService.smsRingtoneUri == null) {
						DataService.smsRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context,
								RingtoneManager.TYPE_NOTIFICATION);
					}

					if (volume != -1) {
						// The notification volume is also saved only when nothing is saved yet, so
						// back-to-back messages keep the first value.
						if (DataService.savedNotificationVolume == -1)
							DataService.savedNotificationVolume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
						try {
							// The per-slot volume is on the ring stream's scale and is converted
							// to the notification stream's scale. A failure here leaves the volume
							// as it was, but the sound is still swapped.
							final int scaledVolume = SimUtils.getScaledVolume(volume, AudioManager.STREAM_RING,
									AudioManager.STREAM_NOTIFICATION);
							am.setStreamVolume(AudioManager.STREAM_NOTIFICATION, scaledVolume, 0);
						} catch (Exception ex) {
						}
					}

					RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION,
							contentUri);

					// A new Timer runs RingerRestoreTask after smsDuration seconds; for example, 5
					// gives a 5000 ms delay.
					final Timer timer = new Timer();
					final RingerRestoreTask restoreTask = new RingerRestoreTask(this, context, am, timer);
					timer.schedule(restoreTask, app.smsDuration * 1000);

				} else if (app.smsMode == 1 && contentUri != null && ((simid == 0 && app.smsSim1) || (simid == 1 && app.smsSim2))) {
					if ( app.keepSilent && am.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
						return;
					
					// In mode 1, vibration is kept during the mute only if the notification
					// vibrate setting is above 0.
					final int vibrateMode = am.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION);
					final boolean vibration = (vibrateMode > 0);
					final int delaySeconds = app.smsDuration;

					app.log(app.TAG, "ProcessSMSMute");
					// Ringer restore task
					final MuteStopTask muteStopTask = new MuteStopTask(this);

					// Check if already scheduled
					if (DataService.savedVolume == -1) {                        
						// A savedVolume of -1 means no mute is active, so the ringer is muted and
						// its state saved. Otherwise a mute is already running and only its
						// pending restore is cancelled, so the saved values stay those from before
						// the first message.
						app.log(app.TAG, "Mute SMS volume:0," + vibration);
						DataService.setRingerMute(true, 0, vibration ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF);
					} else {
						app.log(app.TAG, "reschedule Mute SMS");

						if (DataService.smsMuteTimer != null) {
							DataService.smsMuteTimer.cancel();
						}
					}

					// Schedule restore
					DataService.smsMuteTimer = new Timer();
					// The restore is always rescheduled, so each new message pushes the unmute
					// smsDuration seconds past the latest one.
					DataService.smsMuteTimer.schedule(muteStopTask, delaySeconds * 1000);

					// The volume is converted from the ring stream's scale to the music stream's
					// scale for playSound, and -1 is passed through unchanged.
					final int scaledVolume = (volume != -1) ? SimUtils.getScaledVolume(volume, AudioManager.STREAM_RING,
							AudioManager.STREAM_MUSIC) : volume;

					// Play notification sound
					SimUtils.playSound(contentUri, RingtoneManager.TYPE_NOTIFICATION, scaledVolume);
				}
			}
		}
	}

	/**
	 * On RINGING this applies the slot's call settings, and on IDLE or OFFHOOK it undoes them. Any
	 * exception is caught and logged by the final catch rather than thrown.
	 */
	public static void processPhoneState(Intent intent, Context context) {

		if (Build.MODEL.equals("ZP330"))
		    return;
		
		try {
			String callerNum = "";

			// Without the incoming_number extra, callerNum stays empty and so matches neither
			// fallback number below.
			if (intent.hasExtra("incoming_number")) {
				callerNum = intent.getStringExtra("incoming_number");
			}
			final String state = intent.getStringExtra("state");
			app.log(app.TAG, "onReceive PHONE_STATE:" + state + "," + callerNum);

			if (app.debug) {
				String dumpData = "";
				for (String key : intent.getExtras().keySet()) {
					try {
						dumpData += "\n" + key + "=" + intent.getExtras().get(key).toString();
					} catch (Exception ex) {
					}
				}
				app.log(app.TAG, "onReceive PHONE_STATE:" + dumpData);
			}

			final AudioManager am = (AudioManager) app.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

			if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING)) {
				// The slot comes from SimUtils.getSlotFromIntent and then falls back exactly as
				// for SMS: first the numbers "111" and "222", then slot 0.
				int simid = SimUtils.getSlotFromIntent(intent);

				app.log(app.TAG, "ProcessCall_:" + callerNum + "," + simid + ", Mode=" + app.callMode);


				if (simid == -1 || android.os.Build.DEVICE.equals("generic_x86"))
				{
					if (callerNum.equals("111"))
					{
						simid = 0;
					} else if (callerNum.equals("222"))
					{
						simid = 1;
					}
				}
				
				
				if (simid == -1) {
					simid = 0;
				}
				
				Uri contentUri = null;
				if (simid == 0) {
					try {
						contentUri = Uri.parse(app.callRingtone1);
					} catch (Exception exx) {
					}
				} else if (simid == 1) {
					try {
						contentUri = Uri.parse(app.callRingtone2);
					} catch (Exception exx) {
					}
				}

				if (contentUri != null)
					app.log(app.TAG, "uri=" + contentUri.toString());
				else
					app.log(app.TAG, "uri=null");

				int volume = -1;

				if (simid == 0 && app.volumeSim1Enabled) {
					volume = app.volumeSim1;
				}
				if (simid == 1 && app.volumeSim2Enabled) {
					volume = app.volumeSim2;
				}

				app.log(app.TAG, "volume=" + volume + ",DataService.MuteVolume=" + DataService.savedVolume);

				// In mode 0 for calls, the current ring volume is saved only when an override
				// exists. The override is set unscaled because it is already on the ring stream's
				// scale.
				if (app.callMode == 0 && contentUri != null && ((simid == 0 && app.callSim1) || (simid == 1 && app.callSim2))) {
					if (app.keepSilent && am.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
						return;

					if (volume != -1) {
						DataService.savedVolume = am.getStreamVolume(AudioManager.STREAM_RING);
						
						try {
							am.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
						} catch (Exception ex) {
						}
					}
					RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE,
							contentUri);

					app.log(app.TAG, "set uri " + contentUri.toString());
				} else if (app.callMode == 1 && DataService.savedVolume == -1 && contentUri != null &&  ((simid == 0 && app.callSim1) || (simid == 1 && app.callSim2)) )
				{

					// Mode 1 runs only while savedVolume is -1, so a repeated RINGING broadcast
					// neither mutes twice nor overwrites the saved pre-call state.
					if ( app.keepSilent && am.getRingerMode() == AudioManager.RINGER_MODE_SILENT)
					{
						app.log(app.TAG,"SaveSilent!");
						return;
					}
					
					
					// The caller's number and the mute start time are kept for the length of the
					// mute and cleared when the call goes idle.
					DataService.lastCallNumber = callerNum;
					DataService.muteStartMillis = System.currentTimeMillis();
					
					// The ringer is set to volume 0 but keeps the current vibrate setting, and the
					// previous state is saved in DataService.
					DataService.setRingerMute(true, 0, SimUtils.getVibrateSetting());

					if (app.skipContacts)
					{
						// With skipContacts on, a caller whose contact has its own ringtone gets
						// that ringtone instead of the slot's sound.
						Uri contactRingTone = SimUtils.getContactRingtone(callerNum);
						if (contactRingTone!=null)
						{
							contentUri = contactRingTone;
						}
						app.log(app.TAG,"SkipContacts!");
					}
					
					
					final int scaledVolume = (volume != -1) ? SimUtils.getScaledVolume(volume, AudioManager.STREAM_RING,
							AudioManager.STREAM_MUSIC) : volume;
					// Play ringtone
					SimUtils.playSound(contentUri, RingtoneManager.TYPE_RINGTONE, scaledVolume);					

				}
			}

			// In mode 0, on IDLE or OFFHOOK the saved ring volume is written back and savedVolume
			// returns to -1, so this runs once per saved value.
			if (app.callMode == 0 && DataService.savedVolume != -1
					&& (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE) || state
							.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK))) {

				try {
					am.setStreamVolume(AudioManager.STREAM_RING, DataService.savedVolume, 0);
				} catch (Exception ex) {
				}

				DataService.savedVolume = -1;
			}

			if (app.callMode == 1) {

				if (DataService.savedVolume != -1
						&& (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE) || state
								.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK))) {

					if (DataService.ringtonePlayer==null)
					{
						app.log(app.TAG,"mAudio == null");
					}
					
					// Exit: Stop current tone
					try {
						// Answering or ending the call stops the app's own player, which is then
						// released and nulled so a later call starts with a new one.
						if (DataService.ringtonePlayer != null) {
							app.log(app.TAG, "Stop mAudio");
							DataService.ringtonePlayer.stop();
							DataService.ringtonePlayer.reset();
							DataService.ringtonePlayer.release();
							DataService.ringtonePlayer = null;
						}
					} catch (Exception ex) {
						app.log(app.TAG,"Error mAudio.reset:"+ex.getMessage());
					}
				}

				// Unmuting happens only on IDLE, after a one-second wait on the receiving thread,
				// so the ringer stays muted during an answered call.
				if (DataService.savedVolume != -1 && state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE)) {
					app.log(app.TAG, "Stop Mute IDLE");

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}

					// Passing false restores the saved fields and resets savedVolume to -1, which
					// enables the mode 1 branch again for the next call.
					DataService.setRingerMute(false, DataService.savedVolume, DataService.savedVibrateSetting);

					DataService.lastCallNumber="";
					DataService.muteStartMillis=0;
				}
			}

			// This is a one-shot reset: once a call is answered or ends, both modes are set back
			// to 0 in storage and in memory, and the flag is cleared.
			if (app.resetModeAfterCall
					&& (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE) || state
							.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK))) {
				final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app.getInstance());
				preferences.edit().putString("pMode", "0").commit();
				preferences.edit().putString("pSMSMode", "0").commit();

				app.callMode = 0;
				app.smsMode = 0;

				app.resetModeAfterCall = false;
			}

		} catch (Exception ex) {
			// A null state, or any other failure in this method, ends here and is only logged.
			app.log(app.TAG, "E ProcessPhoneState:" + ex.getMessage() + "," + ex.getCause());
		}
	}
}
