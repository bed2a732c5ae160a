/*
 * The outcome of one upload to the SDK's log.
 */
package com.galnotra.sdk.logalihelper.base;

public interface AliLogerInteriorCallBack {

    void onFailure();

    void onSuccess();
}
