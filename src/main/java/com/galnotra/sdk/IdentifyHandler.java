/*
 * Sends real-name verification requests and applies the answers to the current user. queryIdentify
 * sends request 323 to read the status, and the two submit methods send request 300 with the
 * user's uid and token. Each response comes back through onResponse under the same tag. A
 * successful answer copies is_rn and the opposite of is_adult into the current user's info before
 * notifyResult reports the outcome, and every failure is reported with an error code.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.LLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 实名认证
 */
public class IdentifyHandler extends AbstractLoginCallbackHandler {

    @Override
    public void onRequestResult(int tag, Map<String, String> params, Bundle extras, boolean bSuccess, int errcode, JSONObject result) {
        notifyResult(tag, false, errcode, params);
    }

    @Override
    public void onResponse(int tag, Map<String, String> params, Bundle extras, boolean bSuccess, int errcode, JSONObject data, JSONObject result) {
        LLog.d("identify " + bSuccess);
        // 300: 提交认证, 323: 查询认证状态
        switch (tag) {
            case 300:
                onIdentifyResult(tag, params, bSuccess, errcode, data, result);
                break;
            case 323:
                handleQueryResult(tag, params, bSuccess, data, result);
                break;
        }
    }

    private void onIdentifyResult(int tag, Map<String, String> params, boolean bSuccess, int errcode, JSONObject data, JSONObject result) {
        LLog.d("bSuccess = " + bSuccess + ", errcode = " + errcode + ",data = " + data + ", result = " + result);
        if (bSuccess) {
            UserManager userManager = (UserManager) SdkCore.getInstance().getManager(0);
            User user = userManager.getCurrentUser();
            if (user == null) {
                notifyResult(tag, false, 10020013, params, null, null);
                return;
            }
            // Rejects a response whose request uid differs from the current user. For example, a
            // request sent for app_uid 1001 and answered after the user changed to 1002 fails with
            // 10021004 and touches no user data; a null params map fails the same way.
            if (params == null || !String.valueOf(user.getAppUid()).equals(params.get("app_uid"))) {
                notifyResult(tag, false, 10021004, params, null, null);
                return;
            }
            // Each flag is written only when its key is present, so a response without is_adult
            // keeps the user's earlier value.
            if (data != null) {
                if (data.has("is_rn")) {
                    boolean bRealName = data.optBoolean("is_rn", false);
                    user.userInfo.setIdentified(bRealName);
                }
                if (data.has("is_adult")) {
                    boolean bAdultCheck = data.optBoolean("is_adult", false);
                    user.userInfo.setAbusePrevented(!bAdultCheck);
                }
            }
            notifyResult(tag, true, 0, params);
        } else {
            // A server failure passes on both data and result, so the listener sees the raw
            // response.
            notifyResult(tag, false, errcode, params, data, result);
        }
    }

    private void handleQueryResult(int tag, Map<String, String> params, boolean bSuccess, JSONObject data, JSONObject result) {
        // A missing data object counts as failure with 10021003, even when the request itself
        // succeeded.
        if (data == null) {
            notifyResult(tag, false, 10021003, params);
            return;
        }
        if (bSuccess) {
            UserManager userManager = (UserManager) SdkCore.getInstance().getManager(0);
            User user = userManager.getCurrentUser();
            if (user == null) {
                notifyResult(tag, false, 10020013, params);
                return;
            }
            // Stays false when the response lacks is_rn, and that value is what the listener
            // receives.
            boolean bIdentify = false;
            if (data.has("is_rn")) {
                bIdentify = data.optBoolean("is_rn", false);
                user.userInfo.setIdentified(bIdentify);
            }
            if (data.has("is_adult")) {
                boolean bAdultCheck = data.optBoolean("is_adult", false);
                user.userInfo.setAbusePrevented(!bAdultCheck);
            }

            notifyResult(tag, true, 0, bIdentify, params);
        } else {
            // optInt returns 0 when result has no code field.
            int errcode = result.optInt("code");
            LLog.d("query result errcode = " + errcode);
            notifyResult(tag, false, errcode, params);
        }
    }

    /**
     * 查询是否已经实名化
     */
    public void queryIdentify() {
        UserManager userManager = (UserManager) SdkCore.getInstance().getManager(0);
        User user = userManager.getCurrentUser();
        // Without a logged-in user no request is sent; error 10020013 is raised instead.
        if (user == null) {
            onRequestResult(323, null, null, false, 10020013, null);
            return;
        }
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("app_uid", String.valueOf(user.getAppUid()));
        paramsMap.put("app_token", user.getAppToken());
        sendRequest(323, paramsMap);
    }

    /**
     * 使用姓名和身份证提交认证
     */
    public void submitNameAndIdCard(String userName, String idCard) {
        // Only a null idCard is checked; a null userName is still put into the map.
        if (idCard == null) {
            onRequestResult(300, null, null, false, 10021002, null);
            return;
        }
        Map<String, String> paramsMap = new HashMap<String, String>();
        // Common params go in first, so the uid, token, name and identity_code put afterwards win
        // over any entry with the same key.
        SdkCore.getInstance().putCommonParams(paramsMap);
        UserManager userManager = (UserManager) SdkCore.getInstance().getManager(0);
        User user = userManager.getCurrentUser();
        if (user == null) {
            onRequestResult(300, null, null, false, 10020013, null);
            return;
        }
        paramsMap.put("app_uid", String.valueOf(user.getAppUid()));
        paramsMap.put("app_token", user.getAppToken());
        paramsMap.put("name", userName);
        paramsMap.put("identity_code", idCard);
        sendRequest(300, paramsMap);
    }

    /**
     * 使用给定参数提交认证
     */
    public void submitIdentifyParams(HashMap<String, String> params) {
        if (params == null) {
            onRequestResult(300, null, null, false, 10021002, null);
            return;
        }
        // Writes into the caller's map itself, so after this call that map also holds the common
        // params and, when a user exists, the uid and token.
        SdkCore.getInstance().putCommonParams(params);
        UserManager userManager = (UserManager) SdkCore.getInstance().getManager(0);
        User user = userManager.getCurrentUser();
        if (user == null) {
            onRequestResult(300, null, null, false, 10020013, null);
            return;
        }
        params.put("app_uid", String.valueOf(user.getAppUid()));
        params.put("app_token", user.getAppToken());
        sendRequest(300, params);
    }

}
