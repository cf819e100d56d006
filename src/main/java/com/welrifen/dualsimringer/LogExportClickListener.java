package com.welrifen.dualsimringer;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;

final class LogExportClickListener implements View.OnClickListener {
	
	private ActAbout activity;
	
	LogExportClickListener(ActAbout activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// The folder name holds the time down to the minute, so two exports within one minute go
		// to the same folder. The HH field is the 24-hour clock.
		File dst = new File(Environment.getExternalStorageDirectory(), activity.getPackageName()+"/Log/Log"+(new SimpleDateFormat("dd.MM.yyyy HH-mm")).format(System.currentTimeMillis()));
		if (!dst.exists()) dst.mkdirs();
		Context ctx = app.getInstance().getApplicationContext();
		// If the folder in the storage root could not be made, the app's Android/data folder is
		// tried. The getExternalFilesDir call creates that folder's parent.
		if (!dst.exists()) {
			// fall back to the app's external data folder
			ctx.getExternalFilesDir(null);
			dst = new File(Environment.getExternalStorageDirectory().getPath()+"/Android/data/"+activity.getPackageName()+"/Log/Log"+(new SimpleDateFormat("dd.MM.yyyy HH-mm")).format(System.currentTimeMillis()));
			dst.mkdirs();
		}
		try {
			// A separator line is written to the live log before it is copied.
			app.log(app.logTarget, "==========================================================");
			SimUtils.copyFile(ctx.getFilesDir()+"/DualSIMRingerlog.txt",dst.toString()+"/DualSIMRingerlog.txt");
			SimUtils.copyFile(ctx.getFilesDir()+"/DualSIMRingerlogerr.txt",dst.toString()+"/DualSIMRingerlogerr.txt");
			Toast.makeText(activity.getApplicationContext(), dst.toString(), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			Toast.makeText(activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
