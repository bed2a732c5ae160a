/*
 * Passes a tap on to its listener, except a tap that follows the last one it passed within
 * INTERVAL ms (a double tap would send a request twice).
 */
package com.galnotra.sdk.base.listener;

import android.os.SystemClock;
import android.view.View;

public class SingleClickListener implements View.OnClickListener {

    public static final long INTERVAL = 500;

    private final View.OnClickListener listener;
    private long last = -INTERVAL;

    public SingleClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - last < INTERVAL) {
            return;
        }
        last = now;
        listener.onClick(v);
    }
}
