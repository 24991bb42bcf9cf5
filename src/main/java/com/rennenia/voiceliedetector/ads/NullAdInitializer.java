/*
 * An AdInitializer whose prepare ignores its Context and does nothing.
 */
package com.rennenia.voiceliedetector.ads;

import android.content.Context;

public class NullAdInitializer implements AdInitializer {

    @Override
    public void prepare(Context context) {

    }
}
