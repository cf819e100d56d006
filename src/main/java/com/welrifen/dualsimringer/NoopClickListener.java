/*
 * Cancel handler for the add-ringtone dialog; the click does nothing beyond the dialog's own
 * dismissal.
 */
package com.welrifen.dualsimringer;

import android.content.DialogInterface;

final class NoopClickListener implements DialogInterface.OnClickListener {
	NoopClickListener(PrefAct prefAct) {
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
	}
}
