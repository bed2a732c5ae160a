/*
 * What a strategy hears of the SDK screen it works in (by its class name): the results of the
 * activities that the screen started for a result, and the screen's end. SdkCore keeps these
 * callbacks (addActivityCallback).
 */
package com.galnotra.sdk;

import android.content.Intent;

public abstract class ActivityCallback {

    private final String activityClassName;

    public ActivityCallback(String activityClassName) {
        this.activityClassName = activityClassName;
    }

    public String getActivityClassName() {
        return activityClassName;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onActivityDestroy() {
    }
}
