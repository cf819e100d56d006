/*
 * Reacts to the end of billing setup for a license dialog: a failed result is logged, and if its
 * message reports billing unavailable on the device, an alert built on the dialog shows an error
 * text.
 */
package com.welrifen.dualsimringer;

import android.app.AlertDialog;

import com.welrifen.billing.BillingResult;
import com.welrifen.billing.OnIabSetupFinishedListener;

final class BillingSetupListener implements
	OnIabSetupFinishedListener {

	private LicenseDialog dialog = null;

	BillingSetupListener(final LicenseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onSetupFinished(final BillingResult result) {

		// A null result, like a successful one, leads to no action.
		if ((result != null) && (!result.isSuccess())) {
			app.log(app.logTag, "ldbe: "
					+ String.valueOf(result));

			if (result.getMessage()
					.contains("Billing service unavailable on device")) {

				AlertDialog.Builder builder = new AlertDialog.Builder(
						this.dialog);
				builder.setMessage(R.string.TextViewError1).setNegativeButton(
						android.R.string.ok, null).create().show();
			}

			return;
		}
	}
}
