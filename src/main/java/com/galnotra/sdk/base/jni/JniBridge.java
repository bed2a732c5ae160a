/*
 * The bridge between the SDK and the game's native side; it is told of the game's activity.
 */
package com.galnotra.sdk.base.jni;

import android.app.Activity;

public class JniBridge {

    public static void setInstance(JniBridge bridge) {
    }

    public static void onActivityCreated(Activity activity) {
    }
}
