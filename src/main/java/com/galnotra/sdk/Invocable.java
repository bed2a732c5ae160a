/*
 * A component that answers commands given by name.
 */
package com.galnotra.sdk;

public interface Invocable extends LifecycleComponent {

    Object invoke(String method, Object... args);
}
