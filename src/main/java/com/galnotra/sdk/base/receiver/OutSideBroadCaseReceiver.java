/*
 * Receives the broadcasts sent to the SDK from outside it; the SDK only logs them.
 */
package com.galnotra.sdk.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnotra.sdk.common.util.LLog;

public class OutSideBroadCaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LLog.d("OutSideBroadCaseReceiver", "onReceive " + intent);
    }
}
