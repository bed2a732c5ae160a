/*
 * The parameters that the SDK sets for its log (app, device and privacy), which every record
 * carries.
 */
package com.galnotra.sdk.logalihelper.helper;

import com.galnotra.sdk.logalihelper.helper.bean.AppInfo;
import com.galnotra.sdk.logalihelper.helper.bean.PrivacyInfo;

import java.util.Map;

public class ParametersHelper {

    private static final ParametersHelper INSTANCE = new ParametersHelper();

    /**
     * Each field is set by its init method and read by putTo for every record, possibly from other
     * threads, hence volatile. appInfo and privacyInfo stay null until their init.
     */
    private volatile AppInfo appInfo;
    private volatile PrivacyInfo privacyInfo;
    private volatile String soc = "";
    private volatile String gpu = "";

    public static ParametersHelper getInstance() {
        return INSTANCE;
    }

    /**
     * AliLogApplication.loggerSDKInit takes its host from the AppInfo it reads at that moment, so
     * a later AppInfo changes the records' fields but not where they go.
     */
    public void initAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void initPrivacyInfo(PrivacyInfo privacyInfo) {
        this.privacyInfo = privacyInfo;
    }

    public void initDeviceInfo(String soc, String gpu) {
        this.soc = soc;
        this.gpu = gpu;
    }

    /**
     * AliLogApplication.upload calls this before adding the call's own fields, so those fields win
     * on a clash. A null appInfo or privacyInfo leaves its keys out, while soc and gpu are always
     * put, as "" until initDeviceInfo runs.
     */
    public void putTo(Map<String, String> record) {
        if (appInfo != null) {
            appInfo.putTo(record);
        }
        if (privacyInfo != null) {
            privacyInfo.putTo(record);
        }
        record.put("soc", soc);
        record.put("gpu", gpu);
    }
}
