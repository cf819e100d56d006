/*
 * Static helpers for dual-SIM phones: they find which SIM slot an event belongs to, read per-slot
 * call state, play ringtones, scale volumes, handle vibration and vendor audio profiles, and
 * report device details. Many of them probe platform and vendor telephony APIs by reflection, try
 * one fallback after another and swallow failures, returning -1, "" or null instead of throwing.
 * An instance acts as the license inventory listener for a DataService: it records the result in
 * the app database and refreshes the license state. Shared state is kept in DataService static
 * fields such as ringtonePlayer, savedVolume and savedVibrateWhenRinging.
 */
package com.welrifen.dualsimringer;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore.MediaColumns;
import android.telephony.TelephonyManager;

import com.welrifen.billing.BillingResult;
import com.welrifen.billing.Inventory;
import com.welrifen.billing.LicenseCheckListener;
import com.welrifen.billing.PurchaseInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;

/**
 * An instance needs the DataService whose licenseChecker it disposes of and clears once the
 * inventory query finishes.
 */
public class SimUtils implements LicenseCheckListener {
	private DataService service;
	SimUtils(DataService s){
		this.service=s;
	}




	
	/**
	 * Returns the call state of SIM slot 0 or 1, or -1 when every probe fails. From API 21 it maps
	 * the slot to a subscription id and calls the hidden getCallState, which takes a long on 21
	 * and an int later. If that path throws, or on older versions, it tries getCallStateGemini,
	 * the MediaTek TelephonyManagerEx, getCallState(int), getCallStateExt and
	 * MultiSimTelephonyManager in that order, and returns the first that succeeds.
	 */
	public static int getCallStateForSlot(int slot) {
		TelephonyManager 
			telephonyManager=(TelephonyManager)app.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

    		try {
    			if (Build.VERSION.SDK_INT>=21) {
				Method getCallState = Build.VERSION.SDK_INT==21 ? telephonyManager.getClass().getMethod("getCallState",long.class) : telephonyManager.getClass().getMethod("getCallState", int.class);
				int subId = -1;
	    			if (Build.VERSION.SDK_INT==21) {
					subId=getSubIdFromList(slot);
		    		} else if (Build.VERSION.SDK_INT>21) {
		    			subId=getSubIdForSimSlot(slot);
		    		}
				// A slot with no active subscription gives subId -1 and returns CALL_STATE_IDLE at
				// once, without trying the vendor fallbacks below.
				return subId>0 ? (Integer) getCallState.invoke(telephonyManager, subId) : TelephonyManager.CALL_STATE_IDLE;
	    		}
    		} catch (Exception e) {
    		}
 	    	try {
            	    return (Integer) telephonyManager.getClass().getMethod("getCallStateGemini", int.class).invoke(telephonyManager, slot);
	    	} catch (Exception e) {
	    	}
 	    	try {
	    		// A null result from getMediatekTelephonyEx makes getClass throw, which moves on
	    		// to the next probe.
	    		Object phone = getMediatekTelephonyEx();
	    		Method getState = phone.getClass().getMethod("getCallState", int.class);
			return (Integer) getState.invoke(phone, slot);
	    	} catch (Exception e) {
	    	}
 	    	try {
	    		Method getState = telephonyManager.getClass().getMethod("getCallState", int.class);
			return (Integer) getState.invoke(telephonyManager, slot);
	    	} catch (Exception e) {
	    	}
 	    	try {
		    	Method getState = telephonyManager.getClass().getMethod("getCallStateExt", int.class);
			return (Integer) getState.invoke(telephonyManager, slot);
	    	} catch (Exception e) {
	    	}
 	    	try {
		    	Class<?> multiTelephonyManagerClass = Class.forName("android.telephony.MultiSimTelephonyManager");
			Object multiTelephonyManager = multiTelephonyManagerClass.getMethod("getDefault", int.class).invoke(null, slot);
			Method getState = multiTelephonyManagerClass.getMethod("getCallState");
			return (Integer) getState.invoke(multiTelephonyManager);
	    	} catch (Exception e) {
	    	}
		return -1;
	}
	/**
	 * Maps a ring-stream volume onto toStreamType's range as round(newVolume × max(to) /
	 * max(ring)); for example 5 with ring max 7 and music max 15 gives round(10.71) = 11.
	 */
	public static int getScaledVolume(int newVolume, int streamType, int toStreamType) {
		AudioManager audioManager=(AudioManager)app.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		return (int)Math.round(1.0*newVolume*audioManager.getStreamMaxVolume(toStreamType)/audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
	}
    	/**
    	 * Reads the slot column of the siminfo row whose _id equals subId, giving -1 when no row
    	 * matches. If the query throws, including a null cursor failing at moveToFirst, subId
    	 * itself is returned as the slot.
    	 */
    	public static int querySlotById(long subId) {
    		app.log(app.DEBUG,"getSlotById1");
	    	int slot = -1;
	    	try {
				Cursor cursor=null;
				try {
					cursor = app.getInstance().getApplicationContext().getContentResolver().query(Uri.parse("content://telephony/siminfo"), new String[]{"slot"}, "_id="+subId, null, null);
					if (cursor.moveToFirst()) {
						slot = cursor.getInt(0);
					}
				} finally {
					if (cursor!=null) cursor.close();
				}
			}catch(Exception e){
	    			slot = (int)subId; 
			}
	    	return slot;
    	}
    	/**
    	 * From API 19 it uses the siminfo query. Earlier versions call the hidden
    	 * Telephony.SIMInfo.getSlotById and fall back to the same query if reflection fails.
    	 */
    	public static int getSlotId(Context context, long simId) {
    		int slot = -1;
    		if (Build.VERSION.SDK_INT >=19) {
    			slot = querySlotById(simId);
    		} else {
		    	try {
		    		Class<?> simInfoClass = Class.forName("android.provider.Telephony$SIMInfo");
		    		Method getSlotById = simInfoClass.getMethod("getSlotById", Context.class, long.class);
		    		slot = (Integer) getSlotById.invoke(null, context, simId);
		    	} catch (Exception e) {
				slot = querySlotById(simId);
			}
    		} 
    		return slot;
    	}
	/**
	 * Finds the SIM slot of a phone-state intent, or -1 when nothing identifies it. Sources in
	 * priority order: the simId extra; on API 21+ a positive subscription id resolved through
	 * SubscriptionManager; whichever slot is ringing now; the raw extras subscription, slot,
	 * simSlot, phone and phone_type; and, below API 21, a scan of all extras.
	 */
	public static int getSlotFromIntent(Intent intent) {
		app.log(app.DEBUG,"CallState:"+SimUtils.getCallStateForSlot(0)+","+SimUtils.getCallStateForSlot(1));
		// initialize with the default value
		int slot = -1;
		if (intent.hasExtra("simId")) {
			slot = intent.getIntExtra("simId", -1);
			// simId may arrive as an int or as a long; getIntExtra returns the default -1 for a
			// long value, so the long form is read next.
			if (slot==-1) {
				slot = (int)intent.getLongExtra("simId", -1);
			}
			// Values up to 2 are kept as the slot. Larger ones are treated as a SIM record id and
			// looked up, so simId 5 goes through getSlotId.
			if (slot>2) {
				slot = getSlotId(app.getInstance().getApplicationContext(), slot);
			}
		}
		if (Build.VERSION.SDK_INT >= 21) {
			if (intent.hasExtra("subscription")) {
				int id = intent.getIntExtra("subscription", -1);
				if (id==-1) {
					id = (int)intent.getLongExtra("subscription", -1L);
				}
				// Some senders put the subscription in as a string; a non-numeric string leaves id
				// at -1.
				if (id==-1) {
					try {id = Integer.valueOf(intent.getStringExtra("subscription"));
					} catch (Exception ex) {}
				}

				// A resolved subscription replaces any slot already taken from simId. API 21 uses
				// the hidden getSlotId(long); later versions search the active subscription list.
				if (id>0) {
					if (Build.VERSION.SDK_INT==21) {
						slot=getSlotIdForSubId(id);
					} else if (Build.VERSION.SDK_INT>21) {
						slot=getSlotIndexForSubId(id);
					}
				}
			}
		}
		// Any negative value, for example an invalid index from SubscriptionManager, becomes -1 so
		// that the fallbacks below run.
		if (slot<0) slot=-1;
			
		// Fallback by live call state: slot 0 wins if it is ringing, otherwise slot 1 if it is
		// ringing.
		if (slot==-1) {
			if (SimUtils.getCallStateForSlot(0)==TelephonyManager.CALL_STATE_RINGING) {
				slot = 0;
			} else if (SimUtils.getCallStateForSlot(1)==TelephonyManager.CALL_STATE_RINGING) {
				slot = 1;
			}	
		}
		if (slot == -1) {
			slot = intent.getIntExtra("subscription", -1);
		}
		if (slot == -1) {
			slot = intent.getIntExtra("slot", -1);
		}
		if (slot == -1) {
			slot = intent.getIntExtra("simSlot", -1);
		}
		if (slot == -1) {
			slot = intent.getIntExtra("phone", -1);
		}
		// phone_type 1 becomes slot 0, and 2 or 5 become slot 1; any other value, including 0, is
		// used unchanged.
		if (slot == -1) {
			if (intent.hasExtra("phone_type")) {
				int st = intent.getIntExtra("phone_type", -1);
				if (st==1) st=0;
				if (st==2) st=1;
				if (st==5) st=1;
				slot = st;
			}
		}
		// Below API 21 the whole extras bundle is searched as a last resort.
		if (slot==-1 && Build.VERSION.SDK_INT<21) {
			slot = getSlotFromBundle(intent.getExtras());
		}
		
		return slot;
	}
	/**
	 * Takes the first non-null value among a fixed list of key names and turns it into a slot. An
	 * Integer or Long is returned as is; "SIMn" gives n−1, so SIM2 gives 1; a string containing
	 * ZERO or ONE gives 0 or 1; anything else is parsed as an integer. A null bundle, no matching
	 * key or an unparseable value gives -1.
	 */
	public static int getSlotFromBundle(Bundle b) {
        int slot = -1;
        try {
		String[] slotNames = new String[] {"simId","subscription","sub_id","sub","simSlot","sim","sim_id","subId","slot","slotId","slot_id", "sim_slot"};
		
		if (b!=null) {
  			Object any = null;
  			for (String name: slotNames) {
  				any = b.get(name);
  				if (any!=null) {
  					break;
                    		}
               	}
    			if (any==null) return -1;
   			if (any instanceof Integer) return (Integer)any;
    			if (any instanceof Long) return ((Long)any).intValue();
    			String s = String.valueOf(any);

    			if (s.matches("SIM\\d+")) {
	    		s=s.substring(3);
	    		slot=Integer.parseInt(s)-1;
	    		} else if (s.toUpperCase().contains("ZERO")) {
	    			slot=0; // SIM_ZERO
	    		} else if (s.toUpperCase().contains("ONE")) {
	    			slot=1; // SIM_ONE
	    		} else {
	    			// -100 marks that no pattern matched, so the string goes to Integer.parseInt
	    			// below.
	    			slot = -100;
	    		}
	    		if (slot==-100) {
	    			slot = Integer.parseInt(s);
	    		}
        	}
        } catch (Exception ex) {
        	slot = -1;
        }
		
	return slot;
	
 	}

	/**
	 * Returns a MediaTek TelephonyManagerEx, or null. It first builds one with the application
	 * context; if that fails it tries the phoneEx system service, then the static getDefault. When
	 * the class itself is missing, telephonyManagerExClass stays null, so the getDefault step
	 * throws and null is returned.
	 */
	public static Object getMediatekTelephonyEx() {
	  Object phone = null;  
	  Class<?> telephonyManagerExClass = null;
    	  try {
	    	telephonyManagerExClass = Class.forName("com.mediatek.telephony.TelephonyManagerEx");
    		Constructor<?> constructor = telephonyManagerExClass.getConstructor(Context.class);
    		phone = constructor.newInstance(app.getInstance().getApplicationContext());
	  } catch (Exception e) {
	   	phone = null;
	   	try {
	   		phone = app.getInstance().getApplicationContext().getSystemService("phoneEx");
	   		if (phone==null) {
	   		Method m1 = telephonyManagerExClass.getMethod("getDefault");
	   		phone = m1.invoke(null);
	   		}
    		} catch (Exception ee) {
    		}
      }
      return phone;
    }
    /**
     * Returns the DATA column of the first row the query on u matches, or null for a null or empty
     * cursor. Query exceptions reach the caller, and the cursor is closed on every path.
     */
    public static String getDataPath(Context ctx, Uri u, String selection, String[] selectionArgs) 
{
	Cursor cursor = null;
    final String column = MediaColumns.DATA;
    final String[] projection = { column };
    try {
        cursor = ctx.getContentResolver().query(u, projection, selection,
                selectionArgs, null);
        if (cursor == null) return null;
        if (cursor.moveToFirst()) {
            final int column_index = cursor.getColumnIndexOrThrow(column);
            return cursor.getString(column_index);
        }
    } finally {
        if (cursor != null) cursor.close();
    }
    return null;
}
    /**
     * Returns "" for a null or empty uri, and for any failure while resolving the ringtone or
     * reading its title.
     */
    public static String getRingtoneTitle(Uri u) {
    	String s="";
    	try {
    	if (u==null || u.toString().equals("")) return s;
        	Ringtone tone=RingtoneManager.getRingtone(app.getInstance().getApplicationContext(), u);
        	s=tone.getTitle(app.getInstance().getApplicationContext());
    	} catch (Exception ex) {
    	}
		return s;
    }
    /**
     * Plays uri on the music stream through a new MediaPlayer held in DataService.ringtonePlayer;
     * any earlier player is stopped and released first, so only one plays. The music volume is set
     * before playback, and a PlayerReleaseListener for ringtoneType is attached after start. If
     * setup fails, the new player is released and the field is nulled. uri must not be null,
     * because it is logged before any check.
     */
    public static void playSound(Uri uri, int ringtoneType, int newVolume) {
    	app.log(app.DEBUG,"playSound: "+ringtoneType+","+newVolume+","+uri.toString());
    	try {
    	if (DataService.ringtonePlayer!=null) {
			DataService.ringtonePlayer.stop();
			DataService.ringtonePlayer.reset();
			DataService.ringtonePlayer.release();
			DataService.ringtonePlayer=null;
    	}
	} catch (Exception ex) {}
	
	AudioManager audioManager=(AudioManager)app.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
	// A ringtone follows the saved ring volume and a notification the saved notification volume;
	// newVolume -1 means derive it from that saved level.
	if (ringtoneType==RingtoneManager.TYPE_RINGTONE) {
		// Example: savedVolume 4 with music max 15 and ring max 7 gives round(8.57) = 9.
		if (newVolume==-1) {
			// scale the saved ring volume to the music stream range
			newVolume = (int)Math.round(DataService.savedVolume*1.0*audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/audioManager.getStreamMaxVolume(AudioManager.STREAM_RING));
		}
         	// An explicit negative volume other than -1, or a negative saved level, is clamped to
         	// 0.
         	if (newVolume<0) newVolume=0;
	} else if (ringtoneType==RingtoneManager.TYPE_NOTIFICATION) {
		if (newVolume==-1) {
			newVolume = (int)Math.round(DataService.savedNotificationVolume*1.0*audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)/audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
		}
		if (newVolume<0) newVolume=0;
	}
	// For any other ringtoneType the volume passes through unchanged, even -1. Any exception here
	// is ignored, and playback still goes ahead.
	try {audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
	}catch (Exception ex){
	}
	
	// prepare is synchronous, so start runs only after the source has loaded; any failure in these
	// three calls goes to the catch below.
	DataService.ringtonePlayer = new MediaPlayer();
	try {
		DataService.ringtonePlayer.setDataSource(app.getInstance().getApplicationContext(), uri);
		DataService.ringtonePlayer.prepare();
		DataService.ringtonePlayer.start();

	        DataService.ringtonePlayer.setOnCompletionListener(new PlayerReleaseListener(ringtoneType));
	    } catch (Exception e) {
		if (DataService.ringtonePlayer!=null) {
			DataService.ringtonePlayer.reset();
			DataService.ringtonePlayer.release();
			DataService.ringtonePlayer=null;
		}
	    }
    }
    /**
     * Activates the vendor audioprofile profile named by key through reflection, and does nothing
     * if the service or the method is absent.
     */
    static void setAudioProfile(String key) {
    	try {
	    	Object audiomanager = app.getInstance().getApplicationContext().getSystemService("audioprofile");
	    	Method setActiveProfile = audiomanager.getClass().getMethod("setActiveProfile", String.class);
		setActiveProfile.invoke(audiomanager, key);
	} catch (Exception e) {
	}
    }
    /**
     * Copies with one FileChannel.transferTo call over the source's size; the destination is
     * created if needed and truncated if it exists. I/O errors reach the caller. The destination
     * channel is closed in a nested finally, so it is closed even if closing the source throws.
     */
    public static void copyFile(String sourceFile, String destinationFile) throws IOException {
	File source = new File(sourceFile);
    	File destination = new File(destinationFile);
    	FileChannel src=null;
    	FileChannel dst=null;
    	try {
	    	src = new FileInputStream(source).getChannel();
    		destination.createNewFile();
	    	dst = new FileOutputStream(destination).getChannel();
    		src.transferTo(0, src.size(), dst);
    	} finally {
    		if (src != null) {
    			try {
    				src.close();
    			} finally {
	    			if (dst != null) dst.close();
    			}
    		}
    	}
    }
    
    /**
     * Reads the ringer vibrate state from the vendor audio profile, else from AudioManager; the
     * fallback also records vibrate_when_ringing in savedVibrateWhenRinging for setVibrateEnabled
     * to write back.
     */
    static int getVibrateSetting() {
    	app.log(app.DEBUG,"getVibrateSetting");
    	int ret = AudioManager.VIBRATE_SETTING_OFF;
	try {
    		Object am = app.getInstance().getApplicationContext().getSystemService("audioprofile");
    		Method g = am.getClass().getMethod("getActiveProfileKey");
    		String key = (String) g.invoke(am);
    		g = am.getClass().getMethod("getVibrationEnabled", String.class);
    		Boolean e = (Boolean) g.invoke(am, key);
    		ret = e? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF;
    		app.log(app.DEBUG,"getVibrationEnabledMTK="+e);
	} catch (Exception e) {
		AudioManager audioManager=(AudioManager)app.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    		app.log(app.DEBUG,"getVibrateSetting="+audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER));
	try {
    		DataService.savedVibrateWhenRinging = android.provider.Settings.System.getInt(app.getInstance().getApplicationContext().getContentResolver(), "vibrate_when_ringing");
    		app.log(app.DEBUG,"getVibrateSetting2="+DataService.savedVibrateWhenRinging);
	} catch (Exception ex) {}
    		ret = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
	}
	return ret;
    }
    
    
    
    /**
     * Calls the hidden static SubscriptionManager.getSlotId(long) used on API 21, and returns -1
     * if reflection fails.
     */
    static int getSlotIdForSubId(int subId) {
    	int slot=-1;
    	try {
	    	Class<?> subManagerClass = Class.forName("android.telephony.SubscriptionManager");
    		slot = (Integer) subManagerClass.getMethod("getSlotId", long.class).invoke(null, (long)subId);
    	} catch (Exception ex) {}
    	return slot;
    }
    /**
     * Walks the active subscription list through reflective size() and get(i) and returns the slot
     * index of the entry whose id equals subId. It returns -1 when no entry matches or reflection
     * fails, for example on a null list.
     */
    static int getSlotIndexForSubId(int subId) {
    	int slot=-1;
    	try {
	    	Class<?> subManagerClass = Class.forName("android.telephony.SubscriptionManager");
	    	Object subManager = subManagerClass.getMethod("from", Context.class).invoke(null, app.getInstance().getApplicationContext());
    		Object sims = subManagerClass.getMethod("getActiveSubscriptionInfoList").invoke(subManager);
		int size = (Integer) sims.getClass().getMethod("size").invoke(sims);

    			for (int i = 0; i < size; i++) {    			
	    			Object subInfo = sims.getClass().getMethod("get", int.class).invoke(sims, i);
				int id = (Integer)  subInfo.getClass().getMethod("getSubscriptionId").invoke(subInfo);
				if (id==subId) {
   		                     // Call the getSimSlotIndex() method on subInfo
              			     slot = (Integer)  subInfo.getClass().getMethod("getSimSlotIndex").invoke(subInfo);
    					break;
  				}
			}
	} catch (Exception ex) {
		ex.printStackTrace();
	}
    	return slot;
    }
    /**
     * PhoneLookup matches name as a phone number. Returns the custom ringtone of the first
     * matching contact, or null when none is set, no contact matches or the lookup throws.
     */
    public static Uri getContactRingtone(String name) {
    	Uri newUri = null;
    	try {
		Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(name));
		Cursor cursor = app.getInstance().getApplicationContext().getContentResolver().query(lookupUri, null, null, null, null);
		if (cursor.moveToFirst()) {
			String s = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE));
			if (s!=null && !s.equals("")) {
				newUri = Uri.parse(s);
			}
		}
		cursor.close();
	} catch (Exception ex) {
	}
	return newUri;
    }
    /**
     * Reads the vendor profile service's last active profile key, or "" when it is unavailable.
     */
    static String getLastActiveProfileKey() {
    	String ret = "";
	try {
    		Object am = app.getInstance().getApplicationContext().getSystemService("audioprofile");
    		Method g = am.getClass().getMethod("getLastActiveProfileKey");
    		ret = (String) g.invoke(am);
    		
	} catch (Exception e) {
	}
	return ret;
    }
    /**
     * Used on API 21: walks the hidden getActiveSubInfoList, reads each entry's public subId and
     * slotId fields, and returns the subId narrowed to int for the given slot, or -1.
     */
    static int getSubIdFromList(int slot) {
    	int subId=-1;
    	try {
	    	Class<?> subManagerClass = Class.forName("android.telephony.SubscriptionManager");
    		Object listInfo = subManagerClass.getMethod("getActiveSubInfoList").invoke(null);
		int size = (Integer) listInfo.getClass().getMethod("size").invoke(listInfo);
		for (int i=0; i<size; i++) {
    			Object info = listInfo.getClass().getMethod("get", int.class).invoke(listInfo, i);
			
			long sub = info.getClass().getField("subId").getLong(info);
			int s = info.getClass().getField("slotId").getInt(info);
			if (s==slot) {
				subId=(int)sub;
				break;
			}
		}
	} catch (Exception ex) {
	}
	return subId;
    }
    /**
     * Logs each siminfo row on its own line as column:value; pairs. If the query fails, whatever
     * was collected so far is still logged.
     */
    static void dumpSimInfo() {
    	String b="telephony/siminfo:";
    	try {
	    	Cursor cursor = app.getInstance().getApplicationContext().getContentResolver().query(Uri.parse("content://telephony/siminfo"), null, null, null, null);
    		while (cursor.moveToNext()) {
    			b = b + "\n";
    			for (int i=0; i<cursor.getColumnCount(); i++) {
		    		String cn = cursor.getColumnName(i);
			    	String cv = cursor.getString(i);
    				b = b + cn + ":" + cv + ";";
			}
		}
		cursor.close();
	} catch (Exception ex)
    	{
	}
	app.log(app.DEBUG,b);
    }
    /**
     * Asks SubscriptionManager for the active subscription in the slot and returns its id. An
     * empty slot gives null info, which throws and leaves -1.
     */
    static int getSubIdForSimSlot(int slot) {
    	int sub = -1;
    	try {
	    	Class<?> subManagerClass = Class.forName("android.telephony.SubscriptionManager");
	    	Object subManager = subManagerClass.getMethod("from", Context.class).invoke(null, app.getInstance().getApplicationContext());
    		Object subInfo = subManagerClass.getMethod("getActiveSubscriptionInfoForSimSlotIndex", int.class).invoke(subManager, slot);
	    	sub = (Integer)  subInfo.getClass().getMethod("getSubscriptionId").invoke(subInfo);
	} catch (Exception ex) {
	}
    	return sub;
    }
     /**
      * Builds a newline-separated report of Build fields followed by the raw /proc/cpuinfo text.
      */
     public static String getDeviceInfo() {
      String s = "";
      s = s + "\nDEVICE:" + Build.DEVICE;
      s = s + "\nPRODUCT:" +  Build.PRODUCT;
      s = s + "\nMODEL:" +  Build.MODEL;
      s = s + "\nBRAND:" +  Build.BRAND;
      s = s + "\nMANUFACTURER:" +  Build.MANUFACTURER;
      s = s + "\nRELEASE:" +  Build.VERSION.RELEASE;
      s = s + "\nCPU_ABI:" +  Build.CPU_ABI;
      s = s + "\nCPU:" +  readCpuInfo();
      return s;
    }
    /**
     * Runs cat on /proc/cpuinfo and returns its output, or whatever was read before an
     * IOException. Each 1024-byte chunk is decoded with the default charset as it arrives.
     */
    private static String readCpuInfo() {
    String cpuInfo = "";
    try {
        String[] args = {
                "/system/bin/cat",
                "/proc/cpuinfo"
        };
        ProcessBuilder cmd = new ProcessBuilder(args);

        Process process = cmd.start();
        InputStream inputStream = process.getInputStream();
        byte[] bytes = new byte[1024];
        int count;
        while((count = inputStream.read(bytes)) != -1){
            cpuInfo = cpuInfo + new String(bytes, 0, count);
        }
        inputStream.close();
    } catch (IOException e) {
        e.printStackTrace();
    }
    return cpuInfo;
    }
    /**
     * Sets vibration on both the vendor profile and AudioManager; onOff VIBRATE_SETTING_ON enables.
     * savedVibrateWhenRinging, when not -1, is also written back to vibrate_when_ringing.
     */
    static void setVibrateEnabled(int onOff) {
    	try {
    		Object am = app.getInstance().getApplicationContext().getSystemService("audioprofile");
    		Method g = am.getClass().getMethod("getActiveProfileKey");
    		String key = (String) g.invoke(am);
		boolean enable = (onOff == AudioManager.VIBRATE_SETTING_ON);
		g = am.getClass().getMethod("setVibrationEnabled", String.class, boolean.class);
    		g.invoke(am, key, enable);
	} catch (Exception e) {
	}
		// The AudioManager setting is applied whether or not the vendor profile step succeeded.
		AudioManager audioManager=(AudioManager)app.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER, onOff);
        try {
                if (DataService.savedVibrateWhenRinging!=-1) android.provider.Settings.System.putInt(app.getInstance().getApplicationContext().getContentResolver(), "vibrate_when_ringing", DataService.savedVibrateWhenRinging);
	} catch (Exception ex) {}
    }
    /**
     * Completes a license check. If the checker is gone or the query failed, it reports
     * DataService.onLicenseResult(false) and drops the checker. On success it verifies the
     * dual_sim_ringer_key purchase, disposes of the checker, stores a signed tblog row with r 1 or
     * 0 and the current time, and then lets app.updateLicenseState recompute app.licenseRequired.
     */
    @Override
        public final void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            app.log(app.DEBUG,"Query i finished.");
        	// The old licenseRequired value is kept so that a change after the update can be
        	// detected below.
        	boolean lic=app.licenseRequired;
        	if (service.licenseChecker==null ) {
        		DataService.onLicenseResult(false);
	       	} else if (result.isFailure()) {
	        	app.log(app.DEBUG,"Failed i: " + result);
        		DataService.onLicenseResult(false);
            	if (service.licenseChecker!=null) {
    	            service.licenseChecker.dispose();
	            service.licenseChecker=null;
	       		}
        	} else {
            	app.log(app.DEBUG,"Query i successful.");

	        	PurchaseInfo gasPurchase = inventory.getPurchase("dual_sim_ringer_key");
        		boolean mIsPremium = (gasPurchase != null && DataService.verifyPurchase(gasPurchase));
	        	int isPaid = mIsPremium ? 1:0;
        		if (service.licenseChecker!=null) {
	            		service.licenseChecker.dispose();
		            	service.licenseChecker=null;
        		}
        		DataService.onLicenseResult(false);

            	app.log(app.DEBUG,"mIsPr="+mIsPremium);
	    		long date = System.currentTimeMillis();
	                ContentValues values = new ContentValues();
	                values.put("r", isPaid);
	                values.put("type", 0);
	                values.put("date", date);
	                values.put("answer", app.signAnswer(String.valueOf(date),(int)isPaid));
		try {
        		// A failed insert is ignored, and the license state update still runs.
        		app.db.insert("tblog", null, values);
	    	} catch (Exception ie) {
		}
	    		app.updateLicenseState();
            	// Once no license is required, the close action for the license dialog is
            	// broadcast.
            	if (!app.licenseRequired) {
	                service.sendBroadcast(new Intent("com.welrifen.dualsimringer.close.LicenseDialog"));
                }
	        	// Only a change from required to not required, true before and false after,
	        	// broadcasts the restart action for PrefAct.
	        	if (!app.licenseRequired && app.licenseRequired!=lic) {
	        	String s="com.welrifen.dualsimringer.restart.PrefAct";
	        	Intent intent = new Intent(s);
	        	app.getInstance().getApplicationContext().sendBroadcast(intent);
	       		}
	    	}
        }
}
