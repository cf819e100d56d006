/*
 * Finishes the main activity whichever dialog button is pressed, since the button index is
 * ignored.
 */
package com.welrifen.dualsimringer;

import android.content.DialogInterface;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {

	private MainActivity activity = null;

	ExitDialogClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(
			final DialogInterface dialog, final int which) {

		this.activity.finish();
	}
}
