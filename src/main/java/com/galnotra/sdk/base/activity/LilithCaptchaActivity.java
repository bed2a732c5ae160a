/*
 * The captcha screen: LilithSDKProxy.showCaptcha opens it, and ActivityResultManager opens it for
 * a result (showCaptcha, startVerifyService). It shows the captcha service's check for the app's
 * captcha id (the setting lilith_sdk_captcha_app_id) and closes with the answer: RESULT_OK with
 * "appid", "ticket" and "randstr" once the person has passed it, else RESULT_CANCELED; "ret" is
 * the service's code either way.
 */
package com.galnotra.sdk.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.common.util.AppUtils;
import com.tencent.captchasdk.TCaptchaDialog;

public class LilithCaptchaActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = AppUtils.getConfigValue(this, "lilith_sdk_captcha_app_id", String.class, "");
        new TCaptchaDialog(this, appId, result -> {
            int ret = result.optInt("ret", -1);
            setResult(ret == 0 ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("ret", ret)
                    .putExtra("appid", result.optString("appid")).putExtra("ticket", result.optString("ticket"))
                    .putExtra("randstr", result.optString("randstr")));
            finish();
        }, null).show();
    }
}
