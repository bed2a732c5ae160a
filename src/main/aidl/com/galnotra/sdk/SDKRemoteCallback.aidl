// Result of a call that the SDK process answers later: the main process passes it with the call.
package com.galnotra.sdk;

interface SDKRemoteCallback {
    void onSuccess(String result);
    void onFail(int errorCode, String errorMsg);
}
