// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdListener): the banner and
// ad events an AdView reports; every method does nothing until overridden.
package com.google.android.gms.ads;

/**
 * Receives the events of an ad. Subclasses override the ones they need.
 */
public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
