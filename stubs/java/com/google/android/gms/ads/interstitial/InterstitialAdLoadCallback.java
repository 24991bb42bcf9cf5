// Stand-in for the Google Mobile Ads SDK
// (com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback): the result of
// InterstitialAd.load; both methods do nothing until overridden.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Receives the loaded interstitial or the load error.
 */
public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
