package com.rennenia.applib.a4u;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import app.config.AppUtils;

import core.app.lib.net.NetworkUtils;

/**
 * Fetches the A4U config from the server, stores it in the library preferences (the keys the
 * activities read: Feat, UpdateDelay, AutoRecomTimeout, APPSFORYOUMETHOD; and the catalog, units
 * and front ads that {@link A4UHelper} reads), then broadcasts "a4u_config_updated". A failed
 * fetch or a reply that is no config changes nothing and broadcasts nothing.
 */
public class A4uUpdateTask extends AsyncTask<Context, Void, Boolean> {

    private static volatile boolean running;
    private final byte adMode;
    private Context context;

    public A4uUpdateTask(byte adMode) {
        this.adMode = adMode;
    }

    /**
     * True from execute until the task has finished.
     */
    public static boolean isRunning() {
        return running;
    }

    @Override
    protected void onPreExecute() {
        running = true;
    }

    @Override
    protected Boolean doInBackground(Context... params) {
        context = params[0];
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("package", context.getPackageName());
        form.put("mode", "" + adMode);
        form.put("lang", context.getResources().getConfiguration().locale.getLanguage().toUpperCase());
        byte[] reply = A4UHelper.readAll(NetworkUtils.sendRequest("https://api.example/mobile/a4u_config.php",
                A4UHelper.USER_AGENT, form));
        if (reply == null) {
            return false;
        }
        try {
            store(new JSONObject(new String(reply, "UTF-8")));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void store(JSONObject config) throws JSONException {
        JSONArray apps = config.getJSONArray("apps");
        int appId = config.getInt("appId");
        SharedPreferences.Editor editor = AppUtils.getPreferences(context).edit();
        editor.putString(A4UCatalog.CATALOG, apps.toString());
        editor.putInt(A4UCatalog.APP_ID, appId);
        editor.putInt(A4UCatalog.APP_COUNT, config.optInt("appCount", 2));
        editor.putString(A4UHelper.FRONT + (appId + A4UHelper.FRONT_OFFSET), config.optJSONObject("front") == null ? "{}"
                : config.getJSONObject("front").toString());
        if (config.has("banner")) {
            editor.putString(A4UHelper.BANNER_UNITS, config.getJSONArray("banner").toString());
        }
        if (config.has("interstitial")) {
            editor.putString(A4UHelper.INTERSTITIAL_UNITS, config.getJSONArray("interstitial").toString());
        }
        if (config.has("Feat")) {
            editor.putInt("Feat", config.getInt("Feat"));
        }
        if (config.has("UpdateDelay")) {
            editor.putLong("UpdateDelay", config.getLong("UpdateDelay"));
        }
        if (config.has("AutoRecomTimeout")) {
            editor.putLong("AutoRecomTimeout", config.getLong("AutoRecomTimeout"));
        }
        if (config.has("APPSFORYOUMETHOD")) {
            editor.putInt("APPSFORYOUMETHOD", config.getInt("APPSFORYOUMETHOD"));
        }
        editor.commit();
    }

    @Override
    protected void onPostExecute(Boolean stored) {
        running = false;
        if (stored) {
            // The activities register the receiver as not exported, so the intent names this app.
            Intent intent = new Intent("a4u_config_updated");
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }

    @Override
    protected void onCancelled(Boolean stored) {
        running = false;
    }
}
