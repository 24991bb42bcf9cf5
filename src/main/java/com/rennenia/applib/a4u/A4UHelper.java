package com.rennenia.applib.a4u;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import app.config.AppUtils;
import app.zenrovo.ZenroVoAd;

import core.app.lib.net.NetworkUtils;

/**
 * Answers from the A4U config that {@link A4uUpdateTask} stored: the apps to show, their details
 * and icons, front ads and ad units. With no config stored the answers are empty (or null for the
 * ad units), so the callers fall back to their local resources. The methods that fetch icons do
 * network work and must run off the UI thread.
 */
public class A4UHelper {

    /** Banner and interstitial units: JSON arrays of {network, unitId, timeout}. */
    static final String BANNER_UNITS = "a4u_banner_units";
    static final String INTERSTITIAL_UNITS = "a4u_interstitial_units";
    /**
     * Front-ad ids per country, stored under this prefix and the app key, which is this app's
     * catalog id + {@link #FRONT_OFFSET} (the key ZenroVoLoader asks with).
     */
    static final String FRONT = "a4u_front_";
    /** ZenroVoLoader adds this to the app key and to each front-ad id. */
    static final int FRONT_OFFSET = 4096;

    static final String USER_AGENT = "APPLIB/APPS 4 YOU";

    public static AdUnit[] getBannerUnits(Context context) {
        return getUnits(context, BANNER_UNITS, "BA");
    }

    public static AdUnit[] getInterstitialUnits(Context context) {
        return getUnits(context, INTERSTITIAL_UNITS, "IN");
    }

    private static AdUnit[] getUnits(Context context, String key, String type) {
        String stored = AppUtils.getPreferences(context).getString(key, null);
        if (stored == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(stored);
            AdUnit[] units = new AdUnit[array.length()];
            for (int i = 0; i < units.length; i++) {
                JSONObject unit = array.getJSONObject(i);
                units[i] = new AdUnit(unit.getString("network"), type, unit.getString("unitId"),
                        unit.optLong("timeout", 10000L));
            }
            return units;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Ids of the catalog apps to show, in catalog order: this app and apps with no name in the
     * language (nor in "EN") are left out.
     *
     * @param count - at most this many ids
     */
    public static int[] getAppIds(Context context, int count, String lang) {
        JSONArray apps = A4UCatalog.getApps(context);
        int self = A4UCatalog.getAppId(context);
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < apps.length() && ids.size() < count; i++) {
            JSONObject app = apps.optJSONObject(i);
            if (app != null && app.optInt("id") != self && text(app, "name", lang) != null) {
                ids.add(app.optInt("id"));
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /**
     * True when every id is in the catalog.
     */
    public static boolean areAppsAvailable(Context context, int[] ids) {
        JSONArray apps = A4UCatalog.getApps(context);
        for (int id : ids) {
            if (find(apps, id) == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * The catalog app with its texts in the language and its store link, its icon fetched from
     * the server; null for an id missing from the catalog. Runs off the UI thread.
     *
     * @param storeType - 0 Google Play, 1 Samsung, 2 Amazon (falls back to the Google Play link)
     */
    public static FreeApp getFreeApp(Context context, int id, byte storeType, String lang) {
        JSONObject app = find(A4UCatalog.getApps(context), id);
        if (app == null) {
            return null;
        }
        FreeApp freeApp = new FreeApp();
        freeApp.id = id;
        freeApp.name = text(app, "name", lang);
        freeApp.description = text(app, "description", lang);
        freeApp.link = link(app, storeType);
        freeApp.image = fetchIcon(app.optString("icon", null));
        return freeApp;
    }

    /**
     * Package names of the ids found in the catalog, in the order of the ids.
     */
    public static ArrayList<String> getPackageNames(Context context, int[] ids) {
        JSONArray apps = A4UCatalog.getApps(context);
        ArrayList<String> names = new ArrayList<String>();
        for (int id : ids) {
            JSONObject app = find(apps, id);
            if (app != null) {
                names.add(app.optString("package"));
            }
        }
        return names;
    }

    /**
     * Catalog id of the package; -1 when it is not in the catalog.
     */
    public static int getAppId(Context context, String packageName) {
        JSONArray apps = A4UCatalog.getApps(context);
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            if (app != null && app.optString("package").equals(packageName)) {
                return app.optInt("id");
            }
        }
        return -1;
    }

    /**
     * Posts the event (this package, method, action, label) to the A4U server on a background
     * thread.
     */
    public static void reportEvent(Context context, int method, String action, String label) {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("package", context.getPackageName());
        params.put("method", "" + method);
        params.put("action", action);
        params.put("label", label);
        new Thread(new Runnable() {

            @Override
            public void run() {
                InputStream reply = NetworkUtils.sendRequest("https://api.example/mobile/a4u_event.php", USER_AGENT, params);
                readAll(reply);
            }
        }).start();
    }

    /**
     * Front-ad ids for the country, stored under the app key (this app's id + 4096); empty when
     * none.
     */
    public static int[] getZenroVoIds(Context context, int appKey, String country) {
        String stored = AppUtils.getPreferences(context).getString(FRONT + appKey, "{}");
        try {
            JSONArray array = new JSONObject(stored).optJSONArray(country);
            int[] ids = new int[array == null ? 0 : array.length()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = array.getInt(i);
            }
            return ids;
        } catch (JSONException e) {
            return new int[0];
        }
    }

    /**
     * The front ad of a catalog app whose id comes with the 4096 offset: package, Google Play link
     * and fetched icon; null when it is not in the catalog. Runs off the UI thread.
     */
    public static ZenroVoAd getZenroVoAd(Context context, int appId) {
        JSONObject app = find(A4UCatalog.getApps(context), appId - FRONT_OFFSET);
        if (app == null) {
            return null;
        }
        return new ZenroVoAd(app.optString("package"), link(app, (byte) 0), fetchIcon(app.optString("icon", null)));
    }

    private static JSONObject find(JSONArray apps, int id) {
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            if (app != null && app.has("id") && app.optInt("id") == id) {
                return app;
            }
        }
        return null;
    }

    /**
     * The text in the language, else in "EN"; null when neither is there.
     */
    private static String text(JSONObject app, String key, String lang) {
        JSONObject texts = app.optJSONObject(key);
        if (texts == null) {
            return null;
        }
        return texts.has(lang) ? texts.optString(lang) : texts.optString("EN", null);
    }

    private static String link(JSONObject app, byte storeType) {
        JSONObject links = app.optJSONObject("link");
        if (links == null) {
            return null;
        }
        return links.has("" + storeType) ? links.optString("" + storeType) : links.optString("0", null);
    }

    private static Bitmap fetchIcon(String url) {
        if (url == null) {
            return null;
        }
        byte[] data = readAll(NetworkUtils.sendRequest(url, USER_AGENT, new HashMap<String, String>()));
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Reads the stream to its end and closes it; null for a null stream or a failed read.
     */
    static byte[] readAll(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
