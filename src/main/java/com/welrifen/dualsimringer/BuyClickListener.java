package com.welrifen.dualsimringer;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Buy button of the licence dialog on the main screen: opens the licence screen.
 */
final class BuyClickListener implements DialogInterface.OnClickListener {

	private MainActivity activity = null;

	BuyClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		// The main screen is not finished here, so it stays open beneath the licence screen, as
		// LicenseTest checks.
		this.activity.startActivity(new Intent(this.activity, LicenseDialog.class));
	}
}
