/*
 * Robolectric tests for a BillingBase built from the app's billing config, whose listener appends
 * every callback to calls as a string, so each test checks both which callbacks ran and their
 * order after idling the main looper. Connecting loads the three products by sku. A purchase asked
 * for before connect reports only ready and runs once the products are known. Purchases fed to
 * onPurchasesUpdated decide the premium flag in AppUtils.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import app.config.AppLibConfig;
import app.config.AppUtils;
import app.model.BillingPurchase;

import com.android.billingclient.api.TestPurchases;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Entries take the forms "ready", "restored <flag>", "<sku> <result>" and a bare sku for each
     * loaded product.
     */
    private final List<String> calls = new ArrayList<>();
    private BillingBase billing;

    @Before
    public void build() {
        // Rebuilt before each test, so each one starts with an empty calls list and a connection
        // it has not made yet.
        billing = new BillingBase.Builder(context, AppLibConfig.getInstance(context).getBillingConfig())
                .setListener(new BillingBase.BillingListener() {
                    @Override
                    public void onReady() {
                        calls.add("ready");
                    }

                    @Override
                    public void onRestored(boolean restored) {
                        calls.add("restored " + restored);
                    }

                    @Override
                    public void onPurchaseResult(String skuName, boolean result) {
                        calls.add(skuName + " " + result);
                    }

                    @Override
                    public void onSkuLoaded(BillingPurchase product) {
                        calls.add(product.getSku());
                    }
                }).build();
    }

    private static void idle() {
        // The billing callbacks are posted to the main looper, so without running its queue only
        // the synchronous entries would be seen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectLoadsTheProductsAndFindsNothingOwned() {
        billing.connect();
        idle();
        // The products load in the order of the config's skus; with nothing owned no restore or
        // purchase callback follows, and premium stays off.
        assertEquals(Arrays.asList("remove_ads", "premium", "premium_promo"), calls);
        assertFalse(AppUtils.isPremium(context));
    }

    @Test
    public void purchaseBeforeTheConnectionWaitsForItAndTheStandInCancels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        billing.startPurchase(activity);
        // Until connect runs, only ready has been reported and the purchase waits.
        assertEquals(Arrays.asList("ready"), calls);
        billing.connect();
        idle();
        // The pending purchase flow was launched once the products were known; it ends cancelled.
        assertEquals(Arrays.asList("ready", "remove_ads", "premium", "premium_promo", "restored true"), calls);
        // The cancelled flow leaves premium off even though a restore was reported.
        assertFalse(AppUtils.isPremium(context));
    }

    @Test
    public void reportedPurchasesAreStoredByProduct() {
        billing.connect();
        idle();
        calls.clear();
        // The builder yields a GoogleBilling here, so its purchase listener can be fed directly.
        GoogleBilling google = (GoogleBilling) billing;
        google.onPurchasesUpdated(TestPurchases.OK, TestPurchases.of("premium_promo", 2));
        assertFalse(AppUtils.isPremium(context));
        google.onPurchasesUpdated(TestPurchases.OK, TestPurchases.of("other", 1));
        assertFalse(AppUtils.isPremium(context));
        google.onPurchasesUpdated(TestPurchases.OK, TestPurchases.of("premium", 1));
        assertTrue(AppUtils.isPremium(context));
        // Only the premium sku turns premium on: the promo purchase is reported as false and an
        // unknown sku as true, yet neither sets the flag.
        assertEquals(Arrays.asList("premium_promo false", "other true", "premium true"), calls);
    }
}
