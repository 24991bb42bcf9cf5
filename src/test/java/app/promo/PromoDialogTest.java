/*
 * Tests PromoDialog, the free-apps list shown on back, against the local A4U server that
 * A4UServerRule provides. Before each test the dialog cache and the AppLibConfig singleton are
 * cleared and a new activity is built. show() opens the dialog with load() overridden to finish
 * the activity, waits until the progress view is gone and returns the list. Without an A4U update
 * the list holds the resource apps; after A4UServerRule.update it holds catalog apps, a click
 * records a pending install with A4UInstallVerifier, and a CLICK_WHEN_ONLINE event reaches the
 * server.
 */
package app.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.config.AppLibConfig;
import app.config.AppUtils;
import app.lib.core.R;

import com.rennenia.applib.a4u.A4UInstallVerifier;
import com.rennenia.applib.a4u.A4UServerRule;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromoDialogTest {
    /**
     * The rule's server keeps the event log that clicks() reads.
     */
    @Rule
    public A4UServerRule server = new A4UServerRule();
    private Activity activity;
    private PromoDialog dialog;

    @Before
    public void freshCaches() throws Exception {
        // So each test's dialog loads its list anew instead of reusing one from an earlier test.
        PromoDialog.clearCache();
        Field instance = AppLibConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Shows the dialog as the bases do on back and waits for its list. */
    private ListView show() {
        // Finishing the activity makes a call to load visible to the asserts.
        dialog = new PromoDialog(activity) {
            @Override
            public void load() {
                activity.finish();
            }
        };
        dialog.show();
        // The list fills in the background; the progress view going GONE signals that it is ready.
        A4UServerRule.await(() -> dialog.findViewById(R.id.applib_free_apps_progres).getVisibility() == View.GONE);
        return dialog.findViewById(R.id.applib_free_apps_list_view);
    }

    /** The row's name and description, and the row clicked. */
    private static String clickRow(ListView list, int position) {
        // Builds the row from the adapter with no view to reuse and clicks it; the "name |
        // description" string tells which app the row showed.
        View row = list.getAdapter().getView(position, null, list);
        row.performClick();
        return ((TextView) row.findViewById(R.id.applib_free_apps_appname1)).getText() + " | "
                + ((TextView) row.findViewById(R.id.applib_free_apps_desc1)).getText();
    }

    private Intent started() {
        // Each call takes the next started intent off the queue, so successive calls see
        // successive starts.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void withoutA4UListsResourceAppsRowOpensLinkOrOfflineScreen() {
        ListView list = show();
        // Two rows, the two apps from the resources.
        assertEquals(2, list.getCount());
        assertEquals("Example App Two | The second app of the publisher.", clickRow(list, 1));
        assertEquals("market://details?id=com.example.app2", started().getDataString());
        // Opening a link leaves the dialog showing.
        assertTrue(dialog.isShowing());
        // With no active network the next click starts an activity carrying the byte extra TYPE
        // set to 8 instead of the link.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        clickRow(list, 0);
        assertEquals(8, started().getByteExtra("TYPE", (byte) -1));
    }

    @Test
    public void closeDismissesAndLoadFinishesTheActivity() {
        show();
        dialog.findViewById(R.id.applib_alert_close_button).performClick();
        assertFalse(dialog.isShowing());
        // The close button both dismisses and calls load, which here finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backDismissesAndTheNextDialogLoadsItsOwnList() throws Exception {
        show();
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        // Updating after the first dialog closed makes the next dialog list the catalog apps, not
        // the earlier resource list.
        A4UServerRule.update(activity);
        assertEquals("Tip Counter | Split the bill and the tip.", clickRow(show(), 0));
    }

    @Test
    public void powerKeyWithAnalyticsOffKeepsTheDialog() {
        AppUtils.setAnalyticsEnabled(activity, false);
        show();
        dialog.onKeyDown(KeyEvent.KEYCODE_POWER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_POWER));
        // With analytics off the power key leaves the dialog open.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void withA4UListsCatalogAppsAndClickAwaitsTheInstall() throws Exception {
        A4UServerRule.update(activity);
        ListView list = show();
        assertEquals(2, list.getCount());
        assertEquals("Tip Counter | Split the bill and the tip.", clickRow(list, 0));
        assertEquals("https://play.google.com/store/apps/details?id=com.samplestudio.tipcounter", started().getDataString());
        // The click opens the catalog app's store page and records its package as pending with
        // METHOD_A4U, for RecomChecker to report once installed.
        assertEquals(Collections.singletonMap("com.samplestudio.tipcounter", "METHOD_A4U"),
                A4UInstallVerifier.getPending(activity));
        // The ids did not come from the stored recommendations: reported as method 11.
        A4UServerRule.await(() -> clicks().size() == 1);
        // The event is sent in the background, so the test waits for it; label=2 carries the
        // clicked app's catalog id.
        assertTrue(clicks().get(0), clicks().get(0).contains("method=11") && clicks().get(0).contains("label=2"));
    }

    private List<String> clicks() {
        try {
            // Keeps only click events from the logged lines; checked exceptions are wrapped
            // because the helper runs inside an await lambda.
            List<String> events = server.kept("a4u_event.log");
            events.removeIf(e -> !e.contains("action=CLICK_WHEN_ONLINE"));
            return events;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
