/*
 * The two buttons of the SDK's confirm dialog.
 */
package com.galnotra.sdk.common.callback;

public interface DialogCallback {

    void agree();

    void cancel();
}
