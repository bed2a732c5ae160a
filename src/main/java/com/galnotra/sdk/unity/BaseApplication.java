/*
 * The app's Application base: it starts the SDK in every process of the app, before anything else
 * of the app runs.
 */
package com.galnotra.sdk.unity;

import android.app.Application;

import com.galnotra.sdk.LilithSDK;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LilithSDK.getInstance().init(this);
    }
}
