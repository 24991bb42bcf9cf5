/*
 * Base activity that wraps a subclass's layout inside a shared splash layout, then adds banner
 * ads, an optional side menu, in-app billing and background updates according to two bitmasks: the
 * feature mask passed to initActivity and a second mask read from preferences under "Feat". A
 * subclass calls one of the initActivity overloads from onCreate, and initActivity chooses between
 * a splash sequence made of delayed Handler posts and an immediate start. Both paths reach
 * initServices, which sets up the game helper, billing, the broadcast receiver and the side menu.
 * Later setContentView calls inflate into the content container and refresh the banner, while
 * lifecycle callbacks pause, resume, connect and stop these services. Billing is built and used
 * only when getAdMode returns 0.
 */
package com.rennenia.applib.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Color;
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

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.rennenia.applib.a4u.AdUnit;
import com.rennenia.applib.a4u.A4uUpdateTask;
import com.rennenia.applib.recom.RecomChecker;
import com.rennenia.applib.recom.RecomUpdater;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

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
import app.model.BillingPurchase;
import app.lib.core.util.AppLibLogger;
import app.lib.games.helper.GameHelper;

/**
 * Base class for all apps, holds basic ads and billing implementation
 */
public class BaseActivity extends Activity {

    /**
     * Created lazily by getGameHelper, and only when the subclass implements
     * GameHelper.GameHelperListener; otherwise it stays null, so every lifecycle use checks for
     * null first.
     */
    protected GameHelper gameHelper;
    /**
     * Passed to the GameHelper constructor, so setClientType must run before getGameHelper creates
     * the helper.
     */
    protected int clientType = 1;
	/**
	 * When true, onPause, onStop and onDestroy call AppUtils.stopSound; flows that leave the
	 * screen or show an alert set it false to skip that call, and onStart, onRestart and onResume
	 * set it back to true.
	 */
	protected boolean soundEnabled = true;
	/**
	 * Set false at the start of initActivity and true once the content is shown; onBackPressed
	 * does nothing while it is false.
	 */
	protected boolean backEnabled = true;
	protected boolean debugLogging;
	/**
	 * Mirrors the last onWindowFocusChanged value; onResume starts a session only when it is true.
	 */
	protected boolean windowFocused = true;
	/**
	 * Set by initActivity paths that do not schedule the update themselves; onPostResume consumes
	 * it once.
	 */
	protected boolean pendingUpdate = false;
	/**
	 * Container inside the splash layout that holds the subclass's views; it is null until
	 * initActivity looks it up, so the setContentView overrides need initActivity to have run.
	 */
	protected View contentLayout;
	/**
	 * Timeout in milliseconds for the fallback AdUnit built by getA4uConfig.
	 */
	private long adTimeout = 10000;
	/**
	 * Bits passed to initActivity and tested by hasFeature; it is 1 until initActivity replaces
	 * it.
	 */
	private int featureMask = 1;
	/**
	 * Second bitmask loaded from the "Feat" preference; it is reloaded in onStart and on the
	 * "a4u_config_updated" broadcast.
	 */
	private int features;
	/**
	 * Value used for "Feat" when the preference is absent.
	 */
	private int defaultFeatures;
	/**
	 * Time of the last back press that opened the two-second exit-confirmation window.
	 */
	private long lastBackPressTime;
	private AppLibConfig appConfig;
	/**
	 * When true, refreshAd clears the banner in the same way as a premium purchase does.
	 */
	private boolean adDisabled;
	private SideMenuHeaderViews sideMenuHeader;
	private Handler handler;
	private Dialog loaderDialog;
	/**
	 * Filled by the loader callback in loadInterstitial; hideSplash shows it and then clears it.
	 */
	private ZenroVoDialog pendingInterstitial = null;
	private View portalsView;
	/**
	 * True after the banner's onAdLoaded and false after a load failure; the fallback image's
	 * click listener branches on it.
	 */
	private boolean adLoaded;
	/**
	 * Fallback banner image, shown when the AdView fails or the device is offline.
	 */
	private ImageView adImage;
	/**
	 * Optional outer listener; the AdView listener in addAdView forwards every banner event to it.
	 */
	private AdListener adListener;
	private SideMenuAdapter sideMenuAdapter;
	private DrawerLayout drawerLayout;
	private AnalyticsTracker analytics;
	/**
	 * Registered in initServices and unregistered in onDestroy.
	 */
	private ActionReceiver actionReceiver;
	/**
	 * Cached by getPrefs on first use.
	 */
	private SharedPreferences prefs;
	/**
	 * Connecting dialog shown by the billing onReady callback and dismissed in onRestored.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Built by startBilling; it stays null unless feature bit 4 is set and the ad mode is 0, so
	 * every use checks for null.
	 */
	private BillingBase billingManager;


    /**
     * Registers the instance with AppLibLogger at construction, before onCreate runs.
     */
    public BaseActivity(){
		super();
		AppLibLogger.register(this);
	}

	/**
	 * Runs once per initActivity, immediately or after a splash delay, and always after the splash
	 * layout is set, because setupSideMenu looks up its drawer and list views.
	 */
	private void initServices() {
		if(this instanceof InitClient){
			AppUtils.init(((InitClient)this).getInitData());
		}
		soundEnabled = true;
		if(this instanceof GameHelper.GameHelperListener) {
			if(gameHelper==null){
				// getGameHelper assigns the gameHelper field as a side effect, so the return value
				// is not needed here.
				getGameHelper();
			}
			// Restores the sign-in flag that onStop saves under "GooglePlusLoggedIN".
			gameHelper.setSignedIn(getSharedPreferences("APPLIB_PREFS",
					MODE_PRIVATE).getBoolean("GooglePlusLoggedIN", false));
			gameHelper.setListener((GameHelper.GameHelperListener)this);
		}

		if (hasFeature(4)) {
			initBillingIfNeeded();
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST");
		filter.addAction("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK");
		filter.addAction("com.rennenia.applib.activity.AlertActivity.A4UCLOSING");
		filter.addAction("SHARE_SELECTED");
		filter.addAction("RATE_US_CLICKED");
		filter.addAction("a4u_config_updated");
		actionReceiver = new ActionReceiver();
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
		ContextCompat.registerReceiver(this, actionReceiver, filter,
				ContextCompat.RECEIVER_NOT_EXPORTED);
		setupSideMenu();
	}

	private void connectBilling() {
		if (billingManager != null) {
			billingManager.connect();
		}
	}

	/**
	 * Posts a check 500 ms later on the main handler. The update task runs when feature bit 64 is
	 * set, the ad mode is below 2, and more than "UpdateDelay" ms have passed since the
	 * "a4uUptime" timestamp. When "a4uUptime" is missing it reads as 0, so timePassed is the full
	 * current epoch time and the first online check always starts an update.
	 */
	private void scheduleUpdate() {

	handler.postDelayed(new Runnable() {

			@Override
			public void run() {
                if (hasFeature(64) && getAdMode() < 2) {
                    long uptime = AppUtils.getPreferences(BaseActivity.this).getLong("a4uUptime", 0);
					long timePassed = System.currentTimeMillis() - uptime;
					long delay = getPrefs().getLong("UpdateDelay", 8640000L);
					if (timePassed > delay) {
						if (isOnline()) {
                            startA4uUpdate();
                            SharedPreferences.Editor edit = AppUtils.getPreferences(BaseActivity.this).edit();
                            edit.putLong("a4uUptime", System.currentTimeMillis());
                            edit.apply();

						}
					}
				}

				// The recom check is independent of the update branch above, so both can run in
				// the same pass.
				if (hasRecomFeature() && isOnline() && shouldGenerateRecom()) {
					generateRecom();
				}
			}
		}, 500);

	}

	private void generateRecom() {
		// Uses commit rather than apply, so the timestamp is written before the service starts and
		// the next shouldGenerateRecom call sees it.
		getPrefs().edit().putLong("LAST_RECOM_GENERATION", System.currentTimeMillis()).commit();
		Intent intent = new Intent(this, RecomUpdater.class);
		startService(intent);
	}


	private long getAutoRecomTimeout() {
		// 24 * 60 * 60 * 1000 = 86,400,000 ms.
		return getPrefs().getLong("AutoRecomTimeout", 24 * 60 * 60 * 1000);//24h by default
	}

	/**
	 * Builds the billing manager with four callbacks; each one re-posts its work to the UI thread
	 * because it touches dialogs and views.
	 */
	private void startBilling() {
		BillingBase.Builder builder = new BillingBase.Builder(this, getProductIds());
		builder.setListener(new BillingBase.BillingListener() {
			@Override
			public void onReady() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						progressDialog = new ProgressDialog(BaseActivity.this);
						progressDialog.setMessage(getString(R.string.applib_alert_connecting_title));
						progressDialog.setIndeterminate(false);
						progressDialog.setCancelable(false);
						progressDialog.show();
						// When online, the dialog stays open until onRestored dismisses it; when
						// offline, it is cancelled right away and openStore shows the offline
						// alert.
						if (isOnline()) {
							billingManager.connect();
						} else {
							progressDialog.cancel();
							openStore();
						}
					}
				});
			}

			@Override
			public void onPurchaseResult(final String sku, final boolean purchased) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// The SKU is matched against the remove-ads, premium and promo ids; a SKU
						// that matches none of them is ignored. The purchased flag is stored and
						// refreshAd runs in both outcomes, and the success hooks and analytics
						// events fire only when purchased is true.
						if (sku.equals(getProductIds().getRemoveAdsSku())) {
							AppUtils.setRemoveAdsPurchased(getApplicationContext(), purchased);
							refreshAd();
							if (purchased) {
								onPurchaseComplete();
							}
						} else if (sku.equals(getProductIds().getPremiumSku())) {
							AppUtils.setPremiumPurchased(getApplicationContext(), purchased);
							refreshAd();
							if (purchased) {
								onPremiumPurchaseSucceeded();
								if (hasFeature(2048)) {
									AnalyticsTracker.getInstance(BaseActivity.this).logEvent("Premium", "PAID", "purchased", 1L);
								}
							}
						} else if (sku.equals(getProductIds().getPromoSku())) {
							AppUtils.setPromoPurchased(getApplicationContext(), purchased);
							refreshAd();
							if (purchased) {
								onPromoPurchaseSucceeded();
								if (hasFeature(2048)) {
									AnalyticsTracker.getInstance(BaseActivity.this).logEvent("Premium", "PAID_PROMO", "purchased", 1L);
								}
							}
						}
					}
				});
			}

			@Override
			public void onSkuLoaded(final BillingPurchase skuDetails) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// Dispatches loaded SKU details to the overridable hook for that product;
						// other SKUs are ignored.
						if (skuDetails.getSku().equals(getProductIds().getRemoveAdsSku())) {
							onPurchaseRemoveAds(skuDetails);
						} else if (skuDetails.getSku().equals(getProductIds().getPremiumSku())) {
							onPurchasePremium(skuDetails);
						} else if (skuDetails.getSku().equals(getProductIds().getPromoSku())) {
							onPromoPurchase(skuDetails);
						}
					}
				});
			}

			@Override
			public void onRestored(final boolean success) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// Dismisses the connecting dialog from onReady if it was created; an
						// unsuccessful restore then shows an alert.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (!success) {
							new AlertDialog.Builder(BaseActivity.this)
									.setMessage(R.string.msg_failed_to_initialize_iap)
									.setPositiveButton("OK", null)
									.create().show();
						}
					}
				});
			}
		});
		billingManager = builder.build();

	}
	
	/**
	 * Requires feature bit 32 plus "Feat" bit 2 with no premium purchase; onBackPressed uses this
	 * to show the promo dialog on exit.
	 */
	private boolean canShowAds() {
		return hasFeature(32) && hasAdsFeature();
	}

	private boolean shouldShowAdsFeature() {
		return (features & 4) == 4 && !isPremium();
	}

	/**
	 * Example: with feature bit 512 set, "Feat" containing bit 4 and no premium purchase this
	 * returns true; a premium purchase turns it false.
	 */
	private boolean shouldShowSplashAd() {
		return hasFeature(512) && shouldShowAdsFeature();
	}

	protected void onFacebookShared() {
	}

	/**
	 * Only the first child is paused; refreshAd keeps a single AdView there.
	 */
	private void pauseAds() {
		// The catch also covers layouts without ad_view_layout, where findViewById returns null
		// and getChildCount throws.
		try {
			RelativeLayout parent = findViewById(R.id.ad_view_layout);
			if (parent.getChildCount() > 0) {
				if (parent.getChildAt(0) instanceof AdView) {
					((AdView) parent.getChildAt(0)).pause();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Counterpart of pauseAds: resumes the single AdView kept as the first child.
	 */
	private void resumeAds() {
		try {
			RelativeLayout parent = findViewById(R.id.ad_view_layout);
			if (parent.getChildCount() > 0) {
				if (parent.getChildAt(0) instanceof AdView) {
					((AdView) parent.getChildAt(0)).resume();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops any current billing connection before starting the purchase flow; onPurchaseClick
	 * reaches it only in ad mode 0.
	 */
	private void restoreBilling() {
		if (billingManager != null) {
			billingManager.stop();
			billingManager.startPurchase(this);
		}
	}

	private boolean shouldGenerateRecom() {
		// Example: with the 24-hour default, a check 25 h after LAST_RECOM_GENERATION returns true
		// and one after 23 h returns false; a missing key reads as 0, so it returns true.
		return hasRecomFeature() && System.currentTimeMillis() - getPrefs().getLong("LAST_RECOM_GENERATION", 0) > getAutoRecomTimeout();
	}

	/**
	 * With a pending interstitial and no premium purchase, the splash is hidden and the update
	 * scheduled only when the dialog is dismissed, while the splash image's drawable is cleared at
	 * once. Otherwise the content is shown, the splash hidden and the update scheduled
	 * immediately.
	 */
	private void hideSplash() {
		if (pendingInterstitial != null && !isPremium()) {
			pendingInterstitial.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					View splash = findViewById(R.id.splash_image);
					if (splash != null) {
						splash.clearAnimation();
						splash.setVisibility(View.GONE);
						scheduleUpdate();
					}
				}
			});
			// If the activity is finishing, the dialog is not shown and the field keeps the ad.
			if (!isFinishing()) {
				pendingInterstitial.show();
				pendingInterstitial = null;
			}
			View appIcon = findViewById(R.id.splash_image);
			if (appIcon != null) {
				appIcon.clearAnimation();
				((ImageView) appIcon).setImageDrawable(null);
			}
		} else {
			contentLayout.setVisibility(View.VISIBLE);
			View splash = findViewById(R.id.splash_image);
			if (splash != null) {
				splash.clearAnimation();
				splash.setVisibility(View.GONE);
			}
			scheduleUpdate();
		}
	}

	private void stopBilling() {
		if (billingManager != null) {
			billingManager.stop();
		}
	}

	/**
	 * When offline or premium, the field is cleared so a later hideSplash takes the plain path.
	 * show=true makes the ready callback call hideSplash at once, for the launcher path without a
	 * splash; show=false only stores the ad for the timed hideSplash at 3000 ms.
	 */
	private void loadInterstitial(final boolean show) {
		if (isOnline() && !isPremium()) {
			new ZenroVoLoader(this, show) {

				@Override
				public void onAdReady(ZenroVoDialog ad, boolean show) {
					pendingInterstitial = ad;
					if (show) {
						hideSplash();
					}
				}
			}.execute();
		} else {
			pendingInterstitial = null;
		}
	}

	private void applySideMenuHeader(final SideMenuHeader header) {
		sideMenuHeader.headerContainer.setBackgroundColor(header.getBackgroundColor());
		sideMenuHeader.titleView.setText(header.getTitle());
		sideMenuHeader.titleView.setTextColor(header.getTextColor());
		sideMenuHeader.iconView.setImageDrawable(header.getIcon());
		// A text size of -1 keeps the size from the layout; any other value is applied in pixels.
		if (header.getTextSize() != -1) {
			sideMenuHeader.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, header.getTextSize());
		}
	}

	/**
	 * Works only with feature bit 1. When online it runs refreshAd. When offline it reports an
	 * error with code 2 to the outer listener and shows the fallback banner image, unless the user
	 * is premium or the ad is hidden.
	 */
	protected void showOfflineAd() {
		if (hasFeature(1)) {
			if (isOnline()) {
				refreshAd();
			} else {
				if (adListener != null) {
					adListener
							.onAdFailedToLoad(new LoadAdError(
									2, "App is Offline",
									"com.rennenia.applib", null, null));
				}
				adImage = findViewById(R.id.ad_image_exa);
				if (adImage != null) {
					adImage.setImageResource(getBannerResId());
					if (isPremium() || isAdHidden()) {
						adImage.setVisibility(View.GONE);
					}
					adImage.setOnClickListener(createAdClickListener());
				}

			}
		}
	}

	// checks the bits of the feature mask passed to initActivity
	protected boolean hasFeature(int feature_id) {
		// Every requested bit must be set. Example: with mask 5 (bits 1 and 4), hasFeature(4) is
		// true, because 5 & 4 = 4, but hasFeature(6) is false, because 5 & 6 = 4, not 6.
		return (featureMask & feature_id) == feature_id;
	}
	
	protected final boolean hasAdsFeature() {
		// Reads "Feat" bit 2 and returns false for premium users.
		return (features & 2) == 2 && !isPremium();
	}

	protected boolean isPremium() {
		return AppUtils.isPremium(getApplicationContext());
	}

	protected final boolean hasRecomFeature() {
		// Needs feature bit 128 plus "Feat" bit 1.
		return hasFeature(128) && (features & 1) == 1;
	}

	protected boolean isOnline() {
		return AppUtils.isOnline(getApplicationContext());
	}

	protected final boolean hasFeatureH() {
		// Needs feature bit 16 plus "Feat" bit 0x40, which equals 64, so the comparison holds only
		// when that bit is set.
		return hasFeature(16) && (features & 0x40) == 64;
	}
	
	protected final boolean hasSplashFeature() {
		// Needs feature bit 256 plus "Feat" bit 8; initActivity uses it to choose the splash
		// sequence for launcher intents.
		return hasFeature(256) && (features & 8) == 8;
	}
	
	/**
	 * Before any banner has loaded, a tap opens the store URL when online and shows the offline
	 * alert when offline. After a banner has loaded, a tap only shows the offline alert when
	 * offline, with sound stopping disabled.
	 */
	protected View.OnClickListener createAdClickListener(){
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!adLoaded) {
					if (!AppUtils.isOnline(getApplicationContext())) {
						AppUtils.showOfflineAlert(BaseActivity.this);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(getStoreUrl()));
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							// No app handles the store URL: the tap does nothing.
						}
					}
				} else {
					if (!AppUtils.isOnline(getApplicationContext())) {
						soundEnabled = false;
						AppUtils.showOfflineAlert(BaseActivity.this);
					}

				}

			}
		};
	}
	/**
	 * Override hook; returning true keeps the fallback image hidden in refreshAd, showOfflineAd
	 * and the ad-failure callback.
	 */
	protected boolean isAdHidden() {
		return false;
	}
	
	/**
	 * Default header built from placeholder resources; returning null from an override skips
	 * applySideMenuHeader.
	 */
	protected SideMenuHeader createSideMenuHeader(){
		return new SideMenuHeader.Builder(this, R.drawable.ic_launcher, 
				R.string.applib_sample).build();
	}
	
	/**
	 * The SparseArray keys 1000 to 1400 are the positions that handleMenuClick switches on. Key
	 * 1100 is added only with feature bit 4 and no premium purchase, and only the settings item is
	 * created with optional set to true.
	 */
	protected SparseArray<SideMenuItem> createSideMenuItems(){
		SparseArray<SideMenuItem> dataArray = new SparseArray<SideMenuItem>();
		dataArray.put(1000, createMenuItem(R.drawable.applib_ic_settings,
				R.string.applib_sidemenu_settings_button, true));
		if(hasFeature(4)){
			if(!AppUtils.isPremium(this)){
				dataArray.put(1100, createMenuItem(R.drawable.applib_ic_shop,
						R.string.applib_sidemenu_remove_ads_button));
			}
		}
		
		dataArray.put(1200, createMenuItem(R.drawable.applib_ic_other_apps,
				R.string.applib_sidemenu_otherapps_button));
		dataArray.put(1300, createMenuItem(R.drawable.applib_ic_share_menu,
				R.string.applib_sidemenu_share_button));
		dataArray.put(1400, createMenuItem(R.drawable.applib_ic_about_us,
				R.string.applib_sidemenu_about_us_button));
		
		return dataArray;
	}
	
	/**
	 * When online, opens the link from the applib_exa_fblink string and then calls
	 * onFacebookShared; when offline, it disables sound stopping and openStore shows the offline
	 * alert.
	 */
	protected void openFacebook(){
		if(isOnline()){
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(getString(R.string.applib_exa_fblink))));
			onFacebookShared();
		}else{
			soundEnabled = false;
			openStore();
		}
	}
	
	/**
	 * The wrapping listener updates adLoaded and the fallback image's visibility before forwarding
	 * each event to adListener. A load request that throws is ignored, which leaves an empty
	 * AdView in the container.
	 */
	private void addAdView(RelativeLayout parent, String unitId){
		AdView adView = new AdView(this);
		adView.setAdUnitId(unitId);
		adView.setAdSize(getAdSize());
		adView.setAdListener(new AdListener() {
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
				// A failed load shows the fallback image again unless isAdHidden returns true.
				adLoaded = false;
				logWarning("FAILED TO LOAD ADS: " + error.getCode());
				if (adImage != null) {
					if (!isAdHidden()) {
						adImage.setVisibility(View.VISIBLE);
					}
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
				// A successful load hides the fallback image so that only the banner is visible.
				adLoaded = true;
				if (adImage != null) {
					adImage.setVisibility(View.GONE);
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
		parent.addView(adView);
		
		try {
			adView.loadAd(createAdRequest());
		} catch (Exception e) {
		}
	}
	
	/**
	 * Override hook for the banner size used by addAdView.
	 */
	protected AdSize getAdSize(){
		return AdSize.SMART_BANNER;
	}
	
	/**
	 * Delegates to buildAdRequest, so a subclass can override either method to change the request.
	 */
	protected AdRequest createAdRequest() {
		return buildAdRequest();
	}
	
	protected AdRequest buildAdRequest() {
		return new AdRequest.Builder().build();
	}
	
	protected void openOtherApps(){
		if (AppUtils.isOnline(getApplicationContext())) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(getStoreUrl()));
			try {
				startActivity(intent);
			} catch (Exception e) {
				// Prepending "" turns a null message into the string "null", so the contains
				// checks cannot throw.
				String message = "" + e.getMessage();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BaseActivity.this);
				if (message.contains("samsungapps")) {
					builder.setMessage(getString(R.string.other_apps_failed_samsung));
				} else if (message.contains("amzn://")) {
					builder.setMessage(getString(R.string.other_apps_failed_amazon));
				} else {
					builder.setMessage(getString(R.string.other_apps_failed_gplay));
				}
				builder.setTitle(R.string.other_apps_failed_title);
				builder.setNeutralButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setCancelable(false);
				builder.show();
			}
		} else {
			AppUtils.showOfflineAlert(this);
		}
	}
	
	/**
	 * Passes the app's label and every configured store link; when no config is loaded, each link
	 * is "nolink".
	 */
	protected void shareApp(){
		AppUtils.shareAppLinks(this, getAppName(), getRateLink(), 
				getSamsungAppsLink(), getWinPhoneLink(), getAppStoreLink());
	}
	
	protected void rateApp(){
		// Disables sound stopping before leaving for the rating screen.
		soundEnabled = false;
		AppUtils.rate(this, getConfigAppName(), getSamsungAppsLink(), 
				getRateLink(), getAppStoreLink(), getWinPhoneLink());
	}
	
	protected void onShareClicked(){
		//define in subclasses if needed
	}
	
	protected void onRateUsClicked(){
		//define in subclasses if needed
	}
	
	/**
	 * Only disables sound stopping and shows the offline alert; its callers reach it when the
	 * device is offline or the network step fails.
	 */
	protected void openStore(){
		soundEnabled = false;
		AppUtils.showOfflineAlert(this);
	}
	
	protected void showLoader() {
		// A new dialog is created only when none is showing, so repeated calls do not stack
		// loaders; dismissLoader clears the field.
		if (loaderDialog == null || !loaderDialog.isShowing()) {
			loaderDialog = new Dialog(this,
					android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			loaderDialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.TRANSPARENT));
			loaderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loaderDialog.setCancelable(false);
			loaderDialog.setContentView(R.layout.loader_layout);
			loaderDialog.show();
		}
	}
	
	protected void logDebug(String message){
		// Prints only when debugLogging is true; warnings go through logWarning, which always
		// prints.
		if(debugLogging){
			Log.d("Applib BaseActivity ", message);
		}
	}
	
	protected static void logWarning(String message){
        Log.w("Applib BaseActivity ", "AppLib Warning: " + message);
	}
	
	protected void showToast(String message, int length){
		Toast.makeText(this, message, length).show();
	}
	
	protected void stopBillingIfNeeded(){
		// Billing exists only in ad mode 0, so other modes skip the stop.
		if(getAdMode() == 0){
			stopBilling();
		}
	}
	
	protected boolean startA4uUpdate(){
		// Returns true only when online and no update task is running; the task receives the
		// current ad mode.
		if (AppUtils.isOnline(this) && !A4uUpdateTask.isRunning()){
            new A4uUpdateTask(getAdMode())
            .execute(this);
            return true;
        }
		return false;
	}
	
	protected void connectBillingIfNeeded(){
		// Connects only when online and in ad mode 0; connectBilling does nothing while
		// billingManager is null.
		if(isOnline() && getAdMode() == 0){
			connectBilling();
		}
	}
	
	protected void initBillingIfNeeded(){
		if(getAdMode() == 0){
			startBilling();
		}
	}
	
	/**
	 * Must be called from the subclass's onCreate in place of super.onCreate, because it calls
	 * super.onCreate itself. Launcher intents with the splash feature run a timed sequence,
	 * launcher intents without it start at once, and every other intent starts at once with the
	 * update left to onPostResume.
	 */
	protected void initActivity(Bundle savedInstanceState, int featureMask, 
			int clientType, int defaultFeatures){
		super.onCreate(savedInstanceState);
		backEnabled = false;
		this.featureMask = featureMask;
		this.defaultFeatures = defaultFeatures;
		handler = new Handler();
		// The "Feat" mask is read before the splash checks below, which depend on it.
		features = getPrefs().getInt("Feat", this.defaultFeatures);
		setClientType(clientType);
		appConfig= AppLibConfig.getInstance(getApplicationContext());
		// Calls the superclass method directly, because this class's override would inflate into
		// contentLayout, which is still null here.
		super.setContentView(R.layout.splash_exa);
		contentLayout = findViewById(R.id.applib_activity_content);
		if (this.getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)) {
			if (hasSplashFeature()) {
				if (shouldShowSplashAd()) {
					// Splash-ad timeline: at 0 ms the icon fades in over 300 ms; at 600 ms the
					// interstitial starts loading, services start and billing connects; at 3000 ms
					// hideSplash runs; at 3700 ms the content appears and back presses are
					// enabled.
					AlphaAnimation appIconReveal = new AlphaAnimation(0f, 1f);
					appIconReveal.setDuration(300);
					appIconReveal.setFillAfter(true);
					View splash = findViewById(R.id.splash_image);
					splash.startAnimation(appIconReveal);
                    handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadInterstitial(false);
                                                initServices();
                                                connectBillingIfNeeded();
                                            }
                                        }
                            , 600);
					handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideSplash();
                                            }
                                        }
                            , 3000);

				} else {
					// Without a splash ad, the XML animation plays and its end schedules the
					// update, while services start after 300 ms.
					AnimationSet appIconReveal;
					appIconReveal = (AnimationSet) AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.splash_animation);
					appIconReveal.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							//dont care
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							//dont care
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							scheduleUpdate();
						}
					});
					View splash = findViewById(R.id.splash_image);
					splash.startAnimation(appIconReveal);
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							initServices();
							connectBillingIfNeeded();
						}

					}, 300);
				}
				
				// Runs for both splash variants and ends the period in which back presses are
				// ignored.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						contentLayout.setVisibility(View.VISIBLE);
						backEnabled = true;
					}

				}, 3700);
			}else{
				// Launcher intent without the splash feature: the content shows at once, and an
				// ad-ready callback may still call hideSplash.
				if (shouldShowSplashAd()) {
					loadInterstitial(true);
				} else {
					// No splash sequence will schedule the update here, so onPostResume does it.
					pendingUpdate = true;
				}
				contentLayout.setVisibility(View.VISIBLE);
				initServices();
				backEnabled = true;
			}
		}else{
			// A non-launcher start skips the splash entirely and leaves the update to
			// onPostResume.
			contentLayout.setVisibility(View.VISIBLE);
			initServices();
			backEnabled = true;
			pendingUpdate = true;
		}
		if (hasFeature(2048)) {
			// Logs an entry event on every initActivity when feature bit 2048 is set.
			AnalyticsTracker.getInstance(this).logEvent("Premium", "Enter", "Entered", 1L);
		}
	}

	@Override
	@SuppressLint("MissingSuperCall")
	protected void onCreate(Bundle savedInstanceState) {
		// Default start with feature mask 1 and client type 1. The lint suppression is needed
		// because super.onCreate is called inside initActivity.
		initActivity(savedInstanceState, 1, 1);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppLibLogger.applyConfiguration(getApplication(), newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results go to the game helper first and then to billing, which receives them only in ad
		// mode 0 with non-null data.
		if (gameHelper != null) {
			gameHelper.onActivityResult(requestCode, resultCode, data);
		}
		if (getAdMode() == 0) {
			if (billingManager != null && data != null) {
				billingManager.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The field is null if the activity is destroyed before a delayed initServices has run.
		if (actionReceiver != null) {
			unregisterReceiver(actionReceiver);
		}
		if (soundEnabled) {
			AppUtils.stopSound();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Pauses the banner only with feature bit 1, matching the condition onResume uses to
		// resume it.
		if(hasFeature(1)){
			pauseAds();
		}
		if(soundEnabled){
			AppUtils.stopSound();
			logDebug("onStop - Sound");
		}

		super.onPause();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Clearing the flag first means later resumes do not schedule the update again.
		if (pendingUpdate){
			pendingUpdate=false;
			scheduleUpdate();		
		}
	}

	@Override
	protected void onRestart() {
		// Restores sound stopping after a flow that disabled it before leaving the app.
		soundEnabled=true;
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasFeature(1)) {
			resumeAds();
		}
        // The session starts only when the window is focused; onWindowFocusChanged covers a focus
        // that arrives after resume.
        if (windowFocused && !AppUtils.isSessionActive(this) && this instanceof InitClient) {
                AppUtils.startSession(this, ((InitClient) this).getInitData());
        }
		soundEnabled = true;
	}

	@Override
	protected void onStart() {
		// The billing connection is paired with stopBillingIfNeeded in onStop, under the same
		// feature bit 4.
		if(hasFeature(4)){
			connectBillingIfNeeded();
		}
		if(gameHelper!=null){
			gameHelper.connect(this);
		}
		soundEnabled = true;
		if(AppUtils.isAnalyticsEnabled(this, true)){
			analytics = AnalyticsTracker.getInstance(this);
		}
		
		super.onStart();
		// "Feat" is reloaded on every start so that stored config changes take effect; the recom
		// check below depends on it.
		features = getPrefs().getInt("Feat", defaultFeatures);
		if (hasRecomFeature() && isOnline()) {
			new RecomChecker(this).check();
		}
	}

	@Override
	protected void onStop() {
		if(hasFeature(4)){
			stopBillingIfNeeded();
		}
		if(soundEnabled){
			AppUtils.stopSound();
			logDebug("onStop - Sound");
		}
		if(gameHelper!=null){
			// Saves the sign-in state that initServices restores on the next launch, then
			// disconnects the helper.
			SharedPreferences.Editor edit=getSharedPreferences(
					"APPLIB_PREFS", MODE_PRIVATE).edit();
			edit.putBoolean("GooglePlusLoggedIN", gameHelper.isSignedIn());
			edit.apply();
			gameHelper.disconnect();
		}
		// Logs a turned-off event only when analytics was obtained at start but is now disabled.
		if(analytics!=null && !AppUtils.isAnalyticsEnabled(this, true)){
			analytics.logEvent("ui_action", "AnalyticsOFF", "TurnedOFF", 0L);
		}
		super.onStop();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Records focus for onResume and starts a missing session once focus is gained.
		windowFocused = hasFocus;
        if(hasFocus && !AppUtils.isSessionActive(this) && this instanceof InitClient) {
                AppUtils.startSession(getApplicationContext(),((InitClient)this).getInitData());
        }
		super.onWindowFocusChanged(hasFocus);
	}
	
	protected void initActivity(Bundle savedInstanceState, int featureMask, 
			int clientType){
		// Passes the current defaultFeatures field, which is 0 unless set earlier. Example:
		// initActivity(b, 5) becomes initActivity(b, 5, 1) and then initActivity(b, 5, 1, 0).
		initActivity(savedInstanceState, featureMask, clientType, 
				defaultFeatures);
	}
	
	protected void initActivity(Bundle savedInstanceState, int featureMask){
		initActivity(savedInstanceState, featureMask, 1);
	}
	
	/**
	 * Feature bit 1024 unlocks the drawer and fills its list; without it the drawer is locked
	 * closed. The footer is inflated only when the layout has no portals view and the list has no
	 * footer, and the header only once per activity, so repeated calls do not add duplicates.
	 */
	protected void setupSideMenu(){
		drawerLayout = findViewById(R.id.applib_drawer_layout);
		if(hasFeature(1024)){
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			ListView sideList = findViewById(R.id.applib_sidemenu_list);
			//portals
			portalsView = findViewById(R.id.applib_listview_portals);
			if (portalsView == null && sideList.getFooterViewsCount() == 0) {
				portalsView = getLayoutInflater().inflate(
						R.layout.applib_portals_layout, sideList, false);
				sideList.addFooterView(portalsView);
			} else {
				if (portalsView == null) {
					portalsView = findViewById(R.id.applib_sidemenu_footer_view);
				}
			}
			if (portalsView != null) {
				View portal = findViewById(R.id.button_facebook);
				if (portal != null) {
					portal.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View clicked) {
							openFacebook();
						}
					});
				}
			}
			//header
			if(sideMenuHeader == null){
				View header = getLayoutInflater().inflate(
						R.layout.applib_title_element, sideList, false);
				if(header != null){
					sideMenuHeader = new SideMenuHeaderViews();
					sideMenuHeader.headerContainer = header.
							findViewById(R.id.applib_sidemenu_header_container);
					sideMenuHeader.titleView = header.
							findViewById(R.id.applib_sidemenu_header_text);
					sideMenuHeader.iconView = header.
							findViewById(R.id.applib_sidemenu_header_img);
				}
				if(sideList.getHeaderViewsCount() == 0){
					sideList.addHeaderView(header);
				}
			}
			// The header content and the adapter are rebuilt on every call, even though the header
			// views are created only once.
			SideMenuHeader header = createSideMenuHeader();
			if(header != null){
				applySideMenuHeader(header);
			}
			sideMenuAdapter = createSideMenuAdapter();
			sideList.setAdapter(sideMenuAdapter);
		}else{
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}
	
	protected SideMenuAdapter createSideMenuAdapter(){
		// Passes each selection to the adapter's own handler first and then to handleMenuClick.
		return new SideMenuAdapter(this, createSideMenuItems()){
			@Override
			public void onItemSelected(int position) {
				super.onItemSelected(position);
				handleMenuClick(position);
			}
		};
	}
	
	protected void handleMenuClick(int position){
		// Positions are the SparseArray keys from createSideMenuItems. Keys 1000 and 1400 have no
		// case here, so a subclass must override to act on them; the drawer closes for every
		// position.
		switch (position) {
		case 1200:
			openOtherApps();
			break;
		case 1300:
			shareApp();
			break;
		case 1100:
			onPurchaseClick();
			break;
		}
		closeDrawer();
	}
	
	protected void updateSideMenuItem(int position){
		// Does nothing before setupSideMenu has created the adapter, or when feature bit 1024 is
		// off.
		if(sideMenuAdapter!=null){
			sideMenuAdapter.refresh(position);
		}
	}
	
	protected SideMenuItem createMenuItem(int icon, int title){
		// The two-argument form creates an item with optional set to false.
		return createMenuItem(icon, title, false);
	}
	
	protected SideMenuItem createMenuItem(int icon, int title, boolean enabled){
		SideMenuItem.Builder builder = new SideMenuItem.Builder(this, icon, title);
		builder.setOptional(enabled);
		return builder.build();
	}
	
	protected void onPurchaseClick(){
		// When offline, shows the offline alert; when already premium, shows the already-purchased
		// dialog; otherwise it starts the purchase flow in ad mode 0 only.
		if (!isOnline()) {
			openStore();
		} else {
			if (AppUtils.isPremium(getApplicationContext())) {
				AlertDialog d = new AlertDialog.Builder(this).create();
				d.setTitle(R.string.applib_billing_already_purchased_title);
				d.setMessage(getResources().getString(
						R.string.applib_billing_already_purchased_message));
				d.show();
			} else {
				if (getAdMode() == 0) {
					restoreBilling();
				}
			}
		}
	}
	
	protected void onPurchaseComplete(){
		// Refreshes the remove-ads menu entry, key 1100, after a purchase.
		updateSideMenuItem(1100);
	}

	protected void closeDrawer(){
		if(drawerLayout!=null){
			drawerLayout.closeDrawer(GravityCompat.START);
		}
	}
	
	protected String getConfigAppName(){
		// Every config getter below falls back to a resource or placeholder value when no config
		// is loaded.
		return appConfig == null ? "SampleApps":appConfig.getAppName();
	}
	
	protected String getMarketLink() {
		return appConfig == null ?
				getString(R.string.applib_exa_marketlink) : 
					appConfig.getMarketLink();
	}
	protected String getDeveloperEmail() {
		return appConfig == null?
				"help@sampleapps.example" : appConfig.getDeveloperEmail();
	}
	protected String getStoreUrl() {
		return appConfig == null ?
				getString(R.string.applib_exa_marketlink) : 
					appConfig.getMarketLink();
	}
	
	protected SharedPreferences getPrefs() {
		// Fetched once from the application context and cached in the field.
		if (prefs == null) {
			prefs = AppUtils.getPreferences(getApplicationContext());
		}
		return prefs;
	}

	protected String getSamsungAppsLink() {
		return appConfig == null ? "nolink" : appConfig.getSamsungAppsLink();
	}

	protected String getRateLink() {
		return appConfig == null ? "nolink" : appConfig.getGooglePlayLink();
	}

	public GameHelper getGameHelper() {
        // Returns null, and logs a warning, when the activity does not implement the listener
        // interface; otherwise it creates the helper once.
        if(this instanceof GameHelper.GameHelperListener){
            if(gameHelper == null){
                gameHelper = new GameHelper(this, clientType);
                gameHelper.setDebugLogging(debugLogging);
            }
            return gameHelper;
        }else{
            logWarning("This Class is not implementing GameHelperListener the method getGameHelper will always return null");
            return null;
        }
	}

	protected void dismissLoader() {
		// The field is always cleared, so the next showLoader creates a fresh dialog; errors from
		// dismiss are ignored.
		if (loaderDialog != null) {
			if (loaderDialog.isShowing()) {
				try {
					loaderDialog.dismiss();
				} catch (Exception e) {
				}
			}
			loaderDialog = null;
		}
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Replaces only the content container's children, which keeps the splash and ad views
		// around it, then refreshes the banner through showOfflineAd.
		ViewGroup content = (ViewGroup) contentLayout;
		content.removeAllViewsInLayout();
		getLayoutInflater().inflate(layoutResID, content, true);
		showOfflineAd();
	}

	@Override
	public void setContentView(View view) {
		ViewGroup content = (ViewGroup) contentLayout;
		content.removeAllViews();
		content.addView(view);
		showOfflineAd();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		ViewGroup content = (ViewGroup) contentLayout;
		content.removeAllViews();
		content.addView(view, params);
		showOfflineAd();
	}

	protected int getBannerResId(){
		// The config's banner resource is used when one is loaded; otherwise R.drawable.banner.
		return appConfig==null? R.drawable.banner : appConfig.getBannerLayout();
	}

	/**
	 * The fallback config uses network "AM", so refreshAd still adds an AdView. adTimeout is 10000
	 * ms.
	 */
	protected AdUnit getA4uConfig() {
		if (appConfig != null) {
			return appConfig.getBannerAdUnit();
		}
        return new AdUnit("AM",
                "BN",
                "0", adTimeout);
	}

	protected byte getAdMode() {
		// Without a config the mode is 0, which enables billing; the update task additionally
		// requires a mode below 2.
		if (appConfig == null) {
			return 0;
		}
		return appConfig.getStoreType();
	}

	public AppConfig getProductIds() {
		// Supplies the remove-ads, premium and promo SKUs that the billing callbacks compare
		// against.
		return appConfig.getBillingConfig();
	}

	protected String getAppStoreLink(){
		return appConfig == null ? "nolink" : appConfig.getAppStoreLink();
	}
	
	public String getAppName() {
		// A labelRes of 0 means the label is not a resource, so nonLocalizedLabel is used instead.
		ApplicationInfo applicationInfo = getApplicationInfo();
		int stringId = applicationInfo.labelRes;
		return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString()
				: getString(stringId);
	}
	
	protected String getWinPhoneLink() {
		return appConfig == null ? "nolink" : appConfig.getWinPhoneLink();
	}
	
	/**
	 * Empty purchase hooks; subclasses override them to react to SKU details and successful
	 * purchases.
	 */
	protected void onPromoPurchase(BillingPurchase skuDetails) {
	}

	protected void onPurchaseRemoveAds(BillingPurchase skuDetails){
	}

	protected void onPurchasePremium(BillingPurchase skuDetails){
	}

	protected void onPremiumPurchaseSucceeded() {
	}

	protected void onPromoPurchaseSucceeded(){
	}

	
	/**
	 * Override to true to require a second back press within 2000 ms.
	 */
	protected boolean shouldConfirmExit(){
		return false;
	}
	/**
	 * Ignored while backEnabled is false; an open drawer is closed first. When ads can be shown, a
	 * promo dialog appears and its load callback finishes the activity. Example with confirmation:
	 * a press at 10,000 ms records the time and shows a toast, a press at 11,500 ms exits because
	 * 1,500 < 2000, and a press at 12,500 ms instead restarts the window. The first press always
	 * shows the toast, because the stored time starts at 0.
	 */
	@Override
	public void onBackPressed() {
		if (backEnabled) {
			if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
				closeDrawer();
			} else {
				if (canShowAds()) {
					new PromoDialog(this) {

						@Override
						public void load() {
							finish();
						}
					}.show();
				} else {
					if (shouldConfirmExit()) {
						if (System.currentTimeMillis() - lastBackPressTime < 2000) {
							super.onBackPressed();
						} else {
							lastBackPressTime = System.currentTimeMillis();
							showToast(getString(R.string.back_press_again),
									Toast.LENGTH_SHORT);
						}
					} else {
						super.onBackPressed();
					}
				}
			}
		}
	}
	
	/**
	 * Premium or disabled ads remove every child of the ad container and hide the fallback image.
	 * Otherwise the AdView from an earlier call is destroyed and removed before a new one is added,
	 * so callers such as setContentView and purchase results leave a single banner.
	 */
	protected void refreshAd() {
		// Feature bit 1 controls every banner operation; without it the container and image are
		// left untouched.
		if (!hasFeature(1)) {
			return;
		}

		RelativeLayout parent = findViewById(R.id.ad_view_layout);

		// The image is looked up again each time, because setContentView may have replaced the
		// views.
		adImage = findViewById(R.id.ad_image_exa);

		if (adImage != null) {
			adImage.setImageResource(getBannerResId());
		}

		if (isPremium() || adDisabled) {
			if (parent != null && parent.getChildCount() > 0) {
				parent.removeAllViews();
			}
			if (adImage != null) {
				adImage.setVisibility(View.GONE);
			}
		} else {
			AdUnit conf = getA4uConfig();
			// Only the "AM" network gets an AdView; any other network leaves the container as it
			// is.
			if (parent != null && conf.network.equals("AM")) {
				if (parent.getChildAt(0) instanceof AdView) {
					((AdView) parent.getChildAt(0)).destroy();
				}
				parent.removeAllViews();
				addAdView(parent, conf.unitId);
			}

			if (adImage != null) {
				adImage.setOnClickListener(createAdClickListener());
			}
		}
		// Runs after both branches, so isAdHidden always has the final say on the fallback image.
		if(isAdHidden()){
			if(adImage != null){
				adImage.setVisibility(View.GONE);
			}
		}
	}
	
	protected void setClientType(int clientType) {
		this.clientType = clientType;
	}


	/**
	 * Maps each known action to a code and then dispatches on it; an unknown action maps to -1 and
	 * is ignored. FINISH_REQUEST and A4UCLOSING both finish the activity, and "a4u_config_updated"
	 * only reloads the "Feat" mask.
	 */
	public class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();

			int code = -1;
			if (action.equals("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST")) {
				code = 0;
			} else if (action.equals("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK")) {
				code = 1;
			} else if (action.equals("RATE_US_CLICKED")) {
				code = 2;
			} else if (action.equals("SHARE_SELECTED")) {
				code = 3;
			} else if (action.equals("com.rennenia.applib.activity.AlertActivity.A4UCLOSING")) {
				code = 4;
			} else if (action.equals("a4u_config_updated")) {
				code = 5;
			}

			switch (code) {
                case 5:
                    features = getPrefs().getInt("Feat", defaultFeatures);
                    break;
                case 4:
                    finish();
                    break;
                case 3:
                    onShareClicked();
                    break;
                case 2:
                    onRateUsClicked();
                    break;
                case 1:
                    onPurchaseClick();
                    break;
                case 0:
                    finish();
                    break;
                default:
                    break;
			}
		}
	}


}
