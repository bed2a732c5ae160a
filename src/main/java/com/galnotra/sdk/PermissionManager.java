/*
 * Asks for runtime permissions and hands each answer to the callback of its request.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

/**
 * requestPermissions keeps the callback by request code, and the activity must pass its permission
 * results to onRequestPermissionsResult here, which takes the callback out and calls it once.
 */
public class PermissionManager {

    public interface PermissionCallback {
        void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    }

    private static final PermissionManager INSTANCE = new PermissionManager();

    private final SparseArray<PermissionCallback> callbacks = new SparseArray<>();

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    /** Asks for the permissions not yet granted; false when there is nothing to ask. */
    public boolean requestPermissions(Activity activity, int requestCode, String[] permissions, PermissionCallback callback) {
        // The &= checks every permission; an empty array leaves this true, so nothing is asked and
        // no callback is kept.
        boolean allGranted = true;
        for (String permission : permissions) {
            allGranted &= activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            return false;
        }
        // A request code that is already waiting has its callback replaced by this one.
        callbacks.put(requestCode, callback);
        activity.requestPermissions(permissions, requestCode);
        return true;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback = callbacks.get(requestCode);
        // Removed before the call, so a repeated result for the same code finds no callback and is
        // ignored.
        callbacks.remove(requestCode);
        if (callback != null) {
            callback.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
