/*
 * Runs this library's A4U code under Robolectric against the local server that A4UServerRule
 * starts for each test, then checks what an update leaves behind. The checks cover the stored
 * preferences, catalog queries through A4UHelper and A4UCatalog, ad-unit choice by country, the
 * fallbacks when no server answers, id-list parsing, and front-ad ids keyed with an offset of
 * 4096. AppLibConfig's cached instance is shared static state, so it is cleared by reflection
 * before and after every test, and again whenever a test changes the device.
 */
package com.rennenia.applib.a4u;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.AppLibConfig;
import app.config.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class A4UTest {
    /**
     * Before each test the rule starts a server process and sets the a4u.server property to its
     * address. After the test it stops the process and clears the property, so a test may
     * overwrite the property safely.
     */
    @Rule
    public A4UServerRule server = new A4UServerRule();
    private Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs both before and after each test. Without it, a config built in one test, with that
     * test's ad units and country, would be reused by the next.
     */
    @Before
    @After
    public void resetConfig() throws Exception {
        // Nulling the private static field makes the next getInstance build the config again from
        // the current preferences and device state.
        Field instance = AppLibConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void updateStoresConfigAndBroadcasts() {
        // A one-element array lets the anonymous receiver set a flag that the await lambda can
        // read.
        final boolean[] received = {false};
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received[0] = true;
            }
        }, new IntentFilter("a4u_config_updated"), Context.RECEIVER_NOT_EXPORTED);
        // update returns once the update task stops running. The broadcast is delivered through
        // the main looper, which await keeps idling until the flag is set.
        A4UServerRule.update(context);
        A4UServerRule.await(() -> received[0]);
        SharedPreferences prefs = AppUtils.getPreferences(context);
        // These numbers are what the update stored from the server's config, not defaults: the
        // defaults passed here, 0 and -1, would fail the checks.
        assertEquals(15, prefs.getInt("Feat", 0));
        assertEquals(3600000L, prefs.getLong("UpdateDelay", 0));
        assertEquals(43200000L, prefs.getLong("AutoRecomTimeout", 0));
        assertEquals(3, prefs.getInt("APPSFORYOUMETHOD", -1));
        assertEquals(2, A4UCatalog.getAppCount(context));
    }

    @Test
    public void answersFromStoredCatalog() {
        // Fills the catalog from the server first; with no update, every query below would find
        // nothing.
        A4UServerRule.update(context);
        // This app (id 1) is left out; at most the count asked.
        assertArrayEquals(new int[]{2, 3}, A4UHelper.getAppIds(context, 2, "EN"));
        // Availability is true only when every id is in the catalog, so one unknown id, 99, makes
        // the second call false.
        assertTrue(A4UHelper.areAppsAvailable(context, new int[]{2, 4}));
        assertFalse(A4UHelper.areAppsAvailable(context, new int[]{2, 99}));
        FreeApp app = A4UHelper.getFreeApp(context, 2, (byte) 2, "PL");
        assertEquals(2, app.getId());
        assertEquals("Licznik napiwków", app.name);
        assertEquals("amzn://apps/android?p=com.samplestudio.tipcounter", app.link);
        // The icon is decoded into a bitmap, and its width of 8 shows that the server's image was
        // read.
        assertEquals(8, app.image.getWidth());
        // No Polish text and no Samsung link: English and the Google Play link.
        app = A4UHelper.getFreeApp(context, 3, (byte) 1, "PL");
        assertEquals("Pitch Tuner", app.name);
        assertEquals("https://play.google.com/store/apps/details?id=com.samplestudio.pitchtuner", app.link);
        // Package names follow the order of the ids passed, 3 then 2, and the unknown id 99 is
        // dropped rather than mapped to null.
        assertEquals(Arrays.asList("com.samplestudio.pitchtuner", "com.samplestudio.tipcounter"),
                A4UHelper.getPackageNames(context, new int[]{3, 99, 2}));
        assertEquals(3, A4UHelper.getAppId(context, "com.samplestudio.pitchtuner"));
        // An unknown package gives -1, not an exception.
        assertEquals(-1, A4UHelper.getAppId(context, "com.other.app"));
    }

    @Test
    public void unitsVmForPolandElseFirstValidAm() throws Exception {
        A4UServerRule.update(context);
        // The units come from the config the update stored, so this call needs the update to
        // finish first.
        AdUnit banner = AppLibConfig.getInstance(context).getBannerAdUnit();
        // The first AM unit has a malformed id and is skipped.
        assertEquals("ca-app-pub-3141592653589793/2718281828", banner.unitId);
        assertEquals("ca-app-pub-3141592653589793/1618033988", AppLibConfig.getInstance(context).getInterstitialAdUnit().unitId);

        // Clears the cached config so the next getInstance reads the country again, after the two
        // lines below change it.
        resetConfig();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // The country ISO is read only with the telephony feature present. With both set to "pl",
        // the VM units are chosen over the AM ones.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("pl");
        assertEquals("vm-banner-7781", AppLibConfig.getInstance(context).getBannerAdUnit().unitId);
        assertEquals("VM", AppLibConfig.getInstance(context).getInterstitialAdUnit().network);
    }

    @Test
    public void noServerEverythingFallsBack() throws Exception {
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there.
        // Connections are then refused quickly, and the rule's server is bypassed.
        ServerSocket socket = new ServerSocket(0);
        System.setProperty("a4u.server", "http://127.0.0.1:" + socket.getLocalPort());
        socket.close();
        A4UServerRule.update(context);
        // After a failed update nothing is stored, and each query below returns its empty value
        // (empty array, 0 or null) instead of throwing.
        assertFalse(AppUtils.getPreferences(context).contains("Feat"));
        assertEquals(0, A4UHelper.getAppIds(context, 2, "EN").length);
        assertEquals(0, A4UCatalog.getAppCount(context));
        assertNull(A4UHelper.getBannerUnits(context));
        assertNull(A4UHelper.getFreeApp(context, 2, (byte) 0, "EN"));
        // Even the offset key (this app's id plus 4096) finds no front ads when nothing was
        // stored.
        assertEquals(0, A4UHelper.getZenroVoIds(context, A4UCatalog.getAppId(context) + 4096, "EN").length);
        // Reporting with no server reachable must not throw; the test only needs the call to
        // return.
        A4UHelper.reportEvent(context, 3, "DISPLAY", "2");
        // The units come from the resources.
        String resUnit = context.getString(context.getResources().getIdentifier("applib_admob_unit_id", "string",
                context.getPackageName()));
        assertEquals(resUnit, AppLibConfig.getInstance(context).getBannerAdUnit().unitId);
    }

    @Test
    public void parseAppIdsKeepsLimitAndReadsEmptyList() {
        // Ids keep the order of the JSON array and are cut to the limit: "[3,1,2]" with limit 2
        // gives {3, 1}, while limit 5 keeps all three. An empty list and text that is not JSON
        // both give an empty array.
        assertArrayEquals(new int[]{3, 1}, A4UCatalog.parseAppIds("[3,1,2]", 2));
        assertArrayEquals(new int[]{3, 1, 2}, A4UCatalog.parseAppIds("[3,1,2]", 5));
        assertEquals(0, A4UCatalog.parseAppIds("[]", 2).length);
        assertEquals(0, A4UCatalog.parseAppIds("not json", 2).length);
    }

    @Test
    public void frontAdsAreKeyedWithTheOffset() {
        A4UServerRule.update(context);
        // Front-ad ids are found only under this app's id (1) plus 4096. The language filter
        // leaves only id 4 for "PL".
        assertArrayEquals(new int[]{3, 4, 2}, A4UHelper.getZenroVoIds(context, 1 + 4096, "EN"));
        assertArrayEquals(new int[]{4}, A4UHelper.getZenroVoIds(context, 1 + 4096, "PL"));
        // The plain app id, without the offset, matches nothing.
        assertEquals(0, A4UHelper.getZenroVoIds(context, 1, "EN").length);
        assertEquals("com.samplestudio.pitchtuner", A4UHelper.getZenroVoAd(context, 3 + 4096).getPackageName());
        // Ads are looked up by the offset key too: 3 + 4096 finds the pitch tuner, and 3 alone
        // gives null.
        assertNull(A4UHelper.getZenroVoAd(context, 3));
    }
}
