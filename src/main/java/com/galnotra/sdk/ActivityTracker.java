/*
 * The SDK screen in front in the SDK process (BaseActivity tells it of the screens marked
 * NotifyLifeCycle), for the components that need an activity.
 */
package com.galnotra.sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ActivityTracker {

    private WeakReference<Activity> current = new WeakReference<>(null);

    public Activity getCurrentActivity() {
        return current.get();
    }

    public void onResume(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public void onDestroy(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}
