/*
 * Tests which front ad ZenroVoLoader picks after an A4U update: the next catalog ad in the
 * rotation whose package is not installed, or a resource ad once every catalog ad is installed.
 * load() runs the loader, waits for onAdReady and returns the dialog's ad; preferences keep each
 * rotation's position.
 */
package app.zenrovo;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.AppUtils;

import com.rennenia.applib.a4u.A4UServerRule;

@RunWith(RobolectricTestRunner.class)
public class ZenroVoLoaderTest {
    @Rule
    public A4UServerRule server = new A4UServerRule();
    private Context context = RuntimeEnvironment.getApplication();

    private ZenroVoAd load() {
        // A one-element array carries the dialog out of the callback.
        final ZenroVoDialog[] shown = {null};
        new ZenroVoLoader(context, true) {
            @Override
            public void onAdReady(ZenroVoDialog dialog, boolean showDialog) {
                shown[0] = dialog;
            }
        }.execute();
        A4UServerRule.await(() -> shown[0] != null);
        return shown[0].ad;
    }

    @Test
    public void frontAdFromCatalogSkipsInstalled() {
        A4UServerRule.update(context);
        // The EN rotation is 3, 4, 2; Pitch Tuner (3) is installed.
        A4UServerRule.install(context, "com.samplestudio.pitchtuner");
        ZenroVoAd ad = load();
        assertEquals("com.samplestudio.sleepsounds", ad.getPackageName());
        // The icon is fetched with the ad, eight pixels wide as served.
        assertEquals(8, ad.getIcon().getWidth());
        // After one installed entry is skipped, last_fa4u_index reads 2.
        assertEquals(2, AppUtils.getPreferences(context).getInt("last_fa4u_index", 0));
    }

    @Test
    public void allFrontAdsInstalledFallsBackToResources() {
        A4UServerRule.update(context);
        A4UServerRule.install(context, "com.samplestudio.tipcounter", "com.samplestudio.pitchtuner",
                "com.samplestudio.sleepsounds");
        // The resource ids are looked up by name at run time.
        String[] ids = context.getResources().getStringArray(context.getResources()
                .getIdentifier("applib_zenrovo4u_ids", "array", context.getPackageName()));
        assertEquals(ids[0], load().getPackageName());
        // Falling back uses the first resource ad and moves ad_rotatror_index to 1.
        assertEquals(1, AppUtils.getPreferences(context).getInt("ad_rotatror_index", 0));
    }
}
