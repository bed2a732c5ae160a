/*
 * The bridge between the SDK and the game's native side; it follows the game's activity.
 */
package com.galnotra.sdk.base.jni;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class JniBridge {

    private static JniBridge instance;

    private WeakReference<Activity> activity = new WeakReference<>(null);

    public static void setInstance(JniBridge bridge) {
        instance = bridge;
    }

    /** Throws NullPointerException before setInstance, as the caller expects. */
    public static void onActivityCreated(Activity activity) {
        instance.activity = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return activity.get();
    }
}
