/*
 * Opens the rating prompt built by app.showRateDialog when the about screen's rate view is
 * clicked.
 */
package com.welrifen.dualsimringer;

import android.view.View;

final class RateClickListener implements View.OnClickListener {

	private ActAbout activity;

	RateClickListener(ActAbout activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		app.showRateDialog(activity);
	}
}
