package com.rennenia.applib.activity;

import android.os.Bundle;

/**
 * Implemented by activities that hand the library data for its analytics sessions.
 */
public interface InitClient {
    Bundle getInitData();
}
