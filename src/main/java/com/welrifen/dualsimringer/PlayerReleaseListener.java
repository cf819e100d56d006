package com.welrifen.dualsimringer;

import android.media.MediaPlayer;

/**
 * Completion callback that frees the shared ringtone player; only mode 2 releases it.
 */
final class PlayerReleaseListener
        implements MediaPlayer.OnCompletionListener
{
    private final int mode;

    PlayerReleaseListener(int mode)
    {
        this.mode = mode;
    }

    @Override
    public final void onCompletion(MediaPlayer player)
    {
        app.log(app.logTag, "MediaPlayer onCompletion");
        if (this.mode == 2)
            try
            {
                if (DataService.ringtonePlayer != null)
                {
                    // reset comes before release, and the static is cleared so later code never
                    // reuses a released player.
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
