/*
 * Handles the rating dialog's dismiss button. It stores the rated flag with the current time,
 * copies both into app.rated and app.rateTime, and closes the dialog. With the flag set,
 * MainActivity no longer offers the prompt.
 */
package com.welrifen.dualsimringer;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

final class RateDismissListener
        implements View.OnClickListener
{
    private final SharedPreferences preferences;
    private final Dialog dialog;

    RateDismissListener(SharedPreferences sharedPreferences, Dialog rateDialog)
    {
        this.preferences = sharedPreferences;
        this.dialog = rateDialog;
    }

    @Override
    public final void onClick(View view)
    {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean("pnrate", true);
        editor.putLong("pdrate", System.currentTimeMillis());
        editor.commit();
        // Read back after commit so the static fields match what was stored.
        app.rated = this.preferences.getBoolean("pnrate", false);
        app.rateTime = this.preferences.getLong("pdrate", 0L);
        this.dialog.dismiss();
    }
}
