// Stand-in for the billing library's setup callback; the real billing service is not rebuilt here.
package com.welrifen.billing;

public interface OnIabSetupFinishedListener {
    void onSetupFinished(BillingResult result);
}
