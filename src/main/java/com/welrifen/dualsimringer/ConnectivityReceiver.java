package com.welrifen.dualsimringer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On a connectivity change with the network up, starts the delayed licence check of the service.
 */
final class ConnectivityReceiver extends BroadcastReceiver {

	final DataService service;

	ConnectivityReceiver(final DataService service) {
		super();
		this.service = service;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// A check starts only when the network is up, and it runs on a new thread so the receiver
		// returns at once.
		if (DataService.isNetworkAvailable()) {
			new Thread(new DelayedRunner(this)).start();
		}
	}
}
