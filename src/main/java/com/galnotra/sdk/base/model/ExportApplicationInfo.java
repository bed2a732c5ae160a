/*
 * What the SDK tells the game about the app it runs in.
 */
package com.galnotra.sdk.base.model;

import android.content.Context;

public class ExportApplicationInfo {

    public interface Callback {
        void onResponse(ExportApplicationInfo info);
    }

    public ExportApplicationInfo(Context context) {
    }
}
