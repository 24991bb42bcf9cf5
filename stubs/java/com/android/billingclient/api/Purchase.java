// Stand-in for Google Play Billing (com.android.billingclient.api.Purchase): a purchase with its
// state, products, token and acknowledged flag. The constructor is package-private and nothing in
// the stand-ins calls it: only test code placed in this package can make a purchase to report.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * A purchase of one or more products. State 1 is purchased, 2 pending.
 */
public final class Purchase {
    private final List<String> products;
    private final int purchaseState;
    private final String purchaseToken;
    private final boolean acknowledged;

    Purchase(List<String> products, int purchaseState, String purchaseToken, boolean acknowledged) {
        this.products = new ArrayList<>(products);
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public List<String> getProducts() {
        return products;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
