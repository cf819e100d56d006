/*
 * Long-running service that watches call state and connectivity and holds the static state shared
 * by the receiver, timer tasks and listeners while a ringer change is active. setRingerMute is
 * where the ring volume, vibrate setting and notification volume are saved before muting and
 * written back afterwards, with savedVolume serving as both value and flag. onCreate must run
 * before isNetworkAvailable, since it sets the static ConnectivityManager. onDestroy undoes both
 * registrations made in onCreate, and onStartCommand shows or removes the foreground notification
 * on each start.
 */
package com.welrifen.dualsimringer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Timer;

import com.welrifen.billing.LicenseCheckListener;
import com.welrifen.billing.LicenseChecker;
import com.welrifen.billing.PurchaseInfo;

public class DataService extends Service {

    public static boolean active = false;

	
	
	/**
	 * Holds the number of the call whose ringing is muted in mode 1, and is empty when no such
	 * mute is active.
	 */
	public static String lastCallNumber="";

	public static long muteStartMillis=0;

	/**
	 * Ring volume to restore. -1 means nothing is saved, which AppReceiver also reads as no active
	 * mute or override. -10 means the ringer was in silent mode and is restored as silent.
	 */
	public static int savedVolume = -1;

	/**
	 * The vibrate setting saved together with savedVolume and written back on unmute.
	 */
	static int savedVibrateSetting = -1;

	static int savedVibrateWhenRinging = -1;
	
	/**
	 * The pending SMS unmute. AppReceiver cancels and replaces it, so only the latest schedule
	 * fires.
	 */
	static Timer smsMuteTimer = null;

	public static long lastEventTime;
	/**
	 * Player for the app's own ringtone playback. AppReceiver stops, resets, releases and nulls it
	 * when a call is answered or ends.
	 */
	public static MediaPlayer ringtonePlayer = null;
	/**
	 * The default notification sound from before the first mode 0 SMS swap, null until it is
	 * captured.
	 */
	public static Uri smsRingtoneUri = null;

	public static String lastMessage = "";
	
	TelephonyManager telephonyManager;
	LicenseChecker licenseChecker;
	
	

	static final byte[] saltBytes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

	/**
	 * Notification volume to restore, or -1 when none is saved.
	 */
	public static int savedNotificationVolume = -1;
  
	private static ConnectivityManager  connectivityManager;
	
	
	/**
	 * Builds the license checker and starts its setup with a LicenseResultHandler for this
	 * service. Setup exceptions are logged, not thrown.
	 */
	static void initBilling(DataService service) {
		service.licenseChecker = new LicenseChecker(service, "YOUR_BASE64_PUBLIC_KEY");
		service.licenseChecker.enableDebugLogging(false);
		try {
			service.licenseChecker.startSetup(new LicenseResultHandler(service));
		} catch (Exception ex) {
			app.log(app.TAG, "be2:" + ex.getMessage());
		}
	}

	static void onLicenseResult(boolean licensed) {
	}

	/**
	 * Returns true only when an active network exists and is both available and connected.
	 * connectivityManager must already have been set by onCreate.
	 */
	public static boolean isNetworkAvailable() {

		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected();

	}
	
	/**
	 * Synchronized on the class, so receiver and timer threads cannot interleave a save and a
	 * restore. With enabled it saves the current state and applies volume and vibrateMode. Without
	 * it, it restores what was saved and sets both saved volumes back to -1. Errors are logged,
	 * not thrown.
	 */
	public static synchronized void setRingerMute(boolean enabled, int volume, int vibrateMode) {
		try {
			app.log(app.TAG, "setRingerVolume:" + enabled + "," + volume + "," + vibrateMode);
			AudioManager am = (AudioManager) app.getInstance().getApplicationContext().getSystemService(AUDIO_SERVICE);

			app.log(app.TAG, "getRingerMode=" + am.getRingerMode() + ",getStreamVolume="
					+ am.getStreamVolume(AudioManager.STREAM_RING));
			// Mute ON

			if (enabled) {
				DataService.savedVolume = am.getStreamVolume(AudioManager.STREAM_RING);
				DataService.savedVibrateSetting = SimUtils.getVibrateSetting();
				DataService.savedNotificationVolume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

				// Silent mode is recorded as -10 below API 24, or at any API level when the ring
				// volume is 0. For example, API 26 in silent mode with volume 0 gives -10, while
				// API 26 in silent mode with volume 4 keeps 4.
				if ((android.os.Build.VERSION.SDK_INT < 24 || DataService.savedVolume == 0)
						&& am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
					DataService.savedVolume = -10;
				}

				app.log(app.TAG, "MuteVolume=" + DataService.savedVolume + ",MuteVibra=" + DataService.savedVibrateSetting);

				// Volume 0 with vibration off means full silence. On API 24 and up, or on Sony
				// devices, the ring stream is also set to 0.
				if (vibrateMode == AudioManager.VIBRATE_SETTING_OFF && volume == 0) {
					am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					if (android.os.Build.VERSION.SDK_INT >= 24 || android.os.Build.BRAND.equals("Sony"))
						am.setStreamVolume(AudioManager.STREAM_RING, 0, AudioManager.FLAG_PLAY_SOUND);
				} else {

					// Before a positive volume is set, a silent phone or a ring stream at 0 is
					// switched to normal mode. The last active audio profile is reapplied when
					// restoreProfile is set.
					if (volume > 0 && (am.getStreamVolume(AudioManager.STREAM_RING) == 0 || am.getRingerMode() == AudioManager.RINGER_MODE_SILENT)) {
						am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

						if (app.restoreProfile) {
							SimUtils.setAudioProfile(SimUtils.getLastActiveProfileKey());
						}
					}

					am.setStreamVolume(AudioManager.STREAM_RING, volume, AudioManager.FLAG_PLAY_SOUND);
					SimUtils.setVibrateEnabled(vibrateMode);
				}
			} else {
				app.log(app.TAG, "MuteVolume=" + DataService.savedVolume + ",MuteVibra=" + DataService.savedVibrateSetting);

				// Mute OFF
				if (DataService.savedVolume == -1) {
					// Nothing to restore
				} else if (DataService.savedVolume == -10) {
					am.setRingerMode(AudioManager.RINGER_MODE_SILENT);
				} else {

					if (DataService.savedVolume > 0 && (am.getStreamVolume(AudioManager.STREAM_RING) == 0 || am.getRingerMode() == AudioManager.RINGER_MODE_SILENT)) {
						am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

						if (app.restoreProfile) {
							SimUtils.setAudioProfile(SimUtils.getLastActiveProfileKey());
						}
					}
					
					// A saved volume of 0 with vibration on is restored as vibrate mode rather
					// than as silent.
					if (DataService.savedVolume == 0 && DataService.savedVibrateSetting == AudioManager.VIBRATE_SETTING_ON
							&& am.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
						am.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
						if (app.restoreProfile) {
							SimUtils.setAudioProfile(SimUtils.getLastActiveProfileKey());
						}
					}

					am.setStreamVolume(AudioManager.STREAM_RING, DataService.savedVolume,
							AudioManager.FLAG_PLAY_SOUND);
					SimUtils.setVibrateEnabled(DataService.savedVibrateSetting);
				}

				// Clearing the sentinels marks the mute as finished, so the next call or SMS can
				// mute again.
				DataService.savedVolume = -1;
				DataService.savedNotificationVolume = -1;
			}
		} catch (Exception ex) {
			app.log(app.TAG, "Error setRingerMute:" + ex.getMessage());
		}
	}
	
	/**
	 * Returns true only when the purchase's package is this app and its order id starts with one
	 * of two fixed prefixes.
	 */
	static boolean verifyPurchase(PurchaseInfo purchaseInfo) {

		app.log(app.TAG, "verifyDeveloperPayload");

		final String packageName = purchaseInfo.getPackageName();

		String dataJson = purchaseInfo.getJson();

		app.log(app.TAG, "Json=" + dataJson);

		final String myPackage = app.getInstance().getApplicationContext().getPackageName();

		return ((packageName.equals(myPackage)) && (purchaseInfo.getOrderId().startsWith("12999763169054705758.") || purchaseInfo
				.getOrderId().startsWith("GPA")));
	}	
	
	public DataService() {
		super();
		
	}	
	
	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	LicenseCheckListener licenseListener = new SimUtils(this);

	private PhoneStateListener callStateListener;
	
    /**
     * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired, since
     * unregistering a receiver that is not registered throws.
     */
    private BroadcastReceiver connectivityReceiver  = new ConnectivityReceiver(this);
	  

	@Override
	public void onCreate() {
		super.onCreate();
		app.log(app.TAG, "DataService Create ");
		
		// Listen for call state changes
		this.telephonyManager = (TelephonyManager) getApplicationContext().getSystemService("phone");

		// The listener receives call state changes until onDestroy passes LISTEN_NONE for it.
		this.callStateListener = new CallStateListener(this);
		this.telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	    
	    // This is stored in a static, so isNetworkAvailable works only once a service instance has
	    // been created.
	    connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    
	    IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	    registerReceiver(connectivityReceiver , filter);
	    
	}

	@Override
	public void onDestroy() {
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);

	      unregisterReceiver(connectivityReceiver);
		  
	      super.onDestroy();
	}	
	
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		app.log(app.TAG, "DataService onStartCommand");

		try {
			if (app.foregroundNotification) {
				final Context context = app.getInstance().getApplicationContext();
				Notification notification = new Notification(R.drawable.ic_launcher, null, System.currentTimeMillis());
				Intent intent2 = new Intent(app.getInstance().getApplicationContext(), MainActivity.class);
				// Using the current time as the request code gives each start its own
				// PendingIntent.
				PendingIntent contentIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), intent2, 0);
				notification.setLatestEventInfo(app.getInstance().getApplicationContext(),
						context.getString(R.string.app_name), "", contentIntent);

				// FLAG_NO_CLEAR keeps the notification from being cleared by the user. Reusing id
				// 1 means a later start replaces it.
				notification.flags |= Notification.FLAG_NO_CLEAR;
				startForeground(1, notification);
			} else {
				// With the option off, foreground mode ends and the notification is removed.
				stopForeground(true);
			}
		} catch (Exception exx) {
			app.log(app.TAG, "Error startForeground:" + exx.getMessage());
		}

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}


}
