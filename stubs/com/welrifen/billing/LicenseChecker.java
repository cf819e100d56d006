// Stand-in for the billing library's client of the store's billing service, which is not rebuilt
// here. It answers unpaid: a query finds only the purchases that a test added to testPurchases, and
// a purchase fails unless a test added one of that sku. Callbacks run on the calling thread.
package com.welrifen.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class LicenseChecker {
    /** Purchases the store holds for this user; only a test adds to it. */
    public static final List<PurchaseInfo> testPurchases = new ArrayList<>();

    private boolean setupDone;
    private boolean disposed;

    public LicenseChecker(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        checkNotDisposed();
        setupDone = true;
        listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful."));
    }

    public void queryInventoryAsync(LicenseCheckListener listener) {
        checkSetupDone();
        listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory refresh successful."),
                new Inventory(new ArrayList<>(testPurchases)));
    }

    public void startPurchase(Activity activity, String sku, int requestCode, OnPurchaseFinishedListener listener,
            String payload) {
        checkSetupDone();
        for (PurchaseInfo purchase : new ArrayList<>(testPurchases)) {
            if (purchase.getSku().equals(sku)) {
                listener.onPurchaseFinished(new BillingResult(BillingResult.OK, "Success"), purchase);
                return;
            }
        }
        listener.onPurchaseFinished(new BillingResult(BillingResult.ERROR, "Purchase not made: " + sku), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void endAsync() {
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
    }

    private void checkNotDisposed() {
        if (disposed)
            throw new IllegalStateException("Billing helper was disposed.");
    }

    private void checkSetupDone() {
        checkNotDisposed();
        if (!setupDone)
            throw new IllegalStateException("Billing helper is not set up.");
    }
}
