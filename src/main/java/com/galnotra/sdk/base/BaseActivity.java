/*
 * The base of the SDK's screens: it keeps the screens that are open, so that finishAll can close
 * them all at the end of a flow, and tells SdkCore of the screens marked NotifyLifeCycle: the one in
 * front (its ActivityTracker) and the end of each (its ActivityCallbacks).
 */
package com.galnotra.sdk.base;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.sdk.ActivityCallback;
import com.galnotra.sdk.SdkCore;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {

    private static final List<Activity> OPEN = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OPEN.add(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getClass().isAnnotationPresent(NotifyLifeCycle.class)) {
            SdkCore.getInstance().getActivityTracker().onResume(this);
        }
    }

    @Override
    protected void onDestroy() {
        OPEN.remove(this);
        if (getClass().isAnnotationPresent(NotifyLifeCycle.class)) {
            SdkCore.getInstance().getActivityTracker().onDestroy(this);
            for (ActivityCallback callback : SdkCore.getInstance().getActivityCallbacks(this)) {
                callback.onActivityDestroy();
            }
        }
        super.onDestroy();
    }

    /** Closes every SDK screen that is open. */
    public static void finishAll() {
        for (Activity activity : new ArrayList<>(OPEN)) {
            activity.finish();
        }
    }
}
