/*
 * The confirm tap of the SDK's one-button notice dialog; it gets the dialog to dismiss.
 */
package com.galnotra.sdk.common.callback;

import android.app.AlertDialog;

public interface CommonDialogCallback {

    void onResult(AlertDialog dialog);
}
