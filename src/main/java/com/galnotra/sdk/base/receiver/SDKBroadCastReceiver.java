/*
 * Receives the SDK process's result broadcasts in the main process and hands each to the game's
 * observers as the update {type, extras}.
 */
package com.galnotra.sdk.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.Observable;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.common.util.LLog;

public class SDKBroadCastReceiver extends BroadcastReceiver {

    private final Observable<SDKObserver> observers;

    public SDKBroadCastReceiver(Observable<SDKObserver> observers) {
        this.observers = observers;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = intent.getIntExtra("type", -1);
        LLog.d("SDKBroadCastReceiver", "onReceive type = " + type);
        Bundle extras = intent.getExtras();
        observers.notifyObservers(new Object[]{type, extras == null ? new Bundle() : extras});
    }
}
