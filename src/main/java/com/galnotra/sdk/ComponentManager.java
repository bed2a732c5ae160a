/*
 * Holds one component per index, created on first use by createComponent and kept. onCreate and
 * onDestroy pass the process's life on to every component of indexes 0 to MAX_INDEX; execute runs
 * work in order on the manager's own thread.
 */
package com.galnotra.sdk;

import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ComponentManager<T> {

    public static final int MAX_INDEX = 16;

    private final SparseArray<T> components = new SparseArray<>();
    private final SparseArray<Boolean> created = new SparseArray<>();
    private ExecutorService executor;

    /** Builds the component for index, or null when there is none. */
    public abstract T createComponent(int index);

    public T getComponent(int index) {
        synchronized (components) {
            if (created.get(index) == null) {
                created.put(index, true);
                components.put(index, createComponent(index));
            }
            return components.get(index);
        }
    }

    public void onCreate() {
        for (int i = 0; i <= MAX_INDEX; i++) {
            T component = getComponent(i);
            if (component instanceof LifecycleComponent) {
                ((LifecycleComponent) component).onCreate();
            }
        }
    }

    public void onDestroy() {
        for (int i = 0; i <= MAX_INDEX; i++) {
            T component = getComponent(i);
            if (component instanceof LifecycleComponent) {
                ((LifecycleComponent) component).onDestroy();
            }
        }
    }

    public void execute(Runnable runnable) {
        synchronized (this) {
            if (executor == null) {
                executor = Executors.newSingleThreadExecutor();
            }
        }
        executor.execute(runnable);
    }
}
