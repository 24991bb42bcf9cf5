// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdView): a banner view. An
// ad loads for a non-empty unit id (onAdLoaded, then onAdImpression, and the view fills with a
// solid colour); an empty or missing id fails with an invalid-request error. Callbacks are
// posted to the main looper. It measures itself by its AdSize.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * Banner ad view.
 */
public class AdView extends View {
    private static final String TAG = "AdView";
    /** Error code of a request that cannot be served, here one without a unit id. */
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Starts a load; the result reaches the listener later on the main thread.
     */
    public void loadAd(AdRequest request) {
        final boolean loaded = adUnitId != null && !adUnitId.isEmpty();
        Log.d(TAG, "loadAd unit: " + adUnitId + (loaded ? ", loaded" : ", invalid request"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loaded) {
                    setBackgroundColor(Color.LTGRAY);
                    if (adListener != null) {
                        adListener.onAdLoaded();
                        adListener.onAdImpression();
                    }
                } else if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST,
                            "Invalid request: missing ad unit id", ERROR_DOMAIN, null, null));
                }
            }
        });
    }

    public void pause() {
        Log.d(TAG, "pause unit: " + adUnitId);
    }

    public void resume() {
        Log.d(TAG, "resume unit: " + adUnitId);
    }

    /**
     * Ends the view: a load still pending no longer reaches the listener.
     */
    public void destroy() {
        Log.d(TAG, "destroy unit: " + adUnitId);
        adListener = null;
    }

    /**
     * Takes the full width offered (or the size's width) and the size's height in dp; without a
     * size it has no height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (adSize != null) {
            if (adSize.widthDp > 0) {
                width = resolveSize(Math.round(adSize.widthDp * density), widthMeasureSpec);
            }
            height = resolveSize(Math.round(adSize.heightDp * density), heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }
}
