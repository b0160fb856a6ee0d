/*
 * Declares callbacks that mirror the Android activity lifecycle, including state saving and
 * low-memory events, for an implementer to handle.
 */
package com.norvario.core.transactions;

import android.os.Bundle;

/**
 * Receives the main lifecycle events.
 */
public interface MainLifecycleDelegate {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

    void onLowMemory();
}
