package com.zalratra.smartmoneyreminder.inapp;

/**
 * A product the user owns.
 */
public class Purchase {

    private String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
