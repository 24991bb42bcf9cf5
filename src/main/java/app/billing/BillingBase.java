/*
 * Base class for billing backends: it reads the three product IDs from AppConfig and keeps the
 * listener that receives results, while subclasses supply connecting, the purchase flow and
 * teardown. Builder always returns a GoogleBilling, and startPurchase sends every purchase request
 * to the subclass's startPurchaseFlow with the remove-ads product ID.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.config.AppConfig;

import app.model.BillingPurchase;

public abstract class BillingBase {
    public static String triggerKey = "billing_trigger";
    protected BillingListener listener;
    protected Context context;
    /**
     * Filled from the remove-ads product ID; this is the only product startPurchase ever requests.
     */
    protected String skuSubscription;
    protected String skuPremium;
    protected String skuExtra;

    protected BillingBase(Context context, AppConfig config, BillingListener listener) {
        this.context = context;
        this.skuSubscription = config.getRemoveAdsSku();
        this.skuPremium = config.getPremiumSku();
        this.skuExtra = config.getPromoSku();
        // read but not used here
        config.getPublicKey();

        this.listener = listener;
        Log.d("AppLibBilling", "skuPremiumVersion: " + this.skuPremium);
    }

    /**
     * The premium and extra products cannot be bought through this method, because skuSubscription
     * is the only ID passed on.
     */
    public void startPurchase(Activity activity) {
        startPurchaseFlow(activity, skuSubscription);
    }

    public abstract void connect();
    protected abstract void startPurchaseFlow(Activity activity, String sku);
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);
    public abstract void stop();
    public abstract void destroy();

    /**
     * onSkuLoaded fires once per product whose details load, onPurchaseResult once per product in
     * each purchase, and onRestored reports whether a purchase requested before the client was
     * ready got launched.
     */
    public interface BillingListener {
        void onReady();
        void onRestored(boolean restored);
        void onPurchaseResult(String skuName, boolean result);
        void onSkuLoaded(BillingPurchase product);
    }

    public static class Builder {
        private final AppConfig config;
        private final Context context;
        private BillingListener listener;

        public Builder(Context context, AppConfig config) {
            this.context = context;
            this.config = config;
        }

        public Builder setListener(BillingListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The listener stays null when setListener was not called; GoogleBilling checks for null
         * before every callback.
         */
        public BillingBase build() {
            return new GoogleBilling(context, config, listener);
        }
    }
}
