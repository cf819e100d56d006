/*
 * Keeps the ringtone type given at creation and checks it on every completion callback. Each call
 * logs the completion. For any type other than a notification, the player is left untouched.
 */
package com.welrifen.dualsimringer;

import android.media.MediaPlayer;
import android.media.RingtoneManager;

/**
 * Completion callback that frees the shared ringtone player; only a notification sound releases it.
 */
final class PlayerReleaseListener
        implements MediaPlayer.OnCompletionListener
{
    private final int ringtoneType;

    PlayerReleaseListener(int ringtoneType)
    {
        this.ringtoneType = ringtoneType;
    }

    @Override
    public final void onCompletion(MediaPlayer player)
    {
        app.log(app.logTag, "MediaPlayer onCompletion");
        // Only a notification sound releases the shared player here.
        if (this.ringtoneType == RingtoneManager.TYPE_NOTIFICATION)
            try
            {
                if (DataService.ringtonePlayer != null)
                {
                    // Reset comes before release, and the static field is set to null so other
                    // code sees no player; any error is ignored.
                    DataService.ringtonePlayer.reset();
                    DataService.ringtonePlayer.release();
                    DataService.ringtonePlayer = null;
                }
            }
            catch (Exception e)
            {
            }
    }
}
