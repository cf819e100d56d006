/*
 * Content provider used as a message channel: inserts on /xlog write to the app log, and inserts
 * on /smsparams store an SMS time and SIM id in static fields, while queries return one-row
 * cursors built by selecting literals through app.db. Each query first records that Xposed is
 * active and clears call or SMS modes left set without a saved volume.
 */
package com.welrifen.dualsimringer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.preference.PreferenceManager;

public class XCP extends ContentProvider {
	/**
	 * Shared statics written by /smsparams inserts and read back by /smsparams queries.
	 */
	static public Long smsTime = 0L;
	static public Integer smsSimId = -1;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// not implemented
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri res = null;
    	// Other paths leave res null.
    	if ("/xlog".equals(uri.getPath())) {
    		app.log(app.logTarget, "x##:"+values.getAsString("msg"));
    		res = Uri.parse("content://x");
    	} else if ("/smsparams".equals(uri.getPath())) {
    		smsTime = values.getAsLong("SMStime");
    		smsSimId = values.getAsInteger("SMSsimId");
    		res = Uri.parse("content://x");
    	}
		return res;
	}

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor res = null;
		int type;
		int simid;
		
			app.log(app.logTarget, "XCP query:"+uri.getPath());
			if (!app.xposedActive) {
				// remember that Xposed module is active
	       		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(app.getInstance());
				sharedPref.edit().putBoolean("pXposed", true).commit();				
				app.xposedActive = true;
			}
			if (app.callMode != 0 || app.smsMode != 0) {	
				// Ringer mode or SMS mode isn't cleared
				if (DataService.savedVolume == -1) {
					// but should be
		       		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(app.getInstance());
					sharedPref.edit().putString("pMode", "0").commit();				
					sharedPref.edit().putString("pSMSMode", "0").commit();				
					app.callMode = 0;
					app.smsMode = 0;
				} else {
					app.ringerMuted = true; // the Ringer is muted
				}
			}
    		if ("/doLog".equals(uri.getPath())) {
    	    	try {
    	    		// One row with column doLog: 1 when debug logging is on, else 0; a failed
    	    		// query returns null.
    	    		res = app.db.rawQuery("select "+(app.debug ? "1" : "0")+" as doLog",null);
    	    	} catch (Exception e) {
    	    	}
	    	} else if ("/get".equals(uri.getPath())) {
	    		String uristr = null;
    			// selectionArgs needs two numeric strings, SIM index then type, or Integer.valueOf
    			// throws.
    			type = Integer.valueOf(selectionArgs[1]);
    			simid = Integer.valueOf(selectionArgs[0]);
		    	app.log(app.logTarget, "XCP: type="+type+", simid="+simid);
		    	// Type 1 is a call and type 2 an SMS; a disabled or bypassed app, or a SIM without
		    	// its option set, yields no URI.
		    	if (type == 1 && app.enabled) {
		    		if (!app.bypassed) {
		    			if (simid == 0 && app.callSim1) {
		    				uristr = app.callRingtone1;
		    			} else if (simid == 1 && app.callSim2) {
		    				uristr = app.callRingtone2;
		    			}
		    			app.log(app.logTarget, "Number="+DataService.lastCallNumber+",SkipContacts="+app.skipContacts);
		    			// A non-empty last number that has its own contact ringtone drops the URI.
		    			if (app.skipContacts) {
		    				if (!DataService.lastCallNumber.equals("")) {
		    					if (SimUtils.getContactRingtone(DataService.lastCallNumber) != null) {
		    						app.log(app.logTarget, "XCP SkipContacts!");
		    						uristr = null;
		    					}
		    				}
		    			}
		    		}
		    	} else if (type == 2 && app.enabled) {
		    		if (!app.bypassed) {
		    			if (simid == 0 && app.smsSim1) {
		    				uristr = app.smsRingtone1;
		    			} else if (simid == 1 && app.smsSim2) {
		    				uristr = app.smsRingtone2;
		    			}
		    		}
		    	}
		    	// An empty string marks no override, so the cursor still has one row.
		    	if (uristr == null) {
						uristr = "";
		    	}
		    	app.log(app.logTarget, "XCP uri="+uristr);
		    	// sqlEscapeString quotes the URI so it comes back as a literal, not as SQL.
		    	res = app.db.rawQuery("select "+DatabaseUtils.sqlEscapeString(uristr), null);
	    	} else if ("/smsparams".equals(uri.getPath())) {
	    		// After an insert of SMStime 5000 and SMSsimId 1, this returns the row 5000, 1.
	    		res = app.db.rawQuery("select "+smsTime+","+smsSimId, null);
	    	}
		return res;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		return 0;
	}

}
