/*
 * Handles the end of billing setup for a DataService. On failure it disposes of the service's
 * license checker and clears it. On success it starts an inventory query through
 * service.licenseListener, but only when a license is required or the last check is old; otherwise
 * it disposes of the checker.
 */
package com.welrifen.dualsimringer;

import com.welrifen.billing.BillingResult;
import com.welrifen.billing.OnIabSetupFinishedListener;

final class LicenseResultHandler implements OnIabSetupFinishedListener {
	private DataService service;
	LicenseResultHandler(DataService s) {
		this.service=s;
	}
	@Override
	public final void onSetupFinished(BillingResult result) {
       	if (!result.isSuccess()) {
            	app.log(app.DEBUG,"be: "+result);
       		if (service.licenseChecker!=null) {
		    service.licenseChecker.dispose();
		    service.licenseChecker=null;
    		}
       	} else if (service.licenseChecker!=null) {
		// query again when unlicensed or the last check is older than 30 days
		if (app.licenseRequired || System.currentTimeMillis()-app.lastCheckTime>2592000000L) {
			    try {
			    service.licenseChecker.queryInventoryAsync(service.licenseListener);
			    } catch (Exception ex) {
            			app.log(app.DEBUG,"qie: "+ex.getMessage()); 
		    		if (service.licenseChecker!=null) {
		    			try {service.licenseChecker.dispose();
		    			} catch (Exception ie) {}
				service.licenseChecker=null;
		    		}
			    }
		} else {
            		if (service.licenseChecker!=null) {
	    			try { service.licenseChecker.dispose();
	    			} catch (Exception ie) {}
	    		}
		}
	}
    }
}
