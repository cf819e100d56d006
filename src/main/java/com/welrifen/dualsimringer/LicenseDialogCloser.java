/*
 * Finishes its LicenseDialog on any broadcast it receives; SimUtils sends the close.LicenseDialog
 * action once a license is confirmed.
 */
package com.welrifen.dualsimringer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class LicenseDialogCloser extends BroadcastReceiver {
        private LicenseDialog dialog;
        LicenseDialogCloser(LicenseDialog d) {
        	super();
                dialog=d;
        }
        @Override
        public final void onReceive(Context context, Intent intent)
        {
                this.dialog.finish();
        }
}
