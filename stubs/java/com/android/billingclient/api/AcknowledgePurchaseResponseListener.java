// Stand-in for Google Play Billing (com.android.billingclient.api.AcknowledgePurchaseResponseListener): receives
// acknowledgePurchase's answer, on the main thread.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
