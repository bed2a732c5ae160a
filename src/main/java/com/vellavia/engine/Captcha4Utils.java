/*
 * Shows a GeeTest v4 captcha over the game and passes its result, passed or not, back to Lua.
 * InitGTCaptcha4Client must register the host activity first. ShowCaptchaWebView then reads the
 * captcha id and language from a JSON string, tears down any earlier client, and builds,
 * configures and starts a new one on the UI thread. The SDK listeners all lead to
 * CaptchaVerifySdkBack, which packs the four result fields into a JSON message and queues it onto
 * the Unity thread. One static client and builder are shared by all calls, so only one captcha is
 * live at a time.
 */
package com.vellavia.engine;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;

import com.geetest.captcha.GTCaptcha4Client;
import com.geetest.captcha.GTCaptcha4Config;

import org.json.JSONObject;

public class Captcha4Utils {
    private static boolean canceledOnTouchOutside;
    private static boolean debug;
    private static boolean logEnble;
    private static Activity activity;
    private static String captchaId;
    private static String language;
    private static int timeout;
    /**
     * The single live client: replaced by each ShowCaptchaWebView, set to null by ClearWebView,
     * and checked for null by ChangeDialogLayout.
     */
    private static GTCaptcha4Client gt4Client;
    private static GTCaptcha4Config.Builder builder;
    /**
     * The Unity-thread runnable reads this static field when it runs, not a value captured at
     * queue time.
     */
    private static String verifyResultJson;


    static {
        // Defaults. timeout and the outside-touch flag never change after this block, while
        // language is overwritten whenever the JSON carries lang.
        timeout = 10000;
        language = "en";
        logEnble = false;//是否打开log日志
        canceledOnTouchOutside = true;
        debug = true;//是否为Debug模式
    }

    /**
     * Must run before ShowCaptchaWebView or ClearWebView, since both use this activity for the
     * client and for posting to the UI thread.
     */
    public static void InitGTCaptcha4Client(Activity _activity) {
        activity = _activity;
    }

    /**
     * Expects JSON with string fields captchaId and lang. On a parse failure the exception is
     * printed and any field not yet read keeps its previous value, so a bad first call goes on
     * with captchaId null and language "en".
     */
    public static void ShowCaptchaWebView(final String jsonStr) {
        Log.e(captchaId, ">>>>> zwl ShowCaptchaWebView");

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            captchaId = jsonObject.getString("captchaId");
            language = jsonObject.getString("lang");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Queued on the UI thread before the runnable below, so the old client is cancelled and
        // destroyed before a new one is fetched.
        ClearWebView();
        AndroidUtils.gameActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Debug mode is fixed off here whatever the static debug field holds.
                builder = new GTCaptcha4Config.Builder()
                        //设置debug模式
                        .setDebug(false)//写死为false
                        .setTimeOut(timeout)
                        .setCanceledOnTouchOutside(canceledOnTouchOutside);
                //设置自定义语言,如zh-hk
                if (language.equals("null")) {//设置为默认
                    // A lang value of the text null means the SDK default, signalled by passing
                    // null to setLanguage. Any other value, such as zh-hk, is passed through as
                    // is.
                    Log.e(captchaId, ">>>>> zwl Captcha set default language");
                    builder.setLanguage(null);
                } else {
                    builder.setLanguage(language);
                }
                Log.e(captchaId, ">>>>> zwl Captcha set language " + language);
                // A fresh client is fetched for the registered activity. Logging is set, init gets
                // the id and the built config, the three listeners are attached, and
                // verifyWithCaptcha opens the check last.
                gt4Client = GTCaptcha4Client.getClient(activity);
                //设置log开关
                gt4Client.setLogEnable(logEnble);

                //初始化验证
                gt4Client.init(captchaId, builder.build());
                gt4Client.addOnSuccessListener(new GTCaptcha4Client.OnSuccessListener() {
                            /**
                             * 验证通过后会回调该函数
                             *
                             * @param success 是否验证成功
                             * @param result  验证后返回的结果
                             */
                            @Override
                            public void onSuccess(boolean success, String result) {
                                Log.e(captchaId, ">>>>> zwl OnSuccess:  " + success + " & " + result);
                                // A false success, and any result missing one of the four keys,
                                // both end in the all-empty call, which Lua gets as a failure.
                                if (success) {
                                    //以异常捕获来判断是否通过验证
                                    try {
                                        JSONObject jsonRes = new JSONObject(result);

                                        /**
                                         * 此处为服务端二次验证逻辑，建议放在上传到服务器进行二次验证，禁止在客户端进行
                                         */
                                        String lotNumber = jsonRes.getString("lot_number");
                                        String passToken = jsonRes.getString("pass_token");
                                        String genTime = jsonRes.getString("gen_time");
                                        String captchaOutput = jsonRes.getString("captcha_output");
                                        // The client is cancelled here only after a complete
                                        // result has been handed on. On the failure paths it stays
                                        // until the next ClearWebView.
                                        CaptchaVerifySdkBack(lotNumber, passToken, genTime, captchaOutput);
                                        gt4Client.cancel();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        CaptchaVerifySdkBack("", "", "", "");
                                    }
                                } else {
                                    CaptchaVerifySdkBack("", "", "", "");
                                }
                            }
                        }).addOnFailureListener(new GTCaptcha4Client.OnFailureListener() {

                    //验证出错会回调该方法
                    @Override
                    public void onFailure(String error) {
                        Log.e(captchaId, ">>>>> zwl OnFailure: " + error);
                        // SDK errors take the same all-empty route as a failed check.
                        CaptchaVerifySdkBack("", "", "", "");
                    }
                }).addOnWebViewShowListener(new GTCaptcha4Client.OnWebViewShowListener() {
                    @Override
                    public void onWebViewShow() {
                        Log.e(captchaId, ">>>>> zwl OnWebView");
                    }
                }).verifyWithCaptcha();
            }
        });
    }

    /**
     * The keys sent are MSG_ID, lotNumber, passTok, genTime and captchaOut, which differ from the
     * SDK's snake_case result keys.
     */
    public static void CaptchaVerifySdkBack(String lotNumber, String passToken, String genTime, String captchaOutput) {
        Log.e(captchaId, ">>>>> zwl CaptchaVerifySdkBack");
        JSONObject json = new JSONObject();
        try {
            // All four empty is the marker every failure path uses; it is sent like a pass, so
            // Lua learns of the failure.
            json.put("MSG_ID", "TCaptchaVerify_CallBack");
            json.put("lotNumber", lotNumber);
            json.put("passTok", passToken);
            json.put("genTime", genTime);
            json.put("captchaOut", captchaOutput);
            verifyResultJson = json.toString();
            Log.e(captchaId, ">>>>> zwl CaptchaVerifySdkBack & " + verifyResultJson);
            // Delivery goes to the Unity thread through AndroidUtils.AddUnityThread, not the
            // thread the SDK listener ran on.
            AndroidUtils.AddUnityThread(new Runnable() {
                @Override
                public void run() {
                    AndroidUtils.sendMessageToLua(verifyResultJson);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ClearWebView() {
        Log.e(captchaId, ">>>>> zwl ClearWebView");
        // Runs on the UI thread. It cancels, then destroys, then clears the field so that
        // ChangeDialogLayout and the next call see no client.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (gt4Client != null) {
                    gt4Client.cancel();
                    gt4Client.destroy();
                    gt4Client = null;
                }
            }
        });
    }

    //屏幕旋转，设置新的布局
    public static void ChangeDialogLayout(Configuration newConfig) {
        // Forwards a rotation's new configuration to the live client so its dialog can lay out
        // again. Does nothing when no client exists.
        Log.e(captchaId, ">>>>> zwl ChangeDialogLayout");
        if (gt4Client != null) {
            gt4Client.configurationChanged(newConfig);
        }
    }

}
