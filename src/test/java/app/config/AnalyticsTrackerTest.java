/*
 * Tests that AnalyticsTracker and AppUtils send events to Firebase Analytics, read back from the
 * loggedEvents list of the test's instance as pairs of event name and bundle. Each test notes the
 * list size at its start and checks only entries added after it, so earlier entries do not matter.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(context).loggedEvents;

    @Test
    public void eventsReachAnalyticsWithTheirBundle() {
        int before = events.size();
        AnalyticsTracker tracker = new AnalyticsTracker(context);
        // The arguments map as the asserts below show: the first is both the event name and
        // ITEM_CATEGORY, the second ITEM_NAME, the third ITEM_ID and the fourth VALUE.
        tracker.logEvent("Apps4You", "display", "7", 1L);
        // Recommendations go under event A4URecommendations, with the method number made into the
        // category: 3 becomes "Method 3".
        tracker.logRecommendation(3, "CLICK_WHEN_ONLINE", "7", 2L);

        assertEquals(before + 2, events.size());
        Bundle event = events.get(before).second;
        assertEquals("Apps4You", events.get(before).first);
        assertEquals("7", event.getString(FirebaseAnalytics.Param.ITEM_ID));
        assertEquals("display", event.getString(FirebaseAnalytics.Param.ITEM_NAME));
        assertEquals("Apps4You", event.getString(FirebaseAnalytics.Param.ITEM_CATEGORY));
        assertEquals(1L, event.getLong(FirebaseAnalytics.Param.VALUE));
        Bundle recommendation = events.get(before + 1).second;
        assertEquals("A4URecommendations", events.get(before + 1).first);
        assertEquals("Method 3", recommendation.getString(FirebaseAnalytics.Param.ITEM_CATEGORY));
        assertEquals("CLICK_WHEN_ONLINE", recommendation.getString(FirebaseAnalytics.Param.ITEM_NAME));
        assertEquals(2L, recommendation.getLong(FirebaseAnalytics.Param.VALUE));
    }

    @Test
    public void withoutAnAnalyticsInstanceOnlyALogLine() {
        int before = events.size();
        // A null context leaves the tracker without an analytics instance: nothing reaches the
        // list and the failure is only written to the log under the tag "Analytics Tracker".
        new AnalyticsTracker(null).logEvent("Apps4You", "display", "7", 1L);
        assertEquals(before, events.size());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics Tracker")) {
            logged |= item.msg.equals("Failed to send event, Firebase is not set up");
        }
        assertTrue(logged);
    }

    @Test
    public void sessionsAreReportedOnlyWhileAnalyticsIsOn() {
        // With analytics off, neither the tracked screen nor the cleanUp that ends the session
        // adds an event.
        AppUtils.setAnalyticsEnabled(context, false);
        int before = events.size();
        AppUtils.trackScreen(context, "Scan");
        AppUtils.cleanUp();
        assertEquals(before, events.size());

        AppUtils.setAnalyticsEnabled(context, true);
        // With analytics on, trackScreen opens a session and cleanUp closes it; together they add
        // two events, the first carrying the screen name as ITEM_ID.
        AppUtils.trackScreen(context, "Scan");
        assertTrue(AppUtils.isSessionActive(context));
        AppUtils.cleanUp();
        assertEquals(false, AppUtils.isSessionActive(context));
        assertEquals(before + 2, events.size());
        assertEquals("Scan", events.get(before).second.getString(FirebaseAnalytics.Param.ITEM_ID));
    }
}
