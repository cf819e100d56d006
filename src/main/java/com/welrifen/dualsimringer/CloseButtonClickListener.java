/*
 * Closes the license dialog activity when its close button is pressed.
 */
package com.welrifen.dualsimringer;

import android.view.View;

final class CloseButtonClickListener implements View.OnClickListener {

	private LicenseDialog dialog = null;

	CloseButtonClickListener(final LicenseDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(final View v) {

		this.dialog.finish();
	}
}
