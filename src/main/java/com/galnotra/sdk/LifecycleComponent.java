/*
 * A component that its manager creates and destroys with the process.
 */
package com.galnotra.sdk;

public interface LifecycleComponent {

    default void onCreate() {
    }

    default void onDestroy() {
    }
}
