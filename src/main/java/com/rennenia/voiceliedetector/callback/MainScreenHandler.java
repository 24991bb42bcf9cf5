/*
 * Adapts ScreenHandler for MainActivity: attach stores the activity, and back presses are
 * forwarded to its handleBackPressed. deliverResult answers immediately with an empty
 * ScreenResult, and the remaining callbacks do nothing.
 */
package com.rennenia.voiceliedetector.callback;

import android.app.Activity;
import android.content.Intent;

import com.rennenia.voiceliedetector.activity.MainActivity;

public class MainScreenHandler extends ScreenHandler {

    MainActivity mainActivity;

    @Override
    public void attach(Activity activity) {
        // The cast throws if the activity is not a MainActivity; onBack depends on attach having
        // run first.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onBack() {
        mainActivity.handleBackPressed();
    }

    @Override
    public void notifyState(ScreenResult screenResult, ScreenState screenState) {

    }

    @Override
    public void deliverResult(ScreenResult screenResult, ResultListener resultListener) {
        resultListener.onResult(new ScreenResult());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
