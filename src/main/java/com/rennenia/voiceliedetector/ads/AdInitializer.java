/*
 * Declares one setup step for an ad system, taking an Android Context.
 */
package com.rennenia.voiceliedetector.ads;

import android.content.Context;

public interface AdInitializer {
    void prepare(Context context);
}
