/*
 * Robolectric tests that drive MainActivity and its subclass HookedMain through the launcher
 * splash, side menu, banner, back handling, broadcasts, billing and update scheduling, then check
 * views, dialogs, started intents and stored preferences. Each test builds fresh activities
 * through launch. reset runs before and after every test: it waits until no A4uUpdateTask is
 * running, then clears the AppLibConfig singleton by reflection, so config loaded in one test does
 * not carry into the next. The helpers reach private fields by walking up the class hierarchy,
 * move the main looper to given uptimes, click side-menu items by id, and take the next started
 * intent from the activity's shadow.
 */
package com.rennenia.applib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.config.AppLibConfig;
import app.config.AppUtils;
import app.lib.core.sidemenu.SideMenuAdapter;
import app.promo.PromoDialog;
import app.zenrovo.ZenroVoDialog;

import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.TestPurchases;
import com.google.android.gms.ads.AdView;
import com.rennenia.applib.a4u.A4UServerRule;
import com.rennenia.applib.a4u.A4uUpdateTask;
import com.rennenia.applib.recom.RecomUpdater;
import com.rennenia.voiceliedetector.R;
import com.rennenia.voiceliedetector.activity.MainActivity;
import com.rennenia.voiceliedetector.activity.PopUpActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** BaseActivity as the app joins it: MainActivity, the launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * Declared as an instance rule, so JUnit applies it around each test method; its static await
     * is given the conditions the tests wait on.
     */
    @Rule
    public A4UServerRule server = new A4UServerRule();
    /**
     * These fields are built once per test, since JUnit makes a new instance for each test method.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = AppUtils.getPreferences(app);
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * The network that is active when the instance is built, kept so that online(true) can restore
     * the same NetworkInfo after online(false) has cleared it.
     */
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();

    /** MainActivity with the hooks a subclass may fill: exit confirmation and the broadcast hooks. */
    public static class HookedMain extends MainActivity {
        /**
         * Records the hook calls in order; the broadcast test compares its toString with "[rate,
         * share]".
         */
        final List<String> hooks = new ArrayList<>();

        @Override
        protected boolean shouldConfirmExit() {
            // Always true, so a back press that shows no promo asks for a second press before
            // finishing.
            return true;
        }

        @Override
        protected void onRateUsClicked() {
            hooks.add("rate");
        }

        @Override
        protected void onShareClicked() {
            hooks.add("share");
        }
    }

    /**
     * Running on both sides clears state left by an earlier failed test as well as state from this
     * one.
     */
    @Before
    @After
    public void reset() throws Exception {
        resetShared();
    }

    /** Lets a running update end and drops the config singleton. */
    static void resetShared() throws Exception {
        // Waiting first means the singleton is cleared only when no update task is running.
        A4UServerRule.await(() -> !A4uUpdateTask.isRunning());
        // getDeclaredField throws if the static field is absent, which fails setup instead of
        // leaving stale config.
        Field instance = AppLibConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * With launcher true the intent carries ACTION_MAIN and CATEGORY_LAUNCHER, which is what the
     * splash test relies on; setup() takes the activity through create, start and resume before it
     * is returned.
     */
    static <T extends Activity> T launch(Class<T> type, boolean launcher) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        if (launcher) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static MainActivity launch(boolean launcher) {
        return launch(MainActivity.class, launcher);
    }

    /**
     * With null set as the active network, getActiveNetworkInfo reports offline; true puts back
     * the network captured at construction.
     */
    private void online(boolean on) {
        shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
    }

    /**
     * idleFor moves the looper clock forward and runs what falls due; idle(0) runs only tasks that
     * are already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the given uptime (animations may have moved the clock on). */
    static void idleTo(long uptime) {
        // For example, with start 1000 and the clock now at 1040, idleTo(1700) idles for 660 ms.
        idle(uptime - SystemClock.uptimeMillis());
    }

    /** A private field of the activity or of its base. */
    static Field declared(Object target, String name) {
        // The loop has no exit test and ends only by returning. When no class declares the name,
        // getSuperclass reaches null and the next getDeclaredField throws NullPointerException.
        for (Class<?> type = target.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // up to the base
            }
        }
    }

    /**
     * Wraps the checked IllegalAccessException so the await lambdas can call this directly.
     */
    static Object field(Object target, String name) {
        try {
            return declared(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The list carries a header view, so its adapter is a HeaderViewListAdapter; unwrapping it
     * gives the SideMenuAdapter, whose positions do not count the header.
     */
    static SideMenuAdapter menu(Activity activity) {
        ListView list = activity.findViewById(R.id.applib_sidemenu_list);
        return (SideMenuAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The keys of the side menu items, in order. */
    static String keys(Activity activity) {
        // Item ids are longs, so the result reads like "[1000, 1100, 1200, 1300, 1400]".
        List<Long> keys = new ArrayList<>();
        for (int i = 0; i < menu(activity).getCount(); i++) {
            keys.add(menu(activity).getItemId(i));
        }
        return keys.toString();
    }

    /**
     * Each matching item gets a freshly built view that is then clicked. An id not in the menu
     * clicks nothing, and a duplicated id is clicked once per match.
     */
    static void click(Activity activity, int key) {
        SideMenuAdapter menu = menu(activity);
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemId(i) == key) {
                menu.getView(i, null, activity.findViewById(R.id.applib_sidemenu_list)).performClick();
            }
        }
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each call returns the
     * next one, or null when none is left.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next screen started, checked to be the AlertActivity of that type. */
    static Intent alert(Activity activity, int type) {
        // The -1 default makes a missing TYPE extra fail the comparison.
        Intent intent = next(activity);
        assertEquals(AlertActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getByteExtra("TYPE", (byte) -1));
        return intent;
    }

    static void send(String action) {
        // setPackage limits delivery to the app's own receivers; idle(0) runs them on the main
        // looper before the test goes on.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).setPackage("com.rennenia.voiceliedetector"));
        idle(0);
    }

    @Test
    public void launcherSplashShowsTheFrontAdAt3000AndContentAt3700IgnoringBackBefore() {
        // No promo on back (runtime feature 2 off), so back exits once it is enabled.
        prefs.edit().putInt("Feat", 1 | 4 | 8).commit();
        // Robolectric's frames move the clock a little while the activity is created: steps are
        // checked 50-100 ms either side.
        long start = SystemClock.uptimeMillis();
        // start is taken before the launch, so each later step is measured from just before
        // creation.
        MainActivity main = launch(true);
        View content = main.findViewById(R.id.applib_activity_content);
        assertEquals(View.INVISIBLE, content.getVisibility());
        idleTo(start + 700);
        // The ad must be held in pendingInterstitial before the clock reaches 3000 ms, or no ad
        // dialog would appear there.
        A4UServerRule.await(() -> field(main, "pendingInterstitial") != null);
        // There is no dialog at 2950 and one at 3100, which brackets the ad at 3000.
        idleTo(start + 2950);
        assertNull(ShadowDialog.getLatestDialog());
        idleTo(start + 3100);
        Dialog frontAd = ShadowDialog.getLatestDialog();
        assertTrue(frontAd instanceof ZenroVoDialog && frontAd.isShowing());
        // Back is ignored while the splash runs.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // Still invisible at 3650 and visible at 3800, which brackets the content at 3700.
        idleTo(start + 3650);
        assertEquals(View.INVISIBLE, content.getVisibility());
        idleTo(start + 3800);
        assertEquals(View.VISIBLE, content.getVisibility());
        frontAd.dismiss();
        idle(0);
        // Once the ad is dismissed, the splash image is gone.
        assertEquals(View.GONE, main.findViewById(R.id.splash_image).getVisibility());
        // Feat is 13 (1, 4 and 8), so the second back finishes at once instead of showing a promo.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Not from the launcher: the content at once, opaque over the icon that stays in place.
        View shown = launch(false).findViewById(R.id.applib_activity_content);
        assertEquals(View.VISIBLE, shown.getVisibility());
        ViewGroup frame = (ViewGroup) shown.getParent();
        // A higher child index draws later, so the content covers the splash image.
        assertTrue(frame.indexOfChild(shown) > frame.indexOfChild(frame.findViewById(R.id.splash_image))
                && shown.getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE);
    }

    @Test
    public void sideMenuHasTheHeaderAndItemsRemoveAdsOnlyWhenNotPremium() {
        MainActivity main = launch(false);
        View header = ((HeaderViewListAdapter) ((ListView) main.findViewById(R.id.applib_sidemenu_list)).getAdapter())
                .getView(0, null, null);
        assertEquals(app.getString(R.string.applib_sample), ((TextView) header.findViewById(R.id.applib_sidemenu_header_text)).getText().toString());
        assertNotNull(((ImageView) header.findViewById(R.id.applib_sidemenu_header_img)).getDrawable());
        // 1100 is shown only while nothing is bought; a launch after the premium purchase lists
        // the other four ids.
        assertEquals("[1000, 1100, 1200, 1300, 1400]", keys(main));
        AppUtils.setPremiumPurchased(app, true);
        assertEquals("[1000, 1200, 1300, 1400]", keys(launch(false)));
    }

    @Test
    public void menuOpensSettingsOtherAppsAndShare() {
        MainActivity main = launch(false);
        // 1000 opens PopUpActivity with type 0, 1200 opens the market link, and 1300 opens the
        // share alert, type 6, with every store link as an extra.
        click(main, 1000);
        Intent settings = next(main);
        assertEquals(PopUpActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(0, settings.getByteExtra("popupactivitytype", (byte) -1));
        click(main, 1200);
        assertEquals(app.getString(R.string.applib_exa_marketlink), next(main).getDataString());
        click(main, 1300);
        Intent share = alert(main, 6);
        assertEquals(app.getString(R.string.app_name), share.getStringExtra("share_app_name"));
        assertEquals(app.getString(R.string.applib_google_play_link), share.getStringExtra("share_google_app_link"));
        assertEquals(app.getString(R.string.applib_samsung_apps_link), share.getStringExtra("share_samsung_app_link"));
        assertEquals(app.getString(R.string.applib_winphone_link), share.getStringExtra("share_windowsphone_link"));
        assertEquals(app.getString(R.string.applib_appstore_link), share.getStringExtra("share_appstore_app_link"));
    }

    @Test
    public void bannerOnlineFallbackImageOfflineNothingForPremium() {
        MainActivity main = launch(false);
        // idle(0) lets the posted banner setup run before the slot is checked.
        idle(0);
        RelativeLayout slot = main.findViewById(R.id.ad_view_layout);
        assertEquals(1, slot.getChildCount());
        assertTrue(slot.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, main.findViewById(R.id.ad_image_exa).getVisibility());

        // Offline there is no AdView, and the fallback image is shown instead; tapping it offline
        // opens alert type 8.
        online(false);
        main = launch(false);
        assertEquals(0, ((RelativeLayout) main.findViewById(R.id.ad_view_layout)).getChildCount());
        View image = main.findViewById(R.id.ad_image_exa);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        alert(main, 8);
        // Online again with no ad loaded, on a device where no app handles the store URL.
        online(true);
        // With checkActivities on, an intent that no activity resolves is refused, so nothing is
        // recorded as started.
        shadowOf(app).checkActivities(true);
        image.performClick();
        assertNull(next(main));

        // After a remove-ads purchase, a new launch shows neither the banner nor the image.
        AppUtils.setRemoveAdsPurchased(app, true);
        main = launch(false);
        assertEquals(0, ((RelativeLayout) main.findViewById(R.id.ad_view_layout)).getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.ad_image_exa).getVisibility());
    }

    @Test
    public void backClosesTheOpenDrawerElseShowsThePromoWhoseCloseFinishes() {
        MainActivity main = launch(false);
        DrawerLayout drawer = main.findViewById(R.id.applib_drawer_layout);
        // Opened without animation, so the drawer counts as open at once.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // The drawer slides shut over the next frames.
        idle(1000);
        drawer.computeScroll();
        idle(0);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closed the drawer; the second opens the promo.
        assertNull(ShadowDialog.getLatestDialog());
        main.onBackPressed();
        Dialog promo = ShadowDialog.getLatestDialog();
        assertTrue(promo instanceof PromoDialog && promo.isShowing());
        // The promo is closed only after its progress view has gone, that is, once its content has
        // loaded.
        A4UServerRule.await(() -> promo.findViewById(R.id.applib_free_apps_progres).getVisibility() == View.GONE);
        assertFalse(main.isFinishing());
        promo.findViewById(R.id.applib_alert_close_button).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void confirmedExitNeedsASecondPressOnceAConfigDropsThePromo() {
        // Feat is written after launch, and the broadcast makes the running activity act on it;
        // without bit 2 the first back shows a toast instead of a promo.
        HookedMain main = launch(HookedMain.class, false);
        prefs.edit().putInt("Feat", 1 | 4 | 8).commit();
        send("a4u_config_updated");
        main.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void broadcastsFinishOrCallTheHooks() {
        HookedMain main = launch(HookedMain.class, false);
        send("RATE_US_CLICKED");
        send("SHARE_SELECTED");
        assertEquals("[rate, share]", main.hooks.toString());
        send("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST");
        assertTrue(main.isFinishing());
        // A new activity is needed because the previous one is already finishing.
        main = launch(HookedMain.class, false);
        send("com.rennenia.applib.activity.AlertActivity.A4UCLOSING");
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateStartsTheRateScreenFacebookOpensThePageOrTheOfflineScreen() {
        MainActivity main = launch(false);
        main.rateApp();
        // rateApp opens alert type 0, which carries the store link for rating.
        Intent rate = alert(main, 0);
        assertEquals(app.getString(R.string.applib_google_play_link), rate.getStringExtra(AlertActivity.RATE_US_LINK_EXTRA));
        View facebook = main.findViewById(R.id.button_facebook);
        // Online, the page button opens its link with ACTION_VIEW; offline, it opens alert type 8
        // instead.
        facebook.performClick();
        Intent page = next(main);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(app.getString(R.string.applib_exa_fblink), page.getDataString());
        online(false);
        facebook.performClick();
        alert(main, 8);
    }

    @Test
    public void loaderShowsOnceAndIsDismissed() {
        MainActivity main = launch(false);
        main.showLoader();
        Dialog loader = ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        // A second call while the loader is up shows no new dialog.
        main.showLoader();
        assertSame(loader, ShadowDialog.getLatestDialog());
        main.dismissLoader();
        assertFalse(loader.isShowing());
    }

    @Test
    public void removeAdsFlowShowsProgressThenEndsCancelledWithNothingBought() {
        // Started offline, billing is not connected; the user is online again when tapping.
        online(false);
        MainActivity main = launch(false);
        online(true);
        // 1100 is the remove-ads item; billing never connected, because the activity was started
        // offline.
        click(main, 1100);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // After one idle the progress dialog is closed and no other dialog has replaced it;
        // nothing is bought, so 1100 stays in the menu.
        idle(0);
        assertFalse(progress.isShowing());
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertFalse(AppUtils.isPremium(app));
        assertEquals("[1000, 1100, 1200, 1300, 1400]", keys(main));
    }

    @Test
    public void removeAdsPurchaseStoresTheFlagAndClearsTheBannerAndTheMenuItem() {
        MainActivity main = launch(false);
        // The private billingManager is read by reflection and fed purchase updates directly as a
        // PurchasesUpdatedListener.
        PurchasesUpdatedListener billing = (PurchasesUpdatedListener) field(main, "billingManager");
        // A pending purchase reloads the banner: one AdView still, not two.
        billing.onPurchasesUpdated(TestPurchases.OK, TestPurchases.of(app.getString(R.string.applib_app_adblock), 2));
        idle(0);
        assertEquals(1, ((RelativeLayout) main.findViewById(R.id.ad_view_layout)).getChildCount());
        // Purchase state 1 completes the purchase: the premium flag is stored, the banner and the
        // image are removed, and 1100 leaves the menu.
        billing.onPurchasesUpdated(TestPurchases.OK, TestPurchases.of(app.getString(R.string.applib_app_adblock), 1));
        idle(0);
        assertTrue(AppUtils.isPremium(app));
        assertEquals(0, ((RelativeLayout) main.findViewById(R.id.ad_view_layout)).getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.ad_image_exa).getVisibility());
        assertEquals("[1000, 1200, 1300, 1400]", keys(main));
    }

    @Test
    public void updateAndRecommendationsRunWhenDueOnly() {
        // The first launch starts RecomUpdater and stores both the a4uUptime and the
        // LAST_RECOM_GENERATION times.
        launch(false);
        idle(500);
        assertEquals(RecomUpdater.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        long uptime = prefs.getLong("a4uUptime", 0);
        assertTrue(uptime > 0 && prefs.getLong("LAST_RECOM_GENERATION", 0) > 0);
        A4UServerRule.await(() -> prefs.contains("UpdateDelay"));
        // Once UpdateDelay is stored, a second launch starts no service and leaves a4uUptime
        // unchanged.
        launch(false);
        idle(500);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(uptime, prefs.getLong("a4uUptime", 0));
    }

    @Test
    public void featuresNeedEveryBitStoredFeaturesWinAnyPurchaseIsPremium() {
        MainActivity main = launch(false);
        // Mask 4069 has bits 1 and 4 but not 2.
        assertTrue(main.hasFeature(4069) && main.hasFeature(1 | 4));
        assertFalse(main.hasFeature(4 | 2));
        assertFalse(main.isPremium());
        // Each of the three purchase flags makes isPremium true on its own; each is reset before
        // the next one is set.
        AppUtils.setRemoveAdsPurchased(app, true);
        assertTrue(main.isPremium());
        AppUtils.setRemoveAdsPurchased(app, false);
        AppUtils.setPremiumPurchased(app, true);
        assertTrue(main.isPremium());
        AppUtils.setPremiumPurchased(app, false);
        AppUtils.setPromoPurchased(app, true);
        assertTrue(main.isPremium());
        // A stored "Feat" without the splash bit: a launcher start shows the content at once.
        prefs.edit().putInt("Feat", 0).commit();
        assertEquals(View.VISIBLE, launch(true).findViewById(R.id.applib_activity_content).getVisibility());
    }
}
