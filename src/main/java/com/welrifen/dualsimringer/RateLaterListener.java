/*
 * Handles the later button of the rating dialog. Only the prompt time is reset to now and the
 * rated flag is left as stored. MainActivity therefore offers the prompt again once a week has
 * passed.
 */
package com.welrifen.dualsimringer;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

final class RateLaterListener implements View.OnClickListener {
    private final SharedPreferences preferences;
    private final Dialog dialog;

    RateLaterListener(SharedPreferences sharedPreferences, Dialog rateDialog) {
        this.preferences = sharedPreferences;
        this.dialog = rateDialog;
    }

    @Override
    public final void onClick(View view) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong("pdrate", System.currentTimeMillis());
        editor.commit();
        // Both values are re-read after commit so app.rated and app.rateTime match the stored
        // preferences.
        app.rated = this.preferences.getBoolean("pnrate", false);
        app.rateTime = this.preferences.getLong("pdrate", 0L);
        this.dialog.dismiss();
    }
}
