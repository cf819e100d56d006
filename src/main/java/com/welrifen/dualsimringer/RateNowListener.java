/*
 * Handles the rate-now button. It stores the rated flag and the current time, mirrors them into
 * app.rated and app.rateTime, and opens the app's store page. A market URI is tried first; if
 * starting it throws, an http store URL is tried, and a failure of both is ignored. The dialog is
 * dismissed in every case.
 */
package com.welrifen.dualsimringer;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

final class RateNowListener implements View.OnClickListener
{
    private final SharedPreferences preferences;
    private final Dialog dialog;

    RateNowListener(SharedPreferences sharedPreferences, Dialog rateDialog)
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

        app.rated = this.preferences.getBoolean("pnrate", false);
        app.rateTime = this.preferences.getLong("pdrate", 0L);
        try {
            Intent rateIntent = new Intent("android.intent.action.VIEW",
                    Uri.parse("market://details?id=" + app.getInstance().getApplicationContext().getPackageName()));
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an Activity.
            rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.getInstance().getApplicationContext().startActivity(rateIntent);
        } catch (Exception e) {
            // No market app installed: fall back to the web store page
            try {
                Intent webIntent = new Intent("android.intent.action.VIEW",
                        Uri.parse("http://play.google.com/store/apps/details?id=" + app.getInstance().getApplicationContext().getPackageName()));
                webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.getInstance().getApplicationContext().startActivity(webIntent);
            } catch (Exception e1) {
            }
        }
        this.dialog.dismiss();
    }
}
