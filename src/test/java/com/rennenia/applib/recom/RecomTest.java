/*
 * Robolectric tests of the recommendation updater service and the install checker. Each test
 * prepares state through A4UServerRule's static update and install helpers, runs the code under
 * test, and then checks the stored APPSFORYOULIST and LAST_RECOM_GENERATION preferences or the
 * entries the rule keeps under a log name.
 */
package com.rennenia.applib.recom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.AppUtils;

import com.rennenia.applib.a4u.A4UInstallVerifier;
import com.rennenia.applib.a4u.A4UServerRule;

@RunWith(RobolectricTestRunner.class)
public class RecomTest {
    @Rule
    public A4UServerRule server = new A4UServerRule();
    private Context context = RuntimeEnvironment.getApplication();

    private RecomUpdater runUpdater() {
        // startCommand passes flags 0 and start id 1; the helper returns only after the service
        // has stopped itself.
        RecomUpdater service = Robolectric.buildService(RecomUpdater.class).create().startCommand(0, 1).get();
        A4UServerRule.await(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    @Test
    public void updaterRanksStoresAndReports() throws Exception {
        A4UServerRule.update(context);
        // Pitch Tuner (3) has two related packages installed, Sleep Sounds (4) one, Tip Counter (2)
        // none; this app (1) is installed.
        A4UServerRule.install(context, "com.samplestudio.metronome", "com.samplestudio.chords", "com.samplestudio.alarm");
        runUpdater();
        // 3 has two matches and ranks above 4, which has one; 2 has none and comes last; 1 is left
        // out because it is installed.
        assertEquals("[3,4,2]", AppUtils.getPreferences(context).getString("APPSFORYOULIST", ""));
        // keptQuietly rethrows unchecked, so kept can be called inside the await lambda.
        A4UServerRule.await(() -> !keptQuietly("recom_report.log").isEmpty());
        String report = server.kept("recom_report.log").get(0);
        // Two apps matched (3 and 4), three are not installed, and the highest rank is 2, which
        // belongs to app 3.
        assertTrue(report, report.contains("\"Method\":3") && report.contains("\"Matching\":2")
                && report.contains("\"NotInstalled\":3") && report.contains("\"MaxRelev\":2")
                && report.contains("{\"AppId\":3,\"Rank\":2,\"MatchCnt\":2}"));
    }

    @Test
    public void installedAppsLeftOutAndTiesKeepCatalogOrder() {
        A4UServerRule.update(context);
        // With tipcounter installed, app 2 is dropped; 3 and 4 keep their catalog order.
        A4UServerRule.install(context, "com.samplestudio.tipcounter");
        runUpdater();
        assertEquals("[3,4]", AppUtils.getPreferences(context).getString("APPSFORYOULIST", ""));
    }

    @Test
    public void updaterWithoutCatalogStoresNothingAndLeavesTheSchedule() {
        // No update is run, so there is no catalog: the updater stores no list and removes the
        // stored generation time.
        AppUtils.getPreferences(context).edit().putLong("LAST_RECOM_GENERATION", 1).commit();
        runUpdater();
        assertFalse(AppUtils.getPreferences(context).contains("APPSFORYOULIST"));
        assertFalse(AppUtils.getPreferences(context).contains("LAST_RECOM_GENERATION"));
    }

    @Test
    public void checkerReportsInstalledPendingThenForgets() throws Exception {
        A4UServerRule.update(context);
        // Two installs are pending, but only tipcounter is installed, so one event is reported and
        // only that entry leaves the pending map.
        A4UInstallVerifier.startVerification(context, 2, "METHOD_A4U");
        A4UInstallVerifier.verifyInstall(context, "com.samplestudio.sleepsounds", "METHOD_FA4U");
        A4UServerRule.install(context, "com.samplestudio.tipcounter");
        new RecomChecker(context).check();
        A4UServerRule.await(() -> !keptQuietly("a4u_event.log").isEmpty());
        List<String> events = server.kept("a4u_event.log");
        assertEquals(1, events.size());
        assertTrue(events.get(0), events.get(0).contains("action=INSTALL_METHOD_A4U")
                && events.get(0).contains("label=com.samplestudio.tipcounter") && events.get(0).contains("method=3"));
        assertFalse(A4UInstallVerifier.getPending(context).containsKey("com.samplestudio.tipcounter"));
        assertTrue(A4UInstallVerifier.getPending(context).containsKey("com.samplestudio.sleepsounds"));
    }

    private List<String> keptQuietly(String log) {
        try {
            return server.kept(log);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
