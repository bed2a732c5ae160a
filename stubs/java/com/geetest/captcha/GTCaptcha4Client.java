/*
 * Stand-in for GeeTest's captcha v4 SDK (com.geetest.captcha, not served), a plain captcha
 * service: verifyWithCaptcha shows a dialog over the activity; the person passes it with its
 * button, and the success listener gets a fresh result (lot number, pass token, time of passing,
 * captcha output); cancelling the dialog reaches the failure listener. Only the members that the
 * app calls.
 */
package com.geetest.captcha;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Configuration;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class GTCaptcha4Client {

    public interface OnSuccessListener {
        void onSuccess(boolean success, String result);
    }

    public interface OnFailureListener {
        void onFailure(String error);
    }

    public interface OnWebViewShowListener {
        void onWebViewShow();
    }

    private static final SecureRandom random = new SecureRandom();

    private final Activity activity;
    private boolean logEnable;
    private String captchaId;
    private GTCaptcha4Config config;
    private OnSuccessListener onSuccess;
    private OnFailureListener onFailure;
    private OnWebViewShowListener onWebViewShow;
    private AlertDialog dialog;

    private GTCaptcha4Client(Activity activity) {
        this.activity = activity;
    }

    public static GTCaptcha4Client getClient(Activity activity) {
        return new GTCaptcha4Client(activity);
    }

    public GTCaptcha4Client setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
        return this;
    }

    public GTCaptcha4Client init(String captchaId, GTCaptcha4Config config) {
        this.captchaId = captchaId;
        this.config = config;
        return this;
    }

    public GTCaptcha4Client addOnSuccessListener(OnSuccessListener listener) {
        onSuccess = listener;
        return this;
    }

    public GTCaptcha4Client addOnFailureListener(OnFailureListener listener) {
        onFailure = listener;
        return this;
    }

    public GTCaptcha4Client addOnWebViewShowListener(OnWebViewShowListener listener) {
        onWebViewShow = listener;
        return this;
    }

    public GTCaptcha4Client verifyWithCaptcha() {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Captcha")
                .setMessage("Captcha " + captchaId + " (" + config.language + ")")
                .setPositiveButton("Verify", (d, which) -> pass())
                .setOnCancelListener(d -> onFailure.onFailure("user cancelled"))
                .create();
        dialog.setCanceledOnTouchOutside(config.canceledOnTouchOutside);
        dialog.show();
        onWebViewShow.onWebViewShow();
        return this;
    }

    private void pass() {
        JSONObject result = new JSONObject();
        try {
            result.put("lot_number", token(16));
            result.put("pass_token", token(32));
            result.put("gen_time", String.valueOf(System.currentTimeMillis() / 1000));
            result.put("captcha_output", token(48));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (logEnable || config.debug) {
            Log.d("GTCaptcha4", "passed " + captchaId + ": " + result);
        }
        onSuccess.onSuccess(true, result.toString());
    }

    private static String token(int bytes) {
        byte[] token = new byte[bytes];
        random.nextBytes(token);
        StringBuilder hex = new StringBuilder();
        for (byte b : token) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Closes the captcha without a result. */
    public void cancel() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void destroy() {
        cancel();
        dialog = null;
    }

    /** The dialog lays itself out again for the new configuration. */
    public void configurationChanged(Configuration newConfig) {
    }
}
