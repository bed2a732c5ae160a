/*
 * Hears the game go to the foreground (an activity started) and the background (stopped).
 */
package com.galnotra.sdk;

public interface LifecycleCallback {

    void onForeground();

    void onBackground();
}
