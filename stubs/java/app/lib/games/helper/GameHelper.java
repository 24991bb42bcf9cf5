// Stand-in for the Play Games sign-in helper (app.lib.games.helper.GameHelper): keeps the
// signed-in flag it is given and never signs in by itself. connect keeps the activity and
// disconnect drops it; with debug logging on, each step is written to the log.
package app.lib.games.helper;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class GameHelper {
    private static final String TAG = "GameHelper";

    private final int clientMode;
    private boolean signedIn;
    private boolean debugLogging;
    private GameHelperListener listener;
    private Activity activity;

    /**
     * Implemented by activities that use game services.
     */
    public interface GameHelperListener {
    }

    public GameHelper(Activity activity, int clientMode) {
        this.activity = activity;
        this.clientMode = clientMode;
    }

    public void setSignedIn(boolean signedIn) {
        this.signedIn = signedIn;
        debugLog("signed in: " + signedIn);
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public void setListener(GameHelperListener listener) {
        this.listener = listener;
        debugLog("listener: " + listener);
    }

    /**
     * Keeps the activity; the sign-in state stays as it was set.
     */
    public void connect(Activity activity) {
        this.activity = activity;
        debugLog("connect " + activity + ", client mode " + clientMode + ", signed in: " + signedIn);
    }

    public void disconnect() {
        debugLog("disconnect " + activity);
        activity = null;
    }

    public void setDebugLogging(boolean debugLogging) {
        this.debugLogging = debugLogging;
    }

    /**
     * No sign-in screen is ever started, so no result is taken; the call is only logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        debugLog("activity result " + requestCode + "/" + resultCode + " ignored");
    }

    private void debugLog(String message) {
        if (debugLogging) {
            Log.d(TAG, message);
        }
    }
}
