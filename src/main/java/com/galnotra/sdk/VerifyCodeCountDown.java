/*
 * The wait before another verification code may be sent, shared by the screens that send codes:
 * start() after a code was sent, reset() (or init() for a new screen) when there is nothing to
 * wait for.
 */
package com.galnotra.sdk;

import android.os.SystemClock;

public class VerifyCodeCountDown {

    public static final long DURATION = 60000;

    private static final VerifyCodeCountDown INSTANCE = new VerifyCodeCountDown();

    private long end;

    public static VerifyCodeCountDown getInstance() {
        return INSTANCE;
    }

    public void init() {
        reset();
    }

    public void start() {
        end = SystemClock.elapsedRealtime() + DURATION;
    }

    public void reset() {
        end = 0;
    }

    public long getRemainingMillis() {
        return Math.max(0, end - SystemClock.elapsedRealtime());
    }
}
