// Stand-in for in-app billing SKU details: billing is not rebuilt here.
package com.brivorix.util;

public class SkuDetails {
    String sku;
    String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
