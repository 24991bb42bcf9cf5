// Stand-in for Google Play Billing (com.android.billingclient.api.PurchasesUpdatedListener):
// receives the end of a purchase flow, on the main thread; purchases is null when none was made.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
