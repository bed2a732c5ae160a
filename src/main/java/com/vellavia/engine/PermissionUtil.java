/*
 * Requests the RECORD_AUDIO permission for an AppCompatActivity and reports the user's answer to
 * Lua as JSON. init registers one shared launcher, so it must run before RequestPermission. When
 * the permission is already granted, RequestPermission answers at once; otherwise the callback
 * sends the answer later.
 */
package com.vellavia.engine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class PermissionUtil {
    private static ActivityResultLauncher<String> requestPermissionLauncher;

    public static void init(Context context) {
        // The context must be an AppCompatActivity or the cast throws ClassCastException; AndroidX
        // requires this registration before the activity is started.
        requestPermissionLauncher = ((AppCompatActivity)context).registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean isGranted) {
                String result;

                if (isGranted) {
                    result = "1";
                } else {
                    result = "0";
                }
                // The result field is "1" when granted and "0" when denied; type names the
                // permission asked for.
                final JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("MSG_ID", "Permission_onRequestPermissionResult");
                    jsonObject.put("result", result);
                    jsonObject.put("type", Manifest.permission.RECORD_AUDIO);

                } catch (Exception e) {
                }

                if (isGranted) {
                    Log.d("AMR", "RequestPermissionnnnnnnnnnnnnnnnnnnnnnnnnnnnn granted.");
                } else {
                    Log.d("AMR", "RequestPermissionnnnnnnnnnnnnnnnnnnnnnnnnnnnn denied.");
                }

                // The send goes through AndroidUtils.AddUnityThread rather than here; jsonObject
                // is final so the Runnable can capture it.
                AndroidUtils.AddUnityThread(new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtils.sendMessageToLua(jsonObject.toString());
                    }
                });
            }
        });
    }

    public static int RequestPermission(Context context) {
        int result = CheckPermission(context);
        if (result == PackageManager.PERMISSION_GRANTED) {
            Log.d("AMR", "CheckPermissionnnnnnnnnnnnnnnnnnnnnnnnnnnnnnn granted.");
            return 1;
        }

        // Returns 0 at once, meaning pending; the answer arrives later through the callback
        // registered in init.
        requestPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO);
        return 0;
    }

    public static int CheckPermission(Context context) {
        // Before Android M permissions are granted at install, so PERMISSION_GRANTED is returned;
        // from M on the platform code comes back. Either way PERMISSION_GRANTED (0) means granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return PackageManager.PERMISSION_GRANTED;
        } else {
            return context.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
        }
    }
}
