/*
 * The SDK's own records in its log: login milestones before and after login, errors, debug
 * entries, account traces and the extra id. Each record names its event, its type and its
 * content, with any further fields of the call.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;

import com.galnotra.sdk.logalihelper.base.AliLogerInteriorCallBack;

import java.util.HashMap;
import java.util.Map;

/**
 * Every method here only builds fields and hands them to AliLogApplication.upload, which posts on
 * the log's own thread, so none of them waits for the server. Only reportExtraId passes a
 * callback.
 */
public class AliLogTrackInteriorManager {

    private static final AliLogTrackInteriorManager INSTANCE = new AliLogTrackInteriorManager();

    public static AliLogTrackInteriorManager getInstance() {
        return INSTANCE;
    }

    /**
     * The extra id goes under topic "extra_id" with no event, type or content fields. callBack,
     * when not null, hears whether the server took the record.
     */
    public void reportExtraId(Context context, String extraId, AliLogerInteriorCallBack callBack) {
        AliLogApplication.getInstance().upload("extra_id", AliLogApplication.fields("extra_id", extraId), callBack);
    }

    /**
     * info's keys are added after event, type and content, so an info key named "type" would
     * replace the type argument.
     */
    public void uploadLoginBeforeInteriorLog(String event, String type, HashMap<String, String> info) {
        upload("login_before", event, type, "", info);
    }

    public void uploadLoginBeforeInteriorLog(String event, String type) {
        upload("login_before", event, type, "", null);
    }

    public void uploadLoginBeforeInteriorLog(String event, String type, String content) {
        upload("login_before", event, type, content, null);
    }

    public void uploadLoginAfterInteriorLog(String event, String type, String content) {
        upload("login_after", event, type, content, null);
    }

    public void uploadLoginAfterInteriorLog(String event, String type, HashMap<String, String> info) {
        upload("login_after", event, type, "", info);
    }

    public void uploadErrorlog(String event, String type, String content) {
        upload("error", event, type, content, null);
    }

    public void uploadDebuglog(String event, String type, String content) {
        upload("debug", event, type, content, null);
    }

    /**
     * These records go under topic "account", not "error" as in uploadErrorlog, and keep both
     * content and info.
     */
    public void uploadErrorNewLog(String event, String type, String content, HashMap<String, String> info) {
        upload("account", event, type, content, info);
    }

    /**
     * Every overload except reportExtraId comes through here, and info may be null. In
     * AliLogApplication.upload these fields in turn win over the app, device and privacy
     * parameters, but "__topic__", "session_id" and "time" are set after them and cannot be
     * replaced. No callback is passed, so each outcome goes unheard.
     */
    private void upload(String topic, String event, String type, String content, Map<String, String> info) {
        Map<String, String> fields = AliLogApplication.fields("event", event, "type", type, "content", content);
        if (info != null) {
            fields.putAll(info);
        }
        AliLogApplication.getInstance().upload(topic, fields, null);
    }
}
