/*
 * Sends SMS and MMS broadcasts into the app and checks its handling in both SMS modes, on the real
 * clock. In mode zero the system notification tone and volume are swapped for the SIM's settings
 * and put back after pMuteSMSTime seconds. In mode one the ring stream is muted while DataService
 * plays the SIM's tone, and a second message restarts the wait before the restore. The sleeps
 * leave margins around these durations.
 */
package com.welrifen.dualsimringer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.util.DataSource;

public class SmsTest extends AppTestBase {
    /** SMS-DELIVER from 5551234 saying "hi", without a service centre address. */
    static final byte[] PDU = {0x00, 0x04, 0x07, (byte) 0x81, 0x55, 0x15, 0x32, (byte) 0xF4, 0x00, 0x00,
            0x52, 0x11, 0x01, 0x21, 0x00, 0x00, 0x00, 0x02, (byte) 0xE8, 0x34};
    static final String OLD_TONE = "content://media/internal/audio/media/40";

    /**
     * The slot extra picks the SIM, 0 for the first. The PDU goes in an Object array under "pdus",
     * the form in which the SMS_RECEIVED action carries it.
     */
    private void sms(int slot) {
        context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{PDU}).putExtra("slot", slot));
        idle();
    }

    private String notificationTone() {
        return Settings.System.getString(context.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
    }

    @Test
    public void modeZeroSwitchesTheNotificationToneAndPutsItBack() throws Exception {
        settings("pSMS1Sound", TONE_1, "pbVolume1", true, "pVolume1", 4, "pMuteSMSTime", 1);
        Settings.System.putString(context.getContentResolver(), Settings.System.NOTIFICATION_SOUND, OLD_TONE);
        // Stream volume 6 differs from the configured 4, so both the swap and the restore can be
        // seen.
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 6, 0);
        sms(0);
        assertEquals(TONE_1, notificationTone());
        assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
        // pMuteSMSTime 1 is one second, and 1600 ms leaves room for the restore to run.
        Thread.sleep(1600);
        assertEquals(OLD_TONE, notificationTone());
        assertEquals(6, audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }

    @Test
    public void mmsRecordsTimeAndSim() throws Exception {
        long before = System.currentTimeMillis();
        // The MIME type is part of the intent so the manifest's filter matches it. Slot 1 should
        // come back as the stored SIM id.
        Intent mms = new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED").setType("application/vnd.wap.mms-message").putExtra("slot", 1);
        // Robolectric's broadcasts merge a receiver's filters and drop their MIME types, so the receiver
        // that the package manager resolves from the manifest gets the intent, as Android hands it on.
        ActivityInfo receiver = context.getPackageManager().queryBroadcastReceivers(mms, 0).get(0).activityInfo;
        ((BroadcastReceiver) Class.forName(receiver.name).getConstructor().newInstance()).onReceive(context, mms);
        assertTrue(XCP.smsTime >= before);
        assertEquals(Integer.valueOf(1), XCP.smsSimId);
    }

    @Test
    public void modeOneMutesAndPlaysAndASecondMessageDelaysTheRestore() throws Exception {
        settings("pSMSMode", "1", "pSMS2Sound", TONE_2, "pMuteSMSTime", 2);
        playable(TONE_2);
        // Ring volume 5 is the value expected back. In mode one it drops to 0 while the tone
        // plays.
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        sms(1);
        assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(DataService.ringtonePlayer.isPlaying());
        assertEquals(DataSource.toDataSource(context, Uri.parse(TONE_2)), shadowOf(DataService.ringtonePlayer).getDataSource());
        // With pMuteSMSTime 2, the first message arrives at 0 s and the second at 1.2 s. At 2.4 s
        // the ring is still muted, although 2 s have passed since the first, so the second
        // restarted the wait. By 3.9 s, 2.7 s after the second, volume 5, normal ringer mode and a
        // released player are back.
        Thread.sleep(1200);
        sms(1);
        Thread.sleep(1200);
        assertEquals(0, audioManager.getStreamVolume(AudioManager.STREAM_RING));
        Thread.sleep(1500);
        assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
        assertEquals(null, DataService.ringtonePlayer);
    }
}
