/*
 * Reacts to telephony call-state callbacks for a DataService. While the app is enabled and no
 * license is required, a ringing event becomes an ACTION_PHONE_STATE_CHANGED intent that carries
 * the number and state and is passed to AppReceiver.processPhoneState. Any other state clears the
 * shared last-caller fields in DataService. The handler is synchronized, so overlapping callbacks
 * run one at a time.
 */
package com.welrifen.dualsimringer;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class CallStateListener extends PhoneStateListener
{
    private DataService service;

    CallStateListener(DataService service)
    {
        this.service = service;
    }

    @Override
    public final synchronized void onCallStateChanged(int state, String incomingNumber)
    {
   	app.log(app.DEBUG, "onCallStateChanged: " + state + "," + incomingNumber);
	app.log(app.DEBUG,"CallState:"+SimUtils.getCallStateForSlot(0)+","+SimUtils.getCallStateForSlot(1)+","+service.telephonyManager.getCallState());
	// While the app is disabled or a license is required, nothing happens here, not even the
	// clearing in the else branch.
	if (app.enabled && !app.licenseRequired) {
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
	                intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, incomingNumber);
			String extraState="";
			switch(state) {
			case TelephonyManager.CALL_STATE_IDLE: extraState = TelephonyManager.EXTRA_STATE_IDLE; break;
	        	case TelephonyManager.CALL_STATE_RINGING: extraState = TelephonyManager.EXTRA_STATE_RINGING; break;
			case TelephonyManager.CALL_STATE_OFFHOOK: extraState = TelephonyManager.EXTRA_STATE_OFFHOOK; break;
			}
			intent.putExtra(TelephonyManager.EXTRA_STATE, extraState);

			// Only a non-empty number is stored, together with the current time, so a ringing
			// event without a number leaves the earlier number and time in place.
			if (incomingNumber!=null && !incomingNumber.equals("")) {
				DataService.lastCallNumber = incomingNumber;
				DataService.lastEventTime = System.currentTimeMillis();
				
			}
			AppReceiver.processPhoneState(intent, service);
		} else {
			DataService.lastCallNumber = ""; // clean up
			DataService.lastEventTime = 0;
		}
	}
    } // onCallStateChanged
}
