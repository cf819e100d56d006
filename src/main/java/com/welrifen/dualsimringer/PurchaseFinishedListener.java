/*
 * Handles the end of a purchase flow started from the license dialog. A failure is only logged. A
 * verified purchase of the license item is recorded in tblog as result 1 with a timestamp and
 * signed check value, and the license state is then recomputed. The dialog closes if no license is
 * required. Unlike the inventory path, the restart broadcast is sent after every recorded
 * purchase.
 */
package com.welrifen.dualsimringer;

import android.content.ContentValues;
import android.content.Intent;

import com.welrifen.billing.BillingResult;
import com.welrifen.billing.OnPurchaseFinishedListener;
import com.welrifen.billing.PurchaseInfo;

final class PurchaseFinishedListener implements OnPurchaseFinishedListener {

	private LicenseDialog dialog = null;

	PurchaseFinishedListener(final LicenseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onPurchaseFinished(final BillingResult result, final PurchaseInfo purchase) {

		app.log(app.logTag, "P finished: " + result + ", p: " + purchase);

		// Nothing is done once the dialog has no license checker.
		if (this.dialog.licenseChecker != null) {

			if (result.isFailure()) {
				app.log(app.logTag, "Error purch: " + result);
			} else if ((DataService.verifyPurchase(purchase))
					&& (purchase.getSku().equals(
							"dual_sim_ringer_key"))) {

				boolean mIsPr = true;
				app.log(app.logTag, "mIsPr=" + mIsPr);
				long dt = System.currentTimeMillis();

				// record the verified result with its check value
				ContentValues values = new ContentValues();
				values.put("r", mIsPr ? 1 : 0);
				values.put("type", 0);
				values.put("date", Long.valueOf(dt));
				String check = app.signAnswer(String.valueOf(dt),
						mIsPr ? 1 : 0);
				values.put("answer", check);
				try {

					app.db.insert(
							"tblog", null, values);
				} catch (Exception e) {
				}

				app.updateLicenseState();

				if (!app.licenseRequired) {
					this.dialog.finish();
				}

				this.dialog.sendBroadcast(new Intent(
						"com.welrifen.dualsimringer.restart.PrefAct"));
			}
		}
	}
}
