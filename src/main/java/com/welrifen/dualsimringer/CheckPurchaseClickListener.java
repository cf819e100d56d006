/*
 * Asks the dialog's license checker to query the inventory, with the dialog's status callback
 * receiving the answer; any exception is only logged.
 */
package com.welrifen.dualsimringer;

import android.view.View;

final class CheckPurchaseClickListener implements View.OnClickListener {

	private LicenseDialog dialog = null;

	CheckPurchaseClickListener(final LicenseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View v) {

		try {

			this.dialog.licenseChecker
					.queryInventoryAsync(this.dialog.statusCallback);

		} catch (Exception e) {
			app.log(app.logTag, "ld error check:"
					+ e.getMessage());
		}
	}
}
