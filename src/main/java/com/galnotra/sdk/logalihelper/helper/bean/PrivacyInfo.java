/*
 * The device's identifiers in every log record.
 */
package com.galnotra.sdk.logalihelper.helper.bean;

import java.util.Map;

public class PrivacyInfo {

    /**
     * putTo pairs these with its keys by index, so the constructor's order and the keys' order
     * must match. A null value goes into the record as null, not "".
     */
    private final String[] values;

    public PrivacyInfo(String androidId, String deviceId, String mac, String googleAdId, String drmId, String abi, String imsi) {
        values = new String[]{androidId, deviceId, mac, googleAdId, drmId, abi, imsi};
    }

    public void putTo(Map<String, String> record) {
        String[] keys = {"android_id", "device_id", "mac", "google_ad_id", "drm_id", "abi", "imsi"};
        for (int i = 0; i < keys.length; i++) {
            record.put(keys[i], values[i]);
        }
    }
}
