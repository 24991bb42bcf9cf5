/*
 * Callback that receives the ScreenResult passed through ScreenHandler.deliverResult.
 */
package com.rennenia.voiceliedetector.callback;

public interface ResultListener {
    void onResult(ScreenResult screenResult);
}
