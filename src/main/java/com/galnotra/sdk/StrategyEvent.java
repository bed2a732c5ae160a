/*
 * A report that ReportStrategy holds until the report channels have started.
 */
package com.galnotra.sdk;

public interface StrategyEvent {

    void send();
}
