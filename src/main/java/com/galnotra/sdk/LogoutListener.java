/*
 * Hears the account being logged out (SdkCore.addLogoutListener): type is its login type (-1 when
 * unknown), code 0.
 */
package com.galnotra.sdk;

import java.util.Map;

public interface LogoutListener {

    void onLogout(int type, int code, Map<String, String> params);
}
