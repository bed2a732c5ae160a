/*
 * Component 2 of ComponentCenter: checks the versions that the SDK server publishes. checkVersion
 * asks the server (action 350) for the current EULA version on the proto thread and hands the
 * answer, or the failure, to the callback there.
 */
package com.galnotra.sdk;

import android.os.Bundle;

import com.galnotra.sdk.common.constant.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class VersionCheckManager extends AbstractInvocable {

    /**
     * Key into Constants.HttpsConstants.CMD_FILE_MAP; the path it maps to is the only thing that
     * picks this request's endpoint.
     */
    public static final int ACTION_CHECK_VERSION = 350;

    public interface CheckCallback {
        void onCheckSuccess(CheckResult result);

        void onError(int code, String message);
    }

    public static class CheckResult {
        private final long eulaVersion;

        public CheckResult(long eulaVersion) {
            this.eulaVersion = eulaVersion;
        }

        public long getEulaVersion() {
            return eulaVersion;
        }

        @Override
        public String toString() {
            return "eula_version=" + eulaVersion;
        }
    }

    public void checkVersion(final CheckCallback callback) {
        final Map<String, String> params = new HashMap<>();
        SdkCore.getInstance().putCommonParams(params);
        // Params and host are built on the caller's thread before anything is posted. Only the
        // first host of the list is used, so an empty list throws here and the callback is never
        // called.
        final String host = SdkCore.getInstance().getConfig().getSdkHostList().get(0);
        final String path = Constants.HttpsConstants.CMD_FILE_MAP.get(ACTION_CHECK_VERSION);
        SdkCore.getInstance().getThreadManager().getProtoThreadHandler().post(() ->
                SdkCore.getInstance().getHttpsClient().sendPostRequest(host, 443, path, params, null, null, new HttpRequester.Callback() {
                    @Override
                    public void onSuccess(int code, String response, Bundle extras) {
                        try {
                            JSONObject reply = new JSONObject(response);
                            // The error code comes from the HTTP status when it is not 200, else
                            // from the server's own "code". Example: status 200 with
                            // {"code":1001,"msg":"x"} gives onError(1001, "x"). A non-200 reply
                            // reaches onError this way only if its body still parses as JSON with
                            // a "code".
                            if (code != 200 || reply.getInt("code") != 0) {
                                callback.onError(code != 200 ? code : reply.getInt("code"), reply.optString("msg"));
                            } else {
                                callback.onCheckSuccess(new CheckResult(reply.getLong("eula_version")));
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or that lacks "code" or "eula_version",
                            // lands here. The code passed is the HTTP status, so a malformed 200
                            // reply reports 200.
                            callback.onError(code, e.getMessage());
                        }
                    }

                    @Override
                    public void onFail(int code, Exception error, Bundle extras) {
                        // Transport failures pass the requester's code through unchanged, and
                        // getMessage() may give null as the message.
                        callback.onError(code, error.getMessage());
                    }
                }));
    }
}
