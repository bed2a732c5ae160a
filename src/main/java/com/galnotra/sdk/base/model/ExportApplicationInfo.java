/*
 * What the SDK tells the game about the app it runs in, read from the app's package: its package
 * name, its label and its version.
 */
package com.galnotra.sdk.base.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ExportApplicationInfo {

    public interface Callback {
        void onResponse(ExportApplicationInfo info);
    }

    public String packageName;
    public String appName;
    public String versionName;
    public int versionCode;

    public ExportApplicationInfo(Context context) {
        packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        appName = String.valueOf(pm.getApplicationLabel(context.getApplicationInfo()));
        try {
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // the app's own package is always installed
        }
    }
}
