/*
 * Starts an in-app purchase of the license item when the buy button is pressed, passing the dialog
 * as host, request code 1001, the dialog's purchase callback and the app package name.
 */
package com.welrifen.dualsimringer;

import android.view.View;

final class BuyButtonClickListener implements View.OnClickListener {

	private LicenseDialog dialog = null;

	BuyButtonClickListener(final LicenseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View v) {

		app.log(app.logTag, "bb click");

		try {

			this.dialog.licenseChecker.startPurchase(this.dialog, "dual_sim_ringer_key",
					1001, this.dialog.checkerCallback,
					app.getInstance().getApplicationContext()
							.getPackageName());

		} catch (Exception e) {
			app.log(app.logTag,
					"error buy:" + e.getMessage());

			// On any exception, the checker's async operation is ended if a checker exists.
			if (this.dialog.licenseChecker != null) {
				this.dialog.licenseChecker.endAsync();
			}
		}
	}
}
