/*
 * Full-screen, transparent, non-modal dialog that lists recommended apps. show starts
 * LoadAppsTask, which builds a static list adapter from a saved ID list (when the feature bit is
 * set) or from A4UHelper, removes apps that are already installed, and falls back to the bundled
 * list from AppLibConfig; rows are added on the UI thread through AppPostRunnable objects posted
 * to the handler. onPostExecute hides the progress view, attaches the adapter and makes the dialog
 * cancelable. Clicks, back, power and stop are logged to AnalyticsTracker, and trackEvent also
 * reports display and click events through A4UHelper; actionTaken decides whether a stop is logged
 * as leaving through the home button. The static caches are cleared in onStop.
 */
package app.promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.lib.core.R;

import app.config.AnalyticsTracker;
import app.config.AppLibConfig;
import app.config.AppList;
import app.config.AppUtils;

import com.rennenia.applib.a4u.A4UCatalog;
import com.rennenia.applib.a4u.A4UHelper;
import com.rennenia.applib.a4u.A4UInstallVerifier;
import com.rennenia.applib.a4u.FreeApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

public class PromoDialog extends Dialog {
    private Activity activity;
    private Handler handler;
    private SharedPreferences prefs;

    /**
     * Set by any click, the back key or the power key; if still false in onStop, the stop is
     * logged as "button home".
     */
    private boolean actionTaken;

    /**
     * The bit tested against the stored "Feat" value by isFeatureEnabled.
     */
    private int featureMask;

    /**
     * Doubles as a loaded marker: doInBackground builds the list only while this is null.
     */
    private static AppLibConfig configCache;

    /**
     * Read from the config during loading; 1 selects the alternate store link in the "other apps"
     * click, and the value is passed to every FreeApp lookup.
     */
    private static byte storeType;

    /**
     * -5 means not yet read; getMethod loads "APPSFORYOUMETHOD" once, defaulting to -1.
     */
    private int methodId;
    private AnalyticsTracker analytics;
    private static AppListAdapter appCache;
    /**
     * True when the shown IDs came from the saved preference list; trackEvent uses it to choose
     * which method number to report.
     */
    private static boolean fromSaved;

    public PromoDialog(Activity activity) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);

        featureMask = 1;
        this.methodId = -5;

        this.activity = activity;
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the dialog reach the windows behind it, and clearing the dim keeps the
        // activity underneath fully visible.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_a4u);
        // The dialog cannot be cancelled until onPostExecute has attached the list.
        setCancelable(false);
        // Bound to the thread that builds the dialog, so runnables posted from the background task
        // run there.
        handler = new Handler();
        findViewById(R.id.applib_alert_close_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PromoDialog.this.dismiss();
                load();
                clearCache();
            }
        });

        findViewById(R.id.alert_applib_exa_label2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When offline an alert is shown and actionTaken stays unchanged.
                if (AppUtils.isOnline(getContext())) {
                    actionTaken = true;
                    if (analytics != null) {
                        analytics.logEvent("Apps4You", "click_other", "OtherApps", 1L);
                    }
                    // A storeType of 1 opens the publisher page through the alternate store
                    // scheme; any other value opens a market search.
                    if (storeType == 1){
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("samsungapps://SellerDetail/SELLER_ID"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getContext().startActivity(intent);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://search?q=pub:Example+Publisher"));
                        getContext().startActivity(intent);
                    }
                } else {
                    AppUtils.showOfflineAlert(PromoDialog.this.activity);
                }
            }
        });
    }

    static void clearCache() {
        resetCache();
    }

    /**
     * Preferences are fetched once and reused by getMethod, isFeatureEnabled and the loader.
     */
    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = AppUtils.getPreferences(getContext());
        }
        return prefs;
    }

    private int getMethod() {
        if (methodId == -5) {
            methodId = getPrefs().getInt("APPSFORYOUMETHOD", -1);
        }

        return methodId;
    }

    private boolean isFeatureEnabled() {
        // With the default 14 (binary 1110), 14 & 1 = 0, so the feature is off; a stored 15 gives
        // 1 and turns it on.
        int mask = getPrefs().getInt("Feat", 14);
        return (mask & featureMask) == featureMask;
    }

    @Override
    public void onBackPressed() {
        // actionTaken is set here only when analytics exists, which is also the only case in which
        // onStop logs.
        if (analytics != null) {
            actionTaken = true;
            analytics.logEvent("Apps4You", "click_other", "button back", 1L);
        }

        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A power press is logged and counts as an action, so the following onStop does not log a
        // home exit.
        if (keyCode == KeyEvent.KEYCODE_POWER) {
            if (analytics != null) {
                analytics.logEvent("Apps4You", "click_other", "button power", 1L);
            }
            actionTaken = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        if (!actionTaken && analytics != null) {
            analytics.logEvent("Apps4You", "click_other", "button home", 1L);
        }
        // Every dismissal drops the cached list, whose adapter belongs to this dialog.
        resetCache();
        super.onStop();
    }

    @Override
    public void show() {
        super.show();

        // analytics is assigned after the task starts, but onPostExecute runs on the UI thread
        // after show returns, so it sees the assignment.
        new LoadAppsTask().execute();
        if (AppUtils.isAnalyticsEnabled(getContext(), true)) {
            analytics = AnalyticsTracker.getInstance(getContext());
        }
    }

    private static void resetCache() {
        appCache = null;
        configCache = null;
    }

    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Upper bound from A4UCatalog, passed to both the saved-list parser and
         * A4UHelper.getAppIds.
         */
        private int verifyLimit;
        private String[] names;
        private String[] descriptions;
        private String[] links;
        private int[] iconResIds;
        String localeCode;

        LoadAppsTask() {
        }

        @Override
        protected Void doInBackground(Void... s) {
            FreeApp app2;
            if (appCache == null) {
                // The adapter is created even when configCache is already set, so onPostExecute
                // always has one to attach.
                appCache = new AppListAdapter();
            }
            // When an earlier dialog's cache still exists, no rows are posted and the existing
            // adapter is shown as it is.
            if (configCache == null) {
                configCache = AppLibConfig.getInstance(getContext());
                verifyLimit = A4UCatalog.getAppCount(getContext());
                if (configCache != null) {
                    AppList appList = configCache.createAppList();
                    storeType = configCache.getStoreType();
                    iconResIds = appList.getIconIds();
                    names = appList.getNames();
                    descriptions = appList.getDescriptions();
                    links = appList.getLinks();
                }
                // The first two characters of the locale string, upper-cased: "en_US" becomes
                // "EN".
                localeCode = getContext().getResources().getConfiguration().locale
                        .toString().substring(0, 2).toUpperCase();

                int[] ids = null;
                if (isFeatureEnabled()) {
                    fromSaved = true;
                    String savedAppsForYou = getPrefs().getString("APPSFORYOULIST", "");
                    // A saved string of two characters or fewer is ignored; if parsing yields no
                    // IDs, fromSaved is reset below and A4UHelper chooses IDs by locale.
                    if (savedAppsForYou.length() > 2) {
                        ids = A4UCatalog.parseAppIds(savedAppsForYou, verifyLimit);
                    }
                }
                if (ids == null || ids.length == 0) {
                    fromSaved = false;
                    ids = A4UHelper.getAppIds(getContext(), verifyLimit, localeCode);
                }
                boolean verified = false;
                if (ids != null) {
                    // Availability is checked on the full ID list, before already-installed apps
                    // are removed.
                    verified = A4UHelper.areAppsAvailable(getContext(), ids);
                    ids = filterInstalled(ids);
                }

                // At least two remaining IDs show the first two catalog apps; exactly one shows it
                // next to the first bundled entry; unverified or no IDs show every bundled entry.
                // Example: three IDs after filtering display only ids[0] and ids[1].
                if (verified && (ids != null) && (ids.length > 0)) {
                        if (ids.length > 1) {
                            FreeApp app1 = A4UHelper.getFreeApp(getContext(), ids[0], storeType, localeCode);
                            app2 = A4UHelper.getFreeApp(getContext(), ids[1], storeType, localeCode);

                            // Rows go through the handler because the adapter's list and
                            // notifyDataSetChanged must run on the UI thread.
                            handler.post(new AppPostRunnable(app1, appCache));
                            handler.post(new AppPostRunnable(app2, appCache));
                            
                        } else if (ids.length == 1 && names != null 
                                && descriptions != null && links != null && iconResIds != null 
                                && names.length > 0) {
                            FreeApp app = A4UHelper.getFreeApp(getContext(), ids[0], storeType, localeCode);
                            handler.post(new AppPostRunnable(app, appCache));
                            
                            handler.post(new AppPostRunnable(names[0], descriptions[0],
                                    links[0], iconResIds[0], appCache));
                        } 
                } else if (names != null && descriptions != null && links != null && iconResIds != null) {
                    for (int index = 0; index < names.length; index++) {
                        handler.post(new AppPostRunnable(names[index], descriptions[index],
                                links[index], iconResIds[index], appCache));
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            if (analytics != null && appCache != null) {
                for (FreeApp app : appCache.apps) {
                    // Apps marked untracked are skipped, so they produce neither a display report
                    // nor an analytics event.
                    if (!app.untracked) {
                        trackEvent(getMethod(), "DISPLAY", app.getId() + "");
                        analytics.logEvent("Apps4You", "display", "" + app.getId(), 1L);
                    }
                }
            }
            PromoDialog.this.findViewById(R.id.applib_free_apps_progres).setVisibility(View.GONE);

            super.onPostExecute(unused);
            ((ListView) findViewById(R.id.applib_free_apps_list_view))
                    .setAdapter(PromoDialog.appCache);
            // Back and cancel are enabled only once the list is attached.
            setCancelable(true);
        }

        /**
         * Turns IDs into package names, drops every name that matches an installed application and
         * turns the rest back into IDs, in package-name order. Returns null when no names exist or
         * all are installed, and the input unchanged if the installed-apps lookup throws.
         */
        private int[] filterInstalled(int[] ids) {
            ArrayList<String> packageNames = A4UHelper.getPackageNames(getContext(), ids);
            if (packageNames.isEmpty()) {
                return null;
            }
            try {
                Iterator<ApplicationInfo> it = AppUtils.getInstalledApplications(getContext(), PackageManager.GET_META_DATA).iterator();

                while (it.hasNext()) {
                    ApplicationInfo appInfoItem = it.next();
                    for (int i = 0; i < packageNames.size(); i += 1) {
                        if (packageNames.get(i).equals(appInfoItem.packageName)) {
                            packageNames.remove(i);
                        }
                    }
                }

                if (packageNames.isEmpty()) {
                    return null;
                }

                int[] filteredIds = new int[packageNames.size()];
                for (int i = 0; i < packageNames.size(); i++) {
                    filteredIds[i] = A4UHelper.getAppId(getContext(), packageNames.get(i));
                }
                return filteredIds;
            } catch (Exception exception) {
                return ids;
            }
        }
    }

    /**
     * Carries either a catalog FreeApp or the four bundled fields; run adds whichever was given to
     * the adapter on the handler's thread.
     */
    class AppPostRunnable implements Runnable {
        int iconRes;
        String link;
        String title;
        String description;
        FreeApp app;
        AppListAdapter callback;

        public AppPostRunnable(FreeApp freeApp, AppListAdapter appListAdapter) {
            this.app = freeApp;
            this.callback = appListAdapter;
        }

        public AppPostRunnable(String title, String description, String link, int iconRes, AppListAdapter appListAdapter) {
            this.title = title;
            this.description = description;
            this.link = link;
            this.iconRes = iconRes;
            this.callback = appListAdapter;
        }

        @Override
        public void run() {
            if (callback != null) {
                // A null app means the bundled-fields constructor was used.
                if (app != null) {
                    callback.addApp(app);
                } else {
                    callback.addAppParams(title, description, link, iconRes);
                }
            }
        }
    }

    private class AppListAdapter extends BaseAdapter {

        /**
         * Shared through the static appCache, so it can outlive the dialog that created it until
         * resetCache runs.
         */
        private LinkedList<FreeApp> apps;

        AppListAdapter() {
            apps = new LinkedList<>();
        }

        @Override
        public int getCount() {
            return apps != null ? apps.size() : 0;
        }

        @Override
        public FreeApp getItem(int index) {
            return apps != null ? apps.get(index) : null;
        }

        @Override
        public long getItemId(int index) {
            return apps != null ? index : -1;
        }

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            ViewHolder holder;
            // New rows get a holder with their three views; recycled rows take the holder from the
            // tag, which is set again on every bind below.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.applib_free_apps_list_element, parent, false);
                holder = new ViewHolder();
                holder.titleView = view.findViewById(R.id.applib_free_apps_appname1);
                holder.descView = view.findViewById(R.id.applib_free_apps_desc1);
                holder.iconView = view.findViewById(R.id.applib_free_apps_img1);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            FreeApp app = getItem(index);
            // A loaded bitmap wins over the resource icon.
            if (app.image != null) {
                holder.iconView.setImageBitmap(app.image);
            } else {
                holder.iconView.setImageResource(app.iconRes);
            }
            holder.titleView.setText(app.name);
            holder.descView.setText(app.description);
            view.setTag(holder);
            // A new listener on each bind keeps a recycled row from opening the app it showed
            // before.
            view.setOnClickListener(new AppClickListener(app));
            return view;
        }

        void addApp(FreeApp a4uApp) {
            apps.add(a4uApp);
            notifyDataSetChanged();
        }

        void addAppParams(String title, String desc, String url, int icon) {
            apps.add(new FreeApp(title, desc, url, icon));
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        TextView titleView;
        TextView descView;
        ImageView iconView;
    }

    private class AppClickListener implements View.OnClickListener {
        private FreeApp app;

        AppClickListener(FreeApp a4uApp) {
            app = a4uApp;
        }

        @Override
        public void onClick(View v) {
            // Any click counts as an action, online or not, so onStop will not log a home exit.
            actionTaken = true;
            if (AppUtils.isOnline(getContext())) {
                if (analytics != null) {
                    trackEvent(getMethod(), "CLICK_WHEN_ONLINE", app.getId() + "");
                    analytics.logEvent("Apps4You", "click_app_online", "" + app.getId(), 1L);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(app.link));
                getContext().startActivity(intent);
                // Install verification starts right after the store link opens, tagged with the
                // app's ID.
                A4UInstallVerifier.startVerification(getContext(), app.getId(), "METHOD_A4U");
                return;
            }

            if (analytics != null) {
                trackEvent(getMethod(), "CLICK_WHEN_OFFLINE", app.getId() + "");
                analytics.logEvent("Apps4You", "click_app_offline", "" + app.getId(), 1L);
            }
            AppUtils.showOfflineAlert(activity);
        }
    }

    private void trackEvent(int method, String action, String label) {
        // Nothing is reported unless the feature bit is on and the stored method is non-negative;
        // with the default -1 no report is sent. The method is reported only for saved-list IDs,
        // 11 otherwise.
        if (isFeatureEnabled() && getMethod() >= 0) {
            if (analytics != null) {
                analytics.logRecommendation(fromSaved ? method : 11, action, label, 1L);
            }
            A4UHelper.reportEvent(getContext(), fromSaved ? method : 11, action, label);
        }
    }

    public void load() {
        throw null;
    }
}
