package com.rennenia.applib.activity;

/**
 * Implemented by activities whose screen is tracked under a name.
 */
public interface ScreenTracked {
    String getScreenName();
}
