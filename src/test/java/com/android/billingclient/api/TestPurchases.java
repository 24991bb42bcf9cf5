package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/**
 * Test code only: builds what the store would report after a purchase, for
 * PurchasesUpdatedListener.onPurchasesUpdated. The billing stand-in never reports one itself.
 */
public final class TestPurchases {
    public static final BillingResult OK = new BillingResult(BillingClient.BillingResponseCode.OK);

    /** One purchase of the product, in the given state (1 purchased, 2 pending). */
    public static List<Purchase> of(String product, int state) {
        return Collections.singletonList(new Purchase(Collections.singletonList(product), state, "token", false));
    }
}
