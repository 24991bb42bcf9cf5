package app.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import app.lib.core.prefs.PrefKey;

import com.rennenia.applib.activity.AlertActivity;

import java.util.List;

/**
 * Static helpers of the library: its preferences, connectivity, installed apps, the analytics
 * and purchase flags, the analytics session and the AlertActivity screens it starts.
 */
public class AppUtils {

    private static final String PREFS_NAME = "applib_preferences";
    private static final String ANALYTICS_ENABLED = "analytics_enabled";
    private static final String REMOVE_ADS_PURCHASED = "remove_ads_purchased";
    private static final String PREMIUM_PURCHASED = "premium_purchased";
    private static final String PROMO_PURCHASED = "promo_purchased";
    private static final String RATE_US_STATE = "rate_us_state";

    /**
     * Application context kept by getPreferences and initialize, for the calls that take none.
     */
    private static Context appContext;
    private static boolean initialized;
    private static boolean sessionActive;
    private static String currentScreen;
    private static Bundle initData;
    private static byte alertState = 127;

    /**
     * The library preferences, a file apart from APPLIB_PREFS.
     */
    public static SharedPreferences getPreferences(Context context) {
        appContext = context.getApplicationContext();
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static List<ApplicationInfo> getInstalledApplications(Context context, int flags) {
        return context.getPackageManager().getInstalledApplications(flags);
    }

    /**
     * @param defaultValue the answer while the user has not chosen
     */
    public static boolean isAnalyticsEnabled(Context context, boolean defaultValue) {
        return getPreferences(context).getBoolean(ANALYTICS_ENABLED, defaultValue);
    }

    public static void setAnalyticsEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean(ANALYTICS_ENABLED, enabled).apply();
    }

    /**
     * True when any of remove-ads, premium or promo was bought.
     */
    public static boolean isPremium(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs.getBoolean(REMOVE_ADS_PURCHASED, false) || prefs.getBoolean(PREMIUM_PURCHASED, false)
                || prefs.getBoolean(PROMO_PURCHASED, false);
    }

    public static void setRemoveAdsPurchased(Context context, boolean purchased) {
        setFlag(context, REMOVE_ADS_PURCHASED, purchased);
    }

    public static void setPremiumPurchased(Context context, boolean purchased) {
        setFlag(context, PREMIUM_PURCHASED, purchased);
    }

    public static void setPromoPurchased(Context context, boolean purchased) {
        setFlag(context, PROMO_PURCHASED, purchased);
    }

    /**
     * 1 rated or declined, 0 asked to remind later.
     */
    public static void setRateUsState(Context context, int state) {
        getPreferences(context).edit().putInt(RATE_US_STATE, state).apply();
    }

    public static void setFlag(Context context, PrefKey key, boolean value) {
        setFlag(context, key.name(), value);
    }

    private static void setFlag(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    /**
     * 127 means no alert pending.
     */
    public static void setAlertState(byte state) {
        alertState = state;
    }

    /**
     * The network country is read only on devices with telephony.
     */
    public static boolean canDetectCountry(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static void showOfflineAlert(Activity activity) {
        activity.startActivity(new Intent(activity, AlertActivity.class).putExtra("TYPE", (byte) 8));
    }

    /**
     * Opens the rate-us screen with the store page to rate.
     */
    public static void rate(Activity activity, String appName, String samsungAppsLink, String rateLink,
            String appStoreLink, String winPhoneLink) {
        activity.startActivity(new Intent(activity, AlertActivity.class).putExtra("TYPE", (byte) 0)
                .putExtra(AlertActivity.RATE_US_LINK_EXTRA, rateLink));
    }

    /**
     * Opens the share screen; "nolink" marks a store the app is not in.
     */
    public static void shareAppLinks(Activity activity, String appName, String googlePlayLink,
            String samsungAppsLink, String winPhoneLink, String appStoreLink) {
        activity.startActivity(new Intent(activity, AlertActivity.class).putExtra("TYPE", (byte) 6)
                .putExtra("share_app_name", appName)
                .putExtra("share_google_app_link", googlePlayLink)
                .putExtra("share_samsung_app_link", samsungAppsLink)
                .putExtra("share_windowsphone_link", winPhoneLink)
                .putExtra("share_appstore_app_link", appStoreLink));
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
        initialized = true;
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    /**
     * Keeps the data an InitClient hands in; sessions report it.
     */
    public static void init(Bundle data) {
        initData = data;
    }

    public static void startSession(Context context, Bundle data) {
        init(data);
        sessionActive = true;
        track(context, "start", initData == null ? null : initData.toString());
    }

    public static void trackScreen(Context context, String screen) {
        setCurrentScreen(screen);
        sessionActive = true;
        track(context, "screen", screen);
    }

    public static void setCurrentScreen(String screen) {
        currentScreen = screen;
    }

    public static boolean isSessionActive(Context context) {
        return sessionActive;
    }

    /**
     * Ends the session.
     */
    public static void cleanUp() {
        if (sessionActive && appContext != null) {
            track(appContext, "end", currentScreen);
        }
        sessionActive = false;
    }

    /**
     * Asks whatever plays sound to stop, the same broadcast AlertActivity sends.
     */
    public static void stopSound() {
        if (appContext != null) {
            appContext.sendBroadcast(new Intent("you_should_stop_sound"));
        }
    }

    private static void track(Context context, String action, String label) {
        if (isAnalyticsEnabled(context, true)) {
            AnalyticsTracker.getInstance(context).logEvent("session", action, label, 1L);
        }
    }
}
