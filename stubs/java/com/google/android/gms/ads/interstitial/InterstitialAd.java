// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.interstitial.InterstitialAd):
// load gives an ad for a non-empty unit id, else an invalid-request error, posted to the main
// looper. show reports the ad shown (onAdShowedFullScreenContent, onAdImpression), then posts its
// dismissal (onAdDismissedFullScreenContent), as if the user closed it at once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

/**
 * A loaded full-screen ad.
 */
public class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    private static final int ERROR_CODE_INVALID_REQUEST = 1;

    private final String adUnitId;
    private FullScreenContentCallback callback;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Loads an interstitial; the callback is called later on the main thread.
     */
    public static void load(Context context, final String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback loadCallback) {
        final boolean loaded = adUnitId != null && !adUnitId.isEmpty();
        Log.d(TAG, "load unit: " + adUnitId + (loaded ? ", loaded" : ", invalid request"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loaded) {
                    loadCallback.onAdLoaded(new InterstitialAd(adUnitId));
                } else {
                    loadCallback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST,
                            "Invalid request: missing ad unit id", "com.google.android.gms.ads", null, null));
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /**
     * Shows the ad over the activity: shown and impression now, dismissed on the next turn of the
     * main looper.
     */
    public void show(Activity activity) {
        Log.d(TAG, "show unit: " + adUnitId + " over " + activity);
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "dismissed unit: " + adUnitId);
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
