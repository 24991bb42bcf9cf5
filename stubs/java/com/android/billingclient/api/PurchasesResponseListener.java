// Stand-in for Google Play Billing (com.android.billingclient.api.PurchasesResponseListener): receives
// queryPurchasesAsync's answer, on the main thread.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases);
}
