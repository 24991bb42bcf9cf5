// Stand-in for Google Play Billing (com.android.billingclient.api.BillingClient): a client that
// answers unpaid. startConnection makes it ready (setup OK); it returns product details for each
// product id asked, owns nothing, and every purchase flow ends cancelled (USER_CANCELED, no
// purchases); acknowledgePurchase answers OK. After endConnection it is not ready and calls answer
// SERVICE_DISCONNECTED. All answers are posted to the main looper. Nothing here makes a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private static final String TAG = "BillingClient";

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;
    private boolean closed;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Response codes of BillingResult.
     */
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Accepted; no purchase is ever pending here.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Connects: the client becomes ready and the listener gets OK, unless endConnection closed it
     * first (then SERVICE_DISCONNECTED).
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = !closed;
                Log.d(TAG, "setup finished, ready: " + ready);
                listener.onBillingSetupFinished(result(ready));
            }
        });
    }

    public void endConnection() {
        ready = false;
        closed = true;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * One ProductDetails for each product asked for.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final BillingResult result = result(ready);
        final List<ProductDetails> details = new ArrayList<>();
        if (ready) {
            for (QueryProductDetailsParams.Product product : params.getProductList()) {
                Log.d(TAG, "product details: " + product.getProductId() + " (" + product.getProductType() + ")");
                details.add(new ProductDetails(product.getProductId()));
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result, details);
            }
        });
    }

    /**
     * Nothing is owned: the list is always empty.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final BillingResult result = result(ready);
        Log.d(TAG, "purchases of type " + params.getProductType() + ": none");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, new ArrayList<Purchase>());
            }
        });
    }

    /**
     * The launch succeeds (OK) and the flow then ends cancelled by the user: the purchases
     * listener gets USER_CANCELED and no purchases.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(false);
        }
        for (BillingFlowParams.ProductDetailsParams item : params.getProductDetailsParamsList()) {
            Log.d(TAG, "billing flow for " + item.getProductDetails().getProductId() + ": cancelled");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchasesUpdatedListener != null) {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.USER_CANCELED), null);
                }
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result = result(ready);
        Log.d(TAG, "acknowledge purchase token: " + params.getPurchaseToken());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    private static BillingResult result(boolean connected) {
        return new BillingResult(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }
}
