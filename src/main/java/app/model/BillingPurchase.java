package app.model;

import com.android.billingclient.api.ProductDetails;

/**
 * A product the store has details for.
 */
public class BillingPurchase {
    private final ProductDetails details;

    public BillingPurchase(ProductDetails details) {
        this.details = details;
    }

    public String getSku() {
        return details.getProductId();
    }
}
