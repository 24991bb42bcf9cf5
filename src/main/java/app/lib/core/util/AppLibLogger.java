package app.lib.core.util;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

/**
 * Logs the library's activities as they are created and the configuration changes they see.
 */
public class AppLibLogger {
    private static final String TAG = "AppLib";

    public static void register(Activity activity) {
        Log.d(TAG, "Activity created: " + activity.getClass().getName());
    }

    public static void applyConfiguration(Application application, Configuration configuration) {
        Log.d(TAG, "Configuration changed: " + configuration);
    }
}
