/*
 * Handles the "reportDiagnose" call by name: it unpacks the diagnose id, start time, log text and
 * upload callback from the params array, attaches that callback through AliLogerDiagnoseManager's
 * init call, and then uploads the log. Any other API name is ignored, and invoke always returns
 * null.
 */
package com.galnotra.sdk.base.report.ali;

import com.galnotra.sdk.AbstractInvocable;
import com.galnotra.sdk.logalihelper.AliLogerDiagnoseManager;
import com.galnotra.sdk.logalihelper.base.AliLogerInteriorCallBack;
import com.galnotra.sdk.SdkCore;
import com.galnotra.sdk.DiagnoseHelper;

/**
 * 阿里 诊断log上报
 */
public class AliReportDiagnoseManager extends AbstractInvocable {

    public static final String TAG = "AliReportDiagnoseManager";

    @Override
    public Object invoke(String method, Object... params) {
        if ("reportDiagnose".equals(method)) {
            // params must hold at least four entries of these types in this order; a shorter array
            // or a wrong type throws from the index or the cast.
            String diagnoseId = (String) params[0];
            String startTime = (String) params[1];
            String diagnoseLogString = (String) params[2];
            DiagnoseHelper.UploadCallback callback = (DiagnoseHelper.UploadCallback) params[3];

            uploadDiagnoseLog(diagnoseId, startTime, diagnoseLogString, callback);
        }
        return null;
    }

    private void uploadDiagnoseLog(String diagnoseId, String startTime, String diagnoseInfo, final DiagnoseHelper.UploadCallback callback) {
        // The success and failure callbacks are attached by this init call, which therefore runs
        // before uploadInteriorLog.
        AliLogerDiagnoseManager.getInstance().AliLogerDiagnoseManagerInit(SdkCore.getInstance().getContext(), new AliLogerInteriorCallBack() {
            @Override
            public void onFailure() {
                callback.onUploadFailed();
            }

            @Override
            public void onSuccess() {
                callback.onUploadSuccess();
            }
        });
        AliLogerDiagnoseManager.getInstance().uploadInteriorLog(diagnoseId, startTime, diagnoseInfo);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDestroy() {

    }
}
