// Stand-in for Google Play Billing (com.android.billingclient.api.ProductDetails): the details of
// one product, made by BillingClient.queryProductDetailsAsync for each product id asked.
package com.android.billingclient.api;

/**
 * Details of one product; only its id.
 */
public final class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
