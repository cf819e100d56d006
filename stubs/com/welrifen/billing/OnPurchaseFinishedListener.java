// Stand-in for the billing library's purchase callback; the real billing service is not rebuilt
// here.
package com.welrifen.billing;

public interface OnPurchaseFinishedListener {
    void onPurchaseFinished(BillingResult result, PurchaseInfo purchase);
}
