/*
 * Robolectric tests of ScanActivity and the popups it opens. A shadow microphone source returns
 * square-wave buffers and counts each read, so the tests can wait until recording is really
 * running before they press start and stop, press back, answer permission requests or open popups.
 * The calculation after a stop ends either in a verdict or in a problem popup, and the tests
 * accept both branches. Banner height follows the screen size set through qualifiers, and the scan
 * count is checked in the recorded analytics events.
 */
package com.rennenia.voiceliedetector.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.AppUtils;

import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rennenia.applib.a4u.A4UServerRule;
import com.rennenia.voiceliedetector.R;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<ScanActivity> controller;
    private ScanActivity activity;
    /**
     * Counts the buffers read by the recording code; the tests wait until it passes 2.
     */
    private int reads;

    @Before
    public void microphone() {
        // A microphone that gives a 2048-sample buffer of a square wave every 10 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                sleep(10);
                reads++;
                for (int i = 0; i < size; i++) {
                    // i/64 alternates between even and odd: samples 0 to 63 get 3000, samples 64
                    // to 127 get -3000, and so on.
                    data[offset + i] = (short) ((i / 64) % 2 == 0 ? 3000 : -3000);
                }
                // Returning size reports the whole requested buffer as filled.
                return size;
            }
        });
    }

    @After
    public void stopScan() {
        // Tests that already destroyed the controller set activity to null, so it is not destroyed
        // twice.
        if (activity != null) {
            controller.pause().stop().destroy();
        }
        // Removes the fake source so the next test installs its own.
        ShadowAudioRecord.clearSource();
    }

    private void launch() {
        controller = Robolectric.buildActivity(ScanActivity.class).setup();
        activity = controller.get();
    }

    private void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    private Button startButton() {
        return activity.findViewById(R.id.button_start);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts a scan, lets it record, then stops it. */
    private void scanOnce() {
        // The first click starts recording; the wait for three reads makes sure audio has arrived
        // before the second click stops it.
        startButton().performClick();
        A4UServerRule.await(() -> reads > 2);
        startButton().performClick();
        A4UServerRule.await(() -> startButton().getText().toString().equals("Start"));
    }

    /** Ends whatever the stop showed: the verdict after the calculation, or the problem popup. */
    private void finishStop() {
        View popup = view(R.id.popup_activity_content);
        // The problem popup closes through its button; otherwise 5000 ms covers the longest
        // calculation, and either path ends with the popup gone.
        if (popup.getVisibility() == View.VISIBLE && activity.findViewById(R.id.problem_button) != null) {
            activity.findViewById(R.id.problem_button).performClick();
        }
        idle(5000);
        assertEquals(View.GONE, popup.getVisibility());
    }

    @Test
    public void scanRecordsThenStopCalculatesAVerdictOrReportsAProblem() {
        grant();
        launch();
        startButton().performClick();
        assertEquals("Stop", startButton().getText().toString());
        assertEquals(activity.getString(R.string.text_notspeak),
                ((TextView) view(R.id.result_comment)).getText().toString());
        // The waveform view is fed from the recorder.
        View waveform = ((RelativeLayout) view(R.id.visualiser_presentation)).getChildAt(0);
        A4UServerRule.await(() -> reads > 2);
        // The view's private points become non-null once recorded data has reached it.
        assertNotNull(field(waveform, "points"));

        startButton().performClick();
        A4UServerRule.await(() -> startButton().getText().toString().equals("Start"));
        assertEquals(View.VISIBLE, view(R.id.popup_activity_content).getVisibility());
        TextView result = activity.findViewById(R.id.result_result);
        // The problem button exists only when the stop gave the problem popup.
        if (activity.findViewById(R.id.problem_button) != null) {
            // About one stop in ten: the calculation problem popup, whose button closes it.
            activity.findViewById(R.id.problem_button).performClick();
            assertEquals(View.GONE, view(R.id.popup_activity_content).getVisibility());
            assertEquals(View.INVISIBLE, result.getVisibility());
        } else {
            // The calculation lasts 1 to 5 s, then a true or false verdict with its image.
            idle(900);
            assertEquals(View.INVISIBLE, result.getVisibility());
            idle(4200);
            assertEquals(View.VISIBLE, result.getVisibility());
            assertTrue(Arrays.asList(activity.getString(R.string.scan_message_true),
                    activity.getString(R.string.scan_message_false)).contains(result.getText().toString()));
            assertEquals(View.VISIBLE, view(R.id.result_image).getVisibility());
        }
    }

    @Test
    public void everyThirdStopShowsAnInterstitialFirst() {
        grant();
        launch();
        // Two full scans come first, so the third stop is the one that shows the ad.
        scanOnce();
        finishStop();
        scanOnce();
        finishStop();
        startButton().performClick();
        A4UServerRule.await(() -> reads > 2);
        startButton().performClick();
        // The loader covers the screen while the ad loads; taps are ignored meanwhile.
        assertEquals(View.VISIBLE, view(R.id.loader_view).getVisibility());
        startButton().performClick();
        assertEquals(View.VISIBLE, view(R.id.loader_view).getVisibility());
        // The stand-in's interstitial loads, shows and is dismissed: the verdict follows at once.
        idle(1000);
        assertEquals(View.GONE, view(R.id.loader_view).getVisibility());
        assertEquals(View.GONE, view(R.id.popup_activity_content).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.result_result).getVisibility());
    }

    @Test
    public void deniedMicrophoneOpensThePermissionPopup() {
        // Without the permission granted, start requests RECORD_AUDIO and the label stays "Start".
        launch();
        startButton().performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("Start", startButton().getText().toString());
        // Passing request code 2345 with a denial opens PopUpActivity with type 4.
        activity.onRequestPermissionsResult(2345, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        Intent popup = shadowOf(activity).getNextStartedActivity();
        assertEquals(PopUpActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(4, popup.getByteExtra("popupactivitytype", (byte) 0));

        // The popup is built from the same intent; its resume button opens the app details
        // settings for this package and finishes, while its exit button only finishes.
        PopUpActivity denied = Robolectric.buildActivity(PopUpActivity.class, popup).setup().get();
        assertEquals(activity.getString(R.string.mic_request),
                ((TextView) denied.findViewById(R.id.alert_paused_message)).getText().toString());
        denied.findViewById(R.id.alert_paused_resume_button).performClick();
        Intent settings = shadowOf(denied).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getData().toString());
        assertTrue(denied.isFinishing());

        PopUpActivity cancelled = Robolectric.buildActivity(PopUpActivity.class, popup).setup().get();
        cancelled.findViewById(R.id.alert_paused_exit_button).performClick();
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void backDuringAScanPausesAndThePopupResumesOrExits() {
        grant();
        launch();
        // Back during a scan opens popup type 3 and stops recording, which the return of "Start"
        // shows.
        startButton().performClick();
        activity.onBackPressed();
        Intent paused = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, paused.getByteExtra("popupactivitytype", (byte) 0));
        A4UServerRule.await(() -> startButton().getText().toString().equals("Start"));

        PopUpActivity popup = Robolectric.buildActivity(PopUpActivity.class, paused).setup().get();
        // Resume finishes the popup and restarts recording, so the label reads "Stop" again.
        popup.findViewById(R.id.alert_paused_resume_button).performClick();
        idle(0);
        assertTrue(popup.isFinishing());
        assertEquals("Stop", startButton().getText().toString());

        activity.onBackPressed();
        popup = Robolectric.buildActivity(PopUpActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // Exit starts MainActivity and finishes the scan screen.
        popup.findViewById(R.id.alert_paused_exit_button).performClick();
        idle(0);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWhileIdleReturnsToMainButNotDuringTheCalculation() {
        grant();
        launch();
        scanOnce();
        // No problem button means the calculation is still running; back is ignored then, while
        // with the problem popup back finishes at once.
        boolean calculating = activity.findViewById(R.id.problem_button) == null;
        activity.onBackPressed();
        assertEquals(!calculating, activity.isFinishing());
        // After 5000 ms any calculation is over, so back finishes.
        idle(5000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Leaving for MainActivity stops no sound.
        shadowOf(app).clearBroadcastIntents();
        controller.pause().stop().destroy();
        activity = null;
        assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "you_should_stop_sound".equals(i.getAction())));
    }

    @Test
    public void settingsPopupShowsAndStoresTheAnalyticsFlag() {
        // Opened without extras, the popup shows the analytics toggle, checked by default.
        PopUpActivity popup = Robolectric.buildActivity(PopUpActivity.class).setup().get();
        android.widget.ToggleButton toggle = popup.findViewById(R.id.analitics_toggle);
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // The opposite default is passed each time, so the asserts read the stored value and not
        // the default.
        assertFalse(AppUtils.isAnalyticsEnabled(app, true));
        toggle.performClick();
        assertTrue(AppUtils.isAnalyticsEnabled(app, false));
    }

    @Test
    public void bannerIsSizedForTheScreenAndOnlyShownWithoutAdFree() {
        launch();
        View advert = view(R.id.advert);
        // 50 dp in pixels; a stored hms_adblock flag hides both the banner and the image, and the
        // promo purchase alone also removes the banner.
        assertEquals(50 * dp(), advert.getLayoutParams().height);
        assertTrue(((RelativeLayout) view(R.id.ad_view_layout)).getChildAt(0) instanceof AdView);
        controller.pause().stop().destroy();

        AppUtils.getPreferences(app).edit().putBoolean("hms_adblock", true).commit();
        launch();
        assertEquals(0, ((RelativeLayout) view(R.id.ad_view_layout)).getChildCount());
        assertEquals(View.GONE, view(R.id.ad_image_exa).getVisibility());
        controller.pause().stop().destroy();

        AppUtils.getPreferences(app).edit().putBoolean("hms_adblock", false).commit();
        AppUtils.setPromoPurchased(app, true);
        launch();
        assertEquals(0, ((RelativeLayout) view(R.id.ad_view_layout)).getChildCount());
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    public void tallScreensGetTheTallBanner() {
        launch();
        assertEquals(90 * dp(), view(R.id.advert).getLayoutParams().height);
    }

    @Test
    @Config(qualifiers = "w400dp-h380dp")
    public void shortScreensGetTheShortBanner() {
        launch();
        assertEquals(32 * dp(), view(R.id.advert).getLayoutParams().height);
    }

    @Test
    public void stopLogsTheScanCount() {
        grant();
        launch();
        scanOnce();
        finishStop();
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(app).loggedEvents;
        // before is where the stop's event will land in the recorded list.
        int before = events.size();
        controller.pause().stop();
        Bundle logged = events.get(before).second;
        assertEquals("ui_action", events.get(before).first);
        assertEquals("user_scan_count", logged.getString(FirebaseAnalytics.Param.ITEM_ID));
        // The logged count is 1 when this scan reached a verdict and 0 when it ended in the
        // problem popup.
        assertEquals(activity.findViewById(R.id.result_result).getVisibility() == View.VISIBLE ? 1 : 0,
                logged.getLong(FirebaseAnalytics.Param.VALUE));
        // Only destroy remains, since pause and stop already ran; activity is set to null so the
        // after-test teardown skips it.
        controller.destroy();
        activity = null;
    }

    @Test
    public void downsampleAveragesEachSixteenSamples() {
        launch();
        short[] input = new short[2048];
        for (int i = 0; i < input.length; i++) {
            // In the first block only sample 0 is 31 and the rest are 0; in later blocks the first
            // sample is 31 and the other fifteen are -32.
            input[i] = (short) (i % 16 == 0 ? 31 : (i < 16 ? 0 : -32));
        }
        short[] output = activity.downsample(input);
        // 2048 samples in blocks of 16 give 128 outputs.
        assertEquals(128, output.length);
        // 31 / 16 truncates to 1; (31 - 15 * 32) / 16 = -28.06 truncates towards zero.
        assertEquals(1, output[0]);
        assertEquals(-28, output[1]);
    }

    private int dp() {
        // Density rounded to a whole factor, for example 2.625 becomes 3.
        return Math.round(app.getResources().getDisplayMetrics().density);
    }

    /**
     * Unlike the BaseActivityTest helper, this looks only at the object's own class, and a failure
     * becomes an AssertionError that fails the test.
     */
    private static Object field(Object target, String name) {
        try {
            java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
