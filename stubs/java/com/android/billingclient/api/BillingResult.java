// Stand-in for Google Play Billing (com.android.billingclient.api.BillingResult): the response code
// of a billing call. The constructor is package-private: BillingClient makes results, and so may
// test code placed in this package.
package com.android.billingclient.api;

/**
 * Result of a billing call; the code is one of BillingClient.BillingResponseCode.
 */
public final class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
