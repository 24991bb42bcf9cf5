package com.rennenia.applib.a4u;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import app.config.AppUtils;

/**
 * Reads the A4U catalog that {@link A4uUpdateTask} stored in the library preferences. With nothing
 * stored every answer is empty, so the callers use their local lists.
 */
public class A4UCatalog {

    /** The catalog: a JSON array of apps (id, package, name, description, link, icon, related). */
    static final String CATALOG = "a4u_catalog";
    /** This app's id in the catalog. */
    static final String APP_ID = "a4u_app_id";
    /** How many apps the lists show. */
    static final String APP_COUNT = "a4u_app_count";

    /**
     * Reads a JSON array of app ids such as the stored APPSFORYOULIST; "[]" and text that is no
     * JSON array give an empty array.
     *
     * @param limit - at most this many ids, from the start of the list
     */
    public static int[] parseAppIds(String json, int limit) {
        try {
            JSONArray array = new JSONArray(json);
            int[] ids = new int[Math.max(0, Math.min(limit, array.length()))];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = array.getInt(i);
            }
            return ids;
        } catch (JSONException e) {
            return new int[0];
        }
    }

    /**
     * How many apps the lists show; 0 when no config is stored.
     */
    public static int getAppCount(Context context) {
        return AppUtils.getPreferences(context).getInt(APP_COUNT, 0);
    }

    /**
     * This app's catalog id; -1 when no config is stored.
     */
    public static int getAppId(Context context) {
        return AppUtils.getPreferences(context).getInt(APP_ID, -1);
    }

    /**
     * The stored catalog; an empty array when none is stored.
     */
    public static JSONArray getApps(Context context) {
        try {
            return new JSONArray(AppUtils.getPreferences(context).getString(CATALOG, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
