/*
 * An Activity that shows one of several dialog-style screens, chosen by the byte "TYPE" extra: a
 * rating prompt and its thank-you screen, a Google Play services update request, an ad-removal
 * purchase offer, two share pickers, an offline notice and a list of recommended free apps.
 * onCreate reads the type, and showType inflates the matching content into applib_alert_content
 * and wires its buttons, most of which broadcast an intent and then finish. The finishOnExit flag
 * is shared by the buttons and the lifecycle callbacks: while it is true, pausing, stopping,
 * destroying or losing focus calls AppUtils.cleanUp. On the free-apps screen, LoadFreeAppsTask
 * gathers app ids off the main thread and posts UiUpdateTask runnables that insert rows in front
 * of FreeAppsAdapter's loading placeholder. onPostExecute then drops the placeholder and logs what
 * was displayed.
 */
package com.rennenia.applib.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennenia.applib.a4u.A4UCatalog;
import com.rennenia.applib.a4u.A4UHelper;
import com.rennenia.applib.a4u.A4UInstallVerifier;
import com.rennenia.applib.a4u.FreeApp;

import app.lib.core.R;
import app.lib.core.prefs.PrefKey;
import app.config.AnalyticsTracker;
import app.config.AppUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The launching intent must carry extras, because every screen reads them through
 * getIntent().getExtras() without a null check.
 */
public class AlertActivity extends Activity{

    /**
     * Set when the user leaves the free-apps screen through a tracked action such as a row tap,
     * the X button, "other apps" or the power key, and cleared in onResume; onStop logs "button
     * home" for type 10 only while it is still false.
     */
    private boolean leftByUser;
    /**
     * Four slots filled by showShareText: index 0 is an empty fallback subject, 1 the default
     * message, 2 the mail subject and 3 the mail body.
     */
    private String[] shareTexts;
    private String shareTitle;
    /**
     * Intent extra keys for the rating flow; showRateUs and showRateThanks read them, and the "no"
     * button passes FINISH_AFTER_EXTRA on to the thank-you screen.
     */
    public static String FINISH_AFTER_EXTRA=  "finish_after";
    public static String RATE_US_LINK_EXTRA=  "rate_us_app_link";
    public static String RATE_US_ICON_EXTRA=  "rate_us_app_icon";
    /**
     * Set true in onCreate; buttons that only dismiss the screen set it false so that finishing
     * skips AppUtils.cleanUp in onPause, onStop, onDestroy and onWindowFocusChanged.
     */
    private boolean finishOnExit;
    /**
     * Read from FINISH_AFTER_EXTRA with a default of true; in the rating screens it decides
     * whether FINISH_REQUEST is broadcast, and it is copied into finishOnExit before finishing.
     */
    private boolean finishAfter;
    private RelativeLayout contentLayout;
    /**
     * Defaults that showShareList overwrites from extras; a missing store link becomes "nolink",
     * and that sentinel drops the store's line from the shared text.
     */
    private String appName = "App by Sample Studio";
    private String googlePlayLink = "https://play.google.com/store/apps/developer?id=Sample+Studio";
    private String samsungAppsLink = "",windowsPhoneLink = "",appStoreLink ="";
    /**
     * The TYPE extra. Types 8 and 5 skip the alert-state reset in onDestroy, and type 10 enables
     * the Apps4You logging in the back, power and stop handlers.
     */
    private byte alertType;
    private SharedPreferences prefs;
    private AnalyticsTracker tracker;
    /**
     * Written by LoadFreeAppsTask on its background thread and read by reportFreeAppEvent; when
     * false, events are reported with method 11 instead of the stored method.
     */
    private boolean loadedFromPrefs;
    private int appsCount;
    /**
     * Fallback apps taken from extras in showFreeApps. They fill the list when the fetched ids
     * can't be verified, or they add a second row when only one fetched app remains.
     */
    private int[] freeAppIcons;
    private String[] freeAppTitles,freeAppDescriptions,freeAppLinks;
    /**
     * From the "free_apps_app_type" extra. It is passed to A4UHelper.getFreeApp, and a value of 1
     * makes the "other apps" label open the samsungapps seller page instead of a market search.
     */
    private byte freeAppType = 0;
    // bit that has to be set in the "Feat" preference
    private int featureMask= 
        1
    ;
    

    /**
     * Loads the preferences on the first call and caches them. Both the main thread and
     * LoadFreeAppsTask's background thread call this, so the first load may happen on either
     * thread.
     */
    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = AppUtils.getPreferences(this);
        }
        return prefs;
    }

    
    /**
     * True only when every bit of featureMask is set in the stored "Feat" value. With nothing
     * stored, the default 14 (binary 1110) gives 14 & 1 = 0, so the result is false; a stored 15
     * gives 15 & 1 = 1, so it is true.
     */
    private boolean hasFeature() {
        int stored = getPrefs().getInt("Feat", 14);
        return (stored & featureMask) == featureMask;
    }

    /**
     * Posted with runOnUiThread so that adapter changes happen on the main thread. A non-null item
     * goes through replaceLoading; otherwise addItem builds a row from the four loose values.
     */
    class UiUpdateTask implements Runnable {
        FreeAppsAdapter adapter;
        FreeApp item;
        String title,description,link;
        int icon;
        public void run() {
            if (item != null) {
                adapter.replaceLoading(item);
            } else {
                adapter.addItem(title, description, link, icon);
            }
        }

        public UiUpdateTask(String title, String description, String link, int icon, FreeAppsAdapter adapter) {
            super();
            this.title = title;
            this.description = description;
            this.link = link;
            this.icon = icon;
            this.adapter = adapter;
        }

        /**
         * Leaves title, description and link null; run takes the item branch because item is set.
         */
        public UiUpdateTask(FreeApp item, FreeAppsAdapter adapter) {
            super();
            this.item = item;
            this.adapter = adapter;
        }

    }

    /**
     * Chooses which free apps to show. It runs off the main thread and hands each row to the UI
     * through UiUpdateTask, so rows appear in the order they are posted.
     */
    class LoadFreeAppsTask extends AsyncTask<Void, Void, Void> {
        FreeAppsAdapter adapter;
        int appCount;
        String locale;

        public LoadFreeAppsTask(FreeAppsAdapter adapter, int appCount) {
            super();
            this.adapter = adapter;
            this.appCount = appCount;
            // Takes the first two characters of the locale string and upper-cases them, e.g.
            // "en_US" becomes "EN". It is computed once here on the main thread and then passed to
            // the A4UHelper lookups.
            locale = getResources().getConfiguration().locale.toString().substring(0, 2).toUpperCase();
        }

        @Override
        protected Void doInBackground(Void... params) {
            int[] appIds = null;
            // The stored "APPSFORYOULIST" is used only when the feature bit is set, and only if it
            // is longer than two characters; otherwise appIds stays null.
            if (hasFeature()) {
                loadedFromPrefs = true;
                String list = getPrefs().getString("APPSFORYOULIST", "");
                if (list.length() > 2) {
                    appIds = A4UCatalog.parseAppIds(list, appCount);
                } else {
                    appIds = null;
                }
            }
            // An empty or null result falls back to A4UHelper.getAppIds and marks the ids as not
            // coming from preferences, which later switches reported events to method 11.
            if (appIds == null || appIds.length == 0) {
                loadedFromPrefs = false;
                appIds = A4UHelper.getAppIds(AlertActivity.this, appCount,locale);

            }
            // If no ids exist at all, this stays false and control goes to the fallback branch
            // below.
            boolean allLinksVerified = false;

            if (appIds != null) {
                // Availability is decided on the ids before installed apps are filtered out.
                allLinksVerified = A4UHelper.areAppsAvailable(AlertActivity.this, appIds);
                appIds = filterInstalled(appIds);
            }

            // With two or more uninstalled apps left, only the first two are fetched and shown.
            // With exactly one, it is shown next to the first fallback entry, but only when all
            // four fallback arrays exist and are non-empty; otherwise nothing is posted.
            if ((allLinksVerified) && (appIds != null) && (appIds.length > 0)) {
                if (appIds.length > 1) {
                    FreeApp app1 = A4UHelper.getFreeApp(AlertActivity.this, appIds[0], freeAppType,locale);
                    FreeApp app2 = A4UHelper.getFreeApp(AlertActivity.this, appIds[1], freeAppType,locale);
                    runOnUiThread(new UiUpdateTask(app1, adapter));
                    runOnUiThread(new UiUpdateTask(app2, adapter));
                } else if ((appIds.length == 1) && (freeAppTitles != null) && (freeAppDescriptions != null)
                        && (freeAppLinks != null) && (freeAppIcons != null) && (freeAppTitles.length > 0)) {
                    FreeApp app1 = A4UHelper.getFreeApp(AlertActivity.this, appIds[0], freeAppType,locale);
                    runOnUiThread(new UiUpdateTask(app1, adapter));
                    runOnUiThread(new UiUpdateTask(freeAppTitles[0], freeAppDescriptions[0], freeAppLinks[0], freeAppIcons[0],
                            adapter));
                }

            } else if ((freeAppTitles != null) && (freeAppDescriptions != null) && (freeAppLinks != null)
                    && (freeAppIcons != null)) {
                for (int i = 0; i < freeAppTitles.length; i++) {
                    runOnUiThread(new UiUpdateTask(freeAppTitles[i], freeAppDescriptions[i], freeAppLinks[i], freeAppIcons[i],
                            adapter));
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
            adapter.removeLoading();
            if (tracker != null) {
                // After removeLoading only real items remain. The isLoading check just guards the
                // display logging, which runs only when a tracker exists.
                for (FreeApp item : adapter.items) {
                    if (!item.isLoading) {
                        reportFreeAppEvent(getAppsForYouMethod(), "DISPLAY", "" + item.getId());
                        tracker.logEvent("Apps4You", "display", "" + item.getId(), 1);
                    }
                }
            }
            Log.d("OnBackTest", "onBackPresed - a4u - activity - finish async loading");
            super.onPostExecute(result);
        }

        /**
         * Maps the ids to package names, removes every name that matches an installed application,
         * and maps the rest back to ids. For example, ids {3, 7} with packages {a, b}, where b is
         * installed, give the id of a. It returns null when no names resolve or when all are
         * installed, and it returns the input unchanged if anything throws.
         */
        private int[] filterInstalled(int[] appIds) {
            ArrayList<String> packageNames = A4UHelper.getPackageNames(AlertActivity.this, appIds);
            if (packageNames.isEmpty()) {
                return null;
            }
            try {
                List<ApplicationInfo> lst = AppUtils.getInstalledApplications(AlertActivity.this, PackageManager.GET_META_DATA);
                Iterator<ApplicationInfo> it = lst.iterator();
                while (it.hasNext()) {
                    ApplicationInfo info = it.next();
                    for (int i = 0; i < packageNames.size(); i++) {
                        String pack = packageNames.get(i);
                        // Only the installed package of that exact name counts as installed.
                        if (pack.equals(info.packageName)) {
                            packageNames.remove(i);
                        }
                    }
                }
                if (packageNames.isEmpty()) {
                    return null;
                } else {
                    int ids[] = new int[packageNames.size()];
                    for (int i = 0; i < packageNames.size(); i++) {
                        // Ids are looked up again from the remaining package names, so the result
                        // follows their order.
                        ids[i] = A4UHelper.getAppId(AlertActivity.this, packageNames.get(i));
                    }
                    return ids;
                }

            } catch (Exception e) {
              return  appIds;
            }
        }

    }

    /**
     * Shows one row for each ResolveInfo returned by the share query, with its app label and icon
     * loaded through the PackageManager; the Object entries are cast back to ResolveInfo.
     */
    class ShareAppAdapter extends ArrayAdapter<Object> {

        Activity activity;
        Object[] apps;
        int layoutId;

        public ShareAppAdapter(Activity activity, int layoutId, Object[] apps) {
            super(activity, layoutId, apps);
            this.activity = activity;
            this.apps = apps;
            this.layoutId = layoutId;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // A recycled row is reused, since every row has the same layout.
            if (row == null) {
                row = getLayoutInflater().inflate(layoutId, parent, false);
            }
            ((TextView) row.findViewById(R.id.alert_app_name)).setText(((ResolveInfo) apps[position]).activityInfo.applicationInfo
                    .loadLabel(activity.getPackageManager()).toString());
            ((ImageView) row.findViewById(R.id.alert_app_img))
                    .setImageDrawable(((ResolveInfo) apps[position]).activityInfo.applicationInfo.loadIcon(activity.getPackageManager()));
            return row;
        }

    }


    /**
     * Holds the free-app rows. Its invariant is that loadingItem stays the last element until
     * removeLoading, so every insert removes it, appends the new row and appends it again.
     */
    class FreeAppsAdapter extends BaseAdapter {

        private LinkedList<FreeApp> items = new LinkedList<FreeApp>();
        private FreeApp loadingItem = new FreeApp();
        private View progressView;

        public FreeAppsAdapter() {
            super();
            // The placeholder is there from the start, so the list shows a progress row while
            // LoadFreeAppsTask runs.
            items.add(loadingItem);
            loadingItem.isLoading = true;
        }



        public int getCount() {
            return items != null ? items.size() : 0;
        }

        public FreeApp getItem(int position) {
            return (items != null) ? items.get(position) : null;
        }

        public long getItemId(int position) {
            return (items != null) ? position : -1;
        }

        /**
         * Example: [L] becomes [A, L], then [A, B, L]; the row always lands just before the
         * placeholder.
         */
        public void addItem(String name, String desc, String link, int resId) {
            items.removeLast();
            items.addLast(new FreeApp(name, desc, link, resId));
            items.addLast(loadingItem);
            notifyDataSetChanged();
        }

        public void replaceLoading(FreeApp freeApp) {
            items.removeLast();
            items.addLast(freeApp);
            items.addLast(loadingItem);
            notifyDataSetChanged();
        }

        /**
         * Removes whatever is last, which by the invariant is the placeholder; this is called
         * once, from onPostExecute.
         */
        public void removeLoading() {
            items.removeLast();
            notifyDataSetChanged();
        }

        /**
         * Inflates a new row on every call without reusing convertView. The loading placeholder
         * gets the progress layout, and each real app gets the list-element layout with a click
         * handler.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = null;
            final FreeApp app = getItem(position);
            if (app.isLoading) {
                row = getLayoutInflater().inflate(R.layout.applib_alert_progress_element , parent, false);
                progressView = row;
            } else {
                row = getLayoutInflater().inflate(R.layout.applib_free_apps_list_element, parent, false);
                ((TextView) row.findViewById(R.id.applib_free_apps_appname1)).setText(app.name);
                ((TextView) row.findViewById(R.id.applib_free_apps_desc1)).setText(app.description);
                // Items with a bitmap show it; the others show iconRes. Both branches attach the
                // same click behavior.
                if (app.image != null) {
                    ((ImageView) row.findViewById(R.id.applib_free_apps_img1)).setImageBitmap(app.image);
                    row.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            // When online, the event is logged and leftByUser is set before the
                            // link opens, so onStop won't count the exit as "button home". The
                            // install verifier starts right after the intent is sent. The item is
                            // looked up by position at click time.
                            if (AppUtils.isOnline(AlertActivity.this)) {
                                if (tracker != null) {
                                    reportFreeAppEvent(getAppsForYouMethod(),"CLICK_WHEN_ONLINE","" + items.get(position).getId());
                                    tracker.logEvent("Apps4You", "click_app_online", items.get(position).getId() + "", 1);
                                }
                                leftByUser = true;
                                Intent featureIntent = new Intent(Intent.ACTION_VIEW);
                                featureIntent.setData(Uri.parse((items.get(position).link)));
                                startActivity(featureIntent);
                                A4UInstallVerifier.startVerification(AlertActivity.this, items.get(position).getId(), "METHOD_A4U");

                            } else {
                                // When offline, only the offline click is logged and an offline
                                // alert is shown; the activity stays open.
                                if (tracker != null) {
                                    reportFreeAppEvent(getAppsForYouMethod(),"CLICK_WHEN_OFFLINE","" + items.get(position).getId());
                                    tracker.logEvent("Apps4You", "click_app_offline", items.get(position).getId() + "", 1);
                                }
                                AppUtils.showOfflineAlert(AlertActivity.this);
                            }
                        }
                    });
                } else {
                    ((ImageView) row.findViewById(R.id.applib_free_apps_img1)).setImageResource(app.iconRes);
                    // Same behavior as the bitmap branch: launch the link and start install
                    // verification when online, or show the offline alert.
                    row.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            if (AppUtils.isOnline(AlertActivity.this)) {
                                if (tracker != null) {
                                    reportFreeAppEvent(getAppsForYouMethod(),"CLICK_WHEN_ONLINE","" + items.get(position).getId());
                                    tracker.logEvent("Apps4You", "click_app_online", items.get(position).getId() + "", 1);
                                }
                                leftByUser = true;
                                Intent featureIntent = new Intent(Intent.ACTION_VIEW);
                                featureIntent.setData(Uri.parse((items.get(position).link)));
                                startActivity(featureIntent);
                                A4UInstallVerifier.startVerification(AlertActivity.this, items.get(position).getId(), "METHOD_A4U");

                            } else {
                                if (tracker != null) {
                                    reportFreeAppEvent(getAppsForYouMethod(),"CLICK_WHEN_OFFLINE","" + items.get(position).getId());
                                    tracker.logEvent("Apps4You", "click_app_offline", items.get(position).getId() + "", 1);
                                }
                                AppUtils.showOfflineAlert(AlertActivity.this);
                            }
                        }
                    });
                }
            }
            return row;

        }

    }

    @Override
    public void onBackPressed() {
        if (alertType == 10) {
            if (tracker != null) {
                tracker.logEvent("Apps4You", "click_other", "button back", 1);
                leftByUser = true;
            }
        }
        finishOnExit = false;
        finish();
    }
    
    // -5 means the method has not been read from the preferences yet
    private int appsForYouMethod = -5;
    /**
     * Reports nothing unless the feature bit is set and a non-negative method is stored. When the
     * ids didn't come from preferences, method 11 replaces the stored one; for example, stored
     * method 3 with loadedFromPrefs false is reported as 11.
     */
    private void reportFreeAppEvent(int method, String action,String label){
        if(!hasFeature()||getAppsForYouMethod()<0) return;
        if(tracker!=null) tracker.logRecommendation(loadedFromPrefs ? method : 11, action, label, 1);
        A4UHelper.reportEvent(AlertActivity.this,!loadedFromPrefs ? 11 : method, action, label);
    }

    /**
     * Reads "APPSFORYOUMETHOD" once and caches it; a missing value becomes -1, which makes
     * reportFreeAppEvent skip reporting.
     */
    private int getAppsForYouMethod() {
        if (appsForYouMethod == -5)
            appsForYouMethod = getPrefs().getInt("APPSFORYOUMETHOD", -1);
        return appsForYouMethod;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.applib_alert_activity );
        alertType = getIntent().getExtras().getByte("TYPE");
        finishOnExit = true;
        showType(alertType);
    }

    private void showType(byte type) {
        // Maps TYPE to a screen; any other value, such as 2 or 3, finishes at once.
        switch (type) {
        case 0:
            showRateUs();
            break;
        case 5:
            showUpdateGooglePlay(true);
            break;
        case 4:
            showUpdateGooglePlay(false);
            break;
        case 1:
            showRemoveAds();
            break;
        case 6:
            showShareList();
            break;
        case 7:
            showShareText();
            break;
        case 8:
            showOfflineMessage();
            break;
        case 9:
            showRateThanks();
            break;
        case 10:
            showFreeApps();
            break;
        default:
            finish();
            break;
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("Parrent", "onDestroy");
        if (alertType != 8 && alertType != 5) {
            AppUtils.setAlertState((byte) 127);
        }
        if (finishOnExit)
            AppUtils.cleanUp();
        super.onDestroy();
    }

    /**
     * On the free-apps screen the power key always marks a user exit, and it is logged when a
     * tracker exists.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (alertType == 10) {
            if (keyCode == KeyEvent.KEYCODE_POWER) {
                // BUTTON POWER
                if (tracker != null)
                    tracker.logEvent("Apps4You","click_other", "button power", 1);
                leftByUser = true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        Log.i("Parrent", "onPause");
        if (finishOnExit)
            AppUtils.cleanUp();
        super.onPause();
    }

    @Override
    protected void onResume() {
        leftByUser = false;
        if (!AppUtils.isInitialized(this)) {
            AppUtils.initialize(this);
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (AppUtils.isAnalyticsEnabled(this, true)) {
            tracker = AnalyticsTracker.getInstance(this);
        }
    }

    @Override
    protected void onStop() {
        if (finishOnExit)
            AppUtils.cleanUp();
        if (alertType == 10) {
            if (!leftByUser) {
                if (tracker != null) {
                    tracker.logEvent("Apps4You", "click_other", "button home", 1);
                }
            }
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            if (finishOnExit) {
                AppUtils.cleanUp();
                sendBroadcast(new Intent("you_should_stop_sound"));
            }
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /*
     * pokazuje liste polecanych aplikacji
     */

    private void showFreeApps() {
        // The fallback arrays, app count and type are stored in fields before the task starts,
        // because doInBackground reads them from its own thread.
        Log.d("OnBackTest", "onBackPresed - a4u - activity - step start layout");
        Bundle extra = getIntent().getExtras();
        freeAppIcons = extra.getIntArray("free_apps_icns");
        freeAppTitles = extra.getStringArray("free_apps_titls");
        freeAppDescriptions = extra.getStringArray("free_apps_descr");
        freeAppLinks = extra.getStringArray("free_apps_links");
        appsCount = A4UCatalog.getAppCount(this);
        freeAppType = extra.getByte("free_apps_app_type");
        findViewById(R.id.applib_alert_close_button).setVisibility(View.VISIBLE);
        findViewById(R.id.alert_applib_exa_label).setVisibility(View.INVISIBLE);
        findViewById(R.id.alert_applib_title_icon).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.alert_applib_title_label))
                .setText(R.string.applib_alert_free_apps_title);
        RelativeLayout contentLayout = findViewById(R.id.applib_alert_content);
        getLayoutInflater().inflate(R.layout.applib_content_free_apps , contentLayout, true);
        FreeAppsAdapter adapter = new FreeAppsAdapter();
        // The adapter is attached to the list before the task runs, so the placeholder row shows
        // straight away.
        LoadFreeAppsTask loadFreeAppsTask = new LoadFreeAppsTask(adapter, appsCount);
        ((ListView) findViewById(R.id.applib_free_apps_list_view)).setAdapter(adapter);
        findViewById(R.id.alert_applib_exa_label2).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppUtils.isOnline(AlertActivity.this)) {
                    leftByUser = true;
                    if (tracker != null)
                        tracker.logEvent("Apps4You","click_other", "OtherApps", 1);
                    // Type 1 opens the samsungapps seller page as a new, cleared-top task; any
                    // other type opens a market search by publisher.
                    if (freeAppType == 1) {
                        Intent find_apps = new Intent();
                        find_apps.setData(Uri.parse("samsungapps://SellerDetail/SELLER_ID"));
                        find_apps.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(find_apps);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://search?q=pub:Sample+Studio"));
                        startActivity(intent);

                    }
                } else {
                    AppUtils.showOfflineAlert(AlertActivity.this);
                }

            }
        });
        findViewById(R.id.applib_alert_close_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tracker != null) {
                    tracker.logEvent("Apps4You", "click_other", "button \"X\"", 1);
                }
                leftByUser = true;
                // A4UCLOSING is broadcast before finishing; finishOnExit stays true, so cleanup
                // still runs.
                sendBroadcast(new Intent("com.rennenia.applib.activity.AlertActivity.A4UCLOSING"));
                finish();
            }
        });
        Log.d("OnBackTest", "onBackPresed - a4u - activity - layout done");
        Log.d("OnBackTest", "onBackPresed - a4u - activity - start async loading");
        // Started last, once every field the task reads has been set.
        loadFreeAppsTask.execute();
    }

    /*
     * pokazuje ekran z prosba o aktualizacje uslug Google Play
     */
    private void showUpdateGooglePlay(final boolean isForced) {
        ((ImageView) findViewById(R.id.alert_applib_title_icon)).setImageResource(R.drawable.google_play_logo);
        // Reuses the rating layout and relabels its three buttons. isForced (type 5) picks the
        // firm message, and type 4 picks the soft one.
        findViewById(R.id.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
        String message;
        if (isForced) {
            message = getString(R.string.applib_alert_update_google_play);
        } else {
            message = getString(R.string.applib_alert_update_google_play_soft);
        }
        findViewById(R.id.alert_applib_title_label).setVisibility(View.INVISIBLE);
        findViewById(R.id.applib_alert_close_button).setVisibility(View.INVISIBLE);
        RelativeLayout contentLayout = findViewById(R.id.applib_alert_content);
        View v = getLayoutInflater().inflate(R.layout.applib_content_rate_us , contentLayout, true);

        ((TextView) v.findViewById(R.id.applib_rateus_message)).setText(message);
        Button positiveButton = v.findViewById(R.id.applib_rateus_button);
        positiveButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // When online, opens the Play Store page for the Google Play services package and
                // finishes with cleanup still enabled.
                if (AppUtils.isOnline(AlertActivity.this)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.google.android.gms"));
                    startActivity(intent);
                    finish();
                } else {
                    AppUtils.showOfflineAlert(AlertActivity.this);
                }
            }
        });
        positiveButton.setText(getText(R.string.applib_positive_button));

        Button neutralButton = v.findViewById(R.id.applib_rateus_later);

        // Dismisses without cleanup and without changing the update flag.
        neutralButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                finishOnExit = false;
                finish();
            }
        });

        neutralButton.setText(getText(R.string.applib_neutral_button));

        Button negativeButton = v.findViewById(R.id.applib_rateus_no);
        negativeButton.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // Clears the GOOGLE_PLAY_UPDATE flag before dismissing without cleanup.
                AppUtils.setFlag(AlertActivity.this, PrefKey.GOOGLE_PLAY_UPDATE, false);
                finishOnExit = false;
                finish();
            }
        });
        negativeButton.setText(getText(R.string.applib_negative_button));
    }

    /*
     * pokazuje ekran z prosba o ocene programu
     */
    private void showRateUs() {
        // An icon extra of -1, or no icon extra at all, hides the title icon. The link is read
        // here and opened by the rate button.
        int iconId = getIntent().getExtras().getInt(RATE_US_ICON_EXTRA,-1);
        finishAfter = getIntent().getBooleanExtra(FINISH_AFTER_EXTRA, true);
        final String link = getIntent().getExtras().getString(RATE_US_LINK_EXTRA);
        if (iconId != -1)
            ((ImageView) findViewById(R.id.alert_applib_title_icon)).setImageResource(iconId);
        else
            findViewById(R.id.alert_applib_title_icon).setVisibility(View.GONE);

        findViewById(R.id.alert_applib_exa_label).setVisibility(View.INVISIBLE);
        findViewById(R.id.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.alert_applib_title_label)).setText(R.string.applib_rate_us_title);
        findViewById(R.id.applib_alert_close_button).setVisibility(View.INVISIBLE);
        RelativeLayout contentLayout = findViewById(R.id.applib_alert_content);
        View v = getLayoutInflater().inflate(R.layout.applib_content_rate_us , contentLayout, true);
        v.findViewById(R.id.applib_rateus_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rating state 1 is saved and RATE_US_CLICKED is broadcast before the link opens;
                // when offline, only an alert is shown and nothing is saved.
                if (AppUtils.isOnline(AlertActivity.this)) {
                    AppUtils.setRateUsState(AlertActivity.this, 1);
                    sendBroadcast(new Intent("RATE_US_CLICKED"));
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(link));
                    startActivity(i);
                    finish();
                } else {
                    AppUtils.showOfflineAlert(AlertActivity.this);
                }
            }
        });
        v.findViewById(R.id.applib_rateus_later).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // "Later" saves rating state 0. finishAfter then decides both the FINISH_REQUEST
                // broadcast and whether cleanup runs on exit.
                AppUtils.setRateUsState(AlertActivity.this, 0);
                if (finishAfter)
                    sendBroadcast(new Intent("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST"));
                finishOnExit = finishAfter;
                finish();
            }
        });
        v.findViewById(R.id.applib_rateus_no).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When online, "no" is recorded like a rating (state 1 plus RATE_US_CLICKED) and
                // hands over to a new type-9 thank-you screen that carries finishAfter.
                // finishOnExit is cleared so this instance skips cleanup while the next one takes
                // over.
                if (AppUtils.isOnline(AlertActivity.this)) {
                    AppUtils.setRateUsState(AlertActivity.this, 1);
                    sendBroadcast(new Intent("RATE_US_CLICKED"));
                    finishOnExit = false;
                    startActivity(new Intent(AlertActivity.this, AlertActivity.class)
                            .putExtra("TYPE", (byte) 9).putExtra(FINISH_AFTER_EXTRA, finishAfter));
                    finish();
                } else {
                    AppUtils.showOfflineAlert(AlertActivity.this);
                }
            }
        });

    }

    /*
     * pokazuje galeczke z podziekowaniem i linkiem do ankiety
     */
    private void showRateThanks() {
        // Reuses the offline layout with its own message: the negative button closes, and the
        // positive button opens a survey form in the browser before closing.
        findViewById(R.id.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
        findViewById(R.id.alert_applib_exa_label).setVisibility(View.VISIBLE);
        findViewById(R.id.alert_applib_title_icon).setVisibility(View.GONE);
        findViewById(R.id.applib_alert_close_button).setVisibility(View.GONE);
        finishAfter = getIntent().getBooleanExtra(FINISH_AFTER_EXTRA, true);

        ((TextView) findViewById(R.id.alert_applib_title_label)).setText(R.string.applib_rate_us_thanks);
        RelativeLayout contentLayout = findViewById(R.id.applib_alert_content);
        View v = getLayoutInflater().inflate(R.layout.applib_content_you_are_offline , contentLayout, true);
        TextView msg = ((TextView) v.findViewById(R.id.applib_alert_offline_message));
        msg.setText(R.string.applib_rate_us_thanks_msg);
        msg.setTextColor(Color.rgb(128, 12, 137));
        v.findViewById(R.id.applib_alert_offline_negative_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // As in the rating screen, finishAfter controls the FINISH_REQUEST broadcast and
                // whether cleanup runs.
                if (finishAfter)
                    sendBroadcast(new Intent("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST"));
                finishOnExit = finishAfter;
                finish();
            }
        });

        v.findViewById(R.id.applib_alert_offline_positive_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/a/sample.example/spreadsheet/viewform?usp=drive_web&formkey=FORM_KEY#gid=0"));
                startActivity(i);
                if (finishAfter)
                    sendBroadcast(new Intent("com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST"));
                finishOnExit = finishAfter;
                finish();
            }
        });

    }

    /*
     * pokazuje ekran informujacy, ze jestem offline
     */
    private void showOfflineMessage() {
        // Both the close button and the negative button dismiss without cleanup.
        findViewById(R.id.alert_applib_exa_label).setVisibility(View.INVISIBLE);
        findViewById(R.id.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
        findViewById(R.id.alert_applib_title_icon).setVisibility(View.GONE);

        findViewById(R.id.applib_alert_close_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishOnExit = false;
                finish();
            }
        });
        ((TextView) findViewById(R.id.alert_applib_title_label)).
                setText(R.string.applib_alert_offline_title);
        RelativeLayout contentLayout = findViewById(R.id.applib_alert_content);
        View v = getLayoutInflater().inflate(R.layout.applib_content_you_are_offline, contentLayout, true);
        v.findViewById(R.id.applib_alert_offline_positive_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // If no wireless-settings screen exists, the exception is ignored and the activity
                // still finishes, with cleanup still enabled.
                try {
                    startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
                } catch (ActivityNotFoundException e) {

                }
                finish();
            }
        });
        v.findViewById(R.id.applib_alert_offline_negative_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishOnExit = false;
                finish();
            }
        });
    }

    /*
     * pokazuje ekran umozliwiajadzy podzielenie sie linkiem ze znejomymi
     */
    private void showShareList() {
        // Fills a list with every activity that handles text/plain ACTION_SEND. A picked app gets
        // text built from the app name and each store link that isn't "nolink".
        findViewById(R.id.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
        findViewById(R.id.applib_alert_close_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.alert_applib_title_icon).setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        appName = extras.getString("share_app_name");
        googlePlayLink = extras.getString("share_google_app_link");
        if (googlePlayLink == null)
            googlePlayLink = "nolink";
        samsungAppsLink = extras.getString("share_samsung_app_link");
        if (samsungAppsLink == null)
            samsungAppsLink = "nolink";
        appStoreLink = extras.getString("share_appstore_app_link");
        if (appStoreLink == null)
            appStoreLink = "nolink";
        windowsPhoneLink = extras.getString("share_windowsphone_link");
        if (windowsPhoneLink == null)
            windowsPhoneLink = "nolink";

        ((TextView) findViewById(R.id.alert_applib_title_label)).setText(getString(R.string.applib_share_alert_title));
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        contentLayout = findViewById(R.id.applib_alert_content);

        final ListView lv = new ListView(this);
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lv.setDivider(null);
        lv.setCacheColorHint(Color.argb(0, 0, 0, 0));
        lv.setLayoutParams(relParams);
        contentLayout.addView(lv);
        // The list comes from the query intent, but the intent sent on a pick is built fresh in
        // the click handler.
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(emailIntent, 0);

        final ShareAppAdapter adapter = new ShareAppAdapter(this,R.layout.applib_share_list_element, resInfo.toArray());
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                ResolveInfo res = (ResolveInfo) adapter.getItem(position);
                String packageName = res.activityInfo.packageName;
                // Packages whose names contain "android.gm" or "mail" get an HTML body with linked
                // store lines plus a subject, and all others get plain text. For example, with
                // only googlePlayLink set, the mail body carries one "Google Play:" line.
                if (packageName.contains("android.gm") || packageName.contains("mail")) {
                    i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getString(R.string.applib_share_mail_part1)
                            + (googlePlayLink.equals("nolink") ? "" : ("<br />Google Play: <a href=\"" + googlePlayLink + "\">"
                                    + googlePlayLink + "</a>")) + (samsungAppsLink.equals("nolink") ? "" : ("<br />Samsung Apps: <a href=\""
                                    + samsungAppsLink + "\">" + samsungAppsLink + "</a>"))
                            + (appStoreLink.equals("nolink") ? "" : ("<br />AppStore: <a href=\"" + appStoreLink + "\">" + appStoreLink + "</a>"))
                            + (windowsPhoneLink.equals("nolink") ? "" : ("<br />Windows Phone: <a href=\"" + windowsPhoneLink + "\">"
                                    + windowsPhoneLink + "</a>")) + "<br />" + getString(R.string.applib_share_check_it_now)));
                    i.putExtra(Intent.EXTRA_SUBJECT, appName + getString(R.string.applib_share_subject));

                } else {
                    i.putExtra(Intent.EXTRA_TEXT, getString(R.string.applib_share_other_part1) + " " + appName
                            + getString(R.string.applib_share_other_part2)
                            + (googlePlayLink.equals("nolink") ? "" : ("\nGoogle Play: " + googlePlayLink + "\n"))
                            + (samsungAppsLink.equals("nolink") ? "" : ("\nSamsung Apps: " + samsungAppsLink + "\n"))
                            + (appStoreLink.equals("nolink") ? "" : ("\nAppStore: " + appStoreLink + "\n"))
                            + (windowsPhoneLink.equals("nolink") ? "" : ("\nWindows Phone: " + windowsPhoneLink + "\n")) + "\n"
                            + getString(R.string.applib_share_check_it_now));
                }
                // SHARE_SELECTED is broadcast before the chosen app opens.
                sendBroadcast(new Intent("SHARE_SELECTED"));
                // The intent names the chosen activity explicitly, so it goes straight to that app
                // with no chooser.
                i.setClassName(res.activityInfo.packageName, res.activityInfo.name);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Same picker as showShareList, but the text comes from extras. A null "share_title" keeps the
     * layout's default title.
     */
    private void showShareText() {
        findViewById(R.id.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
        findViewById(R.id.applib_alert_close_button).setVisibility(View.INVISIBLE);
        findViewById(R.id.alert_applib_title_icon).setVisibility(View.GONE);
        findViewById(R.id.alert_applib_exa_label).setVisibility(View.GONE);
        Bundle extras = getIntent().getExtras();
        shareTitle = extras.getString("share_title");

        if (shareTitle != null) {
            ((TextView) findViewById(R.id.alert_applib_title_label)).setText(shareTitle);
        }
        // Index 0 is the empty fallback subject for mail apps that lack "mail_title".
        shareTexts = new String[] { "", extras.getString("def_msg"), extras.getString("mail_title"), extras.getString("mail_msg") };
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        contentLayout = findViewById(R.id.applib_alert_content);
        final ListView lv = new ListView(this);
        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lv.setDivider(null);
        lv.setCacheColorHint(Color.argb(0, 0, 0, 0));
        lv.setLayoutParams(relParams);
        contentLayout.addView(lv);
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(emailIntent, 0);

        final ShareAppAdapter adapter = new ShareAppAdapter(this, R.layout.applib_share_list_element, resInfo.toArray());
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                ResolveInfo res = (ResolveInfo) adapter.getItem(position);
                String packageName = res.activityInfo.packageName;
                String title[] = new String[2];
                // Mail-like packages get subject mail_title, or "" when it is absent, and a body
                // of mail_msg, or def_msg when it is absent, parsed as HTML. Other apps get
                // def_msg as plain text with no subject.
                if (packageName.contains("android.gm") || packageName.contains("mail")) {
                    title[0] = (shareTexts[2] == null) ? shareTexts[0] : shareTexts[2];
                    title[1] = (shareTexts[3] == null) ? shareTexts[1] : shareTexts[3];
                    i.putExtra(Intent.EXTRA_SUBJECT, title[0]);
                    i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(title[1]));
                } else {
                    title[1] = shareTexts[1];
                    i.putExtra(Intent.EXTRA_TEXT, title[1]);
                }
                sendBroadcast(new Intent("SHARE_SELECTED"));
                i.setClassName(res.activityInfo.packageName, res.activityInfo.name);
                startActivity(i);
                finish();
            }
        });
    }

    /*
     * pokazuje okno umozliwdiajade zakup pelnej wersji apki
     */
    private void showRemoveAds() {
        // The close button dismisses without cleanup.
        findViewById(R.id.alert_applib_exa_label).setVisibility(View.INVISIBLE);
        findViewById(R.id.alert_applib_exa_label2).setVisibility(View.INVISIBLE);
        findViewById(R.id.applib_alert_close_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finishOnExit = false;
                finish();
            }
        });

        ((ImageView) findViewById(R.id.alert_applib_title_icon)).setImageResource(R.drawable.no_ads);
        ((TextView) findViewById(R.id.alert_applib_title_label)).setText(R.string.applib_remove_ads_title);
        RelativeLayout contentLayout = findViewById(R.id.applib_alert_content);
        View v = getLayoutInflater().inflate(R.layout.applib_content_remove_ads , contentLayout, true);

        v.findViewById(R.id.alert_buy_button).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // finishOnExit is cleared before the online check, so when offline the alert shows
                // and the screen stays open with cleanup already disabled. When online, the alert
                // state is reset to 127 and BUY_ADBLOCK is broadcast before finishing.
                finishOnExit = false;
                if (AppUtils.isOnline(AlertActivity.this)) {
                    AppUtils.setAlertState((byte) 127);
                    sendBroadcast(new Intent("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK"));
                    finish();
                } else {
                    AppUtils.showOfflineAlert(AlertActivity.this);
                }
            }
        });
    }

}
