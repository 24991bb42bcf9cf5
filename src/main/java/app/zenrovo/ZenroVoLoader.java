package app.zenrovo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import app.config.AppLibConfig;
import app.config.AppUtils;

import com.rennenia.applib.a4u.A4UCatalog;
import com.rennenia.applib.a4u.A4UHelper;

import java.util.List;

/**
 * This AsyncTask loads a FrontApps4You ad for an application that is not
 * installed yet and passes a dialog for it to {@link #onAdReady(ZenroVoDialog, boolean)
 * onAdReady}.
 */
public abstract class ZenroVoLoader extends AsyncTask<Void, Void, ZenroVoAd> {
    private Context context;
    private boolean showDialog;
    private SharedPreferences prefs;

    /**
     * @param showDialog - defines if front ad will show immediately or not
     */
    public ZenroVoLoader(Context context, boolean showDialog) {
        super();
        this.context = context;
        this.showDialog = showDialog;
    }

    @Override
    protected ZenroVoAd doInBackground(Void... params) {

        // Remote catalog ids are offset by 4096 here, and each id returned by getZenroVoIds gets
        // the same offset before lookup.
        int appKey = A4UCatalog.getAppId(context) + 4096;
        // Uses the first two characters of the locale string, upper-cased, e.g. "en_US" gives
        // "EN"; a locale string shorter than two characters throws.
        String countryCode = context.getResources().getConfiguration().locale.toString().substring(0, 2).toUpperCase();
        // Resumes the round-robin where the previous run stopped, so successive runs show
        // different apps.
        int index = getPrefs().getInt("last_fa4u_index", 0);

        int[] ids = A4UHelper.getZenroVoIds(context, appKey, countryCode);
        List<ApplicationInfo> list = AppUtils.getInstalledApplications(context, PackageManager.GET_META_DATA);
        ZenroVoAd ad;
        if (ids != null && ids.length > 0) {
            // Visits each remote id at most once per run, starting at the saved index and wrapping
            // to 0 past the end.
            for (int i = 0; i < ids.length; i++) {
                if (index >= ids.length) {
                    index = 0;
                }
                int appId = ids[index] + 4096;
                ad = A4UHelper.getZenroVoAd(context, appId);
                index++;
                // The advanced index is saved before the install check, so a skipped installed app
                // also moves the rotation on.
                getPrefs().edit().putInt("last_fa4u_index", index).commit();
                if (isNotInstalled(list, ad)) {
                    return ad;
                }
            }
        }
        // Falls back to the ad configured in local resources when no remote id yields an
        // uninstalled app.
        ad = AppLibConfig.getInstance(context).loadZenroVoAd(context);
        if (isNotInstalled(list, ad)) {
            return ad;
        }
        // Null means nothing to show; onPostExecute then never calls onAdReady.
        return null;
    }

    @Override
    protected void onPostExecute(ZenroVoAd ad) {
        // Runs on the UI thread, so the dialog is built here and not in doInBackground.
        if (ad != null) {
            onAdReady(new ZenroVoDialog(context, ad), showDialog);
        }
        super.onPostExecute(ad);
    }

    /**
     * Should be overriden to handle sucessfully loaded FrontApps4You
     * configuration.
     *
     * @param dialog     - initialised ad dialog
     * @param showDialog - flag that defines if the dialog should be shown
     *                   immediately
     */
    public abstract void onAdReady(ZenroVoDialog dialog, boolean showDialog);

    /**
     * Lazily fetched once and reused for the lifetime of this task.
     */
    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = AppUtils.getPreferences(context);
        }
        return prefs;
    }

    /**
     * Null ads count as installed so callers can treat them the same as unusable ones; matching is
     * by exact package name.
     */
    private boolean isNotInstalled(List<ApplicationInfo> list, ZenroVoAd ad) {
        if (ad == null) {
            return false;
        }
        for (ApplicationInfo info : list) {
            if (info.packageName.equals(ad.getPackageName())) {
                return false;
            }
        }
        return true;
    }
}
