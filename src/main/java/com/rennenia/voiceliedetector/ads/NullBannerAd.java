/*
 * A BannerAd that does nothing: load and show ignore their arguments, leaving the container
 * untouched, and isAvailable returns false.
 */
package com.rennenia.voiceliedetector.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class NullBannerAd implements BannerAd {

    @Override
    public void load(Context context) {

    }

    @Override
    public void show(Context context, RelativeLayout container) {

    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
