/*
 * Stand-in for Tencent Captcha's Android client (com.tencent.captchasdk, not served): the answer of
 * a captcha, {"ret": 0 passed / 2 closed by the person, "appid", "ticket", "randstr"}.
 */
package com.tencent.captchasdk;

import org.json.JSONObject;

public interface TCaptchaVerifyListener {

    void onVerifyCallback(JSONObject result);
}
