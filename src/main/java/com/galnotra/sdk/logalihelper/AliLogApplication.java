/*
 * The SDK's log. Once loggerSDKInit has run, each upload becomes a record (the call's own fields,
 * the parameters the SDK set: app, device, privacy, user and role, and the log session id) that
 * is posted to the log endpoint of the SDK server, one record at a time on the log's own thread;
 * the callback hears whether the server took it. Before init and after loggerUnInit an upload
 * fails.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;
import android.os.Bundle;

import com.galnotra.sdk.HttpRequester;
import com.galnotra.sdk.logalihelper.base.AliLogerInteriorCallBack;
import com.galnotra.sdk.logalihelper.helper.LogConfigSettingHelper;
import com.galnotra.sdk.logalihelper.helper.ParametersHelper;
import com.galnotra.sdk.logalihelper.helper.bean.AppInfo;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerLocalParmsCenter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AliLogApplication {

    public static final String LOG_PATH = "/api/log";

    private static final AliLogApplication INSTANCE = new AliLogApplication();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile String host;

    public static AliLogApplication getInstance() {
        return INSTANCE;
    }

    /** Starts the log: its records go to the first of the app's SDK hosts. */
    public void loggerSDKInit(Context context, ParametersHelper parametersHelper) {
        AppInfo appInfo = parametersHelper.getAppInfo();
        host = appInfo == null || appInfo.hostList == null || appInfo.hostList.isEmpty() ? null : appInfo.hostList.get(0);
    }

    public void loggerUnInit() {
        host = null;
    }

    /** The fields of a record from key, value pairs. */
    static Map<String, String> fields(String... keyValues) {
        Map<String, String> fields = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            fields.put(keyValues[i], keyValues[i + 1]);
        }
        return fields;
    }

    /** Uploads a record of topic with the call's fields; callBack, when given, hears the outcome. */
    public void upload(String topic, Map<String, String> fields, final AliLogerInteriorCallBack callBack) {
        final Map<String, String> record = new HashMap<>();
        ParametersHelper.getInstance().putTo(record);
        AliLogerLocalParmsCenter.getInstance().putTo(record);
        record.putAll(fields);
        record.put("__topic__", topic);
        record.put("session_id", LogConfigSettingHelper.getInstance().getLogSessionId());
        record.put("time", String.valueOf(System.currentTimeMillis()));
        final String target = host;
        executor.execute(() -> {
            final boolean[] taken = {false};
            if (target != null) {
                new HttpRequester().sendPostRequest(target, 443, LOG_PATH, record, null, null, new HttpRequester.Callback() {
                    @Override
                    public void onSuccess(int code, String response, Bundle extras) {
                        try {
                            taken[0] = code == 200 && new JSONObject(response).optInt("code", -1) == 0;
                        } catch (JSONException e) {
                            taken[0] = false;
                        }
                    }

                    @Override
                    public void onFail(int code, Exception error, Bundle extras) {
                    }
                });
            }
            if (callBack != null) {
                if (taken[0]) {
                    callBack.onSuccess();
                } else {
                    callBack.onFailure();
                }
            }
        });
    }
}
