/*
 * An observer of an Observable. An update is an Object[] whose first element is the event id and
 * whose rest is the event's data; it reaches onUpdate on the listener's handler when it has one,
 * and only for its type when its type is not 0.
 */
package com.galnotra.sdk;

import android.os.Handler;

import java.util.Arrays;

public abstract class UpdateListener {

    private int type;
    private Handler handler;

    public void setType(int type) {
        this.type = type;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public final void update(Observable<?> source, Object arg) {
        if (!(arg instanceof Object[]) || ((Object[]) arg).length == 0 || !(((Object[]) arg)[0] instanceof Integer)) {
            return;
        }
        Object[] args = (Object[]) arg;
        final int id = (Integer) args[0];
        if (type != 0 && type != id) {
            return;
        }
        final Object[] data = Arrays.copyOfRange(args, 1, args.length);
        if (handler != null) {
            handler.post(() -> onUpdate(id, data));
        } else {
            onUpdate(id, data);
        }
    }

    public abstract void onUpdate(int id, Object[] data);
}
