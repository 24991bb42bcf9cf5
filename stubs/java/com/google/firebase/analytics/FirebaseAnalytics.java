// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): one instance
// per process; logEvent keeps each event (name and a copy of its parameters) in loggedEvents, in
// the order given, and writes it to the log. Nothing is sent anywhere. Like the real one, it can't
// be had without a context (getInstance(null) throws).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    /**
     * Every event logged so far: name and parameters (null when none were given).
     */
    public final List<Pair<String, Bundle>> loggedEvents =
            Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());

    private final String packageName;

    private FirebaseAnalytics(String packageName) {
        this.packageName = packageName;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        String packageName = context.getPackageName();
        if (instance == null) {
            instance = new FirebaseAnalytics(packageName);
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle copy = params == null ? null : new Bundle(params);
        loggedEvents.add(new Pair<>(name, copy));
        Log.d(TAG, packageName + " logging event: " + name + ", params: " + copy);
    }

    /**
     * Names of the standard event parameters.
     */
    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String ITEM_CATEGORY = "item_category";
        public static final String VALUE = "value";

        private Param() {
        }
    }
}
