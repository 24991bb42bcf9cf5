package app.config;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Analytics tracker handles Google Firebase Analytics and is responsible for
 * reporting all events to it.
 *
 */
public class AnalyticsTracker {

    private FirebaseAnalytics firebase;
    private static AnalyticsTracker instance;
    private Context context;

    /**
     * Any failure creating Firebase, such as missing configuration, leaves firebase null; every
     * logging call then only writes a debug line.
     */
    public AnalyticsTracker(Context context) {
        try {
            firebase = FirebaseAnalytics.getInstance(context);
        } catch (Throwable t) {
            Log.d("Analytics Tracker", "Failed to create Analytics instance. Please check the Firebase config.");
        }
        this.context = context;
    }

    /**
     * Not synchronized; the first context passed is kept for the life of the process.
     */
    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context);
        }
        return instance;
    }

    /**
     * Event logger. Use it to track actions of your users.
     *
     * @param category event name, also stored as item category
     * @param name     string representation of action taken
     * @param id       unique item id
     * @param value    value of action used in analytics statistics/reports.
     */
    public void logEvent(String category, String name, String id, long value) {
        if (firebase != null) {
            firebase.logEvent(category, buildEventBundle(category, name, id, value));
        } else {
            reportUnavailable();
        }
    }

    /**
     * All recommendations share one event name; the method number becomes the category, e.g.
     * method 3 gives "Method 3".
     */
    public void logRecommendation(int method, String category, String name, long value) {
        if (firebase != null) {
            firebase.logEvent("A4URecommendations",
                    buildEventBundle("Method " + method, category, name, value));
        } else {
            reportUnavailable();
        }
    }

    /**
     * Maps the arguments onto Firebase's standard item parameters; id and name are put as given,
     * even when null.
     */
    public Bundle buildEventBundle(String category, String name, String id, long value) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
        bundle.putLong(FirebaseAnalytics.Param.VALUE, value);
        return bundle;
    }

    private void reportUnavailable() {
        Log.d("Analytics Tracker", "Failed to send event, Firebase is not set up");
    }

}
