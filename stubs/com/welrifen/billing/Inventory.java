// Stand-in for the billing library's inventory: the purchases that a query found, by sku. The real
// billing service is not rebuilt here.
package com.welrifen.billing;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, PurchaseInfo> purchases = new HashMap<>();

    Inventory(List<PurchaseInfo> found) {
        for (PurchaseInfo purchase : found)
            purchases.put(purchase.getSku(), purchase);
    }

    public PurchaseInfo getPurchase(String sku) {
        return purchases.get(sku);
    }
}
