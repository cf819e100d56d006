/*
 * Registers a picked audio file with the media store as a ringtone, a notification sound or both
 * when the add dialog's OK button is pressed. The dialog's two check boxes set the matching flags,
 * and if neither is checked nothing is written. Any media row already holding the same path is
 * deleted before a fresh row is inserted. The resulting URI, or any failure, is only logged.
 */
package com.welrifen.dualsimringer;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;

import java.io.File;

final class AddRingtoneListener implements DialogInterface.OnClickListener {
	private final CheckBox ringtoneBox;
	private final CheckBox notificationBox;
	/**
	 * Path resolved by the settings screen, which may be null; new File(null) throws
	 * NullPointerException, which the catch in onClick logs.
	 */
	private final String path;

	AddRingtoneListener(PrefAct prefAct, CheckBox ringtoneCheckBox,
			CheckBox notificationCheckBox, String filePath) {
		this.ringtoneBox = ringtoneCheckBox;
		this.notificationBox = notificationCheckBox;
		this.path = filePath;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		Uri newUri = null;
		try {
			// The boxes are read when OK is pressed, not when the dialog was built, so the user's
			// final choice applies.
			if ((ringtoneBox.isChecked()) || (notificationBox.isChecked())) {
				boolean isRingtone = ringtoneBox.isChecked();
				boolean isNotification = notificationBox.isChecked();
				ContentValues values = new ContentValues();
				values.put("_data", new File(path).getAbsolutePath());
				values.put("title", new File(path).getName());
				values.put("is_ringtone", isRingtone);
				values.put("is_notification", isNotification);
				values.put("is_alarm", false);
				values.put("is_music", false);
				Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(new File(path).getAbsolutePath());
				// Remove any existing media entry for the file before registering it again
				app.getInstance().getApplicationContext().getContentResolver()
						.delete(contentUri, "_data=?", new String[]{new File(path).getAbsolutePath()});
				// insert returns the new row's URI or null; either value only reaches the log line
				// below.
				newUri = app.getInstance().getApplicationContext().getContentResolver().insert(contentUri, values);
			}
			app.log(app.logTag, "newUri=" + newUri);
		} catch (Exception e) {
			app.log(app.logTag, "E AddRingtone:" + e.getMessage());
		}
	}
}
