/*
 * The base of the SDK's request handlers. sendRequest posts an action's params, with the SDK's
 * common params, to the action's path on the SDK server, on the proto thread. The reply comes
 * back through onResponse (its "data" and the whole reply), which by default hands on to
 * onRequestResult and then onLoginResult; each handler overrides the level it needs. The sent
 * params always come back with the result. notifyResult tells the SDK process's observers (on its
 * main thread) and, as a broadcast, the main process.
 */
package com.galnotra.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public abstract class AbstractLoginCallbackHandler {

    private static final String TAG = "LoginCallbackHandler";

    public void sendRequest(int action, Map<String, String> params) {
        sendRequest(action, params, null);
    }

    public void sendRequest(final int action, Map<String, String> params, Bundle extras) {
        final Map<String, String> sent = params == null ? new HashMap<>() : params;
        sendCommandRequest(action, Constants.HttpsConstants.CMD_FILE_MAP.get(action), sent, extras, new HttpRequester.Callback() {
            @Override
            public void onSuccess(int code, String response, Bundle extras) {
                JSONObject result = null;
                if (code == 200) {
                    try {
                        result = new JSONObject(response);
                    } catch (JSONException e) {
                        LLog.re(TAG, "action " + action + " bad reply: " + e);
                    }
                }
                int errorCode = result == null ? code : result.optInt("code", -1);
                answer(action, sent, extras, errorCode == 0 && result != null, errorCode, result);
            }

            @Override
            public void onFail(int code, Exception error, Bundle extras) {
                LLog.re(TAG, "action " + action + " failed: " + error);
                answer(action, sent, extras, false, code, null);
            }
        });
    }

    /** A request's result, to onResponse. */
    private void answer(int action, Map<String, String> params, Bundle extras, boolean success, int errorCode, JSONObject result) {
        onResponse(action, params, extras, success, errorCode, result == null ? null : result.optJSONObject("data"), result);
    }

    /** Posts params and the SDK's common params to path on the first SDK host. */
    public void sendCommandRequest(int command, final String path, Map<String, String> params, final Bundle extras, final HttpRequester.Callback callback) {
        final Map<String, String> body = new HashMap<>();
        SdkCore.getInstance().putCommonParams(body);
        body.putAll(params);
        final String host = SdkCore.getInstance().getConfig().getSdkHostList().get(0);
        LLog.d(TAG, "request " + command + " " + path);
        SdkCore.getInstance().getThreadManager().getProtoThreadHandler().post(() ->
                SdkCore.getInstance().getHttpsClient().sendPostRequest(host, 443, path, body, null, extras, callback));
    }

    public void onResponse(int action, Map<String, String> params, Bundle extras, boolean success, int errorCode, JSONObject data, JSONObject result) {
        onRequestResult(action, params, extras, success, errorCode, result);
    }

    public void onRequestResult(int action, Map<String, String> params, Bundle extras, boolean success, int errorCode, JSONObject result) {
        onLoginResult(action, params, extras, success, errorCode, result);
    }

    public void onLoginResult(int action, Map<String, String> params, Bundle extras, boolean success, int errorCode, JSONObject result) {
        notifyResult(action, success, errorCode, params, result);
    }

    /**
     * Tells the SDK process's observers {action, data...} and broadcasts the result to the main
     * process: its success (the first Boolean of data), its error code (the first Integer) and,
     * when the params name one, its login type.
     */
    @SuppressWarnings("unchecked")
    public void notifyResult(int action, Object... data) {
        Object[] update = new Object[data.length + 1];
        update[0] = action;
        System.arraycopy(data, 0, update, 1, data.length);
        // on the main thread, as the screens that observe results add their observers there
        new Handler(Looper.getMainLooper()).post(() -> SdkCore.getInstance().getObservers().notifyObservers(update));

        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(SdkCore.getInstance().getContext()));
        intent.putExtra("type", action == 1 ? Constants.BroadcastConstants.TYPE_LOGIN : action);
        for (Object item : data) {
            if (item instanceof Boolean && !intent.hasExtra("success")) {
                intent.putExtra("success", (Boolean) item);
            } else if (item instanceof Integer && !intent.hasExtra("")) {
                intent.putExtra("", (Integer) item);
            } else if (item instanceof Map && !intent.hasExtra("login_type")) {
                LoginType type = Constants.HttpsConstants.parseLoginTypeFromAttrs((Map<String, String>) item);
                if (type != null) {
                    intent.putExtra("login_type", type.getLoginType());
                }
            }
        }
        SdkCore.getInstance().sendBroadcast(intent);
    }
}
