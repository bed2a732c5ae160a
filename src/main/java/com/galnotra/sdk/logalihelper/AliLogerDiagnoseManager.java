/*
 * Network diagnoses in the SDK's log: init sets the callback that hears each upload's outcome.
 */
package com.galnotra.sdk.logalihelper;

import android.content.Context;

import com.galnotra.sdk.logalihelper.base.AliLogerInteriorCallBack;

public class AliLogerDiagnoseManager {

    private static final AliLogerDiagnoseManager INSTANCE = new AliLogerDiagnoseManager();

    /**
     * AliLogerDiagnoseManagerInit sets this and each upload reads it. It is volatile so that a
     * call on another thread sees the latest one. Until init it is null, and uploads go out with
     * no one hearing the outcome.
     */
    private volatile AliLogerInteriorCallBack callBack;

    public static AliLogerDiagnoseManager getInstance() {
        return INSTANCE;
    }

    public void AliLogerDiagnoseManagerInit(Context context, AliLogerInteriorCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * upload takes the callback set at the time of this call, so a later init does not change who
     * hears this record's outcome.
     */
    public void uploadInteriorLog(String diagnoseId, String startTime, String log) {
        AliLogApplication.getInstance().upload("diagnose",
                AliLogApplication.fields("diagnose_id", diagnoseId, "start_time", startTime, "content", log), callBack);
    }
}
