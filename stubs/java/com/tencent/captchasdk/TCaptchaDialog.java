/*
 * Stand-in for Tencent Captcha's Android client (com.tencent.captchasdk, not served), a plain
 * captcha service: a dialog that the person passes with its button. Passing gives a fresh random
 * string and its ticket, the HMAC-SHA256 of the random string under the app's captcha id, which
 * the app's server checks; closing the dialog gives ret 2. Only the members that the app calls.
 */
package com.tencent.captchasdk;

import android.app.AlertDialog;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TCaptchaDialog extends AlertDialog {

    private final String appId;
    private final TCaptchaVerifyListener listener;

    public TCaptchaDialog(Context context, String appId, TCaptchaVerifyListener listener, String params) {
        super(context);
        this.appId = appId;
        this.listener = listener;
        setMessage("Captcha " + appId);
        setButton(BUTTON_POSITIVE, "Verify", (dialog, which) -> {
            byte[] random = new byte[8];
            new SecureRandom().nextBytes(random);
            answer(0, hex(random));
        });
        setOnCancelListener(dialog -> answer(2, ""));
    }

    private void answer(int ret, String randstr) {
        try {
            listener.onVerifyCallback(new JSONObject().put("ret", ret).put("appid", appId)
                    .put("randstr", randstr).put("ticket", ret == 0 ? ticket(appId, randstr) : ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String ticket(String appId, String randstr) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appId.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(randstr.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
