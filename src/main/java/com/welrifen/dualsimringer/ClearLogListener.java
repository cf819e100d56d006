/*
 * Positive-button handler of the clear-logs confirmation. It removes both log files from the app's
 * private files directory, and a missing file or any error is ignored.
 */
package com.welrifen.dualsimringer;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

// Deletes the debug log files.
final class ClearLogListener implements DialogInterface.OnClickListener {
	ClearLogListener(PrefAct prefAct) {
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		try {
			Context context = app.getInstance().getApplicationContext();
			new File(context.getFilesDir() + "/DualSIMRingerlog.txt")
					.delete();
			new File(context.getFilesDir() + "/DualSIMRingerlogerr.txt")
					.delete();
		} catch (Exception e) {
		}
	}
}
