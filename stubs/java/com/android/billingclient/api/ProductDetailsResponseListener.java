// Stand-in for Google Play Billing (com.android.billingclient.api.ProductDetailsResponseListener): receives
// queryProductDetailsAsync's answer, on the main thread.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult result, List<ProductDetails> productDetailsList);
}
