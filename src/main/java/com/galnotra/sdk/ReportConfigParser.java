/*
 * Reads the per-event table of the report channels from the SDK's settings: for each event name,
 * per channel, the two strings that the channel reports it under.
 */
package com.galnotra.sdk;

import android.util.Pair;

import com.galnotra.sdk.base.model.ConfigParmsInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportConfigParser {

    private ReportConfigParser() {
    }

    /** The entry of eventName for channel, or null when the table has none or cannot be read. */
    public static Pair<String, String> getEventInfo(ConfigParmsInfo config, String eventName, int channel) {
        try {
            JSONObject event = new JSONObject(config.getReportJson()).optJSONObject(eventName);
            JSONArray entry = event == null ? null : event.optJSONArray(String.valueOf(channel));
            return entry == null ? null : new Pair<>(entry.optString(0), entry.optString(1));
        } catch (JSONException e) {
            return null;
        }
    }
}
