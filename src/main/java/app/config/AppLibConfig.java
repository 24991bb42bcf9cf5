/*
 * Reads the host app's library settings from Android resources looked up by name at runtime, so a
 * missing entry is logged and replaced by null, an empty string or a default instead of failing. A
 * single instance, built from the first context passed to getInstance, detects the store and, when
 * allowed, the country once. These cached values then pick the store-specific captions and banners
 * and the choice among remote ad units. It also rotates through a locally configured list of
 * promoted apps, keeping its position in shared preferences.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
import android.util.Log;

import app.zenrovo.ZenroVoAd;

import app.lib.core.R;

import com.rennenia.applib.a4u.A4UHelper;
import com.rennenia.applib.a4u.AdUnit;

/**
 * This class stores all neccessary configuration for AppLib library. To provide different ways to get values
 * like ids, strings this class contains private methods allowing to load needed identifiers, objects or strings.
 *
 */
public class AppLibConfig {

    /**
     * Created lazily by getInstance; every later call returns it, whatever context is passed.
     */
    private static AppLibConfig instance;
    /**
     * Holds -1 only until the constructor runs detectStore, which sets 0, 1 or 2.
     */
    private byte storeType = -1;
    /**
     * Stays null unless country detection ran in the constructor or getCountryCode was called;
     * while it is null, the ad unit methods skip their "VM" preference.
     */
    private String countryCode;
    private Context context;

    /*
    This method creates new AppList loaded from the applib resources.
    */
    public AppList createAppList() {
        return new App4YouList();
    }

    /**
     * The name is resolved to an identifier first; an unknown name gives identifier 0, the array
     * lookup then throws NotFoundException, and the caller gets null after an error log.
     */
    private String[] getStringArray(String id, String name) {
        try {
            return context.getResources().getStringArray(context.getResources().getIdentifier(id, "array",
                    context.getPackageName()));
        } catch (Resources.NotFoundException ex) {
            reportMissingStringArray(id, name);
        }
        return null;
    }

    /**
     * Same lookup for a single string, but a missing entry yields an empty string instead of null.
     */
    private String getString(String id, String name) {
        try {
            return context.getString(context.getResources().getIdentifier(id, "string", context.getPackageName()));
        } catch (Resources.NotFoundException ex) {
            reportMissingString(id, name);
        }
        return "";
    }

    /**
     * Reads all four arrays once, through the outer instance's context, when it is created; any
     * missing array stays null, and nothing checks that the arrays have equal lengths.
     */
    private class App4YouList implements AppList {

        private String[] names = getStringArray("applib_app4u_names", "App4You Apps Names");
        private String[] descriptions = getStringArray("applib_app4u_descs", "App4You Apps Descriptions");
        private String[] links = getStringArray("applib_app4u_links", "App4You Apps Links");
        private int[] iconIds = null;

        public App4YouList() {
            // Icon names become drawable ids one by one, in the order of the names array; without
            // the icon array, iconIds stays null.
            String[] iconNames = getStringArray("applib_app4u_icons", "App4You Apps Icons files names");
            if (iconNames != null) {
                iconIds = new int[iconNames.length];
                for (int i = 0; i < iconIds.length; i++) {
                    iconIds[i] = getDrawableId(iconNames[i], "Apps4You App icon drawables");
                }
            }
        }

        @Override
        public int[] getIconIds() {
            return iconIds;
        }

        @Override
        public String[] getDescriptions() {
            return descriptions;
        }

        @Override
        public String[] getNames() {
            return names;
        }

        @Override
        public String[] getLinks() {
            return links;
        }
    }

    /**
     * Returns the more apps caption for the detected store.
     *
     * @return caption of the banner
     */
    public String getMoreAppsText() {
        // Store type 1 picks the Samsung caption, 2 the Amazon one, and any other value the
        // default market caption.
        return context.getString(storeType == 1 ? R.string.samsung_exa_apps :
                storeType == 2 ? R.string.other_amazon_apps : R.string.applib_exa_marketlink);
    }

    /**
     * Returns the banner ad unit. Falls back to the Admob unit id from the resources
     * when no matching remote unit is available.
     *
     * @return banner ad unit
     */
    public AdUnit getBannerAdUnit() {
        try {
            AdUnit[] units = A4UHelper.getBannerUnits(context);
            if (units != null) {
                // Case is ignored, so "PL" matches; for such a code the first unit from network
                // "VM" wins if one exists, otherwise the "AM" search below runs.
                if (countryCode != null && countryCode.toLowerCase().contains("pl")) {
                    for (AdUnit unit : units) {
                        if (unit.network.equals("VM")) {
                            return unit;
                        }
                    }
                }
                // Takes the first "AM" unit whose id reads ca-app-pub-, then 16 digits, a slash
                // and 10 digits; "AM" units with any other id shape are skipped.
                for (AdUnit unit : units) {
                    if (unit.network.equals("AM") && unit.unitId.matches("ca\\-app\\-pub\\-\\d{16}\\/\\d{10}")) {
                        return unit;
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
        // Reached when there are no remote units, none qualify, or the lookup threw; the catch
        // swallows every exception, so a unit with a null network or id also ends up here.
        String unitId = getString("applib_admob_unit_id", "Admob banner Id");
        return new AdUnit("AM", "BA", unitId, 10000L);
    }

    /**
     * Follows the same selection as getBannerAdUnit, using the interstitial list and type "IN" for
     * the resource fallback.
     */
    public AdUnit getInterstitialAdUnit() {
        try {
            AdUnit[] units = A4UHelper.getInterstitialUnits(context);
            if (units != null) {
                if (countryCode != null && countryCode.toLowerCase().contains("pl")) {
                    for (AdUnit unit : units) {
                        if (unit.network.equals("VM")) {
                            return unit;
                        }
                    }
                }
                for (AdUnit unit : units) {
                    if (unit.network.equals("AM") && unit.unitId.matches("ca\\-app\\-pub\\-\\d{16}\\/\\d{10}")) {
                        return unit;
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
        String unitId = getString("applib_interstitial_id", "Admob banner Id");
        return new AdUnit("AM", "IN", unitId, 10000L);
    }

    /**
     * Returns the banner layout id for the detected store.
     *
     * @return banner layout id
     */
    public int getBannerLayout() {
        // Uses the same store mapping as getMoreAppsText.
        return storeType == 1 ? R.drawable.samsung_exa : storeType == 2 ? R.drawable.amazon_exa_banner : R.drawable.banner;
    }

    public String getGooglePlayLink() {
        // A missing link resource falls back to the literal "nolink" rather than an empty string.
        return getStringOrDefault("applib_google_play_link", "Google Play link", "nolink");
    }

    public String getAppStoreLink() {
        return getStringOrDefault("applib_appstore_link", "AppStore link", "nolink");
    }

    public String getSamsungAppsLink() {
        return getStringOrDefault("applib_samsung_apps_link", "Samsung Apps link", "nolink");
    }

    public String getWinPhoneLink() {
        return getStringOrDefault("applib_winphone_link", "Windows Phone link", "nolink");
    }

    /**
     * Unlike the other links, this one uses getString, so a missing resource returns an empty
     * string.
     */
    public String getMarketLink() {
        return getString("applib_app_market_link", "Market link");
    }

    public String getAppName() {
        // A label declared as a literal has no resource (labelRes 0): the literal is the name.
        int labelRes = context.getApplicationInfo().labelRes;
        return labelRes == 0 ? context.getApplicationInfo().nonLocalizedLabel.toString()
                : context.getString(labelRes);
    }

    public String getDeveloperEmail() {
        return getStringOrDefault("applib_developer_email", "Developer email", "help@support.example");
    }

    public AppConfig getBillingConfig() {
        return new BillingConfig();
    }

    public ZenroVoAd loadZenroVoAd(Context context) {
        String[] ids = getStringArray("applib_zenrovo4u_ids", "IDs for FrontApps4You");
        String[] links = getStringArray("applib_zenrovo4u_links", "Links for FrontApps4You");
        String[] iconsIds = getStringArray("applib_zenrovo4u_imgs", "Icons for FrontApps4You");
        // The three arrays are parallel, with entry i of each describing one app, so a missing
        // array, a length mismatch or an empty list rejects the whole configuration.
        if (links == null || iconsIds == null || ids == null || links.length != iconsIds.length || links.length != ids.length
                || links.length == 0) {
            logWarning("WRONG FrontApps4You Config");
            return null;
        }
        SharedPreferences prefs = AppUtils.getPreferences(context);
        // The stored value is the next position to show; a value at or past the end, for example
        // one left from a longer list, restarts at 0.
        int index = prefs.getInt("ad_rotatror_index", 0);
        if (index >= links.length) {
            index = 0;
        }
        int drawableId = getDrawableId(iconsIds[index], "Icon " + iconsIds[index] + " from FrontApps4You config");
        // Decoding uses the passed context, while the drawable id came from the instance's own
        // context; a failed decode only logs a warning, and the ad is still built with a null
        // icon.
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), drawableId);
        if (icon == null) {
            logWarning("Failed to load Icon " + iconsIds[index] + " from FrontApps4You config");
        }
        // Saves index + 1 synchronously: with three apps and a stored 2, this call shows entry 2
        // and saves 3, and the next call wraps to 0.
        AppUtils.getPreferences(context).edit().putInt("ad_rotatror_index", index + 1).commit();
        return new ZenroVoAd(ids[index], links[index], icon);
    }

    /**
     * Unlike getString, returns the caller's default when the resource is missing.
     */
    private String getStringOrDefault(String id, String name, String defaultValue) {
        try {
            return context.getString(context.getResources().getIdentifier(id, "string", context.getPackageName()));
        } catch (Resources.NotFoundException ex) {
            reportMissingString(id, name);
            return defaultValue;
        }
    }

    /**
     * The resulting id is 0 when no drawable has that name.
     */
    private int getDrawableId(String id, String name) {
        try {
            return context.getResources().getIdentifier(id, "drawable", context.getPackageName());
        } catch (Resources.NotFoundException ex) {
            reportMissingDrawable(id, name);
            return 0;
        }

    }

    public String getCountryCode() {
        // Computed once and cached; a stored value of two or more characters is returned
        // unchanged.
        if (countryCode == null || countryCode.length() < 2) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Uses the ISO country code of the current mobile network; with no telephony service,
            // or a code shorter than two characters, the result is "EN".
            String code = tm == null ? "" : tm.getNetworkCountryIso();
            if (code == null || code.length() < 2) {
                countryCode = "EN";
            } else {
                countryCode = code;
            }
        }
        return countryCode;
    }

    /**
     * Billing identifiers loaded from the applib resources.
     */
    private class BillingConfig implements AppConfig {
        private String publicKey = "";
        private String adblockId = "", premiumId = "", premiumPromoId;

        /**
         * All four values are read once when the config is built; each missing resource is logged
         * and becomes an empty string.
         */
        public BillingConfig() {
            publicKey = getString("applib_app_rsa", "App Public Key for Billing");
            adblockId = getString("applib_app_adblock", "Adblock id for Billing");
            premiumId = getString("applib_app_premium", "Premium id for Billing");
            premiumPromoId = getString("applib_app_premium_promo", "Premium Promo id for Billing");
        }

        @Override
        public String getPremiumSku() {
            return premiumId;
        }

        @Override
        public String getPromoSku() {
            return premiumPromoId;
        }

        @Override
        public String getPublicKey() {
            return publicKey;
        }

        @Override
        public String getRemoveAdsSku() {
            return adblockId;
        }


    }

    /**
     * Private, so instances come only from getInstance; country detection runs only when AppUtils
     * allows it, while store detection always runs.
     */
    private AppLibConfig(Context context) {
        this.context = context;
        if (AppUtils.canDetectCountry(context)) {
            getCountryCode();
        }
        detectStore();
    }

    // 1 - Samsung, 2 - Amazon, 0 - Google Play
    private void detectStore() {
        // Samsung is checked first, so an app that declares both markers counts as Samsung.
        if (isSamsungApp()) {
            storeType = 1;
        } else if (isAmazonApp()) {
            storeType = 2;
        } else {
            storeType = 0;
        }
    }

    public byte getStoreType() {
        return storeType;
    }

    public boolean isAmazonApp() {
        // Only the presence of a string resource with this name matters; its value is never read.
        return context.getResources().getIdentifier("applib_is_amazon_app", "string", context.getPackageName()) != 0;
    }

    public boolean isSamsungApp() {
        return context.getResources().getIdentifier("applib_is_samsung_app", "string", context.getPackageName()) != 0;
    }

    /**
     * The first context supplied is the one kept and used by every later call.
     */
    public static AppLibConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppLibConfig(context);
        }
        return instance;
    }

    public static void reportMissingDrawable(String id, String name) {
        logError(name + " not found. Please add drawable named \"" + id + "\" into your resources or override method");
    }

    public static void logWarning(String arg) {
        Log.w("AppLib Config Loader", "AppLib Warning: " + arg);
    }

    public static void reportMissingString(String id, String name) {
        logError(name + " not found. Please add <string name=\"" + id + "\">YOUR VALUE<string> into \"applib.xml\" in your resources or " +
                "override method");
    }

    public static void reportMissingStringArray(String id, String name) {
        logError(name + " not found. Please add <string-array name=\"" + id + "\"><item>YOUR VALUE</item><string>" +
                " into \"applib.xml\" in your resources or override method");
    }

    public static void logError(String arg) {
        Log.e("AppLib Config Loader", "AppLib Error: " + arg);
    }


}
