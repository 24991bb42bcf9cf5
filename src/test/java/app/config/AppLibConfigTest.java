/*
 * Tests what AppLibConfig reads from the app's resources and manifest: store and banner settings,
 * links and contact, the app name, the billing skus, the list of apps, the ad units, the rotating
 * front ads and the country fallback. The config is a singleton, so its private instance is
 * cleared around every test and each test reads a fresh config from the current context.
 */
package app.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.zenrovo.ZenroVoAd;

import com.rennenia.voiceliedetector.R;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLibConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AppLibConfig config;

    /**
     * Run both before and after each test, so a config built or changed in one test never reaches
     * the next; the field is set by reflection because it is not accessible.
     */
    @Before
    @After
    public void reset() throws Exception {
        Field instance = AppLibConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        config = AppLibConfig.getInstance(context);
    }

    @Test
    public void readsTheAppsResourcesByName() {
        assertEquals(0, config.getStoreType());
        assertEquals(R.drawable.banner, config.getBannerLayout());
        assertEquals(context.getString(R.string.applib_exa_marketlink), config.getMoreAppsText());
        assertEquals("market://search?q=pub:Example+Publisher", config.getMarketLink());
        assertEquals("help@support.example", config.getDeveloperEmail());
        assertEquals("Voice Lie Detector", config.getAppName());
        AppConfig billing = config.getBillingConfig();
        assertEquals("remove_ads", billing.getRemoveAdsSku());
        assertEquals("premium", billing.getPremiumSku());
        assertEquals("premium_promo", billing.getPromoSku());
        // The list holds parallel arrays: name, link and icon id of one app share an index, two
        // apps here.
        AppList apps = config.createAppList();
        assertEquals("Example App Two", apps.getNames()[1]);
        assertEquals("market://details?id=com.example.app1", apps.getLinks()[0]);
        assertArrayEquals(new int[]{R.drawable.applib_app4u_icon1, R.drawable.applib_app4u_icon2}, apps.getIconIds());
    }

    @Test
    public void aLabelDeclaredAsALiteralIsTheAppName() {
        // With labelRes zero there is no label resource, so the name comes from the literal label
        // text.
        context.getApplicationInfo().labelRes = 0;
        context.getApplicationInfo().nonLocalizedLabel = "Literal Label";
        assertEquals("Literal Label", config.getAppName());
    }

    @Test
    public void withNoStoredUnitsTheUnitsComeFromTheResources() {
        // With no units stored in preferences, both units come from the resources, with network
        // "AM".
        assertEquals("ca-app-pub-0000000000000000/1111111111", config.getBannerAdUnit().unitId);
        assertEquals("AM", config.getBannerAdUnit().network);
        assertEquals("ca-app-pub-0000000000000000/2222222222", config.getInterstitialAdUnit().unitId);
    }

    @Test
    public void frontAdsFromTheResourcesRotateAndWrap() {
        // Each call moves the rotation on: with two resource ads the third load wraps back to the
        // first.
        ZenroVoAd first = config.loadZenroVoAd(context);
        ZenroVoAd second = config.loadZenroVoAd(context);
        ZenroVoAd third = config.loadZenroVoAd(context);
        assertEquals("com.example.front1", first.getPackageName());
        assertEquals("market://details?id=com.example.front2", second.getUrl());
        // The second ad also carries its icon, not just its link.
        assertNotNull(second.getIcon());
        assertEquals("com.example.front1", third.getPackageName());
    }

    @Test
    public void unknownCountryDefaultsToEnglish() {
        // The field stays null until asked for; getCountryCode then answers "EN".
        assertNull(readCountry());
        assertEquals("EN", config.getCountryCode());
    }

    private String readCountry() {
        try {
            // A missing field fails the test as an AssertionError instead of a checked exception.
            Field field = AppLibConfig.class.getDeclaredField("countryCode");
            field.setAccessible(true);
            return (String) field.get(config);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
