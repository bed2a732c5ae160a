/*
 * Stand-in for Adjust's attribution listener (com.adjust.sdk.OnAttributionChangedListener, not
 * served).
 */
package com.adjust.sdk;

public interface OnAttributionChangedListener {

    void onAttributionChanged(AdjustAttribution attribution);
}
