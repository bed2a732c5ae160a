/*
 * The result of a sign-in or sign-out that a login component runs.
 */
package com.galnotra.sdk;

import android.os.Bundle;

public interface LoginCallback {

    void onCallback(boolean success, int errorCode, Bundle bundle);
}
