/*
 * Hands the results of the activities that the SDK starts for a result back to whoever started
 * them.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;

public class ActivityResultManager {

    /** The outcome of a verification: its ticket and random string, or its failure. */
    public interface LoginCallback {
        void onSuccess(String ticket, String randstr, String flag);

        void onFail(String flag, int errorCode);
    }

    private static final ActivityResultManager INSTANCE = new ActivityResultManager();

    public static ActivityResultManager getInstance() {
        return INSTANCE;
    }

    /** A result that activity got: for the callbacks of its screen (SdkCore.addActivityCallback). */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityCallback callback : SdkCore.getInstance().getActivityCallbacks(activity)) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The captcha, whose ticket and random string go to callback; its screen is not in the build yet. */
    public void showCaptcha(Activity activity, String serviceType, String ext, String notifyUrl, String flag,
                            boolean notifyObservers, LoginCallback callback) {
    }

    public void startVerifyService(Activity activity, String serviceType, String ext, String notifyUrl, String flag,
                                   boolean notifyObservers, LoginCallback callback) {
    }
}
