// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.LoadAdError): the error of a
// failed load. The response info argument (the callers pass null) is not kept.
package com.google.android.gms.ads;

/**
 * Error reported when an ad fails to load.
 */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain, AdError cause, Object responseInfo) {
        super(code, message, domain, cause);
    }
}
