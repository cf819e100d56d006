// Stand-in for the billing library's inventory query callback; the real billing service is not
// rebuilt here.
package com.welrifen.billing;

public interface LicenseCheckListener {
    void onQueryInventoryFinished(BillingResult result, Inventory inventory);
}
