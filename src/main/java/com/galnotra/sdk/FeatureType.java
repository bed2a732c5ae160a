/*
 * The SDK's features that the setting lilith_sdk_features switches on, by name (FeatureManager).
 */
package com.galnotra.sdk;

public enum FeatureType {
    /** The SDK's Vietnam edition: the heartbeat of guests (AbusePreventionManager) and the real-name check. */
    TYPE_IS_VIETNAM,
    TYPE_IS_VIETNAM_PB,
    TYPE_SHOW_DIAGNOSE,
    TYPE_HIDE_CANCEL_ACCOUNT,
    TYPE_INFO_SDK_HIDE_LOGO,
    TYPE_INFO_SDK_SHOW_ORI_PROTOCOL,
    TYPE_INFO_SDK_FAR_LIGHT_LOGO
}
