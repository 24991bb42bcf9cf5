/*
 * Empty marker type passed alongside a ScreenResult to ScreenHandler.notifyState.
 */
package com.rennenia.voiceliedetector.callback;

public interface ScreenState {
}
