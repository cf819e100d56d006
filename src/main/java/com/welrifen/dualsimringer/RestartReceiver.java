/*
 * On any broadcast it is registered for, finishes the PrefAct it holds and starts a new PrefAct,
 * so the settings screen is built afresh.
 */
package com.welrifen.dualsimringer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RestartReceiver extends BroadcastReceiver {

	private PrefAct activity;

	RestartReceiver(final PrefAct prefsActivity) {
		super();
		this.activity = prefsActivity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
        activity.finish();
        activity.startActivity(new Intent(activity, PrefAct.class));
	}
	
}
