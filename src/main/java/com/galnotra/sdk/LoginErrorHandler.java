/*
 * Special handling for login error codes. handleLoginError reacts to a code during an
 * activity-driven login with a dialog, toast, captcha screen or forced-bind screen, and reports
 * whether it consumed the code. handleLoginFailure covers the retry path: for code 12006 it asks
 * the user to switch accounts and, on confirm, re-sends the same login request. Both paths share
 * the static dialog field, so only one switch-account dialog is on screen at a time. Several
 * branches finish the calling activity, either at once or once the user dismisses a dialog.
 */
package com.galnotra.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.galnotra.sdk.base.strategy.login.BaseLoginStrategy;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.special.uiless.UILessForceBindActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 某些登录失败的错误码的特殊处理
 */
public class LoginErrorHandler {
    
    /**
     * Opens the forced-bind screen with bindType in the ACTION_TYPE extra and the refused login's
     * params, then finishes the caller so back navigation does not return to it; handleLoginError
     * uses type 5 for code 139.
     */
    public static void startForceBindActivity(Activity activity,int bindType,Map<String, String> params){
        Intent forceBindIntent = new Intent(activity,UILessForceBindActivity.class);
        forceBindIntent.putExtra("ACTION_TYPE",bindType);
        forceBindIntent.putExtra("params",new HashMap<>(params));
        activity.startActivity(forceBindIntent);
        activity.finish();
    }
    
    public static void handleLoginFailure(Context context, int errCode,final Map<String, String> params,final BaseLoginStrategy loginStrategy) {
        switch (errCode) {
            case 12006:
                // Unlike the default branch, code 12006 neither shows the generic error nor
                // notifies FlowManager.
                showSwitchAccountDialog(context, new SwitchAccountCallback() {
                    
                    @Override
                    public void onConfirm() {
                        // Without the original params and strategy there is nothing to resend, so
                        // confirming then only closes the dialog.
                        if(params != null && loginStrategy != null){
                            ((LoginHandler)SdkCore.getInstance().getHandler(0)).requestLogin(params, null, loginStrategy);
                        }
                    }
                });
                break;
            default:
                // Any other code shows the standard error text and reports the failure to
                // FlowManager.
                CommonWidgetUtils.showError(context, errCode);
                FlowManager.getInstance().notifyFailure(context, errCode, false);
                break;
        }
    }
    
    /**
     * Holds the most recent switch-account dialog across calls; being static, it spans every
     * context that shows one.
     */
    public static AlertDialog dialog;
    
    public static void showSwitchAccountDialog(final Context context, final SwitchAccountCallback callback){
        // Dismissing a still-visible dialog before replacing the reference keeps two
        // switch-account dialogs from stacking.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        dialog = CommonWidgetUtils.getDeviceAlertBuilder(context)
                .setCancelable(false)
                .setMessage(R.string.lilith_sdk_sp_uiless_switch_account_msg)
                .setNegativeButton(R.string.lilith_sdk_abroad_common_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This parameter shadows the static field, so the clicked dialog is the
                        // one dismissed.
                        if(dialog != null){
                            dialog.dismiss();
                        }
                    }
                }).setPositiveButton(R.string.lilith_sdk_abroad_common_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dia, int which) {
                        if(dia != null){
                            dia.dismiss();
                        }
                        // Only the positive button reaches onConfirm; every other way of closing
                        // the dialog leaves the callback uncalled.
                        if(callback != null){
                            callback.onConfirm();
                        }
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Delegates to the full overload with showError true, so an unhandled code always shows the
     * generic error.
     */
    public static boolean handleLoginError(Activity activity, int errorCode, Map<String, String> requestParams, ActivityResultManager.LoginCallback callback) {
        return handleLoginError(activity, errorCode, requestParams, true, callback);
    }
    
    /**
     * 处理登录时的错误码
     * 
     * @param showError 未特殊处理时是否提示错误
     * @return 是否已特殊处理该错误码
     */
    public static boolean handleLoginError(Activity activity, int errorCode, Map<String, String> requestParams, boolean showError, final ActivityResultManager.LoginCallback callback) {
        // Starts true and only the default branch clears it, so the return value tells the caller
        // whether a case below consumed the code.
        boolean handled = true;
        switch (errorCode) {
            case 1:
                //ip被禁止登录
                CommonWidgetUtils.showCommonDialog(activity, activity.getString(R.string.lilith_sdk_abroad_register_forbid_for_ip), dialog -> {
                    dialog.dismiss();
                    // Codes 1 and 11001 report a quick-login failure only after the user dismisses
                    // the dialog, and then finish the activity.
                    FlowManager.getInstance().notifyLoginFailure(activity, LoginType.TYPE_QUICK_LOGIN, errorCode);
                    activity.finish();
                });
                break;
            case 139:
                startForceBindActivity(activity,5,requestParams);
                break;
            case 11006:
                //封号
                CommonWidgetUtils.showCommonDialog(activity, activity.getString(R.string.lilith_sdk_abroad_server_user_forbidden), dialog -> {
                    dialog.dismiss();
                    // For a banned account, the forbidden-user flow runs instead of a plain
                    // failure notice.
                    FlowManager.handleUserForbidden(activity);
                    activity.finish();
                });
                break;
            case 11001:
                //禁止注册或登录
                CommonWidgetUtils.showCommonDialog(activity, activity.getString(R.string.lilith_sdk_abroad_register_or_login_forbid), dialog -> {
                    dialog.dismiss();
                    FlowManager.getInstance().notifyLoginFailure(activity, LoginType.TYPE_QUICK_LOGIN, errorCode);
                    activity.finish();
                });
                break;
            case 11010:
                //验证码错误
                ToastBuilder.makeText(activity, R.string.lilith_sdk_verify_code_fail, Toast.LENGTH_SHORT).show();
                break;
            case 11027://需要验证码
                // Code 11027 opens the captcha with fixed arguments and passes it the caller's
                // callback; 11028 shows an error toast first and then reopens the same captcha.
                ActivityResultManager.getInstance().showCaptcha(activity, "qq", "", "", "",false, callback);
                break;
            case 11028://验证码错误
                ToastBuilder.makeText(activity, activity.getString(R.string.lilith_sdk_server_captcha_error), Toast.LENGTH_SHORT).show();
                ActivityResultManager.getInstance().showCaptcha(activity, "qq", "", "", "",false, callback);
                break;
            case 11029://验证码次数超限
                ToastBuilder.makeText(activity, activity.getString(R.string.lilith_sdk_server_captcha_limit), Toast.LENGTH_SHORT).show();
                // Too many captcha attempts end the flow at once, with no dialog to wait for.
                FlowManager.getInstance().notifyLoginFailure(activity, LoginType.TYPE_QUICK_LOGIN, errorCode);
                activity.finish();
                break;
            case 11401:
                ToastBuilder.makeText(activity, R.string.lilith_sdk_abroad_server_lilith_login_valid_failed, Toast.LENGTH_SHORT).show();
                break;
            default:
                handled = false;
                break;
        }
        // Example: code 9999 with showError true shows the generic error and returns false; with
        // showError false nothing is shown, and false is still returned.
        if(!handled && showError){
            CommonWidgetUtils.showError(activity, errorCode);
        }
        return handled;
    }

    /**
     * 检查是否需要账号绑定
     */
    public static boolean needsBindAccount(JSONObject json) {
        // An absent key means no binding is needed; when the key is present, optBoolean yields
        // true for a boolean true or the string "true", and false otherwise.
        if (json.has("need_bind_account")) {
            return json.optBoolean("need_bind_account");
        }
        return false;
    }
    
    public interface SwitchAccountCallback{
    	void onConfirm();
    }
}
