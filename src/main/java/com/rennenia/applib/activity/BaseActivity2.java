/*
 * Wraps a subclass's screen in a frame with a splash image, a side drawer and a banner slot, and
 * runs ads, billing, game sign-in, sound and startup jobs from lifecycle callbacks. initActivity
 * picks a startup path from the launch intent and two bit sets, featureMask from code and features
 * from preferences, and staggers setup, splash and content reveal with handler delays. The
 * setContentView overrides inflate into contentView, then load a banner or a fallback image.
 * Interstitials pass through requestAd, a timeout timer and a wrapping listener that share
 * adRequestStart and interstitialLoaded. A broadcast receiver lets other screens finish this one,
 * start a purchase or reload features.
 */
package com.rennenia.applib.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.lib.core.R;
import app.billing.BillingBase;
import app.config.AnalyticsTracker;
import app.config.AppConfig;
import app.config.AppLibConfig;
import app.config.AppUtils;
import app.zenrovo.ZenroVoDialog;
import app.zenrovo.ZenroVoLoader;
import app.promo.PromoDialog;
import app.lib.core.sidemenu.SideMenuAdapter;
import app.lib.core.sidemenu.SideMenuHeader;
import app.lib.core.sidemenu.SideMenuHeaderViews;
import app.lib.core.sidemenu.SideMenuItem;
import app.lib.core.util.AppLibLogger;
import app.model.BillingPurchase;
import app.lib.games.helper.GameHelper;
import com.rennenia.applib.a4u.AdUnit;
import com.rennenia.applib.a4u.A4uUpdateTask;
import com.rennenia.applib.recom.RecomChecker;
import com.rennenia.applib.recom.RecomUpdater;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Base activity of the library.
 * 
 * It takes care of ads, game services, sound, In-App-Purchases and the side menu.
 * <p>
 * To use game services, implement {@link GameHelper.GameHelperListener} in your activity.
 *
 */
public class BaseActivity2 extends AppCompatActivity {

    /**
     * Name of the preference file that setupSession reads and onStop writes through
     * getSharedPreferences(APPLIB_PREFS, 0). It is opened separately from the preferences returned
     * by getPrefs.
     */
    private final static String APPLIB_PREFS = "APPLIB_PREFS";
    /**
     * Key of the stored features bit set. It is read in initActivity, in onStart and when the
     * a4u_config_updated broadcast arrives, falling back to defaultFeatures when nothing is
     * stored.
     */
    private final static String FEATURES = "Feat";
    /**
     * Key of the saved sign-in flag. onStop stores gameHelper.isSignedIn() under it, and
     * setupSession hands the value back to the helper on the next launch.
     */
    private final static String GPLUS_LOGIN = "GooglePlusLoggedIN";
    
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always gets the toast.
     */
    private long lastBackPressTime;
    /**
     * Interstitial timeout in ms. requestAd overwrites it on every call, and its current value
     * also goes into the fallback AdUnit objects.
     */
    private long adTimeout = 10000;
    /**
     * Set by requestAd just before a load starts. The wrapping listener compares the time elapsed
     * since this moment against adTimeout.
     */
    private long adRequestStart = 0;
    
    /**
     * While true, onPause, onStop and onDestroy stop the app sound. Flows that open a dialog or
     * another app clear it so the sound keeps playing, and onStart, onRestart, onResume and
     * setupSession set it again.
     */
    protected boolean soundPending = true;
    /**
     * False while the launcher splash runs. onBackPressed ignores every press until a startup path
     * sets it back to true.
     */
    protected boolean ready = true;
    /**
     * Mirrors the window focus from onWindowFocusChanged, so that onResume tracks a screen only
     * when the window has focus.
     */
    protected boolean focused = true;
    /**
     * if set the startup tasks are scheduled when the activity resumes
     */
    protected boolean pendingAdCheck = false;

    /**
     * Becomes true once an interstitial load succeeds, or fails within the timeout. The timer in
     * requestAd checks it so that it does not report a second failure.
     */
    protected boolean interstitialLoaded = false;

    /**
     * if set to true it will enable the debugging logs
     */
    protected boolean debugLogging;

    /**
     * Read by loadBannerAd. While it is true, no AdView is added and existing banner views are
     * removed.
     */
    private boolean bannerHidden; // Ad Hidden controller
    /**
     * Set by the AdView listener. getAdClickListener uses it to decide whether a tap on the
     * fallback image opens the market link.
     */
    private boolean adLoaded; // Ads loaded
    
    /**
     * Features chosen by the subclass in code, and the only value hasFeature tests. It holds 0x1
     * until initActivity replaces it.
     */
    private int featureMask = 0x1; // apply the ads
    /**
     * Fallback for FEATURES when nothing is stored. onCreateWithFeatures passes this field's own
     * current value into initActivity, so the fallback is 0 unless a subclass sets the field
     * first.
     */
    private int defaultFeatures;
    /**
     * Features read from preferences and refreshed in onStart and on the config broadcast.
     * isPortalEnabled, isRecomEnabled, isInterstitialEnabled and isBannerAllowed combine its bits
     * with featureMask checks.
     */
    private int features;

    //General Views Reference
    private View portalsView;
    /**
     * Fallback image in the banner slot. It is shown when the AdView fails, and hidden once an ad
     * loads or the user is premium.
     */
    private ImageView exaAdImage;
    /**
     * Current full-screen loader. dismissLoader sets it to null, so the next showLoader always
     * builds a fresh dialog.
     */
    private Dialog loaderDialog;

    // Game Services
    protected GameHelper gameHelper;
    /**
     * Client mode passed to the GameHelper constructor. It is read only when getGameHelper creates
     * the helper.
     */
    protected int gameHelperMode = 1;

    // Side Menu
    private DrawerLayout drawerLayout;
    /**
     * Adapter set in setupSideMenu. It stays null when the menu feature bit is off, which
     * updateMenuItem checks for.
     */
    private SideMenuAdapter sideMenuAdapter;
    /**
     * Views of the drawer header. They are created once and reused on later setupSideMenu calls,
     * so the header is not inflated again.
     */
    private SideMenuHeaderViews sideMenuHeader;

    //Billing
    private BillingBase billingHelper;
    /**
     * Shown by the billing onReady callback and dismissed in onRestored.
     */
    private ProgressDialog progressDialog;

    // Splash dialog shown on launch
    private ZenroVoDialog splashAd = null;

    // Analytics
    private AnalyticsTracker analytics;

    // Shared and Base Views
    private SharedPreferences prefs;
    /**
     * Main-thread handler for the staggered startup steps. Because initActivity creates it,
     * scheduleStartupTasks needs initActivity to have run first.
     */
    private Handler handler;
    /**
     * Registered in setupSession. It stays null if the activity is destroyed before the delayed
     * setup runs, which onDestroy checks for.
     */
    private ActionReceiver actionReceiver;
    /**
     * Library config, set in initActivity. Most of the getters below fall back to defaults while
     * it is null.
     */
    private AppLibConfig config;

    //AdMob
    private AdListener adListener;
    /**
     * Wrapper built by wrapInterstitialListener for the latest request. The full-screen callbacks
     * read this field when each event fires, not when the ad was loaded.
     */
    private AdListener interstitialListener;
    /**
     * Last loaded interstitial. The delayed show in the wrapping listener reads it.
     */
    private InterstitialAd interstitialAd;
    
    /** Base Activity Content Layout View */
    protected View contentView;

    /**
     * Hands the instance to AppLibLogger at construction, before any lifecycle callback runs.
     */
    public BaseActivity2() {
        AppLibLogger.register(this);
    }

    /**
     * Starts the activity with ads enabled.
     * Use {@link #onCreateWithFeatures(Bundle, int, int)} to choose other features.
     */
    @Override
    @SuppressLint("MissingSuperCall")
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate is called inside initActivity, hence the lint suppression. The default
        // path passes feature mask 1 and client mode 1.
        onCreateWithFeatures(savedInstanceState, 1, 1);
    }

    /**
     * Subclasses call this from their onCreate in place of super.onCreate to choose the
     * featureMask bits and the game client mode. defaultFeatures is passed on as the fallback for
     * the stored features.
     */
    protected void onCreateWithFeatures(Bundle savedInstanceState, int featureMask, int gameClientMode) {
        initActivity(savedInstanceState, featureMask, gameClientMode, defaultFeatures);
    }

    /**
     * Loads the splash dialog if online and not purchased.
     */
    private void requestInterstitial(boolean loader) {
        // A loader starts only when online and not premium. Otherwise any splash kept from earlier
        // is dropped, so showSplash falls through to revealing the content.
        if (isOnline() && !isPurchased()) {
            // The loader calls onAdReady with the dialog. The dialog is kept for the timed
            // showSplash call, and is shown at once only when the loader asks for it.
            ZenroVoLoader frontLoader = new ZenroVoLoader(this, loader) {
                @Override
                public void onAdReady(ZenroVoDialog zenroVoDialog, boolean showSplash) {
                    splashAd = zenroVoDialog;
                    if (showSplash) {
                        showSplash();
                    }
                }
            };
            frontLoader.execute();
        } else {
            splashAd = null;
        }
    }

	/**
	 * Must run before any setContentView override, because those inflate into contentView, which
	 * is found here. super.onCreate runs first so the activity is set up before preferences and
	 * views are used.
	 */
	protected void initActivity(Bundle savedInstanceState, int featureMask, int gameClientMode, int defaultFeatures) {
        super.onCreate(savedInstanceState);
        // Blocks back presses until the chosen startup path sets ready again.
        this.ready = false;

        handler = new Handler();
        this.defaultFeatures = defaultFeatures;
        // featureMask must be set before any hasFeature call below, including the ones inside
        // isPortalEnabled and isSplashAdAllowed.
        this.featureMask = featureMask;

        // Example: with nothing stored and defaultFeatures 0, features becomes 0, so every check
        // that needs a features bit fails until a config update stores a value.
        this.features = getPrefs().getInt(FEATURES, this.defaultFeatures);
        setGameClientMode(gameClientMode);

        config = AppLibConfig.getInstance(getApplicationContext());
        // Calls the superclass version directly, because this class's setContentView overrides
        // need contentView, which lives inside this splash layout.
        super.setContentView(R.layout.splash_exa);

        this.contentView = findViewById(R.id.applib_activity_content);

        // Only a launch from the home screen shows the splash. Any other intent reveals the
        // content at once and leaves the startup tasks to onPostResume.
        if (getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
            if (isPortalEnabled()) {
                // Timeline on this path: the image fades in over 300 ms; the splash ad load,
                // session setup and billing sync start at 600 ms; showSplash is tried at 3000 ms;
                // and the content is revealed at 3700 ms.
                if (isSplashAdAllowed()) {
                    AlphaAnimation anim = new AlphaAnimation(0, 1);
                    anim.setDuration(300);
                    anim.setFillAfter(true);
                    findViewById(R.id.splash_image).startAnimation(anim);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestInterstitial(false);
                            setupSession();
                            syncBilling();
                        }
                    }, 600);

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // showSplash runs whether or not the ad has arrived. With no ad it
                            // reveals the content and schedules the startup tasks itself.
                            showSplash();
                        }
                    }, 3000);
                } else {
                    // Without a splash ad, the startup tasks wait for the splash animation to end.
                    // Session setup and billing sync still start after 300 ms.
                    AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.splash_animation);
                    set.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Nothing
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            // Nothing
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            scheduleStartupTasks();
                        }
                    });
                    findViewById(R.id.splash_image).startAnimation(set);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setupSession();
                            syncBilling();
                        }
                    }, 300);

                }
                // On both portal paths, content is revealed and back presses are enabled 3700 ms
                // after start, even if the splash dialog is still showing.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentView.setVisibility(View.VISIBLE);
                        ready = true;
                    }
                }, 3700);
            } else {
                // Without a portal the content shows at once. The splash ad loader gets true; when
                // splash ads are not allowed, onPostResume runs the startup tasks instead.
                if (isSplashAdAllowed()) {
                    requestInterstitial(true);
                } else {
                    this.pendingAdCheck = true;
                }
                contentView.setVisibility(View.VISIBLE);
                setupSession();
                ready = true;
            }
        } else {
            contentView.setVisibility(View.VISIBLE);
            setupSession();
            ready = true;
            // The flag is consumed by onPostResume, which runs the startup tasks once the activity
            // has resumed.
            this.pendingAdCheck = true;
        }
        // Logs an analytics event on every creation while the 2048 bit is set in featureMask.
        if (hasFeature(2048)) {
            AnalyticsTracker.getInstance(this).logEvent(
                "Premium", "Enter", "Entered", 1);
        }
    }

    private boolean isSplashAdAllowed() {
        // Needs the 512 bit in featureMask and, through isBannerAllowed, the 4 bit in features and
        // no premium purchase.
        return hasFeature(512) && isBannerAllowed();
    }

    /**
     * Tracks the screen, sets up the game helper and billing, registers the receiver and builds the side menu.
     */
    private void setupSession() {
    	// Screen tracking applies only to subclasses that implement ScreenTracked.
    	if(this instanceof ScreenTracked){
    		AppUtils.setCurrentScreen(((ScreenTracked)this).getScreenName());
    	}
        soundPending = true;
        // Restores the saved sign-in state and sets the listener before onStart connects the
        // helper. For activities that are not listeners, gameHelper stays null, and onStart,
        // onStop and onActivityResult skip it.
        if (this instanceof GameHelper.GameHelperListener) {
            if (gameHelper == null) {
                getGameHelper();
            }
            gameHelper.setSignedIn(getSharedPreferences(APPLIB_PREFS, 0).getBoolean(GPLUS_LOGIN, false));
            gameHelper.setListener((GameHelper.GameHelperListener) this);
        }
        // Billing needs the 4 bit in featureMask and, through startBillingIfNeeded, ad mode 0.
        if (hasFeature(4)) {
            startBillingIfNeeded();
        }
        // Register receiver messages
        final IntentFilter filter = new IntentFilter();
        // These action strings must match the cases in ActionReceiver, which maps each one to a
        // step.
        filter.addAction("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST");
        filter.addAction("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK");
        filter.addAction("com.rennenia.applib.activity.AlertActivity.A4UCLOSING");
        filter.addAction("SHARE_SELECTED");
        filter.addAction("RATE_US_CLICKED");
        filter.addAction("a4u_config_updated");
        
        actionReceiver = new ActionReceiver();
        // Registered as not exported, so broadcasts from other apps are not delivered to it.
        // onDestroy unregisters it.
        ContextCompat.registerReceiver(this, actionReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The side menu is built last. Its items read the feature bits and premium state as they
        // are at this moment.
        setupSideMenu();
    }

    /**
     * Runs the a4u update and the recommendation service when they are due.
     */
    private void scheduleStartupTasks() {
    	
        // The tasks run 500 ms after the call, on the main handler.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The a4u update needs the 64 bit in featureMask and an ad mode below 2. Example:
                // with UpdateDelay absent the gap is 8,640,000 ms (2.4 hours), so a check 3 hours
                // after the last run starts an update.
                if (hasFeature(64) && getAdMode() < 2) {
                    SharedPreferences preferences = AppUtils.getPreferences(BaseActivity2.this);
                    long upTime = preferences.getLong("a4uUptime", 0);
                    long timePassed = System.currentTimeMillis() - upTime;
                    long delay = getPrefs().getLong("UpdateDelay", 8640000L);
                    if (timePassed > delay && isOnline()) {
                    	checkForUpdates();
                        
                        SharedPreferences.Editor editor = AppUtils.getPreferences(BaseActivity2.this).edit();
                        // The timestamp is written whenever this branch runs, even when
                        // checkForUpdates returned false because a task was already running.
                        editor.putLong("a4uUptime", System.currentTimeMillis());
                        editor.apply();
                    }
                }
                // With AutoRecomTimeout absent the gap is 86,400,000 ms, so the service starts at
                // most about once per day.
                if (isRecomEnabled() && isOnline() && shouldGenerateRecom()) {
                    startRecomService();
                }
            }
        }, 500);
    }

    private void startRecomService() {
        // commit writes the timestamp synchronously before the service starts, so a quick second
        // check already sees it.
        getPrefs().edit().putLong("LAST_RECOM_GENERATION", System.currentTimeMillis()).commit();
        Intent intent = new Intent(this, RecomUpdater.class);
        startService(intent);
    }

    private boolean shouldGenerateRecom() {
        // Also true on the first run, because a missing LAST_RECOM_GENERATION reads as 0.
        return isRecomEnabled() && System.currentTimeMillis() - getPrefs().getLong("LAST_RECOM_GENERATION", 0) > getAutoRecomTimeout();
    }

    private long getAutoRecomTimeout() {
        return getPrefs().getLong("AutoRecomTimeout", 86400000L);
    }

    /**
     * Start billing when the ad mode is 0.
     */
    protected void startBillingIfNeeded() {
        if (getAdMode() == 0) {
            startBilling();
        }
    }

    /**
     * Builds the billing helper and reacts to its callbacks.
     */
    private void startBilling() {
        // Each listener callback reposts its work to the UI thread with runOnUiThread, because it
        // shows dialogs, refreshes the menu or reloads the banner.
        BillingBase.Builder builder = new BillingBase.Builder(this, getSkuConfig());
        builder.setListener(new BillingBase.BillingListener() {
            @Override
            public void onSkuLoaded(final BillingPurchase purchase) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
						// Routes a loaded purchase by comparing its SKU with the three configured
						// SKUs. Any other SKU is ignored.
						if (purchase.getSku().equals(getSkuConfig().getRemoveAdsSku())) {
                            onPurchaseRemoveAds(purchase);
                        } else if(purchase.getSku().equals(getSkuConfig().getPremiumSku())){
                            onPurchasePremium(purchase);
                        }else if (purchase.getSku().equals(getSkuConfig().getPromoSku())) {
                            onPurchasePromo(purchase);
                        }
                    }
                });
            }
            
            @Override
            public void onReady() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog cannot be cancelled and stays until onRestored dismisses it.
                        // When offline it is cancelled at once and the no-connection dialog takes
                        // its place.
                        progressDialog = new ProgressDialog(BaseActivity2.this);
                        progressDialog.setMessage(getString(R.string.applib_alert_connecting_title));
                        progressDialog.setIndeterminate(false);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        if (isOnline()) {
                            billingHelper.connect();
                        } else {
                            progressDialog.cancel();
                            showNoConnection();
                        }
                    }
                });
            }
            
            @Override
            public void onRestored(boolean status) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // A false status means the restore failed, and the user gets an alert with
                        // a single OK button.
                        if (!status) {
                    		AlertDialog alertDialog = new AlertDialog.Builder(BaseActivity2.this).setMessage(
                                R.string.msg_failed_to_initialize_iap).setPositiveButton("OK", null).create();
                    		alertDialog.show();
                        }
                    }
                });
            }
            
            @Override
            public void onPurchaseResult(final String sku, final boolean isSuccess) {
                runOnUiThread(new Runnable() {
					@Override
                    public void run() {
                        // Each branch stores the purchase flag, then reloads the banner so the ad
                        // slot follows the new isPurchased result. Extra hooks and analytics run
                        // only on success.
                        if (sku.equals(getSkuConfig().getRemoveAdsSku())) {
                        	AppUtils.setRemoveAdsPurchased(getApplicationContext(), isSuccess);
                            loadBannerAd();
                            if(isSuccess){
                            	hideRemoveAdsItem();
                            }
                        } else if(sku.equals(getSkuConfig().getPremiumSku())){
                        	AppUtils.setPremiumPurchased(getApplicationContext(), isSuccess);
                            loadBannerAd();
                            if (isSuccess) {
                                onPremiumPurchased();
                                if (hasFeature(2048)) {
                                    AnalyticsTracker.getInstance(BaseActivity2.this).logEvent("Premium", "PAID", "purchased", 1);
                                }
                            }
                        }else if (sku.equals(getSkuConfig().getPromoSku())) {
                            AppUtils.setPromoPurchased(getApplicationContext(), isSuccess);
                            loadBannerAd();
                            if (isSuccess) {
                                onPromoPurchased();
                                if (hasFeature(2048)) {
                                    AnalyticsTracker.getInstance(BaseActivity2.this).logEvent("Premium", "PAID_PROMO", "purchased", 1);
                                }
                            }
                        }
                    }
                });
            }
        });
        // billingHelper stays null when billing was never started, and queryBillingInventory,
        // stopBilling, restoreBilling and onActivityResult all check for that.
        billingHelper = builder.build();
    }

    /**
     * Connect the billing helper
     */
    private void queryBillingInventory() {
        // Does nothing until startBilling has built the helper.
        if (billingHelper != null) {
            billingHelper.connect();
        }
    }

    /**
     * Request the menu redraw
     *
     * @param itemId the item identifier to refresh
     */
    protected void updateMenuItem(int itemId) {
        if (sideMenuAdapter != null) {
            sideMenuAdapter.refresh(itemId);
        }
    }

    /**
     * Change the client mode used when the game helper is created.<br/>
     * This has no effect once the game helper exists.
     *
     * @param clientMode New GameClientMode which will be used when creating the Game Helper
     */
    protected void setGameClientMode(int clientMode) {
        this.gameHelperMode = clientMode;
    }

    /**
     * Setup the side menu if is enabled, empty and populate with items.
     *
     * @see {@link #createSideMenuAdapter()}
     * @see {@link #createSideMenuHeader()}
     */
    protected void setupSideMenu() {
        // The drawer exists in every layout. The 1024 bit decides whether it can be opened.
        drawerLayout = findViewById(R.id.applib_drawer_layout);
        if (hasFeature(1024)) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            ListView sideMenuList = findViewById(R.id.applib_sidemenu_list);

            // There are three cases. A portals view already in the layout is reused. Otherwise,
            // when the list has no footer, the portals layout is inflated and added as one. When a
            // footer already exists from an earlier call, that footer view is looked up instead of
            // adding another.
            if ((portalsView = findViewById(R.id.applib_listview_portals)) == null && sideMenuList.getFooterViewsCount() == 0) {
                portalsView = getLayoutInflater().inflate(R.layout.applib_portals_layout, sideMenuList, false);
                sideMenuList.addFooterView(portalsView);
            } else if (portalsView == null) {
                portalsView = findViewById(R.id.applib_sidemenu_footer_view);
            }
            if (portalsView != null) {
                // The button is looked up in the whole activity, so it is found whether the
                // portals view came from the layout or from the footer.
                View fbButton = findViewById(R.id.button_facebook);
                if (fbButton != null) {
                    fbButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openFacebook();
                        }
                    });
                }
            }

            // Header views are inflated only once, and the header is added only if the list has
            // none yet, so repeated setup does not stack headers.
            if (sideMenuHeader == null) {
                View header = getLayoutInflater().inflate(R.layout.applib_title_element, sideMenuList, false);
                if (header != null) {
                    sideMenuHeader = new SideMenuHeaderViews();
                    sideMenuHeader.headerContainer = header.findViewById(R.id.applib_sidemenu_header_container);
                    sideMenuHeader.titleView = header.findViewById(R.id.applib_sidemenu_header_text);
                    sideMenuHeader.iconView = header.findViewById(R.id.applib_sidemenu_header_img);
                }
                if (sideMenuList.getHeaderViewsCount() == 0) {
                    sideMenuList.addHeaderView(header);
                }
            }
            // A subclass may return null from createSideMenuHeader to keep the inflated header as
            // it is.
            SideMenuHeader menuHeader = createSideMenuHeader();
            if (menuHeader != null) {
                applySideMenuHeader(menuHeader);
            }
            // A new adapter is built on every setup, so the items reflect the current feature bits
            // and premium state.
            sideMenuAdapter = createSideMenuAdapter();
            sideMenuList.setAdapter(sideMenuAdapter);
        } else {
            // With the menu bit off, the drawer stays closed and cannot be swiped open.
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    /**
     * Close the side menu if is open
     */
    protected void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Starts the a4u update task if online and no update is running
     *
     * @return true if the update task was started
     */
    protected boolean checkForUpdates() {
        // A4uUpdateTask.isRunning keeps two updates from overlapping. The task receives the ad
        // mode when it is created.
        if (AppUtils.isOnline(BaseActivity2.this) && !A4uUpdateTask.isRunning()) {
            A4uUpdateTask updateTask = new A4uUpdateTask(getAdMode());
            updateTask.execute(BaseActivity2.this);
            return true;
        }
        return false;
    }

    /**
     * Show the loader default loader dialog for blocking computations
     *
     * @see {@link #dismissLoader()}
     */
    protected void showLoader() {
        // A new dialog is built only when none is showing, so two calls in a row still leave a
        // single loader.
        if (loaderDialog == null || !loaderDialog.isShowing()) {
            loaderDialog = new Dialog(BaseActivity2.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            // The background is transparent over the full-screen theme. The title feature is
            // requested before setContentView, as the platform requires.
            loaderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            loaderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loaderDialog.setCancelable(false);
            loaderDialog.setContentView(R.layout.loader_layout);
            loaderDialog.show();
        }
    }

    /**
     * Dismiss the loader dialog if is present.
     */
    protected void dismissLoader() {
        if (loaderDialog != null) {
            if (loaderDialog.isShowing()) {
                // Dismiss errors, for example from a window that is already gone, are swallowed.
                // The reference is dropped either way.
                try {
                    loaderDialog.dismiss();
                } catch (Exception ignored) {
                }
            }
            loaderDialog = null;
        }
    }

    /**
     * This will show a toast message
     *
     * @param message  message to display
     * @param duration duration of the toast
     */
    protected void showToast(String message, int duration) {
        Toast.makeText(BaseActivity2.this, message, duration).show();
    }

    /**
     * Open the facebook page in a browser
     */
    protected void openFacebook() {
        // When offline, soundPending is cleared so the sound keeps playing, and the no-connection
        // dialog is shown. When no app can handle the link, a toast reports it, and
        // onFacebookOpened runs only after startActivity succeeds.
        if (isOnline()) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                    getString(R.string.applib_exa_fblink)));
                startActivity(browserIntent);
                onFacebookOpened();
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.no_browser_message, Toast.LENGTH_LONG).show();
            }
        } else {
            soundPending = false;
            showNoConnection();
        }
    }

    /**
     * Open the market link for other apps.
     */
    protected void openOtherApps() {
        if (AppUtils.isOnline(getApplicationContext())) {
            Intent otherAppsIntent = new Intent(Intent.ACTION_VIEW);
            otherAppsIntent.setData(Uri.parse(getMarketLink()));
            try {
                startActivity(otherAppsIntent);
            } catch (Exception e) {
                // Appending an empty string turns a null message into the text "null", so the
                // contains checks below cannot throw.
                String msg = e.getMessage() + "";
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity2.this);
                // Picks one of two store-specific failure texts by a marker found in the exception
                // message, and otherwise falls back to the default store text.
                if (msg.contains("samsungapps")) {
                    msg = getString(R.string.other_apps_failed_samsung);
                } else if (msg.contains("amzn://")) {
                    msg = getString(R.string.other_apps_failed_amazon);
                } else {
                    msg = getString(R.string.other_apps_failed_gplay);
                }
                builder.setMessage(msg);
                builder.setTitle(R.string.other_apps_failed_title);
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                builder.show();
            }
        } else {
            AppUtils.showOfflineAlert(BaseActivity2.this);
        }
    }

    /**
     * Share the app links.
     */
    protected void shareApp() {
        soundPending = false;
        // soundPending is cleared first so the sound is not stopped while the share flow is open.
        AppUtils.shareAppLinks(BaseActivity2.this, getAppName(), getGooglePlayLink(), getSamsungAppsLink(), getWinPhoneLink(), getAppStoreLink());
    }

    /**
     * Display a dialog for No connection indicating that the service requires connection.
     */
    protected void showNoConnection() {
        // Clearing soundPending keeps the next pause from stopping the sound while the dialog is
        // open.
        soundPending = false;
        AppUtils.showOfflineAlert(BaseActivity2.this);
    }

    /**
     * Stop billing when the ad mode is 0.
     */
    protected void stopBillingIfFree() {
        if (getAdMode() == 0) {
            stopBilling();
        }
    }

    /**
     * Connect billing when online and the ad mode is 0
     */
    protected void syncBilling() {
        if (isOnline() && getAdMode() == 0) {
            queryBillingInventory();
        }
    }

    /**
     * This will show the purchase of a removed ad if is allowed based on features.
     */
    protected void purchaseRemoveAds() {
        // Order matters: offline is checked first, then an already premium user gets an info
        // dialog, and only ad mode 0 reaches the purchase flow. Other modes do nothing.
        if (!isOnline()) {
            showNoConnection();
        } else if (AppUtils.isPremium(getApplicationContext())) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setTitle(R.string.applib_billing_already_purchased_title);
            alertDialog.setMessage(getResources().getString(R.string.applib_billing_already_purchased_message));
            alertDialog.show();
        } else if (getAdMode() == 0) {
            restoreBilling();
        }
    }

    /**
     * Allow debugging messaging from within the application
     *
     * @param message message to be displayed if allowed
     */
    protected void logDebug(String message) {
        if (debugLogging) {
            Log.d("Applib BaseActivity ", message);
        }
    }

    /**
     * Closes the side menu if open, otherwise shows the promo dialog or asks for a second press before exiting.
     */
    @Override
    public void onBackPressed() {
    	// Presses are ignored while ready is false.
    	if (ready) {
    		// When drawerLayout exists and the drawer is open on the start edge, the press only
    		// closes the drawer.
    		if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
    			closeDrawer();
    		} else {
        		// With the 32 bit set and interstitials enabled, the promo dialog takes over, and
        		// its load callback finishes the activity.
        		if (canShowAds()) {
            		new PromoDialog(this) {                       
                		@Override
            			public void load() {
            			    BaseActivity2.this.finish();
            			}
                	}.show();
        		} else {
                	if(shouldConfirmExit()){
                		// Example: a first press at 10,000 ms, with lastBackPressTime still 0,
                		// shows the toast. A press at 11,500 ms is within 2000 ms and exits, while
                		// a press at 12,500 ms shows the toast again and restarts the window.
                		if (System.currentTimeMillis() - lastBackPressTime >= 2000) {
                			lastBackPressTime = System.currentTimeMillis();
                			showToast(getString(R.string.back_press_again), Toast.LENGTH_SHORT);
                		} else {
                        	super.onBackPressed();
                		}
                	}else{
                		super.onBackPressed();
                	}
                }
        	}
    	}
    }

    /**
     * If this returns true, back has to be pressed twice within 2 seconds to leave.
     * @return true to ask for a second back press before finishing the activity.
     */
    protected boolean shouldConfirmExit(){
    	return false;
    }
    
    /**
     * Log a warning message
     *
     * @param message text to be logged
     */
    protected static void logWarning(String message) {
        Log.w("Applib BaseActivity ", "AppLib Warning: " + message);
    }

    /**
     * Whether the promo dialog should be shown on back press
     * @return true if the feature and the interstitial flag are enabled
     */
    protected boolean canShowAds(){
    	return hasFeature(32) && isInterstitialEnabled();
    }

    /**
     * This returns the header to be used when displaying the side menu.
     * The default implementation uses the launcher icon and the sample text.
     *
     * @return new instance of a SideMenuHeader to be displayed
     */
    protected SideMenuHeader createSideMenuHeader() {
        return new SideMenuHeader.Builder(this, R.drawable.ic_launcher, R.string.applib_sample).build();
    }

    /**
     * Create the adapter for the side menu.
     * The Adapter listens for click and executes {@link #onSideMenuItemSelected(int)} when a item has been clicked.
     *
     * @return This will return the instance for the listview adapter for the side menu
     */
    protected SideMenuAdapter createSideMenuAdapter() {
        // The base adapter handles the click first, then the received value goes on to
        // onSideMenuItemSelected, which matches it against the item keys.
        return new SideMenuAdapter(BaseActivity2.this, buildMenuItems()) {
            @Override
            public void onItemSelected(int position) {
                super.onItemSelected(position);
                onSideMenuItemSelected(position);
            }
        };
    }

    /**
     * This will build menu items for the adapter: settings, remove ads (only with billing and if not purchased yet),
     * other apps, share and about us.
     *
     * @return Array with the menu item that could be displayed
     */
    protected SparseArray<SideMenuItem> buildMenuItems() {
        // Keys 1000 to 1400 are the item ids used by onSideMenuItemSelected and updateMenuItem.
        // Only 1000 is optional.
        SparseArray<SideMenuItem> items = new SparseArray<SideMenuItem>();
        items.put(1000, createMenuItemOptional(R.drawable.applib_ic_settings, R.string.applib_sidemenu_settings_button, true));
        if (hasFeature(4)) {
            // The 1100 item is left out for premium users. After a purchase, hideRemoveAdsItem
            // refreshes it.
            if (!AppUtils.isPremium(this)) {
                items.put(1100, createMenuItem(R.drawable.applib_ic_shop, R.string.applib_sidemenu_remove_ads_button));
            }
        }
        items.put(1200, createMenuItem(R.drawable.applib_ic_other_apps, R.string.applib_sidemenu_otherapps_button));
        items.put(1300, createMenuItem(R.drawable.applib_ic_share_menu, R.string.applib_sidemenu_share_button));
        items.put(1400, createMenuItem(R.drawable.applib_ic_about_us, R.string.applib_sidemenu_about_us_button));

        return items;
    }

    /**
     * Create the a new Side Menu Item based on the drawable resource and a string resource for the name
     * The Menu Item is not optional by default.
     *
     * @param iconResId resource drawable to be used as the menu item
     * @param nameResId resource string to be used as the menu item title
     */
    protected SideMenuItem createMenuItem(int iconResId, int nameResId) {
        return createMenuItemOptional(iconResId, nameResId, false);
    }

    /**
     * This will create a menu item, by specifying if the menu item should be optional or not
     *
     * @param iconResId resource drawable to be used as the menu item
     * @param nameResId resource string to be used as the menu item title
     * @param isOptional whether if the item is optional or not
     * @return return a new instance of a menu item with the specified name & drawable resource
     */
    protected SideMenuItem createMenuItemOptional(int iconResId, int nameResId, boolean isOptional) {
        SideMenuItem.Builder builder = new SideMenuItem.Builder(this, iconResId, nameResId);
        builder.setOptional(isOptional);
        return builder.build();
    }

    /**
     * Maps each registered action to a small code, then runs the step for that code. An action
     * outside the list leaves the code at -1 and does nothing.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int i = -1;
            String action = intent.getAction();
            switch (action) {
                case "com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST":
                    i = 0;
                    break;
                case "com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK":
                    i = 1;
                    break;
                // This action finishes the activity, the same as FINISH_REQUEST.
                case "com.rennenia.applib.activity.AlertActivity.A4UCLOSING":
                    i = 4;
                    break;
                case "SHARE_SELECTED":
                    i = 3;
                    break;
                case "RATE_US_CLICKED":
                    i = 2;
                    break;
                case "a4u_config_updated":
                    i = 5;
                    break;
            }
            switch (i) {
                case 0:
                    finish();
                    break;
                case 1:
                    purchaseRemoveAds();
                    break;
                case 2:
                    onRateUsClicked();
                    break;
                case 3:
                    onShareSelected();
                    break;
                case 4:
                    finish();
                    break;
                case 5:
                    // Reloads the stored features, so later feature checks see the updated a4u
                    // config.
                    features = getPrefs().getInt(FEATURES, defaultFeatures);
                    break;
            }
        }
    }

    /**
     * The receiver is unregistered only if setupSession ran. Sound is stopped unless a flow
     * cleared soundPending.
     */
    @Override
    protected void onDestroy() {
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
        if (soundPending) {
            AppUtils.stopSound();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pauses the first banner child, and only while the ad bit is set in featureMask.
        if(hasFeature(1)){
        	pauseAds();
        }
        if (soundPending) {
            AppUtils.stopSound();
            logDebug("onStop - Sound");
        }
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs the startup tasks once, after the activity has resumed, for the paths that set
        // pendingAdCheck.
        if(this.pendingAdCheck){
        	this.pendingAdCheck = false;
        	scheduleStartupTasks();
        }
    }

    @Override
    protected void onRestart() {
        soundPending = true;
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the banner. The screen is tracked only when the window is focused and AppUtils
        // reports no active session.
        if(hasFeature(1)){
        	resumeAds();
        }
        if(focused){
        	if (!AppUtils.isSessionActive(this)) {
    			if(this instanceof ScreenTracked){
    				AppUtils.trackScreen(this, ((ScreenTracked)this).getScreenName());
    			}
        	}
        }
        soundPending = true;
    }

    @Override
    protected void onStart() {
        // Billing sync, game sign-in and the analytics tracker are all set up before
        // super.onStart.
        if (hasFeature(4)) {
            syncBilling();
        }
        if (gameHelper != null) {
            gameHelper.connect(this);
        }
        soundPending = true;
        if (AppUtils.isAnalyticsEnabled(this, true)) {
            analytics = AnalyticsTracker.getInstance(this);
        }
        super.onStart();
        // features is reread on every start, so a stored value changed elsewhere takes effect when
        // the user returns.
        features = getPrefs().getInt(FEATURES, defaultFeatures);
        // Pending installs are checked on every start while recommendations are enabled and the
        // device is online.
        if (isRecomEnabled() && isOnline()) {
            new RecomChecker(this).check();
        }
    }

    @Override
    protected void onStop() {
        if (hasFeature(4)) {
            stopBillingIfFree();
        }
        if (soundPending) {
            AppUtils.stopSound();
            logDebug("onStop - Sound");
        }

        if (gameHelper != null) {
            // Sign-in is saved before disconnecting, so setupSession can restore it on the next
            // launch.
            SharedPreferences.Editor editor = getSharedPreferences(APPLIB_PREFS, 0).edit();
            editor.putBoolean(GPLUS_LOGIN, gameHelper.isSignedIn());
            editor.apply();
            gameHelper.disconnect();
        }
        // analytics is set only in onStart while analytics is enabled, so this logs one event when
        // the user has turned analytics off since then.
        if (analytics != null && !AppUtils.isAnalyticsEnabled(this, true)) {
            analytics.logEvent("ui_action", "AnalyticsOFF", "TurnedOFF", 0);
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        this.focused = hasFocus;
    	if (hasFocus) {
            if (!AppUtils.isSessionActive(this)) {
    			if(this instanceof ScreenTracked){
    				AppUtils.trackScreen(getApplicationContext(), ((ScreenTracked)this).getScreenName());
    			}
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results always go to the game helper. They go to billing only in ad mode 0, and only
        // with non-null data.
        if (gameHelper != null) {
            gameHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (getAdMode() == 0) {
            if (billingHelper != null && data != null) {
                billingHelper.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Applies the library's configuration handling after a configuration change.
     *
     * @param newConfig new Configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
        AppLibLogger.applyConfiguration(this.getApplication(), newConfig);
    }

    /**
     * This either the Google Play Services started and instantiated, or it an instance has already been created.
     * Or null in case the activity does not have the listener implemented.
     *
     * @return null or an instance of the game services application
     */
    public GameHelper getGameHelper() {
        if (this instanceof GameHelper.GameHelperListener) {
            if (gameHelper == null) {
                // Created lazily with gameHelperMode and the current debugLogging value. Later
                // calls return the same instance.
                gameHelper = new GameHelper(this, gameHelperMode);
                gameHelper.setDebugLogging(debugLogging);
            }
            return gameHelper;
        } else {
            logWarning("This Class is not implementing GameHelperListener the method getGameHelper will always return null");
        }
        return null;
    }

    /**
     * Shows the splash dialog if one was loaded, otherwise reveals the content.
     */
    private void showSplash() {
        // With a loaded splash and no premium purchase, dismissing the dialog hides the splash
        // image and schedules the startup tasks. The content itself is revealed by the 3700 ms
        // step in initActivity.
        if (splashAd != null && !isPurchased()) {
            splashAd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    View imageView = findViewById(R.id.splash_image);
                    if (imageView != null) {
                        imageView.clearAnimation();
                        imageView.setVisibility(View.GONE);
                        scheduleStartupTasks();
                    }
                }
            });
            // No dialog is shown while the activity is finishing. splashAd is cleared only after
            // it is shown, so it appears at most once.
            if (!isFinishing()) {
                splashAd.show();
                splashAd = null;
            }

            // The splash image is emptied behind the dialog but stays in place until the dialog is
            // dismissed.
            View splashImage = findViewById(R.id.splash_image);
            if (splashImage != null) {
                splashImage.clearAnimation();
                ((ImageView) splashImage).setImageDrawable(null);
            }
        } else {
            // Without a splash, this reveals the content, hides the image and starts the startup
            // tasks directly.
            contentView.setVisibility(View.VISIBLE);

            View imageView = findViewById(R.id.splash_image);
            if (imageView != null) {
                imageView.clearAnimation();
                imageView.setVisibility(View.GONE);
            }
            scheduleStartupTasks();
        }
    }

    public AppConfig getSkuConfig() {
        // Unlike the getters below, this has no fallback for a null config, so it needs
        // initActivity to have run.
        return config.getBillingConfig();
    }

    protected String getAppName() {
        return config == null ? "Rennenia" : config.getAppName();
    }

    protected byte getAdMode() {
        // The store type byte from the config. It is 0 while config is null, which also enables
        // the billing paths.
        return config == null ? 0 : config.getStoreType();
    }

    protected String getGooglePlayLink() {
        // Each link getter returns the placeholder "nolink" while config is null.
        return config == null ? "nolink" : config.getGooglePlayLink();
    }

    protected String getSamsungAppsLink() {
        return config == null ? "nolink" : config.getSamsungAppsLink();
    }

    protected String getWinPhoneLink() {
        return config == null ? "nolink" : config.getWinPhoneLink();
    }

    protected String getAppStoreLink() {
        return config == null ? "nolink" : config.getAppStoreLink();
    }

    protected String getMarketLink() {
        // Falls back to a string resource instead of a placeholder.
        return config == null ? getString(R.string.applib_exa_marketlink) : config.getMarketLink();
    }

    protected int getBannerImage() {
        return config == null ? R.drawable.banner : config.getBannerLayout();
    }

    /**
     * The banner ad could be disabled dynamically for the developer based on new implementation
     *
     * @return false if its allowed the Ad can be loaded
     */
    protected boolean shouldHideBanner() {
        return false;
    }

    private void stopBilling() {
        if (billingHelper != null) {
            billingHelper.destroy();
        }
    }

    /**
     * Starts the purchase flow through the billing helper.
     */
    private void restoreBilling() {
        if (billingHelper != null) {
            // Stops the helper, then starts the purchase flow on this activity.
            billingHelper.stop();
            billingHelper.startPurchase(BaseActivity2.this);
        }
    }

    /**
     * This will be called when the current item from the side menu has been selected.
     *
     * @param itemId identifier for the current menu item
     */
    protected void onSideMenuItemSelected(int itemId) {
        // Ids 1100 to 1300 match keys from buildMenuItems. Other ids, including 1000 and 1400,
        // only close the drawer here, so a subclass overrides this to handle them. The drawer
        // closes in every case.
        switch (itemId) {
            case 1100:
                purchaseRemoveAds();
                break;
            case 1200:
                openOtherApps();
                break;
            case 1300:
                shareApp();
                break;
        }
        closeDrawer();
    }

    /**
     * This method is called when the share selected broadcast is received.
     */
    protected void onShareSelected() {
    }

    protected void onRateUsClicked() {
    }

    protected void onFacebookOpened() {
    }

    /**
     * This will perform the actual update into the layout to present the menu. Should be used only to finish initialization
     */
    private void applySideMenuHeader(SideMenuHeader header) {
        // Needs the sideMenuHeader views built in setupSideMenu. A text size of -1 keeps the
        // layout's own size; any other value is applied in pixels.
        sideMenuHeader.headerContainer.setBackgroundColor(header.getBackgroundColor());
        sideMenuHeader.titleView.setText(header.getTitle());
        sideMenuHeader.titleView.setTextColor(header.getTextColor());
        sideMenuHeader.iconView.setImageDrawable(header.getIcon());
        if (header.getTextSize() != -1) {
            sideMenuHeader.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, header.getTextSize());
        }
        Log.d("AppLib230", "Set side menu header contentt");
        sideMenuHeader.headerContainer.invalidate();
    }

    protected final boolean isPortalEnabled() {
        // Needs both the 256 bit in featureMask and the 8 bit in features. Example: featureMask
        // 257 with features 8 gives true, while features 0 gives false.
        return hasFeature(256) && ((features & 8) == 8);
    }

    protected boolean hasFeature(int feat) {
        // Every bit of feat must be set. Example: featureMask 5 gives true for 4 and false for 6,
        // because 5 & 6 is 4.
        return (featureMask & feat) == feat;
    }

    protected final boolean isRecomEnabled() {
        // Needs the 128 bit in featureMask and the 1 bit in features.
        return hasFeature(128) && (features & 1) == 1;
    }

    private void pauseAds() {
        try {
            // Only the first child of the banner slot is checked. Errors, such as a missing slot,
            // are printed and ignored.
            RelativeLayout bannerLayout = findViewById(R.id.ad_view_layout);
            if (bannerLayout.getChildCount() > 0) {
                if (bannerLayout.getChildAt(0) instanceof AdView) {
                    AdView bannerView = (AdView) bannerLayout.getChildAt(0);
                    bannerView.pause();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void resumeAds() {
        try {
            // Mirrors pauseAds: only the first child is resumed, and errors are printed and
            // ignored.
            RelativeLayout bannerLayout = findViewById(R.id.ad_view_layout);
            if (bannerLayout.getChildCount() > 0) {
                if (bannerLayout.getChildAt(0) instanceof AdView) {
                    AdView bannerView = (AdView) bannerLayout.getChildAt(0);
                    bannerView.resume();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after content changes and purchase results. Without a purchase, an AdView is added only
     * when the config network is "AM". Otherwise the slot is cleared and the fallback image
     * hidden. The shouldHideBanner check comes last and wins.
     */
    protected void loadBannerAd() {
        if (!hasFeature(1)) {
            return;
        }
        RelativeLayout bannerLayout = findViewById(R.id.ad_view_layout);
        exaAdImage = findViewById(R.id.ad_image_exa);
        if (exaAdImage != null) {
            exaAdImage.setImageResource(getBannerImage());
        }

        if (!isPurchased() && !bannerHidden) {
            AdUnit adConfig = getBannerAdConfig();
            // Other network values leave only the fallback image in the slot.
            if (bannerLayout != null && adConfig.network.equals("AM")) {
                // The banner of an earlier call is destroyed and replaced, never stacked.
                if (bannerLayout.getChildAt(0) instanceof AdView) {
                    ((AdView) bannerLayout.getChildAt(0)).destroy();
                }
                bannerLayout.removeAllViews();
                addBannerAd(bannerLayout, adConfig.unitId);
            }
            if (exaAdImage != null) {
                exaAdImage.setOnClickListener(getAdClickListener());
            }
        } else {
            if (bannerLayout != null && bannerLayout.getChildCount() > 0) {
                bannerLayout.removeAllViews();
            }
            if (exaAdImage != null) {
                exaAdImage.setVisibility(View.GONE);
            }
        }
        if (shouldHideBanner() && exaAdImage != null) {
            exaAdImage.setVisibility(View.GONE);
        }
    }

    private void addBannerAd(RelativeLayout bannerLayout, String adUnitId) {
        AdView bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId(adUnitId);
        bannerAdView.setAdSize(getAdSize());
        // Every event is also forwarded to the optional adListener field. A failure shows the
        // fallback image unless shouldHideBanner is true, and a successful load hides it.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                if (adListener != null) {
                    adListener.onAdClosed();
                }
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // With adLoaded false, a tap on the fallback image opens the market link.
                adLoaded = false;
                logWarning("FAILED TO LOAD ADS: " + error.getCode());
                if (exaAdImage != null && !shouldHideBanner()) {
                    exaAdImage.setVisibility(View.VISIBLE);

                }
                super.onAdFailedToLoad(error);
                if (adListener != null) {
                    adListener.onAdFailedToLoad(error);
                }
            }

            @Override
            public void onAdImpression() {
                if (adListener != null) {
                    adListener.onAdImpression();
                }
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                adLoaded = true;
                if (exaAdImage != null) {
                    exaAdImage.setVisibility(View.GONE);
                }
                super.onAdLoaded();
                if (adListener != null) {
                    adListener.onAdLoaded();
                }                   
            }

            @Override
            public void onAdOpened() {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
                super.onAdOpened();
            }

        });
        // The view is added to the layout before loadAd runs. Request errors are swallowed, which
        // leaves the fallback image.
        bannerLayout.addView(bannerAdView);
        try {
            bannerAdView.loadAd(createAdRequest());
        } catch (Exception ignore) {
        }
    }

    protected AdSize getAdSize() {
        // Subclasses may override this to use another banner size.
        return AdSize.SMART_BANNER;
    }

    protected AdRequest createAdRequest() {
        // Banner and interstitial requests both use buildAdRequest by default. Override either one
        // to change a single kind of request.
        return buildAdRequest();
    }

    protected AdRequest createInterstitialRequest() {
        return buildAdRequest();
    }

    protected AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates into contentView rather than replacing the window content, so the frame with
        // splash, drawer and banner slot remains. contentView must already be set by initActivity.
        ViewGroup group = (ViewGroup) contentView;
        // removeAllViewsInLayout skips the layout request that removeAllViews would make, and the
        // inflate that follows triggers one anyway.
        group.removeAllViewsInLayout();
        getLayoutInflater().inflate(layoutResID, group, true);
        loadAdsOrFallback();
    }

    @Override
    public void setContentView(View view) {
        ViewGroup group = (ViewGroup) contentView;
        group.removeAllViews();
        group.addView(view);
        loadAdsOrFallback();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        ViewGroup group = (ViewGroup) contentView;
        group.removeAllViews();
        group.addView(view, params);
        loadAdsOrFallback();
    }

    /**
     * When offline, a failure with code 2 is reported to adListener. The fallback image is then
     * set up: hidden for premium users or when shouldHideBanner is true, and clickable in every
     * case.
     */
    protected void loadAdsOrFallback() {
        if (this.hasFeature(1)) {
            if (isOnline()) {
                loadBannerAd();
            } else {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(2, "App is Offline", "com.rennenia.applib", null, null));
                }
                exaAdImage = findViewById(R.id.ad_image_exa);
                if (exaAdImage != null) {
                    exaAdImage.setImageResource(getBannerImage());
                    if (this.isPurchased()) {
                        exaAdImage.setVisibility(View.GONE);
                    } else if (shouldHideBanner()) {
                        exaAdImage.setVisibility(View.GONE);
                    }
                    exaAdImage.setOnClickListener(getAdClickListener());
                }
            }
        }
    }

    /**
     * With no ad loaded, a tap opens the market link when online and shows the no-connection
     * dialog when offline. With an ad loaded, only offline taps do anything.
     */
    protected View.OnClickListener getAdClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!adLoaded) {
                    if (!AppUtils.isOnline(getApplicationContext())) {
                        AppUtils.showOfflineAlert(BaseActivity2.this);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(getMarketLink()));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // No app handles the market link: the tap does nothing.
                        }
                    }
                } else {
                    if (!AppUtils.isOnline(getApplicationContext())) {
                        soundPending = false;
                        AppUtils.showOfflineAlert(BaseActivity2.this);
                    }
                }
            }
        };
    }

    protected boolean isOnline() {
        return AppUtils.isOnline(getApplicationContext());
    }

    /**
     * Returns the library preferences, loading them on first use.
     */
    protected SharedPreferences getPrefs() {
        // Loaded once from the application context and cached.
        if (prefs == null) {
            prefs = AppUtils.getPreferences(getApplicationContext());
        }
        return prefs;
    }

    protected void onPremiumPurchased() {
    }

    protected boolean isPurchased() {
        return AppUtils.isPremium(getApplicationContext());
    }

    protected void hideRemoveAdsItem() {
        updateMenuItem(1100);
    }

    protected final boolean isInterstitialEnabled() {
        // Needs the 2 bit in features and no premium purchase.
        return ((features & 2) == 2) && !isPurchased();
    }

    private boolean isBannerAllowed() {
        // Needs the 4 bit in features and no premium purchase.
        return ((features & 4) == 4) && !isPurchased();
    }

    protected void onPurchasePromo(BillingPurchase purchase) {
    }

    protected void onPromoPurchased() {
    }

    protected void onPurchaseRemoveAds(BillingPurchase purchase) {
    }

    protected void onPurchasePremium(BillingPurchase purchase) {
    }

    protected AdUnit getBannerAdConfig() {
        // The fallback config uses network "AM", so the AdView path still runs without a config.
        // adTimeout is read at call time.
        return config == null ? new AdUnit("AM", "BN", "0", adTimeout): config.getBannerAdUnit();
    }

    protected AdUnit getAdServerConfig() {
        return config == null ? new AdUnit("AM", "IN", "0", adTimeout) : config.getInterstitialAdUnit();
    }

    /**
     * Wraps AdListener from request ad
     * @param listener listener from request ad
     * @param delay delay before the loaded ad is shown
     * @return listener
     */
    protected AdListener wrapInterstitialListener(final AdListener listener, final long delay) {
        // Example: adRequestStart 1,000 and adTimeout 5,000. A load at 4,000 is 3,000 ms in, so
        // the ad shows after the delay and the caller gets onAdLoaded. A load at 7,000 calls this
        // wrapper's own onAdFailedToLoad, which repeats the check and forwards nothing; the
        // requestAd timer reports the timeout.
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                // Set before the time check, so the requestAd timer, if it fires later, does not
                // report a failure.
                interstitialLoaded = true;
                if (System.currentTimeMillis() - adRequestStart < adTimeout) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The field is read when the delayed run happens. loadInterstitialAd
                            // sets it before calling onAdLoaded.
                            if (interstitialAd != null) {
                                interstitialAd.show(BaseActivity2.this);
                            }
                        }
                    }, delay);
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                } else {
                    Log.w("Ads Failed", "timeout: "+ adTimeout);
                    this.onAdFailedToLoad(new LoadAdError(7864, "Timeout on loading ads", "com.rennenia.applib", null, null));
                }
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                logWarning("Interstitial Closed");
                if (listener != null) {
                    listener.onAdClosed();
                }
                // Closing the ad also removes the loader that requestAd may have shown.
                dismissLoader();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (System.currentTimeMillis() - adRequestStart < adTimeout) {
                    // Marks the request as done so the timer does not report a second failure.
                    // Failures after the timeout are dropped here.
                    interstitialLoaded = true;
                    logWarning("Interstitial Failed To Load ErrocCode:" + error.getCode());
                    if (listener != null) {
                        listener.onAdFailedToLoad(error);
                    }
                    dismissLoader();
                }
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (listener != null) {
                    listener.onAdImpression();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (listener != null) {
                    listener.onAdOpened();
                }
            }
        };
    }

    /**
     * Request interstitial. Ad is presented when is loaded. Optional Listener can be supplied as a callback.
     *
     * @param withLoader show loader while making request
     * @param listener optional ad callback
     * @param timeout how long for a ad to show
     * @return true if interstitial was requested
     */
    protected boolean requestAd(final boolean withLoader, final AdListener listener, long timeout) {
        // Returns false, with no side effects, for premium users or when offline.
        if (AppUtils.isPremium(getApplicationContext()) || !isOnline()) {
            return false;
        } else {
            this.adTimeout = timeout;
            Handler tHandler = new Handler();
            // This timer always runs at the timeout, even after a successful ad. It dismisses the
            // loader and reports a timeout only when interstitialLoaded is still false.
            tHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoader();
                    if (listener != null && !interstitialLoaded) {
                        listener.onAdFailedToLoad(new LoadAdError(7864, "Timeout on loading ads", "com.rennenia.applib", null, null));
                    }
                }
            }, timeout);
            if (withLoader) {
                showLoader();
            }
            // The start time and flag are reset after the timer is posted and before the load. The
            // load itself is posted so the loader dialog can appear first.
            adRequestStart = System.currentTimeMillis();
            interstitialLoaded = false;
            (new Handler()).post(new Runnable() {
                @Override
                public void run() {
                    AdUnit adConfig = getAdServerConfig();
                    // Only the "AM" network loads. Any other value leaves the request to the
                    // timeout.
                    if(adConfig.network.equals("AM")){
                        loadInterstitial(adConfig.unitId, listener);
                    }
                }
            });
            return true;
        }
    }

    private void loadInterstitial(final String adServerUnitId, final AdListener listener) {
        // Fixed 100 ms delay between the load callback and the show.
        final long delay = 100;
        loadInterstitialAd(adServerUnitId, listener, delay);
    }

    private void loadInterstitialAd(String adUnitId, final AdListener listener, final long delay) {
        AdRequest interstitialRequest = createInterstitialRequest();
        // Replaces the shared wrapper for this request. The callbacks below read the field when
        // each event fires.
        interstitialListener = wrapInterstitialListener(listener, delay);
        InterstitialAd.load(BaseActivity2.this, adUnitId, interstitialRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interAd) {
                super.onAdLoaded(interAd);
                interstitialAd = interAd;
                // Maps full-screen events onto AdListener methods: dismissal becomes onAdClosed, a
                // failed show becomes onAdFailedToLoad with the AdError copied into a LoadAdError,
                // and a shown ad becomes onAdOpened.
                interAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        interstitialListener.onAdClicked();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        interstitialListener.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        LoadAdError loadAdError = new LoadAdError(adError.getCode(), adError.getMessage(), adError.getDomain(), adError.getCause(), null);
                        interstitialListener.onAdFailedToLoad(loadAdError);
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        interstitialListener.onAdImpression();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        interstitialListener.onAdOpened();
                    }
                });
                // The ad is stored and its callback set before the wrapper can schedule the show.
                interstitialListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                interstitialListener.onAdFailedToLoad(loadAdError);
            }
        });
    }
}
