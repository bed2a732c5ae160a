/*
 * The SDK's threads: a shared pool for background work, one thread for work that must keep its
 * order, and the proto thread, on which the SDK talks to its server one request at a time.
 */
package com.galnotra.sdk.base.manager;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadManager {

    private static final Executor EXECUTOR = Executors.newCachedThreadPool();
    private static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor();

    private Handler protoThreadHandler;

    public static Executor getExecutor() {
        return EXECUTOR;
    }

    /** Runs what it is given one at a time, in the order given. */
    public static Executor getSerialExecutor() {
        return SERIAL_EXECUTOR;
    }

    public synchronized Handler getProtoThreadHandler() {
        if (protoThreadHandler == null) {
            HandlerThread thread = new HandlerThread("lilith_sdk_proto");
            thread.start();
            protoThreadHandler = new Handler(thread.getLooper());
        }
        return protoThreadHandler;
    }
}
