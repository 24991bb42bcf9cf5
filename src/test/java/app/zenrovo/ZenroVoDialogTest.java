/*
 * Tests ZenroVoDialog, the front ad dialog that ZenroVoLoader builds from the resource ads when no
 * A4U update has run. show() runs the loader, shows the dialog from onAdReady as the bases do and
 * waits for it. The test checks that close dismisses without starting anything, and that a click
 * on the second ad opens its link, records a pending install with METHOD_FA4U, logs a
 * FrontApps4You click_app event and dismisses.
 */
package app.zenrovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;

import app.config.AppLibConfig;
import app.lib.core.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.rennenia.applib.a4u.A4UInstallVerifier;
import com.rennenia.applib.a4u.A4UServerRule;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZenroVoDialogTest {
    /**
     * A field initializer, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** Loads the front ad from the resources (no A4U config) and shows it, as the bases do. */
    private ZenroVoDialog show() {
        // A one-element array lets the anonymous callback hand the dialog back, since a captured
        // local must be final.
        final ZenroVoDialog[] shown = {null};
        new ZenroVoLoader(activity, true) {
            @Override
            public void onAdReady(ZenroVoDialog dialog, boolean showDialog) {
                dialog.show();
                shown[0] = dialog;
            }
        }.execute();
        // The loader reports asynchronously, so the test polls until the callback has stored the
        // dialog.
        A4UServerRule.await(() -> shown[0] != null);
        assertTrue(shown[0].isShowing());
        return shown[0];
    }

    @Test
    public void closeDismissesAdClickOpensLogsAndAwaitsTheInstall() throws Exception {
        // Clears the config singleton so this test reads the config anew.
        Field instance = AppLibConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ZenroVoDialog first = show();
        first.findViewById(R.id.applib_dialog_close_button).performClick();
        assertFalse(first.isShowing());
        // Closing starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The resource ads rotate: the second is front2.
        ZenroVoDialog second = show();
        second.findViewById(R.id.applib_fa4u_ad_image).performClick();
        assertEquals("market://details?id=com.example.front2", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(Collections.singletonMap("com.example.front2", "METHOD_FA4U"), A4UInstallVerifier.getPending(activity));
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(activity).loggedEvents;
        // The click is the newest logged event.
        Pair<String, Bundle> click = events.get(events.size() - 1);
        assertEquals("FrontApps4You", click.first);
        assertEquals("click_app", click.second.getString(FirebaseAnalytics.Param.ITEM_NAME));
        assertEquals("com.example.front2", click.second.getString(FirebaseAnalytics.Param.ITEM_ID));
        // The click also dismisses the dialog.
        assertFalse(second.isShowing());
    }
}
