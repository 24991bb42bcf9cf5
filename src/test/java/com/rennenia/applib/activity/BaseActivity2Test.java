/*
 * Tests BaseActivity2 through Screen, a small subclass that passes a feature mask to initActivity
 * and records its rate and share hooks. The mask is a static field set before each launch, because
 * the framework creates the activity with no arguments. Launching, idling the looper, sending
 * broadcasts and reading menu keys go through static helpers shared with BaseActivityTest, whose
 * resetShared clears shared state before and after each test. Network state is switched with the
 * connectivity shadow. The server rule supplies the config and update endpoints.
 */
package com.rennenia.applib.activity;

import static com.rennenia.applib.activity.BaseActivityTest.alert;
import static com.rennenia.applib.activity.BaseActivityTest.click;
import static com.rennenia.applib.activity.BaseActivityTest.declared;
import static com.rennenia.applib.activity.BaseActivityTest.field;
import static com.rennenia.applib.activity.BaseActivityTest.idle;
import static com.rennenia.applib.activity.BaseActivityTest.idleTo;
import static com.rennenia.applib.activity.BaseActivityTest.keys;
import static com.rennenia.applib.activity.BaseActivityTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Pair;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.config.AppUtils;

import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.TestPurchases;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rennenia.applib.a4u.A4UServerRule;
import com.rennenia.applib.recom.RecomUpdater;
import com.rennenia.voiceliedetector.R;
import com.rennenia.voiceliedetector.activity.ScanActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * BaseActivity2 through a small screen on it with the app's banner layout and the feature bits
 * that ScanActivity (mask 1) does not set.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivity2Test {
    @Rule
    public A4UServerRule server = new A4UServerRule();
    /**
     * All three are read once per test instance. The saved NetworkInfo lets online(true) bring
     * back the original connection after online(false).
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = AppUtils.getPreferences(app);
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();

    /**
     * The activity under test. It has no constructor arguments, so the mask comes from the static
     * field.
     */
    public static class Screen extends BaseActivity2 {
        static int mask;
        boolean confirm;
        final List<String> hooks = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // initActivity is given the mask before the layout is set, and the feature bits decide
            // what that setup does.
            initActivity(savedInstanceState, mask, 1, 15);
            setContentView(R.layout.activity_main);
        }

        @Override
        protected boolean shouldConfirmExit() {
            // Lets each test choose whether back needs a second press within the window.
            return confirm;
        }

        @Override
        protected void onRateUsClicked() {
            // Appends in call order, so tests can check both which hooks ran and their order.
            hooks.add("rate");
        }

        @Override
        protected void onShareSelected() {
            hooks.add("share");
        }
    }

    /**
     * Runs both before and after each test, so state one test leaves behind cannot reach the next.
     */
    @Before
    @After
    public void reset() throws Exception {
        BaseActivityTest.resetShared();
    }

    private static Screen launch(int mask, boolean launcher) {
        // Must be set before launch, because onCreate reads it during setup.
        Screen.mask = mask;
        return BaseActivityTest.launch(Screen.class, launcher);
    }

    private void online(boolean on) {
        // Passing null removes the active network; passing the saved info restores it.
        shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
    }

    @Test
    public void launcherSplashWithoutAdShowsContentAt3700IgnoringBackBefore() {
        // Taken before the launch, so the idleTo targets below are measured from the start.
        long start = SystemClock.uptimeMillis();
        Screen screen = launch(1 | 256, true);
        View content = screen.findViewById(R.id.applib_activity_content);
        // Back is ignored while the splash is up: the screen keeps running.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // At 3650 ms the content is still hidden, and by 3800 ms it is shown, so the switch falls
        // between the two.
        idleTo(start + 3650);
        assertEquals(View.INVISIBLE, content.getVisibility());
        idleTo(start + 3800);
        assertEquals(View.VISIBLE, content.getVisibility());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void menuWithoutBillingBitHasNoRemoveAdsSharesAndOtherAppsOfflineShowsOfflineScreen() {
        Screen screen = launch(1 | 1024, false);
        // With this mask the menu has four keys and no 1100 key.
        assertEquals("[1000, 1200, 1300, 1400]", keys(screen));
        // Key 1300 starts the share alert (type 6), which carries both store links from the app's
        // resources.
        click(screen, 1300);
        Intent share = alert(screen, 6);
        assertEquals(app.getString(R.string.applib_google_play_link), share.getStringExtra("share_google_app_link"));
        assertEquals(app.getString(R.string.applib_samsung_apps_link), share.getStringExtra("share_samsung_app_link"));
        online(false);
        // Offline, key 1200 opens the offline screen instead.
        click(screen, 1200);
        alert(screen, 8);
        // ScanActivity's mask 1 has no side menu: the drawer stays shut.
        DrawerLayout drawer = BaseActivityTest.launch(ScanActivity.class, false).findViewById(R.id.applib_drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void bannerOnlineElseFallbackImageOpeningTheOfflineScreen() {
        Screen screen = launch(1, false);
        // Idling lets the banner load, so an AdView is the layout's first child and the fallback
        // image stays hidden.
        idle(0);
        assertTrue(((RelativeLayout) screen.findViewById(R.id.ad_view_layout)).getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, screen.findViewById(R.id.ad_image_exa).getVisibility());
        online(false);
        // A screen started offline adds no AdView and shows the image instead; a click on it opens
        // the offline screen.
        screen = launch(1, false);
        assertEquals(0, ((RelativeLayout) screen.findViewById(R.id.ad_view_layout)).getChildCount());
        View image = screen.findViewById(R.id.ad_image_exa);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        alert(screen, 8);
        // Online again with no ad loaded, on a device where no app handles the market link.
        online(true);
        // With activity checks on, starting an intent that nothing resolves fails. The click must
        // then start nothing, and must not throw.
        shadowOf(app).checkActivities(true);
        image.performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void confirmedExitWithinTwoSecondsOnceAConfigDropsThePromo() throws Exception {
        Screen screen = launch(1 | 32, false);
        screen.confirm = true;
        // Stores Feat and broadcasts the config update. After that, the first back press shows no
        // dialog, only the exit toast.
        prefs.edit().putInt("Feat", 1 | 4 | 8).commit();
        send("a4u_config_updated");
        screen.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // That press 2000 ms ago: the window is over, the toast again.
        long last = (long) field(screen, "lastBackPressTime");
        // Moving the stored press time back 2000 ms ends the window without waiting: the next
        // press shows the toast again (two in all). A third press, inside the new window,
        // finishes.
        declared(screen, "lastBackPressTime").set(screen, last - 2000);
        screen.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void broadcastsCallTheHooksOrFinish() {
        Screen screen = launch(1, false);
        // Each broadcast calls its hook, in order.
        send("RATE_US_CLICKED");
        send("SHARE_SELECTED");
        assertEquals("[rate, share]", screen.hooks.toString());
        // The finish request and A4UCLOSING both finish the screen; each is sent to a fresh
        // screen.
        send("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST");
        assertTrue(screen.isFinishing());
        screen = launch(1, false);
        send("com.rennenia.applib.activity.AlertActivity.A4UCLOSING");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void buyAdblockFlowEndsCancelledThenAPromoPurchaseClearsTheBanner() {
        // Started offline, billing is not connected; online again when the buy request comes.
        online(false);
        // This mask adds 1100 to the menu, as the keys check below shows.
        Screen screen = launch(1 | 4 | 1024 | 2048, false);
        online(true);
        send("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK");
        // The buy request shows a progress dialog; with billing not connected it is already
        // dismissed, and premium stays off.
        Dialog progress = ShadowDialog.getShownDialogs().get(0);
        assertTrue(progress instanceof ProgressDialog);
        assertFalse(progress.isShowing());
        assertFalse(AppUtils.isPremium(app));
        assertEquals("[1000, 1100, 1200, 1300, 1400]", keys(screen));

        // The screen's billing helper is the purchases listener, so purchases are fed to it
        // directly.
        PurchasesUpdatedListener billing = (PurchasesUpdatedListener) field(screen, "billingHelper");
        // Each pending purchase reloads the banner: one AdView stays, not one more each time.
        for (int result = 0; result < 2; result++) {
            // A pending purchase (state 2) reloads the banner. After two of them, idling leaves
            // one AdView.
            billing.onPurchasesUpdated(TestPurchases.OK, TestPurchases.of(app.getString(R.string.applib_app_adblock), 2));
        }
        idle(0);
        assertEquals(1, ((RelativeLayout) screen.findViewById(R.id.ad_view_layout)).getChildCount());
        // A purchased promo (state 1) turns premium on: it removes the banner and fallback image,
        // and logs PAID_PROMO as the last event's item name.
        billing.onPurchasesUpdated(TestPurchases.OK, TestPurchases.of(app.getString(R.string.applib_app_premium_promo), 1));
        idle(0);
        assertTrue(AppUtils.isPremium(app));
        assertEquals(View.GONE, screen.findViewById(R.id.ad_image_exa).getVisibility());
        assertEquals(0, ((RelativeLayout) screen.findViewById(R.id.ad_view_layout)).getChildCount());
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).loggedEvents;
        assertEquals("PAID_PROMO", events.get(events.size() - 1).second.getString(FirebaseAnalytics.Param.ITEM_NAME));
    }

    @Test
    public void requestAdShowsTheLoaderUntilTheInterstitialIsClosed() {
        Screen screen = launch(1, false);
        final List<String> events = new ArrayList<>();
        AdListener listener = new AdListener() {
            @Override
            public void onAdLoaded() {
                events.add("loaded");
            }

            @Override
            public void onAdOpened() {
                events.add("opened");
            }

            @Override
            public void onAdClosed() {
                events.add("closed");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                events.add("failed");
            }
        };
        // true means an ad was requested; the loader dialog stays up until the ad flow ends.
        assertTrue(screen.requestAd(true, listener, 5000));
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        // Within 200 ms the ad loads, opens and closes in that order, and closing dismisses the
        // loader.
        idle(200);
        assertEquals("[loaded, opened, closed]", events.toString());
        assertFalse(loader.isShowing());
        // Idling past the 5000 ms timeout adds no event, so nothing fires after the close.
        idle(5000);
        assertEquals(3, events.size());
        online(false);
        // Offline, or after premium is bought, requestAd returns false.
        assertFalse(screen.requestAd(true, listener, 5000));
        online(true);
        AppUtils.setPremiumPurchased(app, true);
        assertFalse(screen.requestAd(true, listener, 5000));
    }

    @Test
    public void dueUpdateAndRecommendationsRunAfterTheStart() {
        launch(1 | 64 | 128, false);
        // 500 ms after start, the recommendation service has been started and both timestamps
        // stored. The update from the server then writes UpdateDelay.
        idle(500);
        assertEquals(RecomUpdater.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(prefs.getLong("a4uUptime", 0) > 0 && prefs.getLong("LAST_RECOM_GENERATION", 0) > 0);
        A4UServerRule.await(() -> prefs.contains("UpdateDelay"));
    }
}
