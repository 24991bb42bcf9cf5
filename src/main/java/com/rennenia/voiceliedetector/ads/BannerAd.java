/*
 * Contract for a banner ad that can be loaded, checked for availability, and shown inside a
 * supplied RelativeLayout container.
 */
package com.rennenia.voiceliedetector.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public interface BannerAd {
    void load(Context context);
    void show(Context context, RelativeLayout container);

    boolean isAvailable();
}
