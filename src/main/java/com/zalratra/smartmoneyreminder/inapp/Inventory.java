package com.zalratra.smartmoneyreminder.inapp;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the store reports as owned, by SKU.
 */
public class Inventory {

    private Map<String, Purchase> purchases = new HashMap<>();

    Inventory(List<String> ownedSkus) {
        for (String sku : ownedSkus) {
            purchases.put(sku, new Purchase(sku));
        }
    }

    /**
     * Null when the SKU is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
