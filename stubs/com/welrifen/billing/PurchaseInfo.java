// Stand-in for the billing library's record of one purchase; the real billing service is not
// rebuilt here.
package com.welrifen.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseInfo {
    private final String sku;
    private final String orderId;
    private final String packageName;

    public PurchaseInfo(String sku, String orderId, String packageName) {
        this.sku = sku;
        this.orderId = orderId;
        this.packageName = packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getJson() {
        try {
            return new JSONObject().put("orderId", orderId).put("packageName", packageName).put("productId", sku).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
