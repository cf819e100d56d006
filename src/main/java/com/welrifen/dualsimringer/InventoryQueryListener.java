/*
 * Handles the result of an inventory query from the license dialog. On success it checks whether
 * the license item is owned and verified, then stores the 1 or 0 answer in the tblog table with a
 * timestamp and a signed check value. It then recomputes the app's license state. The dialog
 * closes once no license is required, and a restart broadcast goes out only when that state has
 * just changed from required.
 */
package com.welrifen.dualsimringer;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.Toast;

import com.welrifen.billing.BillingResult;
import com.welrifen.billing.Inventory;
import com.welrifen.billing.LicenseCheckListener;
import com.welrifen.billing.PurchaseInfo;

final class InventoryQueryListener implements
LicenseCheckListener {

	private LicenseDialog dialog = null;

	InventoryQueryListener(final LicenseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onQueryInventoryFinished(final BillingResult result, final Inventory inventory) {

		app.log(app.logTag, "Query i finished.");

		// Saved before updateLicenseState so the later comparison can tell whether the state
		// changed.
		final boolean prev = app.licenseRequired;

		if (this.dialog.licenseChecker == null) {

		} else if (result.isFailure()) {

			app.log(app.logTag, "ld Failed i: " + result);
			Toast.makeText(this.dialog.getApplicationContext(),
					R.string.error_try_again, Toast.LENGTH_LONG).show();

		} else {

			app.log(app.logTag, "Query i successful.");

			boolean mIsPr = false;

			PurchaseInfo ev = inventory.getPurchase("dual_sim_ringer_key");

			if ((ev != null) && (DataService.verifyPurchase(ev))) {
				mIsPr = true;
			}

			final int answer = mIsPr ? 1 : 0;

			if (!mIsPr) {

				Toast.makeText(this.dialog.getApplicationContext(),
						R.string.error_pr_not_found, Toast.LENGTH_LONG)
				.show();
			}

			app.log(app.logTag, "mIsPr=" + mIsPr);

			ContentValues values = new ContentValues();

			// Type is 0 here, and the signed check pairs the timestamp string with the same 1 or 0
			// stored in r.
			values.put("r", answer);
			values.put("type", 0);

			final long dt = System.currentTimeMillis();

			values.put("date", Long.valueOf(dt));

			final String check = app.signAnswer(
					String.valueOf(dt), answer);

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

			// restart the preferences screen only when the state just changed
			if ((!app.licenseRequired)
					&& (app.licenseRequired != prev)) {

				app.getInstance().getApplicationContext().sendBroadcast(
						new Intent("com.welrifen.dualsimringer.restart.PrefAct"));
			}
		}
	}
}
