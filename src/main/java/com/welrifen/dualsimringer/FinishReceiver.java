/*
 * Broadcast receiver that closes the PrefAct it was built with whenever a broadcast it is
 * registered for arrives.
 */
package com.welrifen.dualsimringer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FinishReceiver extends BroadcastReceiver {

	private PrefAct activity;

	FinishReceiver(final PrefAct prefsActivity) {
		super();
		this.activity = prefsActivity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		activity.finish();
	}
}
