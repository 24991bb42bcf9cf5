/*
 * Carries no data: both constructors are empty, and the string argument is discarded.
 */
package com.rennenia.voiceliedetector.callback;

public class ScreenResult {

    public ScreenResult(String str) {

    }

    public ScreenResult() {

    }
}
