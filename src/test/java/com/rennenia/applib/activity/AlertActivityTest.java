/*
 * Drives AlertActivity under Robolectric through intents that carry a byte TYPE extra. The intents
 * are either built directly or taken from what the AppUtils helpers start from a plain host
 * activity. Each test opens the alert, clicks its views, and then checks four things: the
 * rate_us_state preference, the actions the application broadcast, the next activity the alert
 * started, and whether the alert is finishing. Taking the network away sends online-only actions
 * to the offline screen, type 8, instead. Broadcasts and started intents are recorded by shadows
 * and accumulate within a test.
 */
package com.rennenia.applib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.config.AppUtils;
import app.lib.core.prefs.PrefKey;

import com.rennenia.applib.a4u.A4UServerRule;
import com.rennenia.applib.a4u.FreeApp;
import com.rennenia.voiceliedetector.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {
    /**
     * The action AlertActivity broadcasts to ask its caller to finish; it is compared against the
     * recorded broadcast actions.
     */
    private static final String FINISH = "com.rennenia.applib.activity.AlertActivity.FINISH_REQUEST";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A plain activity set up through its lifecycle, used as the caller for the AppUtils helpers;
     * its shadow records the alert intent each helper starts.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    private Intent alert(int type) {
        // TYPE must be put as a byte, because type() reads it with getByteExtra; an int extra
        // would read back as the default.
        return new Intent(app, AlertActivity.class).putExtra("TYPE", (byte) type);
    }

    private static AlertActivity open(Intent intent) {
        // setup runs create, start and resume, so the views exist before any click.
        return Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
    }

    private static Intent started(Activity activity) {
        // Each call removes and returns the next recorded intent, so two calls give two different
        // intents. In the offline test, each of the two clicks is checked against its own intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static int type(Intent intent) {
        // A missing TYPE reads as -1, so a started intent that is not an alert fails the type
        // checks.
        return intent.getByteExtra("TYPE", (byte) -1);
    }

    private static String text(Activity activity, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Lists the actions of every broadcast the application sent since the test began, in order.
     * Alerts opened in the same test add to one list, so counts are cumulative.
     */
    private List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private SharedPreferences prefs() {
        return AppUtils.getPreferences(app);
    }

    private void offline() {
        // A null active network makes the activity's connectivity check report offline for every
        // later action in the test.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void rateUsFromAppUtilsRatesAndOpensTheStore() {
        // Of the links passed to rate, only the market link is a real address; it is the one the
        // rate button later opens.
        AppUtils.rate(host, "3", "nolink", "market://details?id=rated", "nolink", "nolink");
        // Opens the alert exactly as AppUtils.rate asked the host to start it.
        AlertActivity a = open(started(host));
        assertEquals("Rate us", text(a, R.id.alert_applib_title_label));
        assertEquals(View.GONE, a.findViewById(R.id.alert_applib_title_icon).getVisibility());
        click(a, R.id.applib_rateus_button);
        // Rating stores state 1, broadcasts RATE_US_CLICKED alone, and starts the store link taken
        // from the intent.
        assertEquals(1, prefs().getInt("rate_us_state", -1));
        assertEquals(Arrays.asList("RATE_US_CLICKED"), broadcasts());
        assertEquals("market://details?id=rated", started(a).getDataString());
        assertTrue(a.isFinishing());
    }

    @Test
    public void rateUsLaterAsksTheCallerToFinishUnlessFinishAfterIsOff() {
        AlertActivity a = open(alert(0));
        // "Later" stores state 0 and, because finishAfter defaults to on, broadcasts the finish
        // request.
        click(a, R.id.applib_rateus_later);
        assertEquals(0, prefs().getInt("rate_us_state", -1));
        assertEquals(Arrays.asList(FINISH), broadcasts());
        assertTrue(a.isFinishing());
        // A second alert with FINISH_AFTER_EXTRA off: its "later" adds no broadcast, so the count
        // stays at 1.
        click(open(alert(0).putExtra(AlertActivity.FINISH_AFTER_EXTRA, false)), R.id.applib_rateus_later);
        assertEquals(1, broadcasts().size());
    }

    @Test
    public void rateUsNoOpensTheThanksScreenWithFinishAfter() {
        AlertActivity a = open(alert(0).putExtra(AlertActivity.FINISH_AFTER_EXTRA, false));
        // "No" stores state 1, like rating, but opens the thanks screen (type 9) instead of the
        // store.
        click(a, R.id.applib_rateus_no);
        assertEquals(1, prefs().getInt("rate_us_state", -1));
        Intent next = started(a);
        assertEquals(9, type(next));
        assertTrue(a.isFinishing());
        // Opens the thanks screen from the intent the first alert forwarded, so the extras passed
        // on are kept.
        AlertActivity thanks = open(next);
        assertEquals("Thank you!", text(thanks, R.id.alert_applib_title_label));
        assertEquals("Thanks for rating the app. Your support helps us a lot.",
                text(thanks, R.id.applib_alert_offline_message));
        click(thanks, R.id.applib_alert_offline_positive_button);
        // The positive button opens a link starting with the docs.google.com address, then the
        // screen finishes.
        assertTrue(started(thanks).getDataString().startsWith("https://docs.google.com/"));
        assertTrue(thanks.isFinishing());
        // finishAfter off was passed on: no finish request.
        assertEquals(Arrays.asList("RATE_US_CLICKED"), broadcasts());
        // A thanks screen opened directly keeps finishAfter at its default. Its negative button
        // appends the finish request after the earlier action.
        click(open(alert(9)), R.id.applib_alert_offline_negative_button);
        assertEquals(Arrays.asList("RATE_US_CLICKED", FINISH), broadcasts());
    }

    @Test
    public void rateUsOfflineStoresNothingAndShowsTheOfflineScreen() {
        offline();
        // The store link is given as an extra so that rating would have somewhere to go if the
        // device were online.
        AlertActivity a = open(alert(0).putExtra(AlertActivity.RATE_US_LINK_EXTRA, "market://details?id=rated"));
        // Offline, both "rate" and "no" only start the offline screen. Nothing is stored or
        // broadcast, and the alert stays open.
        click(a, R.id.applib_rateus_button);
        assertEquals(8, type(started(a)));
        click(a, R.id.applib_rateus_no);
        assertEquals(8, type(started(a)));
        assertFalse(prefs().contains("rate_us_state"));
        assertTrue(broadcasts().isEmpty());
        assertFalse(a.isFinishing());
    }

    @Test
    public void offlineScreenFromAppUtilsOpensWirelessSettings() {
        // Opens the offline screen the same way the app does.
        AppUtils.showOfflineAlert(host);
        AlertActivity a = open(started(host));
        assertEquals("You are offline", text(a, R.id.alert_applib_title_label));
        assertEquals("No internet connection. Check your network settings and try again.",
                text(a, R.id.applib_alert_offline_message));
        click(a, R.id.applib_alert_offline_positive_button);
        // Wireless settings are started for a result, so they are read with
        // getNextStartedActivityForResult; getNextStartedActivity would not return them.
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        assertTrue(a.isFinishing());
    }

    @Test
    public void removeAdsBuyBroadcastsOnlineElseShowsTheOfflineScreen() {
        AlertActivity a = open(alert(1));
        assertEquals("Remove ads", text(a, R.id.alert_applib_title_label));
        // Online, "buy" only broadcasts BUY_ADBLOCK for the caller to handle, then the alert
        // finishes.
        click(a, R.id.alert_buy_button);
        assertEquals(Arrays.asList("com.rennenia.applib.activity.AlertActivity.BUY_ADBLOCK"), broadcasts());
        assertTrue(a.isFinishing());
        // Offline, "buy" starts the offline screen instead. It sends no broadcast, so the count
        // stays 1, and the alert stays open.
        offline();
        AlertActivity b = open(alert(1));
        click(b, R.id.alert_buy_button);
        assertEquals(8, type(started(b)));
        assertEquals(1, broadcasts().size());
        assertFalse(b.isFinishing());
    }

    @Test
    public void googlePlayUpdateOpensServicesPageAndNoClearsTheFlag() {
        // Type 5 is the forced message: it shows its own text and a "Yes" button, which opens the
        // Play services store page and finishes.
        AlertActivity forced = open(alert(5));
        assertEquals("This app needs a newer version of Google Play services. Please update it to continue.",
                text(forced, R.id.applib_rateus_message));
        assertEquals("Yes", text(forced, R.id.applib_rateus_button));
        click(forced, R.id.applib_rateus_button);
        assertEquals("market://details?id=com.google.android.gms", started(forced).getDataString());
        assertTrue(forced.isFinishing());

        // The flag is set first so that both results can be seen: "later" keeping it and "no"
        // clearing it.
        AppUtils.setFlag(app, PrefKey.GOOGLE_PLAY_UPDATE, true);
        AlertActivity soft = open(alert(4));
        assertEquals("A newer version of Google Play services is available. Update it for the best experience.",
                text(soft, R.id.applib_rateus_message));
        click(soft, R.id.applib_rateus_later);
        // "Later" leaves the stored flag true.
        assertTrue(prefs().getBoolean(PrefKey.GOOGLE_PLAY_UPDATE.name(), false));
        click(open(alert(4)), R.id.applib_rateus_no);
        // The default here is true, so reading false proves that "no" stored false rather than
        // removing the key.
        assertFalse(prefs().getBoolean(PrefKey.GOOGLE_PLAY_UPDATE.name(), true));
    }

    /** Two apps that take a plain-text ACTION_SEND: a mail-like one and a chat. */
    private void senders() throws Exception {
        // Each package gets an activity and then an ACTION_SEND filter with the default category
        // and the text/plain type, so an intent resolver matches both.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        for (String pkg : new String[]{"com.example.mail", "com.example.chat"}) {
            ComponentName component = new ComponentName(pkg, pkg + ".Send");
            pm.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            pm.addIntentFilterForActivity(component, filter);
        }
    }

    /** Opens the share screen, picks the package's row and returns what it sent. */
    private static Intent share(Intent alert, String pkg) {
        AlertActivity a = open(alert);
        // The chooser list is the first child of the alert's content view.
        ListView list = (ListView) ((ViewGroup) a.findViewById(R.id.applib_alert_content)).getChildAt(0);
        assertEquals(2, list.getCount());
        // The order of resolved apps is not fixed, so the row is chosen by package name. For
        // example, if row 0 is the chat app and mail is wanted, row is 1.
        int row = ((ResolveInfo) list.getItemAtPosition(0)).activityInfo.packageName.equals(pkg) ? 0 : 1;
        // The click goes through the list with a row view built by its adapter, as a tap would, so
        // the activity's item listener runs.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(a.isFinishing());
        Intent sent = started(a);
        // The sent intent names the picked app's activity, so it goes to that app alone.
        assertEquals(pkg + ".Send", sent.getComponent().getClassName());
        return sent;
    }

    @Test
    public void shareAppLinksMailGetsHtmlAndSubjectOthersPlainText() throws Exception {
        senders();
        // Only the Google Play link and the last link are real addresses; those two are the ones
        // the shared text contains.
        AppUtils.shareAppLinks(host, "Lie Detector", "market://details?id=ld", "nolink", "nolink", "https://apps.example/ld");
        Intent alert = started(host);
        // Opens one instance just to read the title. Each share call below opens a fresh instance
        // from the same intent.
        assertEquals("Share with", text(open(alert), R.id.alert_applib_title_label));
        Intent mail = share(alert, "com.example.mail");
        assertEquals("Lie Detector - try this app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail text is read as a CharSequence and turned into a string; the chat text below is
        // a plain String extra with extra blank lines.
        assertEquals("Hi, I found a great app and I think you will like it.\nGoogle Play: market://details?id=ld"
                + "\nAppStore: https://apps.example/ld\nCheck it out now!",
                mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        Intent chat = share(alert, "com.example.chat");
        // Apps other than mail get no subject.
        assertNull(chat.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("I am using Lie Detector and I think you will like it.\nGoogle Play: market://details?id=ld\n"
                + "\nAppStore: https://apps.example/ld\n\nCheck it out now!", chat.getStringExtra(Intent.EXTRA_TEXT));
        // Each pick broadcasts SHARE_SELECTED once, so two picks give two.
        assertEquals(Arrays.asList("SHARE_SELECTED", "SHARE_SELECTED"), broadcasts());
    }

    @Test
    public void shareTextMailUsesMailExtrasOrFallsBackOthersGetTheMessage() throws Exception {
        senders();
        // Type 7 takes its title and messages from these extras, whose keys must match what the
        // activity reads.
        Intent alert = alert(7).putExtra("share_title", "Tell friends").putExtra("def_msg", "Try it")
                .putExtra("mail_title", "Subject").putExtra("mail_msg", "<b>Body</b>");
        assertEquals("Tell friends", text(open(alert), R.id.alert_applib_title_label));
        Intent mail = share(alert, "com.example.mail");
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The mail body "<b>Body</b>" reads back as "Body", so the markup is applied as styling
        // rather than sent as text.
        assertEquals("Body", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        Intent chat = share(alert, "com.example.chat");
        assertNull(chat.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Try it", chat.getStringExtra(Intent.EXTRA_TEXT));
        // Without mail extras, the subject is an empty string, not null, and the body falls back
        // to def_msg.
        mail = share(alert(7).putExtra("def_msg", "Try it"), "com.example.mail");
        assertEquals("", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Try it", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void freeAppsFromExtrasOpenTheirLinkOnlineElseOffline() {
        int icon = R.drawable.applib_app4u_icon1;
        // The extra keys are spelled exactly as the activity reads them, as "titls" and "icns",
        // and all four arrays have one entry per app.
        AlertActivity a = open(alert(10).putExtra("free_apps_titls", new String[]{"One", "Two"})
                .putExtra("free_apps_descr", new String[]{"First", "Second"})
                .putExtra("free_apps_links", new String[]{"market://one", "market://two"})
                .putExtra("free_apps_icns", new int[]{icon, icon}));
        assertEquals("Free apps for you", text(a, R.id.alert_applib_title_label));
        final ListView list = a.findViewById(R.id.applib_free_apps_list_view);
        // Rows load asynchronously. await idles the main looper until the last row's FreeApp is no
        // longer loading, before anything is read.
        A4UServerRule.await(() -> !((FreeApp) list.getItemAtPosition(list.getCount() - 1)).isLoading);
        assertEquals(2, list.getCount());
        // getView builds a new row for position 1, and that row carries its own click handling.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Two", ((TextView) row.findViewById(R.id.applib_free_apps_appname1)).getText().toString());
        assertEquals("Second", ((TextView) row.findViewById(R.id.applib_free_apps_desc1)).getText().toString());
        // Online, a row click opens that app's link from the links extra.
        row.performClick();
        assertEquals("market://two", started(a).getDataString());
        // This label opens the publisher search in the store.
        click(a, R.id.alert_applib_exa_label2);
        assertEquals("market://search?q=pub:Sample+Studio", started(a).getDataString());
        offline();
        // The same row, clicked offline, opens the offline screen (type 8) instead of the link.
        row.performClick();
        assertEquals(8, type(started(a)));
        // Close broadcasts A4UCLOSING and finishes the alert.
        click(a, R.id.applib_alert_close_button);
        assertEquals(Arrays.asList("com.rennenia.applib.activity.AlertActivity.A4UCLOSING"), broadcasts());
        assertTrue(a.isFinishing());
    }

    @Test
    public void unknownTypeClosesAtOnce() {
        // A type with no screen finishes during setup, before the user could act on it.
        assertTrue(open(alert(3)).isFinishing());
    }
}
