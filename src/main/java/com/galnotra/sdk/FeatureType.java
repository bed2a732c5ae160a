/*
 * The SDK's features that the setting lilith_sdk_features switches on, by name (FeatureManager).
 */
package com.galnotra.sdk;

public enum FeatureType {
    /** The SDK's Vietnam edition: the heartbeat of guests (AbusePreventionManager) and the real-name check. */
    TYPE_IS_VIETNAM
}
