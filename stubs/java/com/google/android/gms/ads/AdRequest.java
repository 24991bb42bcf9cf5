// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdRequest): an ad request,
// built with AdRequest.Builder; it carries nothing, the unit id alone decides a load.
package com.google.android.gms.ads;

/**
 * One request for an ad, handed to AdView.loadAd and InterstitialAd.load.
 */
public class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds a plain request.
     */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
