/*
 * Passes a tap on a list row to its listener, except a tap that follows the last one it passed
 * within SingleClickListener.INTERVAL ms.
 */
package com.galnotra.sdk.base.listener;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

public class SingleItemClickListener implements AdapterView.OnItemClickListener {

    private final AdapterView.OnItemClickListener listener;
    private long last = -SingleClickListener.INTERVAL;

    public SingleItemClickListener(AdapterView.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (now - last < SingleClickListener.INTERVAL) {
            return;
        }
        last = now;
        listener.onItemClick(parent, view, position, id);
    }
}
