/*
 * The Adjust event token of a new account's registration: the event table's entry "NewReg" for
 * channel 2.
 */
package com.galnotra.sdk;

import android.util.Pair;

public class TokenHelper {

    public String getToken() {
        Pair<String, String> info = ReportConfigParser.getEventInfo(SdkCore.getInstance().getConfig(), "NewReg", 2);
        return info == null ? null : info.second;
    }
}
