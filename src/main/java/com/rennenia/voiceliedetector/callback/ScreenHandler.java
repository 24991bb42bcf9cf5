/*
 * Set of lifecycle, back and result callbacks that a screen-specific handler implements for its
 * activity. attach binds the handler to that activity. Implementations such as MainScreenHandler
 * rely on attach running before the other calls.
 */
package com.rennenia.voiceliedetector.callback;

import android.app.Activity;
import android.content.Intent;

public abstract class ScreenHandler {

    public abstract void attach(Activity activity);

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onBack();

    public abstract void notifyState(ScreenResult screenResult, ScreenState screenState);

    public abstract void deliverResult(ScreenResult screenResult, ResultListener resultListener);


    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
