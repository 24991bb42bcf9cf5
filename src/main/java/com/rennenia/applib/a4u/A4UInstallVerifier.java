package com.rennenia.applib.a4u;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import app.config.AppUtils;

/**
 * Records the installs that an ad click may lead to: package name and the method that showed it
 * ("METHOD_A4U", "METHOD_FA4U"). {@link com.rennenia.applib.recom.RecomChecker} reports them once
 * installed.
 */
public class A4UInstallVerifier {

    private static final String PENDING = "a4u_pending";

    /**
     * Records a pending install of a catalog app; an id missing from the catalog records nothing.
     */
    public static void startVerification(Context context, int appId, String method) {
        ArrayList<String> packages = A4UHelper.getPackageNames(context, new int[]{appId});
        if (!packages.isEmpty()) {
            verifyInstall(context, packages.get(0), method);
        }
    }

    /**
     * Records a pending install of the package.
     */
    public static void verifyInstall(Context context, String packageName, String method) {
        if (packageName == null) {
            return;
        }
        SharedPreferences prefs = AppUtils.getPreferences(context);
        JSONObject pending = read(prefs);
        try {
            pending.put(packageName, method);
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString(PENDING, pending.toString()).commit();
    }

    /**
     * The pending installs: package name to method.
     */
    public static Map<String, String> getPending(Context context) {
        JSONObject pending = read(AppUtils.getPreferences(context));
        Map<String, String> map = new LinkedHashMap<String, String>();
        Iterator<String> keys = pending.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, pending.optString(key));
        }
        return map;
    }

    /**
     * Drops the package from the pending installs.
     */
    public static void forget(Context context, String packageName) {
        SharedPreferences prefs = AppUtils.getPreferences(context);
        JSONObject pending = read(prefs);
        pending.remove(packageName);
        prefs.edit().putString(PENDING, pending.toString()).commit();
    }

    private static JSONObject read(SharedPreferences prefs) {
        try {
            return new JSONObject(prefs.getString(PENDING, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
