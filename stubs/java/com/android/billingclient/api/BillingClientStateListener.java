// Stand-in for Google Play Billing (com.android.billingclient.api.BillingClientStateListener):
// receives the end of BillingClient.startConnection, on the main thread.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
