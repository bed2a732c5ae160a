/*
 * The SDK's toasts.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.widget.Toast;

/**
 * Holds only static helpers, and the private constructor keeps it from being instantiated.
 */
public final class ToastBuilder {

    private ToastBuilder() {
    }

    /**
     * Both overloads return the toast without showing it, so the caller must call show(); the int
     * overload takes a string resource id.
     */
    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
