/*
 * Billing backend built on the Play Billing client library. connect builds the client and starts a
 * connection; on success it queries details for each configured non-empty product ID, then queries
 * owned in-app purchases, and then launches any purchase that was requested while the client was
 * not ready. Both live purchase updates and the owned-purchase query pass through handlePurchase,
 * which stores each product's state through AppUtils, acknowledges purchased items and notifies
 * the listener. The connecting flag blocks overlapping connects, and restorePending,
 * pendingActivity and pendingSku carry a purchase request from startPurchaseFlow across the
 * connection.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import app.config.AppConfig;
import app.config.AppUtils;

import app.model.BillingPurchase;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleBilling extends BillingBase implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    /**
     * True from the start of connect until setup fails, the service disconnects, or the detail and
     * purchase queries finish; connect returns early while it is set.
     */
    private boolean connecting;
    /**
     * Built lazily in connect and nulled by destroy; the async callbacks check it for null so
     * results that arrive after destroy are dropped.
     */
    private BillingClient billingClient = null;
    /**
     * Kept so connect can build a fresh client after destroy has discarded the previous one.
     */
    private final BillingClient.Builder clientBuilder;
    /**
     * Set only when a purchase was requested before the client was ready and a listener exists;
     * cleared after onRestored is sent once.
     */
    private boolean restorePending;
    private Activity pendingActivity;
    private String pendingSku;
    private ArrayList<QueryProductDetailsParams.Product> skuList;
    /**
     * Product ID to details from the latest detail query; replaced by an empty map on each
     * connect, so a purchase can launch only for products that query returned.
     */
    private Map<String, ProductDetails> skuDetails;

    public GoogleBilling(Context context, AppConfig config, BillingListener listener) {
        super(context, config, listener);
        this.connecting = false;

        BillingClient.Builder builder = BillingClient.newBuilder(context);
        // Purchase results from launched flows arrive in onPurchasesUpdated on this object.
        builder.setListener(this);
        // The billing library requires pending purchases to be enabled on the builder.
        builder.enablePendingPurchases();

        clientBuilder = builder;
    }

    @Override
    @Deprecated
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchase results come through onPurchasesUpdated, so no activity result is consumed
        // here.
        return false;
    }

    @Override
    public void destroy() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    private boolean isActivityAlive(Activity activity) {
        // isDestroyed exists only from API 17, so on older versions only isFinishing is checked.
        return activity != null && !activity.isFinishing() && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }

    @Override
    public void stop() {

    }

    /**
     * Run after the owned-purchase query has been handled, to finish the connect sequence.
     */
    private interface PendingAction {
        void onFinished();
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
    }

    private void handlePurchase(Purchase purchase) {
        int state = purchase.getPurchaseState();
        // State 1 is the library's PURCHASED state; any other state, such as pending, is stored as
        // not purchased and clears the flag.
        boolean subscribed = state == 1;

        // A purchase can carry several products; each is stored and reported separately, and
        // acknowledging happens only for configured IDs in the purchased state.
        for (String sku : purchase.getProducts()) {
            Log.d("ApplibBilling", "handlingPurchase: " + sku + ", purchased:" + subscribed);
            boolean purchaseResult = applyPurchase(sku, subscribed);

            if (purchaseResult && subscribed) {
                acknowledgePurchase(purchase);
            }

            if (listener != null) {
                // The listener is told about every product in the purchase, including IDs that
                // applyPurchase did not recognise.
                listener.onPurchaseResult(sku, subscribed);
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        boolean success = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
        // Other response codes, such as a cancelled flow, are not reported to the listener.
        if (success && purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // An already-owned error means the stored flags may be stale, so the owned purchases
            // are re-read and handled without a follow-up action.
            queryPurchases(null);
        }
    }

    private static QueryProductDetailsParams.Product buildSkuParams(String sku) {
        QueryProductDetailsParams.Product.Builder sb = QueryProductDetailsParams.Product.newBuilder();
        sb.setProductId(sku);
        // Every configured ID is queried as a one-time in-app product, the same type
        // queryPurchases asks for.
        sb.setProductType("inapp");
        return sb.build();
    }

    @Override
    public void connect() {
        Log.d("ApplibBilling", "binding billing");
        if (connecting) {
            return;
        }
        if (billingClient == null) {
            billingClient = clientBuilder.build();
        }
        // Details from an earlier connection are discarded before each new one.
        skuDetails = new HashMap<>();
        connecting = true;
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                Log.d("ApplibBilling", "Finished initializing billing with result: " + result.getResponseCode());

                // The client can have been destroyed before setup finished, so a null client is
                // treated like a failed setup.
                if (billingClient != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    skuList = new ArrayList<>();
                    // Null or empty IDs are left out, so with only one ID configured the query
                    // holds a single product.
                    if (skuSubscription != null && !skuSubscription.isEmpty()) {
                        skuList.add(buildSkuParams(skuSubscription));
                    }
                    if (skuPremium != null && !skuPremium.isEmpty()) {
                        skuList.add(buildSkuParams(skuPremium));
                    }
                    if (skuExtra != null && !skuExtra.isEmpty()) {
                        skuList.add(buildSkuParams(skuExtra));
                    }
                    QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
                    builder.setProductList(skuList);
                    billingClient.queryProductDetailsAsync(builder.build(), new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult result, List<ProductDetails> skuDetailsList) {
                            Log.d("ApplibBilling", "Sku Details Query Result: " + result.getResponseCode()
                                    + " sku details list: " + skuDetailsList.size() + " items");
                            boolean detailsLoaded = billingClient != null && result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                            if (detailsLoaded) {
                                for (ProductDetails details : skuDetailsList) {
                                    skuDetails.put(details.getProductId(), details);
                                    notifySkuDetails(details);
                                }
                                // The pending purchase is launched only after owned purchases have
                                // been handled, and connecting is cleared inside the action, so it
                                // stays true until that query answers.
                                queryPurchases(new PendingAction() {
                                    @Override
                                    public void onFinished() {
                                        boolean launched = launchPendingPurchase();
                                        if (restorePending && listener != null) {
                                            listener.onRestored(launched);
                                            restorePending = false;
                                        }
                                        connecting = false;
                                    }
                                });
                            } else {
                                // With details not loaded the map is still empty, so this returns
                                // false, clears the pending request and reports onRestored(false).
                                boolean launched = launchPendingPurchase();
                                if (restorePending && listener != null) {
                                    listener.onRestored(launched);
                                    restorePending = false;
                                }
                                connecting = false;
                            }
                        }
                    });
                } else {
                    // Setup failed or the client was destroyed: a waiting requester is told
                    // nothing was restored.
                    if (restorePending && listener != null) {
                        listener.onRestored(false);
                        restorePending = false;
                    }
                    connecting = false;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The connection is not retried here; a later connect call reuses the existing
                // client.
                if (restorePending && listener != null) {
                    listener.onRestored(false);
                    restorePending = false;
                }
                connecting = false;
            }
        });
    }

    @Override
    protected void startPurchaseFlow(Activity activity, String sku) {
        // When the client is not ready the request is stored and retried by launchPendingPurchase
        // at the end of the next connect sequence; onReady is the listener's signal that a request
        // is waiting.
        if (billingClient == null || !billingClient.isReady()) {
            if (listener != null) {
                restorePending = true;
                listener.onReady();
            }
            pendingActivity = activity;
            pendingSku = sku;
            return;
        }

        // Products missing from the detail map are ignored with no callback to the listener.
        if (sku != null && skuDetails != null && skuDetails.containsKey(sku)) {
            ProductDetails details = skuDetails.get(sku);
            if (details != null) {
                ArrayList<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
                BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                paramsBuilder.setProductDetails(details);
                params.add(paramsBuilder.build());

                BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
                flowBuilder.setProductDetailsParamsList(params);
                BillingFlowParams flowParams = flowBuilder.build();

                // The launch result is not checked; the outcome arrives later through
                // onPurchasesUpdated.
                billingClient.launchBillingFlow(activity, flowParams);
            }
        }
    }

    /**
     * Returns true only when the flow was launched; the pending request is cleared either way, so
     * it is tried once. Example: pendingSku set but the activity already finishing gives false and
     * nulls both fields.
     */
    private boolean launchPendingPurchase() {
        boolean pendingPurchaseLaunched = false;
        if (pendingSku != null && isActivityAlive(pendingActivity)
                && billingClient != null && billingClient.isReady() && skuDetails != null && skuDetails.containsKey(pendingSku)) {
            ProductDetails details = skuDetails.get(pendingSku);

            if (details != null) {
                ArrayList<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
                BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                paramsBuilder.setProductDetails(details);
                params.add(paramsBuilder.build());

                BillingFlowParams.Builder flowBuilder = BillingFlowParams.newBuilder();
                flowBuilder.setProductDetailsParamsList(params);
                BillingFlowParams flowParams = flowBuilder.build();

                billingClient.launchBillingFlow(pendingActivity, flowParams);
                pendingPurchaseLaunched = true;
            }
        }
        pendingSku = null;
        pendingActivity = null;

        return pendingPurchaseLaunched;
    }

    /**
     * Only purchased, not yet acknowledged purchases are sent; the response goes to
     * onAcknowledgePurchaseResponse, which does nothing with it.
     */
    public void acknowledgePurchase(Purchase purchase) {
        if (billingClient != null && billingClient.isReady()) {
            if (purchase.getPurchaseState() == 1) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams.Builder paramsBuilder = AcknowledgePurchaseParams.newBuilder();
                    paramsBuilder.setPurchaseToken(purchase.getPurchaseToken());
                    AcknowledgePurchaseParams acknowledgePurchaseParams = paramsBuilder.build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
                }
            }
        }
    }

    private void queryPurchases(final PendingAction action) {
        // When the client is not ready nothing is queried and the action is not run.
        if (billingClient != null && billingClient.isReady()) {
            Log.d("ApplibBilling", "querying purchases...");
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchasesList) {
                    Log.d("ApplibBilling", "querying purchases result:" + result.getResponseCode() + " list: " + purchasesList.size() + " items");
                    // A failed or empty query still runs the action below, so the connect sequence
                    // can finish.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList.size() > 0) {

                        for (Purchase purchase : purchasesList) {
                            handlePurchase(purchase);
                        }
                    }

                    if (action != null) {
                        action.onFinished();
                    }
                }
            });
        }
    }

    /**
     * Maps a product ID to its stored flag and returns true when one was written; unknown IDs or a
     * null context return false, so handlePurchase does not acknowledge them. An unset ID never
     * matches, since equals(null) is false.
     */
    private boolean applyPurchase(String sku, boolean purchase) {
        if (context != null) {
            if(sku.equals(skuSubscription)) {
                AppUtils.setRemoveAdsPurchased(context, purchase);
                return true;
            } else if(sku.equals(skuPremium)) {
                AppUtils.setPremiumPurchased(context, purchase);
                return true;
            } else if(sku.equals(skuExtra)) {
                AppUtils.setPromoPurchased(context, purchase);
                return true;
            }
        }
        return false;
    }

    private void notifySkuDetails(ProductDetails details) {
        if (listener != null) {
            // Each loaded product is wrapped in a BillingPurchase before it reaches the listener.
            listener.onSkuLoaded(new BillingPurchase(details));
        }
    }
}
