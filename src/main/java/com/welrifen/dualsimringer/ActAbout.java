/*
 * Dialog-styled about screen that shows the installed version name, an optional support button and
 * a rate button, each wired to its own click listener.
 */
package com.welrifen.dualsimringer;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

public class ActAbout extends Activity {
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the window and to the views
		// inflated below.
		setTheme(android.R.style.Theme_Holo_Light_Dialog);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		this.setTitle(this.getText(R.string.strAboutTitle));
		
		String version="";
		try {
			// If the package lookup fails, the empty catch leaves the version label blank.
			version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		
		((TextView) this.findViewById(R.id.version)).setText(version);
		
		// The support button is made visible and wired only when app.showSupport is set.
		if (app.showSupport)
		{
			Button supportButton = findViewById(R.id.btnsupport);
			supportButton.setVisibility(Button.VISIBLE);
			supportButton.setOnClickListener(new LogExportClickListener(this));
		}
		
		findViewById(R.id.btnrate).setOnClickListener(new RateClickListener(this));
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
