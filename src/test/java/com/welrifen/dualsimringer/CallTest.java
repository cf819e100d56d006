/*
 * Robolectric tests for the call path. A phone state broadcast carries a state, a number and a
 * vendor SIM extra; the app picks the SIM from the extra, then in mode 0 swaps the default
 * ringtone and ring volume, or in mode 1 silences the ringer and plays the SIM's sound itself.
 * Going idle or off-hook restores the saved state. Further tests cover the service's own telephony
 * listener, which acts only once licensed, and the foreground setting on start.
 */
package com.welrifen.dualsimringer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.util.DataSource;

public class CallTest extends AppTestBase {

    /**
     * The SIM extra is added only when the value is an Integer or a Long, so passing null sends a
     * broadcast with no SIM hint.
     */
    private void phoneState(String state, String extra, Object value, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        if (value instanceof Integer) intent.putExtra(extra, (Integer) value);
        if (value instanceof Long) intent.putExtra(extra, (Long) value);
        context.sendBroadcast(intent);
        idle();
    }

    private void ring(String extra, Object value) {
        // 999 is not a contact, so contact ringtones never interfere.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, extra, value, "999");
    }

    private String defaultRingtone() {
        return Settings.System.getString(context.getContentResolver(), Settings.System.RINGTONE);
    }

    private int ringVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_RING);
    }

    @Test
    public void modeZeroSetsTheSimsRingtoneAndVolumeThenRestoresTheVolume() {
        settings("pCall1Sound", TONE_1, "pCall2Sound", TONE_2, "pbVolume2", true, "pVolume2", 3);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Subscription 1 selects SIM 2's settings: TONE_2 becomes the default ringtone and volume
        // 3 is applied.
        ring("subscription", 1);
        assertEquals(TONE_2, defaultRingtone());
        assertEquals(3, ringVolume());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null, null, "");
        // Going idle brings back the volume saved before ringing.
        assertEquals(5, ringVolume());

        ring("slot", 0);
        assertEquals(TONE_1, defaultRingtone());
        assertEquals(5, ringVolume());
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null, null, "");
        assertEquals(5, ringVolume());
    }

    @Test
    public void simIsFoundFromTheVendorExtras() {
        settings("pCall1Sound", TONE_1, "pCall2Sound", TONE_2);
        // An ArrayList, as on a phone: SimUtils reaches its members by reflection.
        shadowOf(context.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfoList(new ArrayList<>(
                Collections.singletonList(SubscriptionInfoBuilder.newBuilder().setId(5).setSimSlotIndex(1).buildSubscriptionInfo())));
        // Each case is the extra name, its value and the tone expected. Integer and Long simId
        // both work, subscription 5 maps to slot 1 through the list above, and phone_type 2 and 5
        // pick SIM 2 while 1 picks SIM 1. With no extra at all, SIM 1 is used.
        Object[][] cases = {{"simId", 1, TONE_2}, {"simId", 0L, TONE_1}, {"simId", 1L, TONE_2}, {"subscription", 5, TONE_2},
                {"slot", 1, TONE_2}, {"simSlot", 1, TONE_2}, {"phone", 1, TONE_2}, {"phone_type", 2, TONE_2},
                {"phone_type", 5, TONE_2}, {"phone_type", 1, TONE_1}, {"none", null, TONE_1}};
        for (Object[] c : cases) {
            // Cleared before each case so a tone left by the previous case cannot make this one
            // pass.
            Settings.System.putString(context.getContentResolver(), Settings.System.RINGTONE, "");
            ring((String) c[0], c[1]);
            assertEquals(c[0] + "=" + c[1], c[2], defaultRingtone());
        }
        // Named slots, as older vendors send them; the bundle scan serves phones below API 21.
        Bundle named = new Bundle();
        named.putString("simId", "SIM_ONE");
        assertEquals(1, SimUtils.getSlotFromBundle(named));
        named.putString("simId", "SIM2");
        assertEquals(1, SimUtils.getSlotFromBundle(named));
    }

    @Test
    public void nothingChangesWhenDisabledSwitchedOffSilentOrKeptSilent() {
        // Each of the next four rings is blocked for its own reason: the app is disabled, SIM 1
        // calls are switched off, the SIM 1 sound is empty, and keep-silent is on with the ringer
        // silent. If any ring went through, the volume would drop to 2.
        settings("pCall1Sound", TONE_1, "pbVolume1", true, "pVolume1", 2, "pEnabled", false);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ring("slot", 0);
        settings("pEnabled", true, "pCall1", false);
        ring("slot", 0);
        settings("pCall1", true, "pCall1Sound", "");
        ring("slot", 0);
        settings("pCall1Sound", TONE_1, "pKeepSilent", true);
        audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ring("slot", 0);
        // No ring changed anything, so the ringtone setting was never written.
        assertNull(defaultRingtone());
        assertEquals(5, ringVolume());

        // Only a silent ringer triggers keep-silent; back in normal mode the same settings apply
        // TONE_1.
        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        ring("slot", 0);
        assertEquals(TONE_1, defaultRingtone());
    }

    @Test
    public void modeOneMutesTheRingerPlaysTheSimSoundAndRestoresOnIdle() {
        settings("pMode", "1", "pCall2Sound", TONE_2);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        playable(TONE_2);
        ring("slot", 1);
        MediaPlayer player = DataService.ringtonePlayer;
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(context, Uri.parse(TONE_2)), shadowOf(player).getDataSource());
        // In mode 1 the ring stream is muted and the ringer set silent, while the app's own player
        // carries the sound.
        assertEquals(0, ringVolume());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
        // The music stream's volume is checked too, because the player plays through it.
        assertEquals(11, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null, null, "");
        // Going idle releases the player, restores ring volume and ringer mode, and clears the
        // saved volume.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertEquals(5, ringVolume());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
        assertEquals(-1, DataService.savedVolume);
    }

    @Test
    public void modeOneWithSkipContactsPlaysTheContactsOwnRingtone() {
        settings("pMode", "1", "pCall1Sound", TONE_1, "pSkipContacts", true);
        audioManager.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        playable(CONTACT_TONE);
        // CONTACT_NUMBER has its own ringtone in ContactsProvider, so with skip contacts on that
        // tone plays instead of TONE_1.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "slot", 0, CONTACT_NUMBER);
        assertEquals(DataSource.toDataSource(context, Uri.parse(CONTACT_TONE)), shadowOf(DataService.ringtonePlayer).getDataSource());
    }

    @Test
    public void serviceListenerHandlesRingingOnlyWhileLicensed() {
        settings("pCall1Sound", TONE_1);
        Robolectric.buildService(DataService.class).create();
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "777");
        // Without a licence the service's listener ignores the ring and records no number.
        assertNull(defaultRingtone());
        assertEquals("", DataService.lastCallNumber);

        license();
        // Idle first, so the next ringing state is a fresh change the listener acts on.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "777");
        assertEquals(TONE_1, defaultRingtone());
        assertEquals("777", DataService.lastCallNumber);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "");
        // Off-hook clears the stored number.
        assertEquals("", DataService.lastCallNumber);
    }

    @Test
    public void startCommandFollowsTheForegroundSetting() {
        settings("pForeground", true);
        ServiceController<DataService> controller = Robolectric.buildService(DataService.class).create().startCommand(0, 1);
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        settings("pForeground", false);
        controller.startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }
}
