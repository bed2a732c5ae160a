/*
 * Hands the results of the activities that the SDK starts for a result back to whoever started
 * them.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.content.Intent;

import com.galnotra.sdk.base.activity.LilithCaptchaActivity;

public class ActivityResultManager {

    /** The outcome of a verification: its ticket and random string, or its failure. */
    public interface LoginCallback {
        void onSuccess(String appId, String ticket, String randStr);

        void onFail(String flag, int errorCode);
    }

    /** Request code of the captcha screen (LilithCaptchaActivity). */
    public static final int REQUEST_CAPTCHA = 20040;

    private static final ActivityResultManager INSTANCE = new ActivityResultManager();

    /** The captcha that is open: its flag, whether the game's observers hear of it, its callback. */
    private String captchaFlag;
    private boolean captchaNotifies;
    private LoginCallback captchaCallback;

    public static ActivityResultManager getInstance() {
        return INSTANCE;
    }

    /** A result that activity got: the captcha's, or for the callbacks of its screen (SdkCore.addActivityCallback). */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAPTCHA) {
            onCaptchaResult(resultCode == Activity.RESULT_OK, data == null ? new Intent() : data);
            return;
        }
        for (ActivityCallback callback : SdkCore.getInstance().getActivityCallbacks(activity)) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the captcha over activity. Its ticket and random string go to callback, and with
     * notifyObservers to the game's observers as {1005, passed, ticket, flag, code, randstr}.
     */
    public void showCaptcha(Activity activity, String serviceType, String ext, String notifyUrl, String flag,
                            boolean notifyObservers, LoginCallback callback) {
        captchaFlag = flag;
        captchaNotifies = notifyObservers;
        captchaCallback = callback;
        activity.startActivityForResult(new Intent(activity, LilithCaptchaActivity.class), REQUEST_CAPTCHA);
    }

    /** The verification that the game asks for (LilithSDK.startVerifyService): the captcha. */
    public void startVerifyService(Activity activity, String serviceType, String ext, String notifyUrl, String flag,
                                   boolean notifyObservers, LoginCallback callback) {
        showCaptcha(activity, serviceType, ext, notifyUrl, flag, notifyObservers, callback);
    }

    private void onCaptchaResult(boolean passed, Intent data) {
        String ticket = data.getStringExtra("ticket");
        String randStr = data.getStringExtra("randstr");
        int code = data.getIntExtra("ret", -1);
        if (captchaNotifies) {
            LilithSDK.getInstance().notifySDKObservers(new Object[]{1005, passed, ticket, captchaFlag, code, randStr});
        }
        if (captchaCallback != null) {
            if (passed) {
                captchaCallback.onSuccess(data.getStringExtra("appid"), ticket, randStr);
            } else {
                captchaCallback.onFail(captchaFlag, code);
            }
        }
    }
}
